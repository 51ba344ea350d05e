import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single item with text label and image.
 */
public class IconItem extends Notice {
    /**
     * attributes.
     */
    private Image icon;
    private int iconAlign = Graphics.LEFT;
    private boolean contentVisible = true;

    /**
     * layout data.
     */
    private int iconX;
    private int iconY;
    private int iconWidth;
    private int iconHeight;
    // vertical offset of the content beside the icon
    private int iconOffsetY;

    /**
     * Constructor.
     *
     * @param text plain text
     * @param icon icon image
     * @param cd style data
     * @param type unused
     */
    public IconItem(String text, Image icon, ComponentData cd, byte type) {
        this(text, icon, cd);
    }

    /**
     * Constructor.
     *
     * @param text plain text
     * @param icon icon image
     * @param cd style data
     */
    public IconItem(String text, Image icon, ComponentData cd) {
        super(null, text, 1, cd);

        if (icon != null) {
            setIcon(icon);
        }
    }

    /**
     * Gets the type, for debugging purpose.
     * @return type name of IconItem
     */
    protected String getTypeName() {
        return "icon";
    }

    /**
     * Computes the layout of the item.
     *
     * @param firstWidth width of the first line
     * @param maxWidth width of the other lines
     */
    protected void layout(int firstWidth, int maxWidth) {
        if (icon == null) {
            super.layout(firstWidth, maxWidth);

        } else {
            iconWidth = icon.getWidth();
            iconHeight = icon.getHeight();

            int cx = 0;
            int cy = 0;

            if ((iconAlign != Graphics.LEFT) && (iconAlign != Graphics.RIGHT)) {
                iconHeight += spacing;

                if (contentVisible) {
                    super.layout(firstWidth, maxWidth);

                } else {
                    contentWidth = contentHeight = 0;
                }

                // icon above or below content
                contentHeight += iconHeight;

                if (iconWidth > contentWidth) {
                    contentWidth = iconWidth;
                }

            } else {
                // add icon space for content to layout into
                iconWidth += gap;
                firstWidth -= iconWidth;
                maxWidth -= iconWidth;

                if (contentVisible) {
                    super.layout(firstWidth, maxWidth);

                } else {
                    contentWidth = 0;
                    contentHeight = iconHeight;
                }

                // vertically align content and icon.
                if (iconHeight > contentHeight) {
                    switch (flags & 0x30) {
                    case 16:
                        iconOffsetY = 0;

                        break;

                    case 32:
                        iconOffsetY = iconHeight - contentHeight;

                        break;

                    default:
                        iconOffsetY = (iconHeight - contentHeight) / 2;

                        break;
                    }

                    contentHeight = iconHeight;

                } else if (contentHeight > iconHeight) {
                    iconOffsetY = 0;

                    switch (flags & 0x30) {
                    case 16:
                        break;

                    case 32:
                        cy = contentHeight - iconHeight;

                        break;

                    default:
                        cy = (contentHeight - iconHeight) / 2;

                        break;
                    }

                } else {
                    iconOffsetY = 0;
                }

                if (fitWidth && (iconAlign == Graphics.RIGHT)) {
                    contentWidth = firstWidth;
                }

                contentWidth += iconWidth;
            }

            switch (iconAlign) {
            case Graphics.LEFT:
                cx = 0;

                break;

            case Graphics.RIGHT:
                cx = firstWidth;

                break;

            default:

                if (fitWidth) {
                    cx = (firstWidth - iconWidth) >> 1;

                } else {
                    cx = (contentWidth - iconWidth) >> 1;
                }

                if (iconAlign == Graphics.BOTTOM) {
                    cy += contentHeight - iconHeight;
                }

                break;
            }

            iconX = cx;
            iconY = cy;
        }
    }

    /**
     * Paints the item on the given graphics context, at the specified position.
     * Override to alter look or to draw extras.
     *
     * @param x absolute horizontal position
     * @param y absolute vertical position
     * @param left left edge available to the content
     * @param right right edge available to the content
     * @param g graphics context
     */
    public void paint(int x, int y, int left, int right, Graphics g) {
        if (icon != null) {
            g.drawImage(icon, x + iconX, y + iconY,
                Graphics.LEFT | Graphics.TOP);

            if (iconAlign == Graphics.LEFT) {
                x += iconWidth;
                left += iconWidth;
                y += iconOffsetY;
            } else if (iconAlign == Graphics.RIGHT) {
                right -= iconWidth;
                y += iconOffsetY;
            } else if (iconAlign == Graphics.TOP) {
                y += iconHeight;
            }
        }

        if (contentVisible) {
            super.paint(x, y, left, right, g);
        }
    }

    /**
     * Loads style into default item. An icon path found in the style is
     * resolved against the enclosing Container and loaded.
     *
     * @param cd style data
     */
    public void loadStyle(ComponentData cd) {
        super.loadStyle(cd);

        String path = cd.getString(6);

        if (path != null) {
            Widget child = this;
            Widget parent = this.parent;

            while ((parent != null) && !(parent instanceof Container)) {
                if (parent.parent == null) {
                    break;
                } else {
                    child = parent;
                    parent = parent.parent;
                }
            }

            if (parent instanceof Container) {
                path = ((Container) parent).resolve(path, child);
            }

            try {
                Image img = App.loadImage(path, true);

                if (img != null) {
                    icon = img;
                }
            } catch (IOException ioEx) {
            }
        }
    }

    /**
     * Sets the icon.
     *
     * @param i the icon
     */
    public final void setIcon(Image i) {
        icon = i;
        invalidate();
    }

    /**
     * Resets the icon alignment to left.
     */
    public final void resetIconAlign() {
        iconAlign = Graphics.LEFT;
        valid = false;
    }

    /**
     * Resets the item: it looses any previously set width and its layout.
     */
    public final void reset() {
        super.reset();

        fixedWidth = false;
        valid = false;
    }

    /**
     * Hides the content, so that only the icon is shown.
     */
    public final void hideContent() {
        contentVisible = false;
        lines = null;
        valid = false;
    }
}
