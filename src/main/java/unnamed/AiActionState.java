package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Tracker kept as a single instance that records only navigation screens.
 */
public final class AiActionState extends Tracker {

    /** The unique instance of the tracker. */
    private static AiActionState instance = null;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static AiActionState getInstance() {
        // The unique instance of the storage.
        if (instance == null) {
            instance = new AiActionState();
        }
        return instance;
    }

    /**
     * Checks if an item is a navigation screen.
     * 
     * @param item the item.
     * @return true whether the item is tracked.
     */
    protected final boolean accepts(TrackedItem item) {
        // Items of any other type are rejected.
        return (item instanceof NavigationScreen);
    }

    public final void load(DataInputStream stream) throws IOException {
        super.load(stream);
    }

    public final void save(DataOutputStream stream) throws IOException {
        super.save(stream);
    }

}
