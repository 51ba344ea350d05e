/*
 * Checks usage statistics against a local HTTP server that the JVM's proxy settings route requests
 * to, so every upload body ends up in bodies. Setup stores a table whose upload deadline has
 * already passed. The tests then run in name order and share that table, the server and its list
 * of bodies. a checks when uploads fire, b resets and fills the table, c uploads it directly and
 * parses the body, and d makes an upload fail and checks the retry.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** UsageStats's stats table and upload decision; StatsUploader's request body. Runs in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UsageStatsTest {

    /** Request bodies the stats server received. */
    static final Vector bodies = new Vector();

    /** Whether the stats server answers an error. */
    static boolean refused;

    @BeforeClass
    public static void phoneAndStatsServer() throws Exception {
        Phone.start("BlankMidlet");
        // Port 0 lets the system pick a free port, which the proxy properties below then point at.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                for (int c; (c = in.read()) != -1;) {
                    body.write(c);
                }
                bodies.addElement(body.toByteArray());
                // A length of -1 sends the status with no response body.
                exchange.sendResponseHeaders(refused ? 500 : 200, -1);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("com.sonyericsson.net.mcc", "208");
        System.setProperty("com.sonyericsson.net.cmcc", "208");
        new JumpPage(); // JumpPage.openConnection sends its MIDlet-Version
        // a previous session left its upload deadline in the past
        Hashtable stats = new Hashtable();
        SequencedRecord config = new SequencedRecord();
        // One millisecond in the past, so the first event recorded finds an upload already due.
        config.timestamp = System.currentTimeMillis() - 1;
        stats.put(new StatKey("jp_upload_cfg"), config);
        // Stored under the key "stats", where tests b and c read the table back.
        new Settings().write(stats, "stats");
    }

    /**
     * Gives an upload 100 ms to begin, then polls uploadRunning every 100 ms for up to 5 more
     * seconds. It returns on timeout without failing.
     */
    static void waitForUpload() throws InterruptedException {
        Thread.sleep(100);
        for (int i = 0; StatsUploader.uploadRunning && i < 50; i++) {
            Thread.sleep(100);
        }
    }

    /**
     * The past deadline makes the first page change upload at once. The next 39 changes stay below
     * the event count, and the 40th must trigger the second upload.
     */
    @Test
    public void a_uploadIsDueAfter24HoursOr40Events() throws Exception {
        UsageStats.pageChanged(0);
        waitForUpload();
        assertEquals(1, bodies.size());
        for (int i = 0; i < 39; i++) {
            UsageStats.pageChanged(1);
        }
        waitForUpload();
        assertEquals(1, bodies.size());
        UsageStats.pageChanged(1);
        waitForUpload();
        assertEquals(2, bodies.size());
    }

    /**
     * Three items keyed by different strings: per the keys checked in b, the AppDescriptor given
     * URLs is keyed with an empty third string, the other by its description.
     */
    static final Item[] items = {new CustomImageItem("Info", "http://i"),
            new AppDescriptor("A", "V", "http://a.jad", "http://a.jar", null, true),
            new AppDescriptor("B", "V", "desc", null, true)};

    /**
     * Lists the sequence numbers of a Vector of SequencedRecord in stored order. Fails with a cast
     * exception if the stored value is not a Vector.
     */
    static short[] sequences(Object records) {
        Vector v = (Vector) records;
        short[] s = new short[v.size()];
        for (int i = 0; i < s.length; i++) {
            s[i] = ((SequencedRecord) v.elementAt(i)).sequence;
        }
        return s;
    }

    @Test
    public void b_pageViewsAndItemEventsGoIntoTheStatsTable() throws Exception {
        UsageStats.start();
        UsageStats.resetAll();
        for (int page = 0; page < 5; page++) {
            UsageStats.pageChanged(page);
        }
        UsageStats.itemOpened((short) 5);
        for (int i = 0; i < items.length; i++) {
            UsageStats.itemOpened(items[i]);
            UsageStats.itemAdded(items[i]);
            UsageStats.itemRemoved(items[i]);
            UsageStats.itemMoved(items[i]);
        }
        // The assertions read the table back from Settings, so release must have written it by
        // now.
        UsageStats.release();
        Hashtable stats = (Hashtable) new Settings().get("stats");
        assertArrayEquals(new short[] {0}, sequences(stats.get(new StatKey("jp_start"))));
        assertArrayEquals(new short[] {50}, sequences(stats.get(new StatKey("jp_reset"))));
        assertArrayEquals(new short[] {2}, sequences(stats.get(new StatKey("jp_page_two"))));
        assertArrayEquals(new short[] {4}, sequences(stats.get(new StatKey("jp_page_four"))));
        assertArrayEquals(new short[] {9}, sequences(stats.get(new StatKey((short) 5))));
        assertArrayEquals(new short[] {11, 21, 31, 41}, sequences(stats.get(new StatKey("Info", "", "http://i"))));
        assertArrayEquals(new short[] {13, 23, 33, 43}, sequences(stats.get(new StatKey("A", "V", ""))));
        assertArrayEquals(new short[] {12, 22, 32, 42}, sequences(stats.get(new StatKey("B", "V", "desc"))));
        assertEquals(19, ((SequencedRecord) stats.get(new StatKey("jp_upload_cfg"))).sequence);
        // 11 keys: the 9 checked above plus jp_page_one and jp_page_three, so page 0 adds no key
        // of its own.
        assertEquals(11, stats.size());
    }

    @Test
    public void c_statsUploaderSendsWhatPagerRecorded() throws Exception {
        Hashtable stats = (Hashtable) new Settings().get("stats");
        String[] timed = {"jp_start", "jp_reset", "jp_page_one", "jp_page_two", "jp_page_three", "jp_page_four"};
        long[] times = new long[timed.length];
        for (int i = 0; i < timed.length; i++) {
            times[i] = ((SequencedRecord) ((Vector) stats.get(new StatKey(timed[i]))).elementAt(0)).timestamp;
        }
        long before = System.currentTimeMillis();
        // Called directly on this thread, so the body has arrived once run returns; it also
        // empties the table passed in.
        new StatsUploader(stats).run();
        assertTrue(stats.isEmpty());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) bodies.lastElement()));
        assertTrue(in.readLong() >= before);
        for (int i = 0; i < timed.length; i++) {
            // The expected layout puts a byte 4 before the third timed entry, jp_page_one, and
            // before no other. Each entry is a count of 1 followed by the timestamp read from the
            // table above.
            if (i == 2) {
                assertEquals(4, in.readByte());
            }
            assertEquals(1, in.readShort());
            assertEquals(times[i], in.readLong());
        }
        Hashtable sent = new Hashtable();
        // Four keyed tables follow, each a StatKey, a short record count and that many records.
        // jp_upload_cfg is not among them, and no bytes may remain.
        for (int k = 0; k < 4; k++) {
            StatKey key = new StatKey();
            key.loadState(in);
            Vector records = new Vector();
            for (int n = in.readShort(); n > 0; n--) {
                SequencedRecord record = new SequencedRecord();
                record.loadState(in);
                records.addElement(record);
            }
            sent.put(key, records);
        }
        assertEquals(0, in.available());
        assertArrayEquals(new short[] {9}, sequences(sent.get(new StatKey((short) 5))));
        assertArrayEquals(new short[] {11, 21, 31, 41}, sequences(sent.get(new StatKey("Info", "", "http://i"))));
        assertArrayEquals(new short[] {13, 23, 33, 43}, sequences(sent.get(new StatKey("A", "V", ""))));
        assertArrayEquals(new short[] {12, 22, 32, 42}, sequences(sent.get(new StatKey("B", "V", "desc"))));
    }

    /** Records views of the page until an upload has been sent; returns its body. */
    static byte[] viewsUntilUpload(int page) throws InterruptedException {
        // Stops at the first new body or after 100 views, waiting out any upload it starts. If
        // none arrives, it returns the previous last body.
        int sent = bodies.size();
        for (int i = 0; i < 100 && bodies.size() == sent; i++) {
            UsageStats.pageChanged(page);
            if (StatsUploader.uploadRunning) {
                waitForUpload();
            }
        }
        return (byte[]) bodies.lastElement();
    }

    @Test
    public void d_aFailedUploadIsSentAgainWhenItIsRetried() throws Exception {
        // While refused is set, the server answers 500, and uploadFailed must end up set.
        refused = true;
        byte[] failed = viewsUntilUpload(1);
        assertTrue(StatsUploader.uploadFailed);
        refused = false;
        byte[] retried = viewsUntilUpload(2);
        assertFalse(StatsUploader.uploadFailed);
        // after its upload time, the retry carries the table that failed, not the views recorded since
        assertArrayEquals(Arrays.copyOfRange(failed, 8, failed.length), Arrays.copyOfRange(retried, 8, retried.length));
    }
}
