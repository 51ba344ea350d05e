import javax.microedition.lcdui.Image;

/** lightweight image helper class. */
public final class ImageUtils {
    /**
     * Returns a scaled image that keeps the proportions of the source and
     * fits into the requested size. keepProportions is not used.
     *
     * @return scaled image.
     * @param image image to scale.
     * @param w requested scaled width in pixels
     * @param h requested scaled height in pixels.
     */
    public static Image scaleImage(Image image, int w, int h, boolean keepProportions) {
        int oldh = image.getHeight();
        int oldw = image.getWidth();

        int neww = w;
        int newh = (oldh * w) / oldw;

        if (newh > h) {
            newh = h;
            neww = (oldw * h) / oldh;
        }

        int[] pixels = new int[oldw * oldh];
        image.getRGB(pixels, 0, oldw, 0, 0, oldw, oldh);

        int[] pixelsNew = new int[neww * newh];

        for (int y = newh - 1; y >= 0; y--) {
            for (int x = neww - 1; x >= 0; x--) {
                pixelsNew[y * neww + x] = pixels[(y * oldh / newh * oldw + x * oldw / neww)];
            }
        }

        return Image.createRGBImage(pixelsNew, neww, newh, true);
    }

    /**
     * Returns a darkened grayscale copy of the image, or null for null.
     */
    public static Image toGrayscale(Image image) {
        if (image == null) {
            return null;
        }

        final int intensity = 40;

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int[] tab = new int[imageWidth * imageHeight];
        int p;

        image.getRGB(tab, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        for (int i = tab.length - 1; i >= 0; i--) {
            p = (((tab[i] >> 16) & 0xFF) * 30) + (((tab[i] >> 8) & 0xFF) * 59) +
                ((tab[i] & 0xFF) * 11);
            p = (p / 100) - intensity;

            if (p < 0) {
                p = 0;
            }

            tab[i] = (tab[i] & 0xFF000000) + (p << 16) + (p << 8) + p;
        }

        return Image.createRGBImage(tab, imageWidth, imageHeight, true);
    }
}
