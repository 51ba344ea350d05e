import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * itemName names the item's style. An empty value is stored as "itemEmpty", which getText reports as
 * null.
 */
public class ServiceItem extends ItemWithImage
{
    String itemName;
    boolean styleApplied;
    private Image grayIcon;
    private static Image moveIcon;
    
    ServiceItem() {
        super();
    }
    
    ServiceItem(final String s) {
        super(s);
    }
    
    /**
     * The style is applied only when Resources has one for the key; otherwise the current
     * attributes stay.
     */
    public final void setText2(final String itemName) {
        this.itemName = (Strings.isEmpty(itemName) ? "itemEmpty" : itemName);
        final ElementProperties style;
        if ((style = Resources.getStyle(this.itemName)) != null) {
            this.loadAttributes(style);
            this.styleApplied = true;
        }
    }
    
    public final String getText() {
        if (!Strings.isEmpty(this.itemName) && !this.itemName.equals("itemEmpty")) {
            return this.itemName;
        }
        return null;
    }
    
    ItemWithImage duplicate() {
        final ServiceItem serviceItem = new ServiceItem();
        this.copyTo(serviceItem);
        return serviceItem;
    }
    
    /**
     * A copy of a styled item reapplies the style through setText2 rather than copying itemName
     * alone. The cached grey icon is shared with the copy.
     */
    protected final void copyTo(final ItemWithImage itemWithImage) {
        super.copyTo(itemWithImage);
        if (itemWithImage instanceof ServiceItem) {
            final ServiceItem serviceItem = (ServiceItem)itemWithImage;
            if (this.styleApplied) {
                serviceItem.setText2(this.itemName);
            }
            else {
                serviceItem.itemName = this.itemName;
            }
            serviceItem.grayIcon = this.grayIcon;
        }
    }
    
    /**
     * All icons are centred at offset 31, 27. In move mode, items
     * that can move draw their normal icon, while the others draw grey versions. The selected item
     * also gets the move overlay.
     */
    public final void paint2(final int x, final int y, final int width, final int height, final Graphics graphics) {
        super.paint2(x, y, width, height, graphics);
        final ServiceListScreen mainScreen;
        if ((mainScreen = ItemListController.mainScreen) != null && mainScreen.isMoveMode()) {
            if (this.visible && (this.parent == null || this.parent.enabled)) {
                if (super.icon != null) {
                    graphics.drawImage(super.icon, x + 31, y + 27, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            else {
                // items that cannot be moved are drawn greyed out
                if (this.grayIcon == null) {
                    // The grey image is built on first paint and reused on later paints.
                    this.grayIcon = ImageTools.toGrayscale(AppUtils.loadItemImage(this.itemName));
                }
                if (this.grayIcon != null) {
                    graphics.drawImage(this.grayIcon, x + 31, y + 27, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (super.secondaryIcon == null) {
                    // secondaryIcon is replaced by the grey form of icon once and then kept.
                    super.secondaryIcon = ImageTools.toGrayscale(super.icon);
                }
                if (super.secondaryIcon != null) {
                    graphics.drawImage(super.secondaryIcon, x + 31, y + 27, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            if (this == mainScreen.getSelectedItem()) {
                if (ServiceItem.moveIcon == null) {
                    ServiceItem.moveIcon = AppUtils.loadImage("/jp_deplacer3.png");
                }
                if (ServiceItem.moveIcon != null) {
                    graphics.drawImage(ServiceItem.moveIcon, x + 31, y + 27, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        else if (super.icon != null) {
            graphics.drawImage(super.icon, x + 31, y + 27, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
