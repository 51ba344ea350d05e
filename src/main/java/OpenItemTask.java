/**
 * This background task handles item opening. It creates an {@link Item} from its key and
 * adds it to the registry of opened items.
 */
public final class OpenItemTask extends BackgroundTask {
    
    /** The key of the item to open. */
    private String key;

    /**
     * Instantiates a new open item task.
     * 
     * @param key the key
     */
    public OpenItemTask(String key) {
        this.key = key;
    }
    
    /**
     * Parses the {@link Item} with the key; if there is one, adds it to the registry and completes this task.
     */
    public final void run() {
        Item item = ItemRegistry.parseItem(key);
        if (item != null) {
            ItemRegistry.addItem(item);
            finish();
        }
    }
}
