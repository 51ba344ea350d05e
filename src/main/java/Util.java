/*
 * Static helpers: image loading that gives null for a blank path or an I/O failure, dotted version
 * comparison, the item matching used to find equal items across lists, style-based cached image
 * lookup, and a sleep that ignores interruption.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Util {

    private final static Random random = new Random();

    public final static Image loadImage(String path) {
        if (StringUtil.isEmpty(path))
            return null;
        try {
            return Image.createImage(path);
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Compares dotted numeric versions part by part until two parts differ. Extra parts of
     * version1 count by their own value, so 1.2.1 is newer than 1.2 but 1.2.0 is not. Extra parts
     * of version2 are ignored, so 1.2 is not newer than 1.2.1. Any non-numeric part gives false.
     */
    public static boolean isVersionNewer(String version1, String version2) {
        if (version1 == null) {
            return false;
        }
        if (version2 == null) {
            return true;
        }

        int result = 0;
        String[] tokens1 = TextUtils.split(version1.trim(), '.');
        String[] tokens2 = TextUtils.split(version2.trim(), '.');

        for (int i = 0; result == 0 && i < tokens1.length; i++) {
            try {
                if (i < tokens2.length) {
                    result = Integer.parseInt(tokens1[i]) - Integer.parseInt(tokens2[i]);
                } else {
                    result = Integer.parseInt(tokens1[i]);
                }
            } catch (NumberFormatException ex) {
                return false;
            }
        }
        if (result > 0) {
            return true;
        }
        return false;
    }

    public static boolean matchesItem(Item i1, Item i2) {
        // The class test runs one way: i2 must be an instance of i1's class, so a subclass item
        // can match a base-class pattern but not the reverse.
        if (!i1.getClass().isInstance(i2))
            return false;

        // Labels must be equal unless both are null.
        if ((i1.getLabel() != null && !i1.getLabel().equals(i2.getLabel()))
            || (i2.getLabel() != null && !i2.getLabel().equals(i1.getLabel())))
            return false;

        if (i1 instanceof AppDescriptor) {
            AppDescriptor a1 = (AppDescriptor) i1;
            // A null vendor or url on i1 matches any value.
            if (a1.vendor != null && !a1.vendor.equals(((AppDescriptor) i2).vendor))
                return false;
        } else if (i1 instanceof CustomImageItem) {
            CustomImageItem a1 = (CustomImageItem) i1;
            if (a1.url != null && !a1.url.equals(((CustomImageItem) i2).url))
                return false;
        }
        return true;
    }

    public static boolean containsMatch(Item[] items, Item i)   {
        for (int j = items.length - 1; j >= 0; j--) {
            if (matchesItem(i, items[j]))
                return true;
        }
        return false;
    }

    public static Image loadCachedImage(String key) {
        Image image = null;
        if (!StringUtil.isEmpty(key)) {
            ComponentData p = App.getStyle(key);
            if (p != null) {
                image = loadImage(p.getString(6));
            }
        }
        return image;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
