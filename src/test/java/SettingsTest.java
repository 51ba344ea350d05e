/*
 * Checks the key-to-value store Settings on an emulated phone that is started once for the class.
 * The first test expects a read or removal of an absent key to do no harm. The second test runs
 * each Settings operation and then deletes every record store, which only works if none of the
 * stores is still open.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Settings: the key -> value store over one RecordStore, opened and closed per call. */
public class SettingsTest {

    @BeforeClass
    public static void phone() {
        Phone.start("BlankMidlet");
    }

    @Test
    public void missingKeyReadsNullAndRemovingItDoesNothing() throws Exception {
        Settings settings = new Settings("missing");
        // write takes the value first and the key second, so "kept" is stored under "other".
        settings.write("kept", "other");
        assertNull(settings.get("nope"));
        // -1 is the record id the test expects for a key that has no record.
        assertEquals(-1, settings.getRecordId("nope"));
        settings.remove("nope");
        assertEquals("kept", settings.get("other"));
    }

    @Test
    public void storesAreClosedBetweenOperations() throws Exception {
        Settings named = new Settings("bottom");
        named.write(new Integer(3), "K_NbPage");
        named.get("K_NbPage");
        Settings settings = new Settings();
        settings.write(Boolean.TRUE, "backJPActive");
        settings.get("backJPActive");
        settings.getRecordId("backJPActive");
        settings.remove("backJPActive");
        settings.clear();
        // JumpPage.clearRecordStores deletes every store; the MIDP refuses to delete an open one.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
        // Once no store remains, listRecordStores gives null, not an empty array.
        assertNull(RecordStore.listRecordStores());
        // Reading after the store was deleted must give null rather than throw.
        assertNull(named.get("K_NbPage"));
    }
}
