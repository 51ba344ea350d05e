/*
 * Holds the upper and lower rows of items, a default copy of each row, and a cached pair of banner
 * items, and stores each of these under a string key through Storage and ItemSerializer. List ids
 * 0 to 4 map to lists and keys; id 2 is the banner cache, which saveList and loadList handle
 * separately together with its expiry times. fillDefaultItems fills an empty current row with
 * built-in entries and makes the default field point at that same Vector, which is how
 * clearDefaults later detects by identity that a default is still the live row. moveItem builds a
 * reordered copy of a row, and replaceList swaps that copy in by matching the old reference.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Manages all item lists in the app and their default contents.
 */
public final class ItemLists {

    /** Items in the upper row. */
    Vector topItems = new Vector(16);
    /** Items in the lower row. */
    Vector bottomItems = new Vector(32);
    /** Default items in the upper row. */
    Vector defaultTopItems;

    /** Default items in the lower row. */
    Vector defaultBottomItems;

    /**
     * Holds the primary and fallback banner items and their expiry times; saved and loaded as list
     * id 2.
     */
    CacheEntry editorial = new CacheEntry();

    /**
     * Saves the default top and bottom item lists that are still the current
     * lists and drops them, so that they are loaded again on next use.
     */
    final synchronized void clearDefaults() {
        // Identity, not content, is compared: only a default that is the very Vector in use is
        // saved under its own key and dropped so that ensureDefaults reads it back later.
        if (defaultTopItems == topItems) {
            saveList(3);
            defaultTopItems = null;
        }

        if (defaultBottomItems == bottomItems) {
            saveList(4);
            defaultBottomItems = null;
        }
    }

    /**
     * Ensures that the top and bottom default item lists are non-null.
     */
    final synchronized void ensureDefaults() {
        // Each default starts as an empty Vector that loadList fills in place; if nothing can be
        // read it stays empty rather than null.
        if (defaultTopItems == null) {
            defaultTopItems = new Vector(16);
            loadList(3);
        }
        if (defaultBottomItems == null) {
            defaultBottomItems = new Vector(32);
            loadList(4);
        }
    }

    /**
     * Returns the same 16 and 32 used as initial capacities for the upper and lower rows, and -1
     * for a Vector held by none of the four fields.
     */
    public final int capacityFor(Vector items) {
        if ((items == topItems) || (items == defaultTopItems)) {
            return 16;
        } else if ((items == bottomItems) || (items == defaultBottomItems)) {
            return 32;
        } else {
            return -1;
        }
    }

    /**
     * Id 2 has no Vector here and falls to the default case, which is why saveList and loadList
     * deal with it before calling this.
     */
    public final Vector getList(int listId) {
        switch (listId) {
            case 0:
                return topItems;
            case 1:
                return bottomItems;
            case 3:
                return defaultTopItems;
            case 4:
                return defaultBottomItems;
            default:
                return null;
        }
    }

    /**
     * Keys match getList's ids, with 2 added for the banner cache; an unknown id gives null, which
     * makes saveList and loadList do nothing.
     */
    private static String getStorageKey(int id) {
        switch (id) {
            case 0:
                return "top";
            case 1:
                return "bottom";
            case 2:
                return "editorial";
            case 3:
                return "defaultTop";
            case 4:
                return "defaultBottom";
            default:
                return null;
        }
    }

    /**
     * Fills an empty top or bottom list with the built-in items and makes it
     * the matching default list.
     */
    final void fillDefaultItems(Vector items) {
        // Only an empty Vector that is the current upper or lower row gets built-in entries; an
        // empty default list or any other Vector is left as it is.
        if (items.size() == 0) {
            if (items == topItems) {
                topItems.addElement(new LinkItem("www", "http://live.portal.example/new-jp", "itemWWW", false));
                topItems.addElement(new AppDescriptor("Mail Mobile", "Telco", "http://live.portal.example/mailmobile-jp",
                        "itemEmail", false));
                topItems.addElement(new AppDescriptor("Mes Contenus", "Telco", "http://live.portal.example/bmma-jp",
                        "itemMesContenus", false));
                topItems.addElement(new LinkItem("Telco&Moi", "http://live.portal.example/myvodafone-jp", "itemSFRetMoi",
                        false));
                // Makes the default the same object as the row, so clearDefaults sees them as one
                // until replaceList swaps the row.
                defaultTopItems = topItems;
            } else if (items == bottomItems) {
                bottomItems.addElement(new LinkItem("Info", "http://live.portal.example/news-jp", "itemInfo", (byte) 0));
                bottomItems.addElement(new LinkItem("Sport", "http://live.portal.example/sport-jp", "itemSport", (byte) 0));
                bottomItems.addElement(new LinkItem("Musique", "http://live.portal.example/sfrmusic-jp", "itemMusic",
                        (byte) 0));
                bottomItems.addElement(new LinkItem("Bourse", "http://live.portal.example/bourse-jp", "itemBourse",
                        (byte) 0));
                bottomItems.addElement(new LinkItem("M\u00e9t\u00e9o", "http://live.portal.example/meteo-jp", "itemMeteo",
                        (byte) 0));
                bottomItems.addElement(new AppDescriptor("TV", "Telco", "http://live.portal.example/tv-jp", "itemTv",
                        true));
                bottomItems.addElement(new LinkItem("Promos Live", "http://live.portal.example/shop-jp", "itemPromoslive",
                        (byte) 0));
                bottomItems.addElement(new LinkItem("Astro People", "http://live.portal.example/life-jp", "itemAstro",
                        (byte) 0));
                bottomItems.addElement(new AppDescriptor("YouTube", "YouTube", "http://live.portal.example/utube-jp",
                        "itemYoutube", true));
                bottomItems.addElement(new AppDescriptor("eBay", "eBay Inc.", "http://live.portal.example/ebay-jp",
                        "itemEbay", true));
                bottomItems.addElement(new LinkItem("Sonneries", "http://live.portal.example/ringtonedownload-jp",
                        "itemSonneries", (byte) 0));
                bottomItems.addElement(new LinkItem("Pages Jaunes", "http://live.portal.example/pagesjaunes-jp",
                        "itemPagesJaunes", (byte) 0));
                bottomItems.addElement(new LinkItem("Gallery", "http://live.portal.example/gallery-jp", "itemGallery",
                        (byte) 0));
                bottomItems.addElement(new LinkItem("Jeux", "http://live.portal.example/games-jp", "itemJeux", (byte) 0));
                bottomItems.addElement(new LinkItem("Mes Signets", "com.sonyericsson.bookmarks", "itemMesSignets"));
                bottomItems.addElement(new LinkItem("Chat / Blog", "http://live.portal.example/blog-jp", "itemBlogChat",
                        (byte) 0));
                bottomItems.addElement(new LinkItem("MySpace", "http://live.portal.example/myspace-jp", "itemMySpace",
                        (byte) 0));
                bottomItems.addElement(new LinkItem("auF\u00e9minin.com", "http://live.portal.example/aufeminin-jp",
                        "itemAuFeminin", (byte) 0));
                bottomItems.addElement(new LinkItem("Rencontres", "http://live.portal.example/cbr-jp", "itemRencontre",
                        (byte) 0));
                bottomItems.addElement(new LinkItem("Sexy", "http://live.portal.example/sexy-jp", "itemSexy", (byte) 0));
                bottomItems.addElement(new LinkItem("Best of Web", "http://live.portal.example/bow-jp", "itemBestOfWeb",
                        (byte) 0));
                bottomItems.addElement(new AppDescriptor("flashcode", "Mobiletag", "http://live.portal.example/flashcode-jp",
                        "itemFlashcode", true));
                bottomItems.addElement(new LinkItem("Dailymotion", "http://live.portal.example/dailymotion-jp",
                        "itemDailyMotion", (byte) 0));
                defaultBottomItems = bottomItems;
            }
        }
        // a single null entry stands for an empty list
        if (items.size() == 1 && items.elementAt(0) == null) {
            items.removeElementAt(0);
        }
    }

    public final void saveList(int id) {
        // Only banners that are set are written, primary first, and their two expiry times are
        // stored as decimal strings under a separate key; write failures are printed and not
        // passed on.
        if (id == 2) {
            CacheEntry cache = this.editorial;
            Vector v = new Vector();
            if (cache.primary != null) {
                v.addElement(cache.primary);
            }
            if (cache.fallback != null) {
                v.addElement(cache.fallback);
            }
            try {
                Storage.write(ItemSerializer.encodeAdItems(v), "editorial");
            } catch (IOException e) {
                e.printStackTrace();
            }

            Vector timeouts = new Vector();
            timeouts.addElement(String.valueOf(cache.primaryExpiry));
            timeouts.addElement(String.valueOf(cache.fallbackExpiry));
            try {
                Storage.write(timeouts, "editorialTimeouts");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        Vector v = getList(id);
        String key = getStorageKey(id);
        // A default list that was dropped by clearDefaults is null here, so saving it writes
        // nothing.
        if (v == null || Strings.isEmpty(key)) {
            return;
        }
        try {
            Storage.write(ItemSerializer.encodeItems(v), key);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void loadList(int id) {
        // Any read, decode or cast failure is swallowed: if only one banner is decoded, primary is
        // replaced and the exception on index 1 leaves fallback unchanged.
        if (id == 2) {
            CacheEntry cache = this.editorial;
            Vector items = new Vector();
            try {
                Object o = Storage.read("editorial");
                ItemSerializer.decodeAdItems(items, (byte[]) o);
                cache.primary = (BannerItem) items.elementAt(0);
                cache.fallback = (BannerItem) items.elementAt(1);

            } catch (Exception ex) {
                // keep the current entries when the stored ones can't be read
            }

            Vector timeouts = new Vector();
            try {
                timeouts = (Vector) Storage.read("editorialTimeouts");
                cache.primaryExpiry = Long.parseLong((String) timeouts.elementAt(0));
                cache.fallbackExpiry = Long.parseLong((String) timeouts.elementAt(1));
                cache.refreshValidity();
            } catch (Exception ex) {
                // Without readable expiry times both banners are marked valid and set to expire 10
                // and 20 seconds from now.
                cache.primaryExpiry = System.currentTimeMillis() + 10000;
                cache.fallbackExpiry = System.currentTimeMillis() + 20000;
                cache.primaryValid = true;
                cache.fallbackValid = true;
            }
            return;
        }
        Vector v = getList(id);
        String key = getStorageKey(id);
        // The decoded items go into the existing Vector, so callers holding the reference see the
        // loaded contents.
        if (v == null || Strings.isEmpty(key)) {
            return;
        }
        try {
            Object o = Storage.read(key);
            ItemSerializer.decodeItems(v, (byte[]) o);
        } catch (Exception e) {
            // the list stays as it is when nothing can be read
        }
    }

    /**
     * Returns a new Vector in which item takes the position adjacent held among visible items, and
     * the visible items between shift one place toward item's old spot; hidden items keep their
     * indices and oldItems is not changed. With visible [A,B,C,D], moving A onto C gives target
     * index 2 and [B,C,A,D]; moving D onto B gives target index 1 and [A,D,B,C]. Null means either
     * item is missing, both are the same, no target slot was found, or the visible items ran out.
     */
    public static Vector moveItem(Vector oldItems, ItemWithImage item, ItemWithImage adjacent) {
        final int oldPosition = oldItems.indexOf(item);
        final int newPosition = oldItems.indexOf(adjacent);
        if (oldPosition == -1 || newPosition == -1 || oldPosition == newPosition) {
            return null;
        }

        Vector editedItems = new Vector(oldItems.size());
        int targetIndex = -1;
        boolean moveForward = newPosition > oldPosition;
        // First pass: collects the visible items other than the moved one in order, and picks
        // targetIndex as the visible slot adjacent held, moving toward it from the moved item's
        // side.
        for (int i = 0; i < oldItems.size(); ++i) {
            final ItemWithImage inspected = (ItemWithImage) oldItems.elementAt(i);
            if (!inspected.visible) {
                continue;
            }

            if (i != oldPosition) {
                editedItems.addElement(inspected);
            }

            if ((moveForward && i >= newPosition && targetIndex < newPosition)
                    || (!moveForward && i <= newPosition)) {
                targetIndex = i;
            }
            if (moveForward && i > oldPosition && targetIndex < newPosition) {
                targetIndex = i;
            }
            if (!moveForward && i > newPosition && i < oldPosition && targetIndex == -1) {
                targetIndex = i;
            }
        }

        if (targetIndex == -1) {
            return null;
        }

        // add the moved item at the correct position.
        final Enumeration otherItems = editedItems.elements();
        Vector newItems = new Vector(oldItems.capacity());
        // Second pass: hidden items stay at their indices, the target slot gets the moved item,
        // and every other visible slot takes the next remaining item in order.
        for (int i = 0; i < oldItems.size(); ++i) {
            ItemWithImage current = (ItemWithImage) oldItems.elementAt(i);
            if (!current.visible) {
                newItems.addElement(current);
                continue;
            }

            if (i == targetIndex) {
                newItems.addElement(item);

            } else {
                if (!otherItems.hasMoreElements()) {
                    return null;
                }
                current = (ItemWithImage) otherItems.nextElement();
                newItems.addElement(current);
            }
        }
        return newItems;
    }

    /**
     * Only the first field that holds oldList is reassigned; when a row and its default share one
     * Vector the default keeps the old one, so clearDefaults no longer treats them as the same.
     */
    public final void replaceList(Vector oldList, Vector newVector) {
        System.out.println("Nouveau groupe a une taille de : " + newVector.size());
        if (oldList == topItems) {
            topItems = newVector;
        } else if (oldList == bottomItems) {
            bottomItems = newVector;
        } else if (oldList == defaultTopItems) {
            defaultTopItems = newVector;
        } else if (oldList == defaultBottomItems) {
            defaultBottomItems = newVector;
        }
    }

    /**
     * Reads from the default rows rather than the current ones, loading them first, and returns
     * only the AppDescriptor entries, upper row before lower.
     */
    public final AppDescriptor[] getLinkItems() {
        ensureDefaults();
        Vector all = new Vector(defaultTopItems.size() + defaultBottomItems.size());
        Enumeration e = defaultTopItems.elements();
        while (e.hasMoreElements()) {
            ItemWithImage item = (ItemWithImage) e.nextElement();
            if (item instanceof AppDescriptor) {
                all.addElement(item);
            }
        }
        e = defaultBottomItems.elements();
        while (e.hasMoreElements()) {
            ItemWithImage item = (ItemWithImage) e.nextElement();
            if (item instanceof AppDescriptor) {
                all.addElement(item);
            }
        }
        AppDescriptor[] apps = new AppDescriptor[all.size()];
        all.copyInto(apps);
        return apps;
    }
}
