import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The update check, the editorial banners and the statistics against the portal server
 * stand-in, on one phone. The methods run in name order: the update ends the suite, so it is last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PortalServicesTest {

    static MIDlet midlet;
    static LinkScreen screen;
    /** What the emulator logged, among it the URLs the suite asked the phone to open. */
    static final StringBuffer console = new StringBuffer();

    @BeforeClass
    public static void phone() throws Exception {
        Phone.log(console);
        Portal.start();
        // the application manager knows the running suite, as it does in the window
        Phone.installedSuites(new File(Portal.data, "ams"), "JumpPage\tTELCO\t2.0.4\t\t\tJumpPage,,RichMedia\n");
        // short-lived banners first, so that the fetcher asks again with the banners it holds
        Portal.edit("editorial.properties", "(?m)^validity = .*$", "validity = 2");
        Portal.edit("editorial.properties", "(?m)^first = .*$", "first = 1");
        screen = Portal.startSuite();
        midlet = MIDletBridge.getCurrentMIDlet();
        assertNotNull("main screen", screen);
    }

    @Test
    public void a_bannerFetchedKeptAndShown() throws Exception {
        String log = Portal.waitForLog("c2=2");
        for (int i = 0; i < 100 && log.split("editorial\\.php\\?").length < 3; i++) {
            Thread.sleep(50);
            log = Portal.read("requests.log");
        }
        assertTrue(log, log.indexOf("GET http://content.example/front/editorial.php [JPVersion 2.0.4] -> 200") >= 0);
        // it asks with the ids it holds, and still holds them after the answer to that
        assertTrue(log, log.matches("(?s).*editorial\\.php\\?c1=1&c2=2 .*editorial\\.php\\?c1=1&c2=2 .*"));

        // long-lived banners again: the next answer is kept for ten minutes
        Portal.edit("editorial.properties", "(?m)^validity = .*$", "validity = 600");
        TimedCache cache = JumpPage.getAppModel().getSlotTable().getEditorial();
        for (int i = 0; i < 100 && cache.expiresAt < System.currentTimeMillis() + 500000; i++) {
            Thread.sleep(100);
        }
        assertTrue("kept until it expires", cache.expiresAt > System.currentTimeMillis() + 500000);
        BannerItem banner = cache.getCurrent();
        assertEquals("the kept first banner", 1, banner.id);
        assertNotNull("banner image", banner.getIcon());
        assertEquals(170, banner.getIcon().getWidth());

        // the banner is on the main screen: the focus reaches it once the banner group holds it
        for (int i = 0; i < 50 && screen.getSelectedLink() != banner; i++) {
            key(screen, -2);
        }
        assertSame(banner, screen.getSelectedLink());
    }

    @Test
    public void b_roamingRefusesRequests() throws Exception {
        System.setProperty("com.sonyericsson.net.mcc", "209");
        try {
            try {
                JumpPage.openConnection("http://content.example/front/editorial.php", 1);
                fail("a connection while roaming");
            } catch (IOException e) {
                assertEquals("Roaming", e.getMessage());
            }
            // a phone without the network properties refuses them too
            System.clearProperty("com.sonyericsson.net.mcc");
            try {
                JumpPage.openConnection("http://content.example/front/editorial.php", 1);
                fail("a connection without the network properties");
            } catch (IOException e) {
            }
            System.setProperty("com.sonyericsson.net.mcc", "209");
            // the update check fails: alert 26, and the server hears nothing
            Phone.command(screen, AppMenuController.getUpdateCommand());
            Phone.waitForAlert(26);
            Thread.sleep(300);
            assertEquals(-1, Portal.read("requests.log").indexOf("isJumpPageVersionUpToDate"));
        } finally {
            System.setProperty("com.sonyericsson.net.mcc", "208");
        }
        // the check is made once a session: forget the failed one, back to the main screen
        Field state = UpdateManager.class.getDeclaredField("checkState");
        state.setAccessible(true);
        state.setInt(null, -1);
        JumpPage.setScreen(screen);
        Phone.waitFor(midlet, LinkScreen.class);
    }

    @Test
    public void c_failedStatsUploadKeepsTheEvents() throws Exception {
        System.setProperty("com.sonyericsson.net.mcc", "209");
        try {
            for (int i = 0; i < 45 && !StatsUploader.uploadFailed; i++) {
                openBanner();
            }
            assertTrue("upload failed", StatsUploader.uploadFailed);
            assertEquals(-1, Portal.read("requests.log").indexOf("tracking.php"));
        } finally {
            System.setProperty("com.sonyericsson.net.mcc", "208");
        }
        // kept for the next start, which sends them
        UsageStats.release();
        Hashtable kept = (Hashtable) new Settings().get("statsToUpload");
        assertEquals(1, ((Vector) kept.get(new StatKey("jp_start"))).size());
        new Thread(new StatsUploader(kept)).start();
        Portal.waitForLog("tracking.php");
        String stats = waitForReceived("jp_start: 1");
        assertTrue(stats, stats.indexOf("jp_start: 1\n") >= 0);
        assertFalse(StatsUploader.uploadFailed);
    }

    @Test
    public void d_statsUploadedWhenDue() throws Exception {
        String before = Portal.latest("stats");
        BannerItem banner = (BannerItem) screen.getSelectedLink();
        for (int i = 0; i < 45 && Portal.latest("stats").equals(before); i++) {
            openBanner();
        }
        String stats = waitForReceived("banner " + banner.id + ": ");
        assertTrue(stats, stats.indexOf("JPVersion 2.0.4") >= 0);
        assertTrue(stats, stats.matches("(?s).*banner " + banner.id + ": \\d+ event\\(s\\).*link opened \\(14\\).*"));
        assertTrue(Portal.read("requests.log").matches("(?s).*POST http://stats.example/pocs/jp/front/tracking.php \\[JPVersion 2.0.4\\] \\[\\d+ bytes sent\\] -> 200.*"));
    }

    @Test
    public void z_updateCheckInstallsAndStartsTheNewVersion() throws Exception {
        Phone.command(screen, AppMenuController.getUpdateCommand());
        AlertDialog alert = Phone.waitForAlert(27);
        assertTrue(Portal.read("requests.log").indexOf("GET http://update-server.example/pocs/jp/front/isJumpPageVersionUpToDate.php [JPVersion 2.0.4] -> 200 (77 bytes) \"upd|v=2.1.0|url=http://update-server.example/pocs/jp/jad/JumpPage-2.1.0.jad\"") >= 0);

        key(alert, -6); // "Mettre à jour"
        Phone.waitForAlert(25);
        String starts = "";
        for (int i = 0; i < 100 && starts.length() == 0; i++) {
            Thread.sleep(100);
            starts = Portal.read("ams/starts.log");
        }
        assertTrue(starts, starts.indexOf("\tJumpPage\tOperator\tJumpPage,,RichMedia") >= 0);
        assertTrue(Portal.read("ams/suites.txt").indexOf("JumpPage\tOperator\t2.1.0\thttp://update-server.example/pocs/jp/jad/JumpPage-2.1.0.jad\t") >= 0);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(100);
        }
        assertNotSame("the suite ended", midlet, MIDletBridge.getCurrentMIDlet());
    }

    /** Opens the banner as "Ouvrir" does and waits for the phone to be asked to open its link. */
    static void openBanner() throws Exception {
        int length = console.length();
        Phone.command(screen, AppMenuController.getOpenCommand());
        for (int i = 0; i < 100 && console.length() == length; i++) {
            Thread.sleep(20);
        }
    }

    static void key(Displayable d, int code) throws InterruptedException {
        ((GameCanvas) d).keyPressed(code);
        ((GameCanvas) d).keyReleased(code);
        Thread.sleep(100);
    }

    static String waitForReceived(String part) throws Exception {
        String text = Portal.latest("stats");
        for (int i = 0; i < 100 && text.indexOf(part) < 0; i++) {
            Thread.sleep(100);
            text = Portal.latest("stats");
        }
        return text;
    }
}
