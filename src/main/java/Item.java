import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This abstract generic item class defines minimal functionalities common to all items. It also provides
 * an interface for persisting its state.
 */
public class Item extends ChoiceItem implements Persistable {

    public Item() {
        super("");
    }
    
	/**
     * Creates an item with the specified text.
     * 
     * @param label the item's label
     */
    public Item(String label) {
        super("");
        this.label = label;
    }

    /**
     * Paints the item.
     */
    public void paint2(int x, int y, int w, int h, Graphics g) {
            super.paint2(x, y, w, h,g);
    }

    /** The grayscale representation of the item's icon. */
    private Image grayscaleIcon;

    /**
     * Gets the grayscale version of the item's icon, created on first use.
     * 
     * @return grayscale icon of the item
     */
    public final Image getGrayscaleIcon() {
        if (grayscaleIcon == null) {
            grayscaleIcon = ImageUtils.toGrayscale(this.icon2);
        }
        return grayscaleIcon;
    }

    // Scales icons larger than 28x28 down to that size.
       public void setIcon2(Image icon) {
        if ((icon != null) && ((icon.getWidth() > 28) || (icon.getHeight() > 28))) {
            this.icon2 = ImageUtils.scaleImage(icon, 28, 28, true);
        } else {
            this.icon2 = icon;
        }
    }

    public final Image getIcon() {
        return this.icon2;
    }

    protected boolean enabled = true;

    protected Image icon2;

    /**
     * Gets whether the item is enabled.
     * 
     * @return the enable flag of the item
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets whether the item is enabled.
     * 
     * @param enabled the flag to set
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Creates a copy of this item. (Shallow copy).
     * 
     * @return the item's copy
     */
    public Item copy() {
        Item copy = new Item();
        copyTo(copy);
        return copy;
    }

    /**
     * Copies this object's attributes into the supplied item.
     * 
     * @param toItem the item to copy to
     */
    protected void copyTo(Item toItem) {
        toItem.label = label;
        toItem.enabled = enabled;
        toItem.setIcon2(icon2);
        toItem.grayscaleIcon = grayscaleIcon;
    }

    public StatKey getStatKey() {
        return null;
    }

    /**
     * Gets the item's label.
     * 
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the item's label.
     * 
     * @param label the label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    protected String label;

    /**
     * {@inheritDoc}
     * 
     * @see Persistable#saveState(java.io.DataOutputStream)
     */
    public void saveState(DataOutputStream out) throws IOException {
        boolean hasLabel = this.getLabel() != null;
        out.writeBoolean(hasLabel);
        if (hasLabel) {
            out.writeUTF(getLabel());
        }
        out.writeBoolean(enabled);
        ObjectSerializer.writeObject(icon2, out);
    }

    /**
     * {@inheritDoc}
     * 
     * @see Persistable#loadState(java.io.DataInputStream)
     */
    public void loadState(DataInputStream in) throws IOException {

        boolean hasLabel = in.readBoolean();

        if (hasLabel) {
            this.setLabel(in.readUTF());
        }

        this.enabled = in.readBoolean();
        this.icon2 = (Image) ObjectSerializer.readObject(in);
    }


}
