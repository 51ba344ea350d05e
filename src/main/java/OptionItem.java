/*
 * Shows a selectable entry through BaseBorderItem, optionally with a state icon to the left of its
 * text. The type chosen at construction decides the tag name and whether an icon is used: 1 is a
 * radio with icon, 2 a checkbox with icon, 3 a list item, anything else a popup. loadAttributes
 * may load custom on and off icons from style keys 11 and 12 for radios only; layoutText then
 * fills any missing icon with a default drawn once into a class-wide image, reserves the widest
 * icon's width plus iconSpacing, and computes vertical offsets. paint draws currentImage and
 * shifts the text by those offsets, and setSelected swaps currentImage between the on and off
 * images.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionItem extends BaseBorderItem
{
    private static Image radioOnImage;
    private static Image radioOffImage;
    private static Image checkOnImage;
    private static Image checkOffImage;
    /**
     * True only for type 2; picks the checkbox drawings over the radio drawings as defaults.
     */
    private boolean checkboxMode;
    private Image onImage;
    private Image offImage;
    public boolean selected;
    private Image currentImage;
    /**
     * Horizontal space kept left of the text: the wider icon plus iconSpacing; paint moves x right
     * by it.
     */
    private int iconWidth2;
    /**
     * How far the text moves down in paint; non-zero only when an icon is taller than the text.
     */
    private int offsetY;
    private boolean hasIcon;
    private int type;
    /**
     * Set when the style names the off icon "none"; then no default off image is created and its
     * size is ignored in layout.
     */
    private boolean offIconDisabled;
    private boolean onIconDisabled;
    /**
     * Icon top relative to the item's y, set by layoutText from the alignment bits.
     */
    private int iconY2;
    
    public OptionItem(final String s) {
        // Type 3 gives a plain list item with no icon.
        this(s, null, 3, null);
    }
    
    public OptionItem(final String s, final Image image, final int type, final ElementProperties elementProperties) {
        super(s, image, elementProperties, (byte)0);
        this.type = type;
        this.hasIcon = (type == 1 || type == 2);
        this.checkboxMode = (type == 2);
        this.layoutMode = 3;
    }
    
    protected final String getTagName() {
        if (this.type == 1) {
            return "radiobox";
        }
        if (this.type == 2) {
            return "checkbox";
        }
        if (this.type == 3) {
            return "listitem";
        }
        return "popup";
    }
    
    protected final void layoutText(final int width, final int nextWidth) {
        if (!this.hasIcon) {
            super.layoutText(width, nextWidth);
            return;
        }
        // A default is used only when no custom icon was loaded and the style did not disable it.
        if (this.onImage == null && !this.onIconDisabled) {
            Image image;
            if (this.checkboxMode) {
                if (OptionItem.checkOnImage == null) {
                    // Created once and shared by every checkbox item: a 12x12 box with a two-pixel
                    // border crossed by both diagonals.
                    OptionItem.checkOnImage = Image.createImage(12, 12);
                    final Graphics graphics;
                    (graphics = OptionItem.checkOnImage.getGraphics()).setColor(0);
                    graphics.drawRect(0, 0, 11, 11);
                    graphics.drawRect(1, 1, 9, 9);
                    graphics.drawLine(0, 0, 11, 11);
                    graphics.drawLine(11, 0, 0, 11);
                }
                image = OptionItem.checkOnImage;
            }
            else {
                if (OptionItem.radioOnImage == null) {
                    // Created once and shared by every radio item: a white disc inset by one pixel
                    // on black, with a black centre dot of 5 pixels.
                    OptionItem.radioOnImage = Image.createImage(11, 11);
                    final Graphics graphics;
                    (graphics = OptionItem.radioOnImage.getGraphics()).setColor(0);
                    graphics.fillRect(0, 0, 12, 12);
                    graphics.setColor(16777215);
                    graphics.fillArc(1, 1, 9, 9, 0, 360);
                    graphics.setColor(0);
                    graphics.fillArc(3, 3, 5, 5, 0, 360);
                }
                image = OptionItem.radioOnImage;
            }
            this.onImage = image;
        }
        if (this.offImage == null && !this.offIconDisabled) {
            Image image;
            if (this.checkboxMode) {
                if (OptionItem.checkOffImage == null) {
                    // The off checkbox is the same double border without the diagonals.
                    OptionItem.checkOffImage = Image.createImage(12, 12);
                    final Graphics graphics;
                    (graphics = OptionItem.checkOffImage.getGraphics()).setColor(0);
                    graphics.drawRect(0, 0, 11, 11);
                    graphics.drawRect(1, 1, 9, 9);
                }
                image = OptionItem.checkOffImage;
            }
            else {
                if (OptionItem.radioOffImage == null) {
                    OptionItem.radioOffImage = Image.createImage(11, 11);
                    final Graphics graphics;
                    (graphics = OptionItem.radioOffImage.getGraphics()).setColor(0);
                    graphics.fillRect(0, 0, 12, 12);
                    graphics.setColor(16777215);
                    graphics.fillArc(1, 1, 9, 9, 0, 360);
                }
                image = OptionItem.radioOffImage;
            }
            this.offImage = image;
        }
        int iconWidth;
        // The reserved width is the wider of the two icons so the text does not move when the
        // state toggles; for example an 11-pixel on icon and a 14-pixel off icon reserve 14 plus
        // iconSpacing.
        if (this.onImage == null) {
            iconWidth = 0;
        }
        else {
            iconWidth = this.onImage.getWidth();
        }
        // When the off icon is not disabled, offImage was filled above, so it is not null here.
        if (!this.offIconDisabled) {
            final int offWidth;
            if ((offWidth = this.offImage.getWidth()) > iconWidth) {
                iconWidth = offWidth;
            }
        }
        iconWidth += iconSpacing;
        this.iconWidth2 = iconWidth;
        int iconHeight;
        if (this.onImage == null) {
            iconHeight = 0;
        }
        else {
            iconHeight = this.onImage.getHeight();
        }
        if (!this.offIconDisabled) {
            final int offHeight;
            if ((offHeight = this.offImage.getHeight()) > iconHeight) {
                iconHeight = offHeight;
            }
        }
        // The text is laid out in the width left after the icon, then the icon width is added
        // back; for example width 100 with an icon width of 16 lays text in 84.
        super.layoutText(width - iconWidth, nextWidth - iconWidth);
        this.preferredWidth += iconWidth;
        if (preferredHeight < iconHeight) {
            // icon is taller than the text: shift the text down
            this.offsetY = iconHeight - preferredHeight;
            preferredHeight = iconHeight;
            this.iconY2 = 0;
        }
        else {
            // Bit 0x10 puts the icon at the top, 0x20 at the bottom, otherwise it is centred; for
            // example text 20 high and icon 12 give iconY2 4.
            if ((alignment & 0x10) == 0x10) {
                this.iconY2 = 0;
            }
            else if ((alignment & 0x20) == 0x20) {
                this.iconY2 = preferredHeight - iconHeight;
            }
            else {
                this.iconY2 = (preferredHeight - iconHeight) / 2;
            }
            this.offsetY = 0;
        }
        // currentImage may be null when the icon for that state is disabled; paint then draws no
        // icon but still keeps the space.
        if (this.selected) {
            this.currentImage = this.onImage;
            return;
        }
        this.currentImage = this.offImage;
    }
    
    public final void paint(int x, int y, int width, final int height, final Graphics graphics) {
        if (this.hasIcon) {
            if (this.currentImage != null) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the icon's top-left corner sits at
                // x, y + iconY2.
                graphics.drawImage(this.currentImage, x, y + this.iconY2, 20);
            }
            x += this.iconWidth2;
            width += this.iconWidth2;
            y += this.offsetY;
        }
        super.paint(x, y, width, height, graphics);
    }
    
    /**
     * Only type 1 reads icon paths; the item's own style is checked first, then the parent's
     * style. A null path leaves the image unchanged, and a checkbox always keeps the default
     * drawings.
     */
    public final void loadAttributes(final ElementProperties elementProperties) {
        super.loadAttributes(elementProperties);
        if (this.hasIcon) {
            ElementProperties parentProperties = null;
            if (parent != null) {
                parentProperties = parent.style;
            }
            if (this.type == 1) {
                String onIcon;
                if ((onIcon = elementProperties.getString(11)) == null && parentProperties != null) {
                    onIcon = parentProperties.getString(11);
                }
                if ("none".equals(onIcon)) {
                    this.onIconDisabled = true;
                }
                else {
                    this.loadIcon(onIcon, false);
                }
            }
            if (this.type == 1) {
                String offIcon;
                if ((offIcon = elementProperties.getString(12)) == null && parentProperties != null) {
                    offIcon = parentProperties.getString(12);
                }
                if ("none".equals(offIcon)) {
                    this.offIconDisabled = true;
                }
                else {
                    this.loadIcon(offIcon, true);
                }
            }
        }
    }
    
    /**
     * An IOException is swallowed and the image stays as it was, so if it is still null the next
     * layoutText falls back to the default drawing.
     */
    private void loadIcon(final String path, final boolean offState) {
        if (path == null) {
            return;
        }
        try {
            if (offState) {
                this.offImage = Resources.loadImage(path, true);
            }
            else {
                this.onImage = Resources.loadImage(path, true);
            }
        }
        catch (IOException ex) {}
    }
    
    /**
     * Does not lay the item out again; both states share the width already reserved in layoutText.
     */
    public final void setSelected(final boolean selected) {
        this.selected = selected;
        if (selected) {
            this.currentImage = this.onImage;
            return;
        }
        this.currentImage = this.offImage;
    }
}
