import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.cldc.sms.Inbox;

/**
 * Push maintenance: the operator's server pushes SMS messages to the suite's port
 * (MIDlet-Push-1: sms://:16000, the inbox folder of the SMS stand-in); LoaderThread hands each
 * instruction to the part that carries it out, and the portal server stand-in answers the fetches.
 */
public class PushMaintenanceTest {
    /**
     * send, taken and mainScreen all use this one port, so only messages delivered here are
     * counted.
     */
    private static final int PORT = 16000;
    private static final String SERVER = "http://portal.operator.example/pocs/jp/";

    /**
     * Replaced by every start(), so it always holds the instance from the latest run.
     */
    private static MIDlet midlet;
    /** The URLs the suite asked the phone to open (platformRequest). */
    private static final StringBuffer opened = new StringBuffer();

    @BeforeClass
    public static void phone() throws Exception {
        // Set before the portal and the suite start, so every message of this run goes to a fresh,
        // empty folder.
        System.setProperty("sms.inbox.dir", Files.createTempDirectory("sms").toString());
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                // Each message text is kept, which is where the URLs the suite asks the phone to
                // open turn up.
                opened.append(text).append('\n');
            }
        });
        // Must come before startSuite: it sets the proxy and network properties that the phone
        // reads when it connects.
        Portal.start();
        Portal.startSuite();
    }

    /** Each test starts on the main screen of a suite that has run once before (no changes yet). */
    @Before
    public void mainScreen() throws Exception {
        // The suite is ended first so that none of its record stores is in use while they are
        // deleted.
        end();
        // listRecordStores gives null when there are no stores, hence the null check in the loop.
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            RecordStore.deleteRecordStore(stores[i]);
        }
        // Writing the current version under this key makes the start look like a later run of the
        // same version rather than a first install.
        new Settings().write("2.0.4", "midletSignature");
        // Messages left over from a previous test are removed so that this start does not act on
        // them.
        File[] waiting = Inbox.waiting(PORT);
        for (int i = 0; i < waiting.length; i++) {
            waiting[i].delete();
        }
        start();
        waitFor(LinkScreen.class);
    }

    /** Ends the suite if it runs (as its Quitter does). */
    private static void end() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() instanceof JumpPage) {
            // Does nothing when the current MIDlet is not a JumpPage, e.g. after a test in which
            // the suite has already ended itself.
            JumpPage.exitApp(false);
        }
    }

    /**
     * Starts the suite again with its record stores; the phone starts it in a fresh VM, so
     * JumpPage's application model of the last run is gone.
     */
    private static void start() throws Exception {
        end();
        Field model = JumpPage.class.getDeclaredField("appModel");
        model.setAccessible(true);
        // Clearing the static model forces the next start to rebuild it from the record stores
        // instead of reusing the objects in memory.
        model.set(null, null);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // Read again after the restart, since initMIDlet creates a new instance.
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    /** Sends a text message to the suite's port. */
    private static void send(String text) throws Exception {
        Inbox.deliver(PORT, text.getBytes("UTF-8"), false);
    }

    /** Waits until the suite has taken every waiting message, then a little more for its work. */
    private static void taken() throws Exception {
        // Polls for up to 200 × 50 ms = 10 s; the assertion below fails the test if any message is
        // still waiting after that.
        for (int i = 0; i < 200 && Inbox.waiting(PORT).length > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("messages left in the inbox", 0, Inbox.waiting(PORT).length);
        // A taken message may still start fetches or store writes, so the tests wait a little
        // longer before checking.
        Thread.sleep(500);
    }

    private static Displayable waitFor(Class screen) throws Exception {
        // Up to 10 s; the assertion reports which screen was showing instead.
        for (int i = 0; i < 200 && !screen.isInstance(Phone.current()); i++) {
            Thread.sleep(50);
        }
        assertTrue("expected " + screen.getName() + ", current " + Phone.current(), screen.isInstance(Phone.current()));
        return Phone.current();
    }

    /** Presses a key on the current screen (-6 left soft key, -7 right soft key). */
    private static void press(int key) {
        // Fails with a ClassCastException if the current screen is not a GameCanvas, such as a
        // plain Form.
        GameCanvas canvas = (GameCanvas) Phone.current();
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    private static Config stores() {
        return JumpPage.getAppModel().getSlotTable();
    }

    /** The labels of a store: 0 top, 1 favourites, 3/4 their defaults. */
    private static Vector labels(int store) {
        return labels(stores().getStore(store));
    }

    private static Vector labels(PagedStore items) {
        Vector labels = new Vector();
        // Labels are kept in slot order, so elementAt(3) is the label in slot 3.
        for (int i = 0; i < items.getItemCount(); i++) {
            labels.addElement(((Item) items.getItem(i)).getLabel());
        }
        return labels;
    }

    /**
     * Returns the first favourite whose label is equal, or null if there is none.
     */
    private static Item favourite(String label) {
        PagedStore items = stores().getStore(1);
        for (int i = 0; i < items.getItemCount(); i++) {
            if (label.equals(((Item) items.getItem(i)).getLabel())) {
                return (Item) items.getItem(i);
            }
        }
        return null;
    }

    @Test
    public void pushedVersionForcesTheUpgradeAtTheNextStart() throws Exception {
        String jad = "http://update-server.example/pocs/jp/jad/JumpPage-2.1.0.jad";
        send("serverMidletVersion=2.1.0\nserverMidletUpgradeURL=" + jad);
        taken();
        start();
        // The pushed version is only saved while the suite runs; it is acted on at the next start,
        // as alert 2.
        AlertDialog alert = Phone.waitForAlert(2);
        assertTrue("alert 2 over a blank form", alert.previousDisplay instanceof Form);
        press(-6);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof JumpPage; i++) {
            Thread.sleep(50);
        }
        assertFalse("Oui ends the suite", MIDletBridge.getCurrentMIDlet() instanceof JumpPage);
        Thread.sleep(300);
        assertTrue("Oui opens the JAD: " + opened, opened.toString().indexOf(jad) >= 0);

        // Cleared so that the second half sees only what the right-soft-key run opens.
        opened.setLength(0);
        start();
        // The alert comes back at this start as well, because the pushed version is still held
        // after the first answer.
        Phone.waitForAlert(2);
        press(-7);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof JumpPage; i++) {
            Thread.sleep(50);
        }
        assertFalse("Non ends the suite", MIDletBridge.getCurrentMIDlet() instanceof JumpPage);
        Thread.sleep(300);
        assertEquals("Non opens nothing: " + opened, -1, opened.toString().indexOf(jad));
    }

    @Test
    public void pushedAdditionIsFetchedAtTheNextStart() throws Exception {
        send("AddItem=" + SERVER + "additem.php?id=radio");
        taken();
        // The instruction is only saved in the settings under AddItem, and no request is made
        // until the next start.
        assertEquals("kept for the next reload", SERVER + "additem.php?id=radio",
                ((Vector) new Settings().get("AddItem")).elementAt(0));
        assertEquals("not fetched while the suite runs", -1, Portal.read("requests.log").indexOf("additem.php?id=radio"));
        assertFalse(labels(1).contains("Radio"));

        start();
        assertTrue(Portal.waitForLog("additem.php?id=radio").indexOf("-> 200") >= 0);
        Phone.waitForAlert(13);
        // Expected to arrive in slot 5 of the favourites.
        assertEquals("Radio", labels(1).elementAt(5));
        assertTrue("in the default favourites too", labels(4).contains("Radio"));
        // A new Config reads the stores back from the record stores, so equal labels show that the
        // change was already saved.
        assertEquals("saved at once: what a restart reads", labels(1), labels(new Config().getStore(1)));
    }

    @Test
    public void pushedReplacementIsFetchedAtTheNextStart() throws Exception {
        assertEquals("TV", labels(1).elementAt(3));
        send("ReplaceItem=" + SERVER + "replaceitem.php?id=tv");
        taken();
        assertEquals("not fetched while the suite runs", -1, Portal.read("requests.log").indexOf("replaceitem.php"));

        start();
        Portal.waitForLog("replaceitem.php?id=tv");
        Phone.waitForAlert(13);
        assertEquals("TV en direct", labels(1).elementAt(3));
        assertTrue(favourite("TV en direct") instanceof CustomImageItem);
        assertFalse(labels(1).contains("TV"));
        assertFalse(labels(4).contains("TV"));
    }

    @Test
    public void pushedDeletionRemovesTheItemAtOnce() throws Exception {
        // Unlike additions and replacements, a deletion takes effect while the suite is running
        // and reports alert 13 straight away.
        assertTrue(labels(1).contains("Météo"));
        send("delItem=name=Météo|type=URLItem|url=http://portal.operator.example/meteo-jp");
        Phone.waitForAlert(13);
        assertFalse(labels(1).contains("Météo"));
        assertFalse("gone from the defaults too", labels(4).contains("Météo"));
        press(-7);
        waitFor(LinkScreen.class);
    }

    @Test
    public void personalisedFavouritesAreAskedForAndApplied() throws Exception {
        send("getPage=" + SERVER + "personalize.php?id=demo");
        // Alert 20 asks for confirmation; the left soft key accepts, and alert 21 follows once the
        // page has been applied.
        Phone.waitForAlert(20);
        assertTrue(Portal.waitForLog("personalize.php?id=demo").indexOf("personalize.php?id=demo") >= 0);
        press(-6);
        Phone.waitForAlert(21);
        CustomImageItem blog = (CustomImageItem) favourite("Mon blog");
        assertEquals(blog, stores().getStore(1).getItem(8));
        Settings images = new Settings("custo_Image");
        // Both images of the new item must be saved as byte arrays under the item's own keys in
        // the custo_Image settings.
        assertTrue(images.get(blog.previewKey) instanceof byte[]);
        assertTrue(images.get(blog.selectedKey) instanceof byte[]);
        press(-7);
        waitFor(LinkScreen.class);
    }

    @Test
    public void favouritesWithAHoleAreRefusedWithAlert22() throws Exception {
        // A page file holding only "delete 3" is written into the portal data folder; the suite
        // refuses that result with alert 22 and the favourites are left as they were.
        FileOutputStream page = new FileOutputStream(new File(Portal.data, "pages/hole.txt"));
        page.write("delete 3\n".getBytes("UTF-8"));
        page.close();
        Vector before = labels(1);
        send("getPage=" + SERVER + "personalize.php?id=hole");
        Phone.waitForAlert(20);
        press(-6);
        Phone.waitForAlert(22);
        assertEquals(before, labels(1));
    }

    @Test
    public void pushedUploadSendsTheFavouritesConfiguration() throws Exception {
        send("sendConfig=" + SERVER + "config.php");
        Phone.waitForAlert(28);
        waitFor(LinkScreen.class);
        String config = Portal.received("config");
        assertTrue(config, config.indexOf("binary form (ConfigUploader)") >= 0);
        // The uploaded favourites section is expected to describe 24 slots, with TV in slot 3.
        assertTrue(config, config.indexOf("section 1 (favourites): 24 slots") >= 0);
        assertTrue(config, config.indexOf("slot 3: application (URL) \"TV\" vendor \"Telco\"") >= 0);
    }

    @Test
    public void failedUploadIsReported() throws Exception {
        send("sendConfig=" + SERVER + "noconfig.php"); // the server answers 404
        Phone.waitForAlert(29);
        press(-7);
        waitFor(LinkScreen.class);

        // the text form tells its caller whether the server took it
        TextConfigUploader upload = new TextConfigUploader(SERVER + "noconfig.php");
        // run() is called on this thread rather than on a new thread, so succeeded can be read as
        // soon as it returns.
        upload.run();
        assertFalse(upload.succeeded);
        upload = new TextConfigUploader(SERVER + "config.php");
        upload.run();
        assertTrue(upload.succeeded);
    }

    @Test
    public void suiteStartedByWaitingMessagesReadsThemFirst() throws Exception {
        // Both messages are delivered while the suite is not running, so they are read only when
        // start() brings it back.
        end();
        send("AddItem=" + SERVER + "additem.php?id=horoscope");
        send("delItem=name=Sport");
        start();
        taken();
        assertTrue(Portal.waitForLog("additem.php?id=horoscope").indexOf("additem.php?id=horoscope") >= 0);
        Phone.waitForAlert(13);
        // The addition may be applied after alert 13 appears, so this waits up to 5 s for the
        // label.
        for (int i = 0; i < 100 && !labels(1).contains("Horoscope"); i++) {
            Thread.sleep(50);
        }
        assertEquals("Horoscope", labels(1).elementAt(0));
        assertFalse(labels(1).contains("Sport"));
        press(-7);
        waitFor(LinkScreen.class);
    }
}
