package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stores items as serialized blobs keyed by their id.
 */
public class ItemStore extends BlobStore {

    private static String namePrefix = "ItemsManager";

    public ItemStore() {
        super(namePrefix);
    }

    public ItemStore(Integer accountId) {
        // Each account gets its own store name, e.g. account 42 uses "ItemsManager_42"; a null
        // accountId throws NullPointerException here.
        super(namePrefix + "_"
                + accountId.toString());
    }

    /**
     * Loads an item from the store. Tracks it so that it can be saved later
     *
     * @param id the item id
     */
    public final Item getItem(int id) {
        Item item;
        Integer key = new Integer(id);
        // Only an item that was found and deserialized gets a write-back listener; otherwise null
        // is returned with nothing attached.
        if ((item = readItem(key.toString())) != null) {
            item.addListener(new WriteBackListener(this, key.toString()));
        }

        return item;
    }

    public final boolean hasItem(int id) {
        Integer key = new Integer(id);
        // Presence is decided by the index alone; the blob itself is not read.
        if (index().indexOf(key.toString()) != -1) {
            return true;
        }
        return false;
    }

    public final void putItem(int id, Item item) {
        Integer key = new Integer(id);
        if (item != null) {
            // The listener is attached before the first write, so later changes are written back
            // under this same key.
            item.addListener(new WriteBackListener(this, key.toString()));
        }
        // Write failures are not reported to the caller.
        try {
            writeItem(key.toString(), item);
        } catch (Exception ex) {
        }

        // A null item stores null data and also drops the key from the index that hasItem checks.
        if (item == null) {	//remove from the index
            try {
                index().remove(key.toString());
            } catch (IOException e) {
            }
        }
    }

    /**
     * Serializes the item and stores it under the key; a null item is stored
     * as null data. An item that fails to serialize throws and leaves the
     * stored data as it was.
     */
    private void writeItem(String key, Item item) throws Exception {
        byte[] data = null;
        if (item != null) {
            ByteArrayOutputStream baos = null;
            DataOutputStream dos = null;
            try {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                ItemSerializer.write(item, dos);
                data = baos.toByteArray();
            } catch (Exception e) {
                throw e;
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        writeBlob(key, data);
    }

    /**
     * Reads and deserializes an item from storage
     *
     * @param key the item key
     */
    private Item readItem(String key) {
        Item item = null;
        try {

            byte[] data;
            if ((data = readBlob(key.toString())) != null) {
                ByteArrayInputStream bais = null;
                DataInputStream dis = null;
                try {
                    bais = new ByteArrayInputStream(data);
                    dis = new DataInputStream(bais);
                    item = ItemSerializer.read(dis);
                } catch (Exception e) {
                } finally {
                    if (dis != null) {
                        dis.close();
                    }
                    if (bais != null) {
                        bais.close();
                    }
                }
            }
        } catch (Exception e) {
        }

        // Null means either no blob for the key or a blob that could not be deserialized.
        return item;
    }

}
