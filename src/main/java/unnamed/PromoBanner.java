package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Promotional link with an icon and an expiry time. The persisted form starts with the id, and -1
 * stands for an empty banner.
 */
public final class PromoBanner extends LinkItem {

    /** Frame image. */
    private static Image frameImage;

    /** Icon. */
    private Image icon;

    /** If this banner is related to an icon or not. */
    private boolean hasIcon = false;

    /** The icon raw data. */
    private byte[] iconData;

    /** Identifier. */
    public short id = -1;

    /** Expiration time of the banner. */
    public long expiry = 0;

    /**
     * Default constructor.
     */
    public PromoBanner() {
        this(null);
    }

    /**
     * Accessor.
     * 
     * @param parent parent of this link.
     */
    public PromoBanner(Widget parent) {
        super("En savoir plus...", "http://portal.example/new-jp", parent);
    }

    /**
     * Gives the promo banner's status.
     * 
     * @return true whether this banner is active (not outdated, have a matching icon).
     */
    public final boolean isActive() {
        // Both conditions are required; with the default expiry of 0 a banner is never active.
        return (hasMatchingIcon() && expiry > System.currentTimeMillis());
    }

    /**
     * Checks if the promo banner has an matching icon.
     * 
     * @return true whether it is true.
     */
    public final boolean hasMatchingIcon() {
        Image defIcon = ImageLoader.load("/pubImage.png");
        Image icon = loadIcon();
        // The icon must have exactly the size of "/pubImage.png". When the store load fails,
        // loadIcon() clears hasIcon; with no store to load from, the icon stays null. Either
        // short-circuits the size checks.
        return (hasIcon && icon != null && defIcon.getHeight() == icon.getHeight()
                && defIcon.getWidth() == icon.getWidth());
    }

    /**
     * Sets the icon of this banner.
     * 
     * @param icon the new icon or null to set it to "no icon".
     * @param iconData the icon raw data.
     */
    public final void setIcon(Image icon, byte[] iconData) {
        // Sets the field and flags.
        hasIcon = (icon != null);
        this.icon = icon;

        // Applies to Super class.
        setImage(icon);

        // Sets the raw data.
        this.iconData = iconData;
        // The raw bytes go to the store at once, so the stored icon follows the field.
        if (store != null) {
            ((ImageStore) store).store(this.iconData);
        }
    }

    /**
     * Gets (on demand) the icon.
     * 
     * @return the icon or null if error.
     */
    private Image loadIcon() {
        // Loads the icon from the store on first use.
        if (id != -1 && store != null && icon == null) {
            // Tried only while no icon is held, an id is set and a store exists. A failed attempt
            // is retried on the next call.
            try {
                icon = ((ImageStore) store).loadImage();
            } catch (Exception e) {
                // Any failure counts as "no icon" and clears hasIcon below.
                icon = null;
            }
            hasIcon = (icon != null);
        }

        return icon;
    }

    /**
     * Returns the key.
     */
    public final ItemKey getKey() {
        return new ItemKey(id);
    }

    /**
     * Refresh the content.
     */
    protected final void refresh(int width, int height, int angle) {

        // Updates the image.
        Image icon = loadIcon();
        // Keeps the previous image when no icon can be loaded.
        if (icon != null) {
            setImage(icon);
        }

        // Applies to Super class.
        super.refresh(width, height, angle);
    }

    /**
     * Paints the content.
     */
    public final void paint(int x, int y, int width, int height, Graphics g) {

        // Applies to Super class.
        super.paint(x, y, width, height, g);

        // Paints a special mark when selected.
        if (selected == false) {
            // The frame is drawn only over the selected banner.
            return;
        }

        // Loads the image.
        if (frameImage == null) {
            // Shared by all banners and loaded once; if loading yields null, it is tried again on
            // the next paint.
            frameImage = ImageLoader.load("/cadrePub.png");
        }

        // Paints it.
        if (frameImage != null) {
            // Centred on the banner's own size, not on the given area.
            g.drawImage(frameImage, x + getWidth() / 2, y + getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Saves the object in given output stream.
     * 
     * @param stream the output stream to flush into.
     * @throws IOException whenever an error occures while I/O.
     */
    public final void save(DataOutputStream stream) throws IOException {

        //Put the id of banner
        stream.writeShort(id);

        // An empty banner writes only its id. load() reads the same fields in the same order, so
        // both methods must change together.
        if (id != -1) {
            // Shared part.
            super.save(stream);

            // Flushes the expiry date.
            stream.writeLong(expiry);

            // Flushes the icon.
            stream.writeBoolean(hasIcon);

            // Saves the icon if set.
            if (store != null && !skipStore) {
                // Without an icon, null is stored in its place.
                if (hasIcon && iconData != null) {
                    ((ImageStore) store).store(iconData);
                } else {
                    ((ImageStore) store).store((byte[]) null);
                }
            }
        }

        // Sets the status not to force to storage when not used.
        skipStore = false;
    }

    /**
     * Loads the object from given input stream.
     * 
     * @param stream the input stream to read from.
     * @throws IOException whenever an error occures while I/O.
     */
    public final void load(DataInputStream stream) throws IOException {

        // Gets the identifier.
        id = stream.readShort();

        // Mirrors save(): an id of -1 is followed by no other field.
        if (id != -1) {
            // Shared part.
            super.load(stream);

            // Gets the expiry date.
            expiry = stream.readLong();

            // Gets the icon.
            hasIcon = stream.readBoolean();
        }
    }

    /**
     * Returns a debug representation of this object.
     * 
     * @return the representation.
     */
    public final String toString() {
        // The expiry is shown as a date; 0 shows the epoch.
        return super.toString() + "id=" + id + ", expire=" + (new Date(expiry)).toString() + ", hasIcon=" + hasIcon;
    }

}
