/*
 * Holds static helpers for the item lists: loading images by resource name, comparing dotted
 * version strings, matching and finding items, and sleeping without an interrupt escaping.
 * isSameItem is the equality rule that containsItem applies to each array entry.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class AppUtils {

    static {
        new Random();
    }

    /**
     * Returns null both for an empty name and when the image cannot be created, so callers must
     * check for null.
     */
    public static final Image loadImage(String name) {
        if (!Strings.isEmpty(name)) {
            try {
                return Image.createImage(name);
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * Compares numeric segments left to right and stops at the first nonzero difference. Only a
     * positive difference means newer, so equal versions give false. Example: "1.2.3" against
     * "1.2" gives differences 0, 0 and then 3 (the extra segment against nothing), so true. "1.2"
     * against "1.2.3" stops after two equal segments, so false.
     */
    public static boolean isVersionNewer(String versionNew, String versionOld) {
        final int ZERO = 0;
        boolean newer = true;
        int difference = ZERO;
        int currInt = ZERO;

        // A null new version is never newer, and any non-null version is newer than a null old
        // one.
        if (versionNew == null) {
            return false;
        } else if (versionOld == null) {
            return true;
        }

        // Tokenize by segments and compare each
        String[] newItems = TextUtils.split(versionNew.trim(), '.');
        String[] oldItems = TextUtils.split(versionOld.trim(), '.');

        for (int i = 0; difference == ZERO && i < newItems.length; i++) {

            try {
                if (i < oldItems.length) {
                    // New minus old. >0: New is newer
                    currInt = Integer.parseInt(newItems[i]);
                    difference = currInt - Integer.parseInt(oldItems[i]);
                } // Version string has grown longer
                else {
                    currInt = Integer.parseInt(newItems[i]);
                    difference = currInt;
                }
            } catch (NumberFormatException e) {
                // Some messy format
                return false;
            }
        }

        if (difference > ZERO) {
            newer = true;
        } else {
            newer = false;
        }

        return newer;
    }

    /**
     * item2 must be an instance of item1's class. Names must match, with both null counting as
     * equal. A vendor or url is checked only when item1 has one, so a null there on item1 matches
     * any value.
     */
    public static boolean isSameItem(ItemWithImage item1, ItemWithImage item2) {
        if (!item1.getClass().isInstance(item2)) {
            return false;
        }
        // Name
        if (item1.name != null && !item1.name.equals(item2.name)) {
            return false;
        }
        if (item2.name != null && !item2.name.equals(item1.name)) {
            return false;
        }
        if (item1 instanceof AppDescriptor) {
            // Vendor is compared only if set
            if (((AppDescriptor) item1).vendor != null && !((AppDescriptor) item1).vendor.equals(((AppDescriptor) item2).vendor)) {
                return false;
            }
        } else if (item1 instanceof BasicAppDescriptor) {
            // Url is compared only if set
            if (((BasicAppDescriptor) item1).url != null && !((BasicAppDescriptor) item1).url.equals(((BasicAppDescriptor) item2).url)) {
                return false;
            }
        }
        return true;
    }

    public static boolean containsItem(ItemWithImage[] items, ItemWithImage item) {
        boolean result;
        // Scans from the last entry and stops at the first match.
        for (int i = items.length - 1; i >= 0; i--) {
            if (result = isSameItem(item, items[i])) {
                return result;
            }
        }
        return false;
    }

    public static Image loadItemImage(String name) {
        ElementProperties element;
        if (!Strings.isEmpty(name) && (element = Resources.getElement(name)) != null) {
            // String property 6 of the named element gives the image resource name. Null is
            // returned when the element is absent.
            return loadImage(element.getString(6));
        } else {
            return null;
        }
    }

    public static void sleep(long delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
        }
    }
}
