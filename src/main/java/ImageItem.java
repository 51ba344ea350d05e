/*
 * A widget showing an image, or one line of text when it has no image. Layout measures whichever
 * is present, caps the image width at the available width and records the excess. Painting then
 * clips to that width and shifts the image by a horizontal offset, which the left and right keys
 * change in 10-pixel steps. The style supplies the text color and font.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends Widget {

    private Image image;

    private String text;

    private int textColor;

    private Font font;

    /**
     * -1 means the height comes from the content; any other value replaces contentHeight in
     * layout.
     */
    private int fixedHeight;

    /**
     * Horizontal scroll shift in pixels, kept between -overflowWidth and 0.
     */
    private int offset;

    /**
     * Pixels by which the image is wider than the layout width; 0 when it fits, which turns off
     * clipping and scrolling.
     */
    private int overflowWidth;

    public ImageItem(Image image) {
        this(image, null, null);
    }

    public ImageItem(Image image, String text, ComponentData style, byte t) {
        this(image, text, style);
    }

    private ImageItem(Image image, String text, ComponentData style) {
        super(null, 0, 0, style);
        fixedHeight = -1;
        this.image = image;
        this.text = text;
    }

    public final void paint(int x, int y, int left, int right, Graphics g) {
        if (image != null) {
            int clipX = 0;
            int clipY = 0;
            int clipW = 0;
            int clipH = 0;

            // The current clip is saved so it can be restored once the clipped image is drawn.
            if (overflowWidth != 0) {
                clipX = g.getClipX();
                clipY = g.getClipY();
                clipW = g.getClipWidth();
                clipH = g.getClipHeight();
                // contentWidth has been capped at the available width, so this keeps the shifted
                // image inside its slot.
                g.clipRect(x, clipY, contentWidth, clipH);
            }
            x += offset;
            if (centered || rightAligned) {
                if (centered)
                    g.drawImage(image, x + (right - x) / 2, y, Graphics.TOP | Graphics.HCENTER);
                else if (rightAligned)
                    g.drawImage(image, right, y, Graphics.TOP | Graphics.RIGHT);
                else
                    g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            }
            if (overflowWidth != 0)
                g.setClip(clipX, clipY, clipW, clipH);
        } else if (text != null) {
            g.setColor(textColor);
            g.setFont(font);
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
    }

    protected final void layout(int firstWidth, int maxWidth) {
        overflowWidth = 0;
        if (image != null) {
            contentHeight = image.getHeight();
            contentWidth = image.getWidth();
            // Too wide: clip the image and let it scroll sideways
            if (contentWidth > maxWidth) {
                // E.g. a 300 px image in 240 px gives overflowWidth 60, and offset can then range
                // from -60 to 0.
                overflowWidth = contentWidth - maxWidth;
                contentWidth = maxWidth;
                focusMode = 3;
            }
        } else if (text != null) {
            if (font == null)
                font = Font.getDefaultFont();
            contentHeight = font.getHeight();
            contentWidth = font.stringWidth(text);
        } else {
            contentHeight = 0;
            contentWidth = 0;
        }
        if (fixedHeight != -1)
            contentHeight = fixedHeight;
    }

    protected final String getTypeName() {
        return "img";
    }

    public final void loadStyle(ComponentData p) {
        super.loadStyle(p);
        textColor = p.getTextColor();
        font = p.font;
    }

    protected final boolean handleKey(int keyCode, int action) {
        if (overflowWidth != 0) {
            int dif;
            int i;
            // Right scrolls the image left by making offset more negative; the numeric 6 key is
            // excluded and goes to the base handler.
            if (action == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
                // Already at the right end, where offset equals -overflowWidth, so the key goes to
                // the base handler.
                if (offset + overflowWidth <= 0) {
                    return super.handleKey(keyCode, action);
                }
                dif = 10;
                i = offset - dif;
                // Clamped: with overflow 60 and offset -55, the step to -65 becomes -60.
                if (i + overflowWidth < 0)
                    i = (-overflowWidth);
                offset = i;
                return true;
            } else if (action == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
                if (offset >= 0) {
                    return super.handleKey(keyCode, action);
                }
                dif = 10;
                i = offset + dif;
                // Clamped at 0, the unscrolled position.
                if (i > 0)
                    i = 0;
                offset = i;
                return true;
            }
        }
        return super.handleKey(keyCode, action);
    }
}
