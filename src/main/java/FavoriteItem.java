import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** a Favorite item with specific drawing and serializing actions. */
public class FavoriteItem extends Item {
    /** item reference, "itemEmpty" when empty. */
    String itemName;

    /** whether item was linked to an existing item style. */
    boolean loaded;

    /** cached gray image of favorite selectable item. */
    private Image grayIcon;
    private static Image moveIcon;

    /** Constructor. */
    public FavoriteItem() {
    }

    public FavoriteItem(String text) {
        super(text);
    }

    /**
     * Sets item name and loads its style if one is found.
     * @param s item name
     */
    public final void setItemName(String name) {
        itemName = (StringUtil.isEmpty(name)) ? "itemEmpty" : name;

        ComponentData cd = App.getStyle(itemName);

        if (cd != null) {
            loadStyle(cd);
            loaded = true;
        }
    }

    /**
     * Gets item name; returns null if item is empty.
     * @return item name or null
     */
    public final String getItemName() {
        if (StringUtil.isEmpty(itemName) ||
                itemName.equals("itemEmpty")) {
            return null;
        }

        return itemName;
    }

    public Item copy() {
        FavoriteItem item = new FavoriteItem();
        copyTo(item);

        return item;
    }

    protected final void copyTo(Item item) {
        super.copyTo(item);

        if (item instanceof FavoriteItem) {
            FavoriteItem copy = (FavoriteItem) item;

            if (loaded) {
                copy.setItemName(itemName);
            } else {
                copy.itemName = itemName;
            }

            copy.grayIcon = grayIcon;
        }
    }

    /**
     * Draws the favorite icon, grayed when not enabled, and the move
     * marker on the selected link.
     */
    public void paint2(int px, int py, int w, int h, Graphics g) {
        super.paint2(px, py, w, h, g);

        LinkScreen mainScreen;

        if (((mainScreen = JumpPage.getAppModel().getMainScreen()) != null) &&
            mainScreen.isBusy()) {
            if (enabled && ((parent == null) || parent.focused)) {
                if (icon2 != null) {
                    g.drawImage(getIcon(), px + 31, py + 27, Graphics.HCENTER |
                        Graphics.VCENTER);
                }
            } else {
                // grayed icon
                if (grayIcon == null) {
                    Image icon = Util.loadCachedImage(itemName);

                    icon = ImageUtils.toGrayscale(icon);

                    grayIcon = icon;
                }

                if (grayIcon != null) {
                    g.drawImage(grayIcon, px + 31, py + 27, Graphics.HCENTER |
                        Graphics.VCENTER);
                }

                // overlay the grayscale icon
                Image img = getGrayscaleIcon();

                if (img != null) {
                    g.drawImage(img, px + 31, py + 27, Graphics.HCENTER |
                        Graphics.VCENTER);
                }
            }

            if (this == mainScreen.getSelectedLink()) {
                if (moveIcon == null) {
                    moveIcon = Util.loadImage("/jp_deplacer3.png");
                }

                if (moveIcon != null) {
                    g.drawImage(moveIcon, px + 31, py + 27, Graphics.HCENTER |
                        Graphics.VCENTER);
                }
            }
        } else {
            if (icon2 != null) {
                g.drawImage(getIcon(), px + 31, py + 27, Graphics.HCENTER |
                    Graphics.VCENTER);
            }
        }
    }

    /** Saves favorite item to output stream. */
    public void saveState(DataOutputStream out) throws IOException {
        super.saveState(out);

        boolean hasItemName = getItemName() != null;
        out.writeBoolean(hasItemName);

        if (hasItemName) {
            out.writeUTF(getItemName());
        }
    }

    /** Loads state. */
    public void loadState(DataInputStream in) throws IOException {
        super.loadState(in);

        if (in.readBoolean()) {
            itemName = in.readUTF();
        } else {
            itemName = "itemEmpty";
        }
    }
}
