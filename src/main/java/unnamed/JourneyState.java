package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stores the user state with respect to the user journey.
 */
public final class JourneyState implements Persistable {

    /** Current version number. */
    int version;

    /** Last update date. */
    public Date lastUpdate;

    /** Object that loads and saves the data of this object. */
    public DataStorage storage;

    /** When true, the next save does not write the lists to the storage. */
    public boolean dirty = false;

    /** Start entries, loaded on demand. */
    public Vector start;

    /** Page entries, one list per page, loaded on demand. */
    Vector[] pages;

    /** Action entries, loaded on demand. */
    Vector actions;

    /** Entries per service key, loaded on demand. */
    private Hashtable services;

    /** Default constructor. */
    public JourneyState() {
        // Version = 0 means "no modification done yet".
        this.version = 0;
    }

    /**
     * Only the first storage is kept: later calls return false and leave the reference unchanged,
     * so a state stays bound to one storage.
     */
    public final boolean attachStorage(DataStorage storage) {
        boolean attached = (this.storage == null);
        if (attached) {
            // Save reference.
            this.storage = storage;
        }

        return attached;
    }

    /**
     * Returns the start list.
     * Lazy loads the data on demand.
     * 
     * @return the start list.
     */
    public final Vector getStart() {
        // Loads if needed.
        if (start == null) {
            if (storage != null) {
                // Falls back to an empty list when there is no storage or it holds nothing under
                // "jp_start", so callers never get null.
                start = storage.getVector("jp_start");
            }

            // Still null ?
            if (start == null) {
                start = new Vector();
            }
        }

        return start;
    }

    /**
     * Returns the array of page lists, allocating it on demand.
     * 
     * @return the page lists.
     */
    public final Vector[] getPages() {
        // Allocates on demand.
        if (pages == null) {
            // Exactly four page slots; save() loops over indices 0 to 3, so this size and that
            // loop must change together. getPage() with any other zone throws
            // ArrayIndexOutOfBoundsException.
            pages = new Vector[4];
        }

        return pages;
    }

    /**
     * Return the pages presences.
     * Lazy loads the data on demand.
     * 
     * @param zone the page index.
     * @return the list of the given page.
     */
    public final Vector getPage(int zone) {
        // Loads if needed.
        if (getPages()[zone] == null) {
            if (storage != null) {
                // The key is built from the zone, e.g. zone 2 reads "jp_page_2", the same key
                // save() writes.
                pages[zone] = storage.getVector("jp_page_" + zone);
            }

            // Still null ?
            if (pages[zone] == null) {
                pages[zone] = new Vector();
            }
        }

        return pages[zone];
    }

    /**
     * Return the services presences.
     * Lazy loads the data on demand.
     * 
     * @return the table mapping each service key to its list of entries.
     */
    public final Hashtable getServices() {
        // Loads if needed.
        if (services == null) {
            if (storage != null) {
                // Reads from the backend directly, with the key built from the prefix, e.g. prefix
                // "u" gives "u.jp_service". With no prefix nothing is read and the table starts
                // empty.
                services = storage.prefix != null ? storage.backend.getHashtable(storage.prefix + "." + "jp_service")
                        : null;
            }

            // Still null ?
            if (services == null) {
                services = new Hashtable();
            }
        }

        return services;
    }

    /**
     * Return the actions presences.
     * Lazy loads the data on demand.
     * 
     * @return the action list.
     */
    public final Vector getActions() {
        // Loads if needed.
        if (actions == null) {
            if (storage != null) {
                actions = storage.getVector("jp_action");
            }

            // Still null ?
            if (actions == null) {
                actions = new Vector();
            }
        }

        return actions;
    }

    /**
     * Adds a service to the journey state.
     * 
     * @param key the service's key.
     * @param entry the entry to add.
     */
    public final void addService(ItemKey key, Entry entry) {

        Vector entries;

        // Adds the entry to the key's entries.
        if ((entries = (Vector) getServices().get(key)) == null) {
            entries = new Vector();
        }
        entries.addElement(entry);

        // Adds it to the table.
        getServices().put(key, entries);

        // Saves it :
        if (storage != null) {
            // services is non-null here because getServices() above created or loaded it.
            storage.putHashtable("jp_service", services);
        }

        // Marks as modified.
        touch();
    }

    /**
     * Saves the object in given output stream.
     * 
     * @param stream the output stream to flush into.
     * @throws IOException whenever an error occures while I/O.
     */
    public final void save(DataOutputStream stream) throws IOException {

        // Stores version number.
        stream.writeInt(version);

        // Stores last update date, 0 while none is set.
        stream.writeLong(lastUpdate != null ? lastUpdate.getTime() : 0);

        // Writes the lists to the storage unless told to skip it :
        if (storage != null && dirty == false) {

            // Saves the actions.
            storage.putVector("jp_action", actions);

            // Saves the pages.
            Vector[] pages = getPages();
            // Bound 4 matches the array size in getPages(). Lists never loaded are passed as null,
            // as are actions, start and services above.
            for (int i = 0; i < 4; i++) {
                storage.putVector("jp_page_" + i, pages[i]);
            }

            // Saves the start.
            storage.putVector("jp_start", start);

            // Saves the services.
            storage.putHashtable("jp_service", services);
        }

        // Datas successfully saved.
        dirty = false;
    }

    /**
     * Loads the object from given input stream.
     * 
     * @param stream the input stream to read from.
     * @throws IOException whenever an error occures while I/O.
     */
    public final void load(DataInputStream stream) throws IOException {

        // Reads version number.
        version = stream.readInt();

        // Reads last update date; 0 stands for none, so touch() still sets it.
        long time = stream.readLong();
        lastUpdate = time != 0 ? new Date(time) : null;

        // Lazy loads the other fields.
    }

    /**
     * Increments the version number and sets the update date if missing.
     */
    public final void touch() {

        // The version counts modifications from 0. lastUpdate is set only when missing, so it
        // keeps the time of the first modification.
        version++;

        // Sets a last update date.
        if (lastUpdate == null) {
            lastUpdate = new Date(System.currentTimeMillis());
        }

    }
}
