/*
 * Makes new images from the pixel data of existing ones. scaleImage resizes with nearest-neighbour
 * sampling while keeping the proportions. toGrayscale turns each pixel into a darkened grey and
 * keeps its alpha.
 */
import javax.microedition.lcdui.Image;

public final class ImageTools {

    public static Image scaleImage(Image source, int targetW, int targetH, boolean keepAspectRatio) {

        int sourceH = source.getHeight();
        int sourceW = source.getWidth();

        // Fit to the target width, or to the target height if that is exceeded
        int scaledW = targetW;
        // Fits to the target width first and falls back to the height. Example: a 100x200 source
        // into 50x50 first gives height 100, which exceeds 50, so the result is 25x50.
        int scaledH = sourceH * targetW / sourceW;
        if (scaledH > targetH) {
            scaledH = targetH;
            scaledW = sourceW * targetH / sourceH;
        }

        int rgb[] = new int[sourceW * sourceH];
        source.getRGB(rgb, 0, sourceW, 0, 0, sourceW, sourceH);
        int tmpRgb[] = new int[scaledW * scaledH];

        for (int y = scaledH - 1; y >= 0; y--) {
            // Each target pixel takes the source pixel at the proportional row and column. There
            // is no blending.
            int ry = y * sourceH / scaledH;
            // Start of the source row
            int tmpIndex = sourceW * ry;
            for (int x = scaledW - 1; x >= 0; x--) {
                tmpRgb[scaledW * y + x]
                        = rgb[tmpIndex + x * sourceW / scaledW];
            }
        }
        return Image.createRGBImage(tmpRgb, scaledW, scaledH, true);
    }

    public static Image toGrayscale(Image img) {
        if (img == null) {
            return null;
        }
        int width = img.getWidth();
        int height = img.getHeight();
        int[] rgb = new int[width * height];
        img.getRGB(rgb, 0, width, 0, 0, width, height);
        int c;
        for (int i = rgb.length - 1; i >= 0; i--) {
            int r = (rgb[i] >> 16) & 0xFF;
            int g = (rgb[i] >> 8) & 0xFF;
            int b = rgb[i] & 0xFF;
            // Weighted luminance, darkened by 40
            c = (r * 30 + g * 59 + b * 11) / 100 - 40;
            // Bounds checking
            if (c < 0) {
                c = 0;
            }
            // Keep the alpha channel
            rgb[i] = (rgb[i] & ~0xFFFFFF) + (c << 16) + (c << 8) + c;
        }
        return Image.createRGBImage(rgb, width, height, true);
    }
}
