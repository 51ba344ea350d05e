/*
 * Tests what the portal suite does when a shortcut's application is missing or an install fails,
 * run in name order against the Portal server. Setup records the console, writes the "broken" item
 * file, points banner 4 at a missing JAD, starts the suite and has ItemDownloader fetch three
 * items so that Sudoku, Radio and Solitaire join the favourites. Each test opens a shortcut or
 * banner through OpenLaunchInstallTest's helpers and answers the alert by its number. It then
 * checks the server's request log, the AMS suite list and start log, and that the main screen
 * returns.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.sonyericsson.ams.ApplicationManager;

/**
 * The fallbacks when a shortcut's application is not on the phone (install it, open its URL,
 * or remove the shortcut) and the failed installs (a shortcut, a .jad link), on one phone with the
 * portal server stand-in; the shortcuts come from the server's items (AddItem). The helpers are
 * OpenLaunchInstallTest's. The methods run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchFallbackTest {

    /**
     * Base URL of the item download; an item id such as sudoku is appended.
     */
    static final String ADD = "http://portal.operator.example/front/additem.php?id=";

    @BeforeClass
    public static void phone() throws Exception {
        // The console is recorded before the suite starts, so b_ can wait for a line it prints.
        OpenLaunchInstallTest.record(OpenLaunchInstallTest.console);
        Portal.start();
        // The "broken" item names Solitaire with a JAD URL that the server answers with 404, as d_
        // checks.
        write("items/broken.properties", "kind = jad\ngroup = bottom\nslot = 1\nname = Solitaire\nvendor = Games Studio\n"
                + "url = http://portal.operator.example/jad/Solitaire.jad\njar = http://portal.operator.example/jad/Solitaire.jar\n");
        // the banner links to a JAD that is not on the server
        Portal.edit("editorial.properties", "(?m)^first = .*$", "first = 4\nbanner.4.url = http://portal.operator.example/jad/Gone.jad");
        OpenLaunchInstallTest.screen = Portal.startSuite();
        OpenLaunchInstallTest.midlet = MIDletBridge.getCurrentMIDlet();
        assertNotNull("main screen", OpenLaunchInstallTest.screen);
        String[] items = {"sudoku", "radio", "broken"};
        for (int i = 0; i < items.length; i++) {
            // Each download runs on its own thread; the server's log line with the version header
            // and status 200 is awaited before the next item is fetched.
            new Thread(new ItemDownloader(ADD + items[i])).start();
            assertTrue(Portal.waitForLog("additem.php?id=" + items[i]).indexOf("additem.php?id=" + items[i] + " [JPVersion 2.0.4] -> 200") >= 0);
        }
        // Waits up to five seconds for the last item, Solitaire, to appear in the favourites.
        for (int i = 0; i < 50 && OpenLaunchInstallTest.find(1, "Solitaire") == null; i++) {
            Thread.sleep(100);
        }
        // Alert 13 appears after the downloads and is awaited here, before the tests look for
        // their own alerts.
        Phone.waitForAlert(13);
    }

    @Test
    public void a_notInstalled_downloadsInstallsAndOffersToStart() throws Exception {
        AppDescriptor sudoku = (AppDescriptor) OpenLaunchInstallTest.find(1, "Sudoku");
        // Source type 1: opening raises alert 1, which offers to install, and alert 5 follows a
        // successful install.
        assertEquals(1, sudoku.getSourceType());
        OpenLaunchInstallTest.open(sudoku);
        AlertDialog notInstalled = Phone.waitForAlert(1);
        OpenLaunchInstallTest.key(notInstalled, -6); // "Oui"
        AlertDialog installed = Phone.waitForAlert(5);
        assertTrue(Portal.read("requests.log").indexOf("GET http://portal.operator.example/jad/Sudoku.jad -> 200") >= 0);
        assertTrue(Portal.read("ams/suites.txt").indexOf("Sudoku\tGames Studio\t1.2.0\t") >= 0);
        // Declines starting the installed suite; the empty start log shows that the AMS never
        // launched it.
        Phone.command(installed, AppMenuController.getNoCommand());
        assertSame(OpenLaunchInstallTest.screen, Phone.waitFor(OpenLaunchInstallTest.midlet, LinkScreen.class));
        assertEquals("not started", "", Portal.read("ams/starts.log"));
    }

    @Test
    public void b_notInstalled_urlApplicationOpensItsUrl() throws Exception {
        AppDescriptor radio = (AppDescriptor) OpenLaunchInstallTest.find(1, "Radio");
        // Source type 2: the shortcut opens its URL, which the platform request prints to the
        // console.
        assertEquals(2, radio.getSourceType());
        OpenLaunchInstallTest.open(radio);
        assertTrue(OpenLaunchInstallTest.console.toString(), Phone.waitFor(OpenLaunchInstallTest.console,
                "handle the following URL: http://portal.operator.example/radio-jp"));
        assertSame(OpenLaunchInstallTest.screen, Phone.waitFor(OpenLaunchInstallTest.midlet, LinkScreen.class));
        OpenLaunchInstallTest.stillRunning();
    }

    @Test
    public void c_removedApplication_offersToRemoveTheShortcut() throws Exception {
        // a shortcut added from the Applications tab, then the application was removed from the phone
        AppDescriptor shortcut = new AppDescriptor("Sudoku", "Games Studio", (javax.microedition.lcdui.Image) null, null, true);
        // Built without any URL, this shortcut has source type 3, the kind checked against the
        // installed suites.
        assertEquals(3, shortcut.getSourceType());
        assertTrue(JumpPage.getAppModel().addEntry(1, 0, shortcut));
        OpenLaunchInstallTest.screen.rebuild(1, null);
        // The suite is deleted after the shortcut was added, so opening it finds no application
        // and raises alert 4.
        ApplicationManager.getApplicationManager().deleteApplication("Sudoku", "Games Studio");

        OpenLaunchInstallTest.open(shortcut);
        AlertDialog removed = Phone.waitForAlert(4);
        OpenLaunchInstallTest.key(removed, -6); // "Oui"
        assertSame(OpenLaunchInstallTest.screen, Phone.waitFor(OpenLaunchInstallTest.midlet, LinkScreen.class));
        assertFalse("shortcut removed", OpenLaunchInstallTest.store(1).getAllItems().contains(shortcut));
    }

    @Test
    public void d_failedInstall_shortcutSaysSo() throws Exception {
        AppDescriptor solitaire = (AppDescriptor) OpenLaunchInstallTest.find(1, "Solitaire");
        OpenLaunchInstallTest.open(solitaire);
        OpenLaunchInstallTest.key(Phone.waitForAlert(1), -6); // "Oui"
        // Alert 12 reports the failure; the 404 in the request log and the absence from suites.txt
        // show nothing was installed.
        AlertDialog failed = Phone.waitForAlert(12);
        assertTrue(Portal.read("requests.log").indexOf("GET http://portal.operator.example/jad/Solitaire.jad -> 404") >= 0);
        assertEquals(-1, Portal.read("ams/suites.txt").indexOf("Solitaire"));
        Phone.command(failed, AppMenuController.getBackCommand());
        assertSame(OpenLaunchInstallTest.screen, Phone.waitFor(OpenLaunchInstallTest.midlet, LinkScreen.class));
    }

    @Test
    public void e_failedInstall_jadLinkSaysSo() throws Exception {
        // the JAD cannot be read
        OpenLaunchInstallTest.open(OpenLaunchInstallTest.waitForBanner(4));
        AlertDialog failed = Phone.waitForAlert(12);
        assertTrue(Portal.read("requests.log").indexOf("GET http://portal.operator.example/jad/Gone.jad [JPVersion 2.0.4] -> 404") >= 0);
        Phone.command(failed, AppMenuController.getBackCommand());

        // the JAD is read, then gone when the phone installs
        Portal.edit("editorial.properties", "(?m)^banner\\.2\\.url = .*$", "banner.2.url = http://portal.operator.example/jad/MeteoPlus.jad");
        // Banner 2 now points at an existing JAD, and "first" is set to 2 before waiting for that
        // banner.
        Portal.edit("editorial.properties", "(?m)^first = .*$", "first = 2");
        OpenLaunchInstallTest.open(OpenLaunchInstallTest.waitForBanner(2));
        FavoriteUpgradeForm form = (FavoriteUpgradeForm) Phone.waitForScreen(FavoriteUpgradeForm.class);
        File jad = new File(Portal.data, "jad/MeteoPlus.jad");
        File kept = new File(Portal.data, "MeteoPlus.jad.kept");
        // The JAD is moved away after the form has read it, so the install itself fails; the
        // finally block puts it back for later runs.
        assertTrue(jad.renameTo(kept));
        try {
            Phone.command(form, AppMenuController.getInstallCommand());
            failed = Phone.waitForAlert(12);
        } finally {
            kept.renameTo(jad);
        }
        assertEquals(-1, Portal.read("ams/suites.txt").indexOf("Meteo Plus"));
        Phone.command(failed, AppMenuController.getBackCommand());
        assertSame(OpenLaunchInstallTest.screen, Phone.waitFor(OpenLaunchInstallTest.midlet, LinkScreen.class));
    }

    static void write(String path, String text) throws IOException {
        // Paths are relative to the server's data directory; the text is written as UTF-8.
        FileOutputStream out = new FileOutputStream(new File(Portal.data, path));
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
