import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extension of a text field that also allows the display of an icon beside the text.
 *
 * The bounds of this item are set to fit the image and the optional text.
 */
public class IconField extends TextLabel {

    /**
     * Image object to display.
     */
    private Image iconImage;
    /**
     * Alignment to lay the icon out to.
     *
     * Stored separately from the text alignment.
     */
    private int iconAlign = Graphics.LEFT;

    /**
     * Icon size including the padding.
     */
    private int iconWidth, iconHeight;
    /**
     * Icon position and vertical text offset.
     */
    private int iconX, iconY, iconOffsetY;

    /**
     * Flag to exclude text when only the icon should be displayed.
     */
    private boolean showText = true;

    public IconField(String label, Image iconImage, ElementProperties props, byte prio) {
        this(label, iconImage, props);
    }

    public IconField(String label, Image iconImage, ElementProperties p) {
        // The icon is set only when non-null, so a null argument skips setIcon's invalidate.
        super(null, label, 1, p);
        // Call the property setter
        if (iconImage != null) {
            setIcon(iconImage);
        }
    }

    /**
     * Determines and stores the content bounds and the icon position.
     */
    protected void layoutText(int hstartIn, int vstartIn) {

        // Without an icon, perform a pure text layout call.
        if (iconImage == null) {
            // Icon fields keep their previous values and are not used without an icon.
            super.layoutText(hstartIn, vstartIn);
            return;
        }

        // Read the size on every layout, because the padding is added to these copies.
        iconWidth = iconImage.getWidth();
        iconHeight = iconImage.getHeight();

        // Vertical position of the icon within the content
        int targetY = 0;

        // Icon beside the text
        if (iconAlign == Graphics.LEFT || iconAlign == Graphics.RIGHT) {
            // Add the horizontal padding to the icon width
            iconWidth += horizontalPadding;
            // The icon and its padding are taken from the width available to the text.
            hstartIn -= iconWidth;

            if (showText) {
                super.layoutText(hstartIn, vstartIn - iconWidth);
            } else {
                // With hidden text, the content is the icon alone.
                this.contentWidth = 0;
                contentHeight = iconHeight;
            }

            if (iconHeight > contentHeight) {
                // Icon is taller: move the text depending on the vertical alignment
                int valign = alignment & (Graphics.TOP | Graphics.BOTTOM);
                // Both TOP and BOTTOM, or neither, means centre. A 32 px icon beside 20 px text
                // gives a text offset of 6.
                if (valign == (Graphics.TOP | Graphics.BOTTOM) || valign == 0) {
                    iconOffsetY = (iconHeight - contentHeight) / 2;
                } else if (valign == Graphics.BOTTOM) {
                    iconOffsetY = iconHeight - contentHeight;
                } else {
                    iconOffsetY = 0;
                }
                contentHeight = iconHeight;
            } else if (contentHeight > iconHeight) {
                // Text is taller: move the icon depending on the vertical alignment
                int valign = alignment & (Graphics.TOP | Graphics.BOTTOM);
                iconOffsetY = 0;
                if (valign == (Graphics.TOP | Graphics.BOTTOM) || valign == 0) {
                    // 40 px text beside a 24 px icon gives an icon top of 8.
                    targetY = (contentHeight - iconHeight) / 2;
                } else if (valign == Graphics.BOTTOM) {
                    targetY = contentHeight - iconHeight;
                }
            } else {
                iconOffsetY = 0;
            }

            // The content spans the remaining width, so the icon at targetX = hstartIn ends at the
            // right edge.
            if (fillWidth && iconAlign == Graphics.RIGHT) {
                // Span the entire available width
                this.contentWidth = hstartIn;
            }
            // The icon width includes the horizontal padding.
            this.contentWidth += iconWidth;

        } // Top or bottom icon -> Push down the label
        else {
            // Any alignment other than LEFT or RIGHT stacks the icon and text vertically.
            iconHeight += verticalPadding;

            // Lay out the text only when it should be shown
            if (showText) {
                super.layoutText(hstartIn, vstartIn);
            } else {
                this.contentWidth = this.contentHeight = 0;
            }

            contentHeight += iconHeight;

            // The width is the maximum of icon and text width
            if (iconWidth > this.contentWidth) {
                this.contentWidth = iconWidth;
            }
        }

        int targetX = 0;
        if (iconAlign == Graphics.LEFT) {
            // Default: Do nothing
        } else if (iconAlign == Graphics.RIGHT) {
            targetX = hstartIn;
        } else {
            // Center horizontally
            if (fillWidth) {
                // >> 1 halves the free space. With fillWidth, the icon is centred across the whole
                // available width.
                targetX = (hstartIn - iconWidth) >> 1;
            } else {
                targetX = (this.contentWidth - iconWidth) >> 1;
            }
            // contentHeight already includes the icon, so this puts the icon's top just below the
            // text.
            if (iconAlign == Graphics.BOTTOM) {
                // Place the icon below the text
                targetY += contentHeight - iconHeight;
            }
        }
        iconX = targetX;
        iconY = targetY;
    }

    public void paint(int targetX, int targetY, int targetW, int targetH, Graphics g) {
        // Draw the icon first, then the text beside or below it
        if (iconImage != null) {
            // 20 is Graphics.TOP | Graphics.LEFT, so iconX and iconY are the icon's top-left
            // corner.
            g.drawImage(iconImage, targetX + iconX, targetY + iconY, 20);

            if (iconAlign == Graphics.LEFT) {
                targetX += iconWidth;
                targetW += iconWidth;
                targetY += iconOffsetY;
            } else if (iconAlign == Graphics.RIGHT) {
                targetH -= iconWidth;
                targetY += iconOffsetY;
            } else if (iconAlign == Graphics.TOP) {
                // The text starts below the icon and its padding. For a BOTTOM icon, the text
                // stays at the top.
                targetY += iconHeight;
            }
        }

        if (showText) {
            super.paint(targetX, targetY, targetW, targetH, g);
        }
    }

    protected String getTagName() {
        return "icon";
    }

    public void loadAttributes(ElementProperties p) {
        super.loadAttributes(p);
        // Property 6 is resolved as a path and loaded as the icon.
        String file = p.getString(6);

        if (file != null) {
            // If this item is embedded in a container that can resolve paths, use that
            Item supeRef = this;
            Item parent = this.parent;
            // Walks up to the nearest ItemContainer, stopping at the root. supeRef ends as the
            // ancestor directly below that container.
            while (parent != null && !(parent instanceof ItemContainer) && parent.parent != null) {
                supeRef = parent;
                parent = parent.parent;
            }
            if (parent instanceof ItemContainer) {
                ItemContainer cont = (ItemContainer) parent;
                file = cont.resolvePath(file, supeRef);
            }

            try {
                // A failed or null load keeps the previous icon.
                Image img = Resources.loadImage(file, true);
                if (img != null) {
                    iconImage = img;
                }
            } catch (java.io.IOException err) {
            }
        }
    }

    public final void setIcon(Image img) {
        this.iconImage = img;
        invalidate();
    }

    public final void clearLayout() {
        iconAlign = Graphics.LEFT;
        laidOut = false;
    }

    /**
     * Reset to show text changes as well.
     */
    public final void refresh() {
        super.refresh();
        // Also clears sized, so the bounds are recomputed as well as the layout.
        sized = laidOut = false;
    }

    public final void hideText() {
        this.showText = false;
        // Drops the wrapped lines, so the next layout uses only the icon.
        this.lines = null;
        laidOut = false;
    }
}
