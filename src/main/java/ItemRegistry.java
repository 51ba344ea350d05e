/*
 * Keeps a queue of items to delete and removes every stored item that matches one of them from
 * stores 0, 1, 3 and 4 of a Config. Deleted entries are also kept as strings in the "delItem"
 * setting; loadDeletedItems parses them back into the queue and removes the setting. applyUpdates
 * later does the removal and empties the queue.
 */
import java.io.IOException;
import java.util.Vector;

public final class ItemRegistry {

    // Items to remove from the stores on the next update
    private static Vector items = new Vector();

    /**
     * Parses entries of the form name=...|type=...|vendor=...|url=... The first token must hold
     * the name, later tokens may come in any order and the first match of each key wins. E.g. a
     * type of URLItem gives a CustomImageItem, no type gives a plain Item, and an unknown type
     * gives null.
     */
    public static Item parseItem(String s) {
        if (StringUtil.isEmpty(s))
            return null;

        String[] tokens = TextUtils.split(s, '|');
        String label = StringUtil.extractValue(tokens[0], "name=");
        String type = null;
        String vendor = null;
        String url = null;
        int size = tokens.length;
        if (label == null)
            return null;

        for (int i = 1; i < size; i++) {
            if (type == null) {
                type = StringUtil.extractValue(tokens[i], "type=");
            }
            if (vendor == null) {
                vendor = StringUtil.extractValue(tokens[i], "vendor=");
            }
            if (url == null) {
                url = StringUtil.extractValue(tokens[i], "url=");
            }
        }

        if (type == null) {
            return new Item(label);
        }  else if (type.trim().equals("ApplicationItem")) {
            return new AppDescriptor(label, vendor, null, null, null, false);
        } else if (type.trim().equals("URLItem")) {
            return new CustomImageItem(label, url);
        }
        return null;
    }

    public static void addDeletedItem(String entry) {
        Settings settings = new Settings();
        // If the read fails the list stays empty, so the entry is still written and replaces what
        // was stored.
        Vector deletedItems = new Vector();
        try {
            deletedItems = (Vector)settings.get("delItem");
        } catch (IOException e) {
        }
        if (deletedItems == null) {
            deletedItems = new Vector();
        }

        deletedItems.addElement(entry);
        try {
            settings.write(deletedItems, "delItem");
        } catch (IOException ex) {
        }
    }

    public static synchronized void addItem(Item item) {
        items.addElement(item);
    }

    public static synchronized boolean applyUpdates(Config config) {
        boolean modified = false;
        boolean top;
        boolean bottom;
        boolean defaultTop;

        if (items.size() > 0) {
            // Each store is processed whatever the others returned; every call runs before its
            // result is ORed in, so none is skipped.
            top = removeMatchingItems(config.getStore(0));
            bottom = removeMatchingItems(config.getStore(1));
            modified = (bottom || top);
            defaultTop = removeMatchingItems(config.getStore(3));
            modified = ((defaultTop || modified));
            modified = ((removeMatchingItems(config.getStore(4)) || modified));
            // The queue is cleared only after all four stores, so each store is checked against
            // the same items.
            items.removeAllElements();
        }
        return modified;
    }

    private static boolean removeMatchingItems(PagedStore store)    {
        if (store == null) {
            return false;
        }
        
        Vector matches = new Vector(store.getCapacity());

        // Matches are collected first and removed in a second loop, so indexes do not shift during
        // the scan; an item that matches several queued entries is collected once per match.
        for (int i = store.getItemCount() - 1; i >= 0; i--) {
            Item item = (Item) store.getItem(i);
            if (item == null)
                continue;
            for (int j = items.size() - 1; j >= 0; j--) {
                if (Util.matchesItem((Item) items.elementAt(j), item))
                    matches.addElement(item);
            }
        }

        for (int i = matches.size() - 1; i >= 0; i--) {
            Item item = (Item) matches.elementAt(i);
            store.removeItem(item);
            // Image-backed items also delete their stored images.
            if (item instanceof CustomImageItem) {
                ((CustomImageItem) item).deleteImages();
            }
        }

        if (matches.size() > 0) {
            return true;
        }
        return false;
    }

    public static void loadDeletedItems()    {
        Settings settings = new Settings();
        Vector deletedItems = null;
        try {
           deletedItems = (Vector)settings.get("delItem");
        } catch(IOException ex) {
        }

        if (deletedItems == null) {
            return;
        }

        // Entries that fail to parse are skipped, and the setting is removed anyway, so those
        // entries are dropped.
        for (int i = deletedItems.size() - 1; i >= 0; i--) {
            Item item = parseItem((String)deletedItems.elementAt(i));
            if (item != null) {
                items.addElement(item);
            }
        }

        try {
          settings.remove("delItem");
        } catch(IOException ex) {
        }
    }
}
