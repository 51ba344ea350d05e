/*
 * Keeps two editable item lists (top and bottom), a matching default-list slot for each, and the
 * editorial state, and persists each under a string key through Storage and Serializer.
 * populateDefaults seeds an empty list and points the default slot at that same vector.
 * resetToDefaults saves such an aliased default and clears the slot, and ensureDefaults later
 * reloads a separate copy from storage. moveItem builds a reordered copy of a list, and
 * replaceGroup then swaps it in by identity. getLinkItems draws on the default slots, loading them
 * first if they are empty.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class ItemGroups {
    /**
     * Capacity 16 matches the value groupCapacity reports for this list; bottomGroup likewise
     * pairs with 32.
     */
    Vector topGroup = new Vector(16);

    Vector bottomGroup = new Vector(32);

    /**
     * Null until populateDefaults aliases it to topGroup or ensureDefaults loads it from the
     * "defaultTop" key.
     */
    Vector topItems;

    Vector bottomItems;

    EditorialState editorialState = new EditorialState();

    final synchronized void resetToDefaults() {
        // Identity, not equality: the list is saved and the slot cleared only while it is still
        // the vector set by populateDefaults, so a separately loaded copy is left in place.
        if (this.topItems == this.topGroup) {
            saveGroup(3);
            this.topItems = null;
        }

        if (this.bottomItems == this.bottomGroup) {
            saveGroup(4);
            this.bottomItems = null;
        }
    }

    final synchronized void ensureDefaults() {
        // A fresh vector is created before loadGroup(3), because loadGroup decodes into whatever
        // getGroup(3) returns and returns early on null.
        if (this.topItems == null) {
            this.topItems = new Vector(16);

            loadGroup(3);
        }

        if (this.bottomItems == null) {
            this.bottomItems = new Vector(32);

            loadGroup(4);
        }
    }

    /**
     * Matches by reference, so an equal but distinct vector gets -1.
     */
    public final int groupCapacity(Vector group) {
        if ((group == this.topGroup) || (group == this.topItems)) {
            return 16;
        }
        if ((group == this.bottomGroup) || (group == this.bottomItems)) {
            return 32;
        }

        return -1;
    }

    /**
     * ID 2 is editorial state, not a vector, so it falls through to null, as does any unknown ID.
     */
    public final Vector getGroup(int groupID) {
        switch (groupID) {
        case 0:
            return this.topGroup;
        case 1:
            return this.bottomGroup;
        case 3:
            return this.topItems;
        case 4:
            return this.bottomItems;
        }

        return null;
    }

    /**
     * IDs 0 to 4 map to storage keys; any other ID gives null, which the save and load methods
     * treat as "skip".
     */
    private static String groupKey(int groupID) {
        switch (groupID) {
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
        }
        
        return null;
    }

    final void populateDefaults(Vector group) {
        // Seeding happens only for an empty list, so a restored or edited list is never
        // overwritten.
        if (group.size() == 0) {
            if (group == this.topGroup) {
                this.topGroup.addElement(new LinkItem("www","http://portal.example/new-jp", "itemWWW", false));
                this.topGroup.addElement(new VendorLinkItem("Mail Mobile", "Operator", "http://portal.example/mailmobile-jp", "itemEmail", false));
                this.topGroup.addElement(new VendorLinkItem("Mes Contenus", "Operator", "http://portal.example/bmma-jp", "itemMesContenus", false));
                this.topGroup.addElement(new VendorLinkItem("Messenger", "Network", "http://portal.example/im-jp", "itemWlm", false));
                // topItems becomes the same vector as topGroup, which is what resetToDefaults
                // later detects by identity.
                this.topItems = this.topGroup;
            }
            else if (group == this.bottomGroup) {
                this.bottomGroup.addElement(new LinkItem("Info", "http://portal.example/news-jp", "itemInfo"));
                this.bottomGroup.addElement(new LinkItem("Sport", "http://portal.example/sport-jp", "itemSport"));
                this.bottomGroup.addElement(new LinkItem("Musique", "http://portal.example/music-jp", "itemMusic"));
                this.bottomGroup.addElement(new LinkItem("Jeux", "http://portal.example/games-jp", "itemJeux"));
                this.bottomGroup.addElement(new LinkItem("Météo", "http://portal.example/meteo-jp", "itemMeteo"));
                
                this.bottomGroup.addElement(new VendorLinkItem("TV", "Operator", "http://portal.example/tv-jp", "itemTv", true));
                this.bottomGroup.addElement(new VendorLinkItem("Google Maps", "Google", "http://portal.example/googlemaps-jp", "itemGoogleMaps", true));
                
                this.bottomGroup.addElement(new LinkItem("Promos Live", "http://portal.example/shop-jp", "itemPromoslive"));
                this.bottomGroup.addElement(new LinkItem("Astro People", "http://portal.example/life-jp", "itemAstro"));
                
                this.bottomGroup.addElement(new VendorLinkItem("YouTube", "YouTube", "http://portal.example/youtube-jp", "itemYoutube", true));
                this.bottomGroup.addElement(new VendorLinkItem("eBay", "eBay Inc.", "http://portal.example/ebay-jp", "itemEbay", true));
                
                this.bottomGroup.addElement(new LinkItem("Sonneries", "http://portal.example/ringtonedownload-jp", "itemSonneries"));
                this.bottomGroup.addElement(new LinkItem("Operator&Moi", "http://portal.example/myaccount-jp", "itemSFRetMoi"));
                this.bottomGroup.addElement(new LinkItem("Gallery", "http://portal.example/gallery-jp", "itemGallery"));
                this.bottomGroup.addElement(new LinkItem("Bourse", "http://portal.example/bourse-jp", "itemBourse"));
                this.bottomGroup.addElement(new LinkItem("Pages Jaunes", "http://portal.example/pagesjaunes-jp", "itemPagesJaunes"));
                this.bottomGroup.addElement(new LinkItem("Chat / Blog", "http://portal.example/blog-jp", "itemBlogChat"));
                this.bottomGroup.addElement(new LinkItem("MySpace", "http://portal.example/myspace-jp", "itemMySpace"));
                this.bottomGroup.addElement(new LinkItem("auFéminin.com", "http://portal.example/aufeminin-jp", "itemAuFeminin"));
                this.bottomGroup.addElement(new LinkItem("Rencontres", "http://portal.example/cbr-jp", "itemRencontre"));
                this.bottomGroup.addElement(new LinkItem("Sexy", "http://portal.example/sexy-jp", "itemSexy"));
                this.bottomGroup.addElement(new LinkItem("Best of Web", "http://portal.example/bow-jp", "itemBestOfWeb"));
                this.bottomGroup.addElement(new VendorLinkItem("flashcode", "Mobiletag", "http://portal.example/flashcode-jp", "itemFlashcode", true));
                this.bottomGroup.addElement(new LinkItem("Dailymotion", "http://portal.example/dailymotion-jp", "itemDailyMotion"));
                
                this.bottomItems = this.bottomGroup;
            }
        }

        
        // A list holding only a null element is emptied, so a sole null entry is not kept as an
        // item.
        if ((group.size() == 1) && (group.elementAt(0) == null)) {
            group.removeElementAt(0);
        }
    }

    public final void saveGroup(int groupID) {
        // Editorial state is stored as two entries: the encoded items under "editorial" and the
        // two timeouts, as strings, under "editorialTimeouts".
        if (groupID == 2) {
            EditorialState editorial = this.editorialState;

            Vector items = new Vector();
            // Null items are skipped, so the stored list can hold zero, one or two items.
            if (editorial.item1 != null)
                items.addElement(editorial.item1);
            if (editorial.item2 != null)
                items.addElement(editorial.item2);
            try {
                byte[] serialized = Serializer.encodeEditorial(items);

                Storage.set(serialized, "editorial");
            } catch (IOException exception) {
                // A failed write is printed and ignored; the timeout save below still runs.
                exception.printStackTrace();
            }
            

            Vector timeouts = new Vector();
            timeouts.addElement(String.valueOf(editorial.timeout1));
            timeouts.addElement(String.valueOf(editorial.timeout2));
            try {
                Storage.set(timeouts, "editorialTimeouts");
            } catch (IOException exception) {
                exception.printStackTrace();
            }

            return;
        }

        Vector items = getGroup(groupID);
        String itemsKey = groupKey(groupID);
        // Covers unknown IDs and a default slot that is still null, so nothing is written for
        // them.
        if ((items == null) || (Strings.isEmpty(itemsKey))) {
            return;
        }

        try
        {
            byte[] serialized = Serializer.encode(items);

            Storage.set(serialized, itemsKey);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    public final void loadGroup(int groupID) {
        // Reading mirrors saveGroup(2); each of the two reads recovers from its own failure.
        if (groupID == 2) {
            EditorialState editorial = this.editorialState;

            Vector items = new Vector();
            byte[] serialized = null;

            try {
                serialized = (byte[]) Storage.get("editorial");

                Serializer.decodeEditorial(items, serialized);

                // If fewer than two items were stored, elementAt throws and the catch below ends
                // the assignment; with one stored item, item1 is already set and item2 keeps its
                // previous value.
                editorial.item1 = (EditorialItem) items.elementAt(0);
                editorial.item2 = (EditorialItem) items.elementAt(1);
            } catch (Exception e) {
                String msg = "ERROR: getFromStorage() throws " + e.toString();

            }

            Vector timeouts = new Vector();
            try {
                timeouts = (Vector) Storage.get("editorialTimeouts");

                editorial.timeout1 = Long.parseLong((String) timeouts.elementAt(0));
                editorial.timeout2 = Long.parseLong((String) timeouts.elementAt(1));

                // refresh is reached only when both timeouts parse.
                editorial.refresh();
            } catch (Exception e) {
                String msg = "ERROR: getFromStorage() throws " + e.toString();

                // Any failure to read or parse the timeouts schedules them 10 and 20 seconds ahead
                // and marks both entries expired.
                editorial.timeout1 = (System.currentTimeMillis() + 10000L);
                editorial.timeout2 = (System.currentTimeMillis() + 20000L);
                editorial.expired1 = true;
                editorial.expired2 = true;
            }

            return;
        }

        // Decoding goes into the existing vector; for IDs 3 and 4, ensureDefaults must have
        // created it first, or this returns early.
        Vector items = getGroup(groupID);
        String itemsKey = groupKey(groupID);
        if ((items == null) || (Strings.isEmpty(itemsKey))) {
            return;
        }
        try {
            byte[] serialized = (byte[]) Storage.get(itemsKey);

            Serializer.decode(items, serialized);
        } catch (Exception e) {
            String msg = "ERROR: getFromStorage() throws " + e.toString();

        }
    }

    /**
     * Returns a new vector with movedItem placed at targetPosition, leaving non-movable items at
     * their indices; returns null if either item is missing or they are the same.
     */
    public static Vector moveItem(Vector group, PageItem movedItem, PageItem targetPosition) {
        int movedIndex = group.indexOf(movedItem);
        int targetIndex = group.indexOf(targetPosition);

        if ((movedIndex == -1) || (targetIndex == -1) || (movedIndex == targetIndex)) {
            return null;
        }

        // Collects every movable item except the moved one, in order; these fill the remaining
        // movable slots.
        Vector movedItems = new Vector(group.size());
        int move = -1;

        // move becomes the index in group whose slot will receive movedItem.
        boolean moveDown = targetIndex > movedIndex;

        for (int i = 0; i < group.size(); i++) {
            PageItem item = (PageItem) group.elementAt(i);
            if (!item.movable)
            {
                continue;
            }
            if (i != movedIndex) {
                movedItems.addElement(item);
            }

            // Moving down, move settles on the first movable index at or past the target, stepping
            // through movable indices after movedIndex until then; moving up, it takes the last
            // movable index at or before the target. Example: [A,B,C,D], all movable, moving A
            // onto C: i=1 gives move=1, i=2 gives move=2, so the result is [B,C,A,D].
            if ((moveDown) && (i >= targetIndex) && (move < targetIndex) || ((!moveDown) && (i <= targetIndex))) {
                move = i;
            } else {
                if ((moveDown) && (i > movedIndex) && (move < targetIndex)) {
                    move = i;
                } else {
                    // Moving up with no movable item at or before the target, the first movable
                    // index between target and movedIndex is used.
                    if ((moveDown) || (i <= targetIndex) || (i >= movedIndex) || (move != -1))
                        continue;
                    move = i;
                }
            }

        }

        // No movable slot was found, so nothing can move.
        if (move == -1) {
            return null;
        }

        Enumeration itemsEnumeration = movedItems.elements();

        // Rebuild: non-movable items keep their positions, the slot at move gets movedItem, and
        // every other movable slot takes the next collected item. Example: moving D onto B in
        // [A,B,C,D] gives move=1 and the result [A,D,B,C].
        Vector newGroup = new Vector(group.capacity());
        for (int i = 0; i < group.size(); i++) {
            PageItem item = (PageItem) group.elementAt(i);
            if (!item.movable)
            {
                newGroup.addElement(item);
            } else if (i == move) {
                newGroup.addElement(movedItem);
            } else {
                // The collected items should be exactly one fewer than the movable slots; if they
                // run out, null is returned.
                if (!itemsEnumeration.hasMoreElements()) {
                    return null;
                }
                newGroup.addElement(itemsEnumeration.nextElement());
            }
        }
        return newGroup;
    }

    public final void replaceGroup(Vector oldGroup, Vector newGroup)
    {
        // Logs the new list's size to standard output.
        System.out.println("Nouveau groupe a une taille de : " + newGroup.size());
        // Fields are checked in this order and only the first one identical to oldGroup is
        // reassigned.
        if (oldGroup == this.topGroup)
            this.topGroup = newGroup;
        else if (oldGroup == this.bottomGroup)
            this.bottomGroup = newGroup;
        else if (oldGroup == this.topItems)
            this.topItems = newGroup;
        else if (oldGroup == this.bottomItems)
            this.bottomItems = newGroup;
    }

    public final VendorLinkItem[] getLinkItems() {
        // Makes sure both default slots are non-null before their sizes are read.
        ensureDefaults();

        Vector items = new Vector(this.topItems.size() + this.bottomItems.size());

        // Only VendorLinkItem entries are kept, top list first, each in its stored order.
        for (Enumeration e = this.topItems.elements(); e.hasMoreElements();) {
            PageItem item = (PageItem) e.nextElement();
            if ((item instanceof VendorLinkItem))
                items.addElement(item);
        }
        for (Enumeration e = this.bottomItems.elements(); e.hasMoreElements();) {
            PageItem item = (PageItem) e.nextElement();
            if ((item instanceof VendorLinkItem) )
            {
                items.addElement(item);
            }
        }

        VendorLinkItem[] itemsArray = new VendorLinkItem[items.size()];
        items.copyInto(itemsArray);

        return itemsArray;
    }
}
