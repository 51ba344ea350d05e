import static org.junit.Assert.*;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.sonyericsson.ams.ApplicationManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The offer of the operator's missing applications, the web link tile, the content-handler
 * tile, the banner, the install from a .jad link and the launch of a shortcut on one phone, against the
 * portal server stand-in. The methods run in name order: the first run's tutorial comes first, and
 * the launch ends the suite, so it is last. Back-to-favourites is on (the default): opening a link
 * leaves the suite running.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OpenLaunchInstallTest {

    static MIDlet midlet;
    static LinkScreen screen;
    /** What the emulator logged (the URLs the suite asked the phone to open) and what the stand-ins printed. */
    static final StringBuffer console = new StringBuffer();

    static final String SUDOKU_JAD = "http://portal.operator.example/jad/Sudoku.jad";

    @BeforeClass
    public static void phone() throws Exception {
        record(console);
        Portal.start();
        Portal.edit("editorial.properties", "(?m)^first = .*$", "first = 1");
        midlet = Phone.start("RichMedia");
        assertTrue("first run: tutorial", Phone.waitFor(midlet, TutorialPage.class) instanceof TutorialPage);
    }

    @Test
    public void a_firstStartOffersAndInstallsTheOperatorsMissingApps() throws Exception {
        // The operator's default favourites hold an application from a JAD (the shipped defaults
        // have none; it is what an AddItem of the server's items/sudoku puts there).
        AppMenuController model = JumpPage.getAppModel();
        AppDescriptor sudoku = new AppDescriptor("Sudoku", "Games Studio", SUDOKU_JAD,
                "http://portal.operator.example/jad/Sudoku.jar", null, true);
        assertTrue(model.addEntry(4, 0, sudoku));
        assertTrue(model.addEntry(1, 0, sudoku.copy()));

        int[] keys = {-4, -4, -4, -5}; // through the tutorial, then quit it
        for (int i = 0; i < keys.length; i++) {
            key(Phone.waitFor(midlet, TutorialPage.class), keys[i]);
        }
        AlertDialog offer = Phone.waitForAlert(16);
        synchronized (ApplicationManager.getApplicationManager()) { // holds the install back
            key(offer, -6); // "Oui"
            AlertDialog installing = Phone.waitForAlert(17);
            assertTrue(installing.getAlertText(), installing.getAlertText().startsWith("Installation en cours\nSudoku"));
            Field worker = AlertDialog.class.getDeclaredField("worker");
            worker.setAccessible(true);
            assertTrue("spinner", ((Thread) worker.get(installing)).isAlive());
        }
        AlertDialog done = Phone.waitForAlert(18);
        assertTrue(Portal.waitForLog("Sudoku.jad").indexOf("GET " + SUDOKU_JAD + " -> 200") >= 0);
        assertTrue(Portal.read("ams/suites.txt").indexOf("Sudoku\tGames Studio\t1.2.0\t" + SUDOKU_JAD) >= 0);
        assertTrue(console.toString(), console.toString().indexOf("AMS: installed \"Sudoku\" 1.2.0") >= 0);

        key(done, -6); // "OK"
        screen = (LinkScreen) Phone.waitFor(midlet, LinkScreen.class);
        assertSame(model.getMainScreen(), screen);
    }

    @Test
    public void b_webLinkTilesOpenTheirUrl() throws Exception {
        CustomImageItem www = (CustomImageItem) store(0).getItem(0);
        CustomImageItem info = (CustomImageItem) find(1, "Info");
        open(www);
        assertTrue(console.toString(), Phone.waitFor(console, "handle the following URL: http://live.mobilnet.example/new-jp"));
        open(info);
        assertTrue(console.toString(), Phone.waitFor(console, "handle the following URL: http://portal.operator.example/news-jp"));
        assertRecorded(info, 11);
        assertRecorded(www, 11);
        stillRunning();
    }

    @Test
    public void c_contentHandlerTilesAskTheRegistry() throws Exception {
        // a content-handler tile kept in the favourites (stored with checked = true)
        CustomImageItem bookmarks = new CustomImageItem("Mes Signets", "com.sonyericsson.bookmarks", null, true);
        bookmarks.checked = true;
        assertTrue(JumpPage.getAppModel().addEntry(1, 0, bookmarks));
        screen.rebuild(1, null);

        open(bookmarks);
        assertTrue(console.toString(), Phone.waitFor(console,
                "CHAPI: RichMedia invoked \"com.sonyericsson.bookmarks\" -> handler com.sonyericsson.bookmarks (Bookmarks) (response required: false)"));
        assertEquals(-1, console.toString().indexOf("handle the following URL: com.sonyericsson"));
        assertRecorded(bookmarks, 11);
        stillRunning();
    }

    @Test
    public void d_bannerOpensItsLink() throws Exception {
        BannerItem banner = waitForBanner(1);
        open(banner);
        assertTrue(console.toString(), Phone.waitFor(console, "handle the following URL: http://portal.operator.example/promo-musique"));
        assertRecorded(banner, 14);
        stillRunning();
    }

    @Test
    public void e_jadLinkInstallsTheApplicationAndAddsItsShortcut() throws Exception {
        // the operator puts a .jad link in the banner
        Portal.edit("editorial.properties", "(?m)^banner\\.2\\.url = .*$", "banner.2.url = http://portal.operator.example/jad/MeteoPlus.jad");
        Portal.edit("editorial.properties", "(?m)^first = .*$", "first = 2");
        BannerItem banner = waitForBanner(2);
        open(banner);
        FavoriteUpgradeForm form = (FavoriteUpgradeForm) Phone.waitForScreen(FavoriteUpgradeForm.class);
        assertTrue(Portal.read("requests.log").indexOf("GET http://portal.operator.example/jad/MeteoPlus.jad [JPVersion 2.0.4] -> 200") >= 0);
        assertEquals("Meteo Plus", banner.getLabel());
        assertEquals("Telco", banner.vendor);
        assertEquals("http://portal.operator.example/jar/MeteoPlus.jar", banner.jarUrl);
        assertTrue(form.commandBar.itemMap.containsKey(AppMenuController.getInstallCommand()));
        assertTrue(form.commandBar.itemMap.containsKey(AppMenuController.getCancelCommand()));
        assertFalse(form.commandBar.itemMap.containsKey(AppMenuController.getUpdateCommand()));

        Phone.command(form, AppMenuController.getInstallCommand());
        Phone.waitForAlert(13);
        assertTrue(Portal.read("ams/suites.txt").indexOf("Meteo Plus\tTelco\t3.0.1\thttp://portal.operator.example/jad/MeteoPlus.jad\thttp://portal.operator.example/jar/MeteoPlus.jar") >= 0);
        AppDescriptor shortcut = (AppDescriptor) find(1, "Meteo Plus");
        assertNotNull("shortcut in the favourites", shortcut);
        assertEquals("Telco", shortcut.vendor);
        assertEquals(1, shortcut.getSourceType());

        // installed now: the same link offers the update
        JumpPage.setScreen(screen);
        Phone.waitFor(midlet, LinkScreen.class);
        open(waitForBanner(2));
        form = (FavoriteUpgradeForm) Phone.waitForScreen(FavoriteUpgradeForm.class);
        assertTrue(form.commandBar.itemMap.containsKey(AppMenuController.getUpdateCommand()));
        assertFalse(form.commandBar.itemMap.containsKey(AppMenuController.getInstallCommand()));
        Phone.command(form, AppMenuController.getCancelCommand());
        assertSame(screen, Phone.waitFor(midlet, LinkScreen.class));
    }

    @Test
    public void f_descriptorWithoutLengthOrFinalLineBreakIsRead() throws Exception {
        // a server that sends the JAD without a Content-Length; its last line, an https JAR URL, has no line break
        final byte[] jad = ("MIDlet-Name: Meteo Plus\nMIDlet-Vendor: Telco\nMIDlet-Version: 3.0.1\n"
                + "MIDlet-Jar-URL: https://portal.operator.example/jar/MeteoPlus.jar").getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(jad);
                exchange.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/jad/MeteoPlus.jad";
            LinkItem link = new LinkItem();
            link.url = url;
            ApplicationHelper.readJad(new AppInstaller(link));
            assertEquals("Meteo Plus", link.getLabel());
            assertEquals("Telco", link.vendor);
            assertEquals("https://portal.operator.example/jar/MeteoPlus.jar", link.jarUrl);

            // the self-update reads its JAD the same way
            AppDescriptor update = new AppDescriptor("");
            update.jadUrl = url;
            ApplicationHelper.refreshJad(update);
            assertEquals("https://portal.operator.example/jar/MeteoPlus.jar", update.jarUrl);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void f_formWithoutAPendingInstallOffersTheAddition() throws Exception {
        // no link chosen yet, or no controller at all: the offer names no service
        FavoriteUpgradeForm[] forms = {new FavoriteUpgradeForm(new InstallController(), App.favoritesTitleStyle),
                new FavoriteUpgradeForm()};
        for (int i = 0; i < forms.length; i++) {
            StringBuffer text = new StringBuffer();
            words(forms[i].mainList, text);
            assertTrue(text.toString(), text.toString().startsWith("Ajoutez gratuitement le service \u00e0 vos Favoris ? "));
        }
    }

    @Test
    public void z_shortcutStartsTheApplicationAndTheSuiteEnds() throws Exception {
        AppDescriptor sudoku = (AppDescriptor) find(1, "Sudoku");
        open(sudoku);
        String starts = "";
        for (int i = 0; i < 100 && starts.length() == 0; i++) {
            Thread.sleep(100);
            starts = Portal.read("ams/starts.log");
        }
        assertTrue(starts, starts.indexOf("\tSudoku\tGames Studio\tSudoku,/icon.png,sudoku.SudokuMIDlet") >= 0);
        assertTrue(console.toString(), console.toString().indexOf("AMS: start \"Sudoku\" of \"Games Studio\"") >= 0);
        assertRecorded(sudoku, 13);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(100);
        }
        assertNotSame("the suite ended", midlet, MIDletBridge.getCurrentMIDlet());
    }

    // ---------------------------------------------------------------------------------------------

    /** Copies the emulator's log and the console into the buffer (the console still prints). */
    static void record(final StringBuffer text) {
        Phone.log(text);
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (text) {
                    text.append((char) b);
                }
            }
        }, true));
    }

    static PagedStore store(int slot) {
        return JumpPage.getAppModel().getSlotTable().getStore(slot);
    }

    /** The item of a store with the given label, or null. */
    static Item find(int slot, String label) {
        PagedStore store = store(slot);
        for (int i = 0; i < store.getItemCount(); i++) {
            Item item = (Item) store.getItem(i);
            if (item != null && label.equals(item.getLabel())) {
                return item;
            }
        }
        return null;
    }

    /** Moves the focus with the arrow keys to the item, then chooses "Ouvrir". */
    static void open(Item item) throws Exception {
        if (screen == null) {
            screen = JumpPage.getAppModel().getMainScreen(); // (the first-run test failed)
        }
        JumpPage.setScreen(screen);
        Phone.waitFor(midlet, LinkScreen.class);
        focus(item);
        Phone.command(screen, AppMenuController.getOpenCommand());
    }

    /**
     * Down to the banner, the last group; else up and down through the groups and the rows of the
     * favourites, right and left along each row and page.
     */
    static void focus(Item item) throws Exception {
        for (int i = 0; i < 6 && item instanceof BannerItem && screen.getSelectedLink() != item; i++) {
            key(screen, -2);
        }
        int[] rows = {-1, -1, -2, -2, -1, -2, -2, -1, -1, -2, -2, -2, -1, -1, -1, -2, -1};
        for (int r = 0; r <= rows.length && screen.getSelectedLink() != item; r++) {
            for (int i = 0; i < 10 && screen.getSelectedLink() != item; i++) {
                key(screen, r % 2 == 0 ? -4 : -3);
            }
            if (r < rows.length && screen.getSelectedLink() != item) {
                key(screen, rows[r]);
            }
        }
        assertSame("focus on " + item.getLabel(), item, screen.getSelectedLink());
    }

    static BannerItem waitForBanner(int id) throws Exception {
        TimedCache cache = JumpPage.getAppModel().getSlotTable().getEditorial();
        if (cache.getCurrent().id != id) {
            focus((Item) store(0).getItem(0)); // (a new banner while the banner has the focus is not shown)
        }
        for (int i = 0; i < 150 && !(cache.getCurrent().id == id && cache.expiresAt > System.currentTimeMillis()
                && fetchesEnded() && shown(cache.getCurrent())); i++) {
            if (cache.getCurrent().id != id && fetchesEnded()) {
                cache.expiresAt = 0; // expired: ask the server again
                Thread fetch = new Thread(JumpPage.getAppModel().getEditorialFetcher());
                fetchers.addElement(fetch);
                fetch.start();
            }
            Thread.sleep(100);
        }
        assertEquals("banner " + id, id, cache.getCurrent().id);
        assertTrue("banner " + id + " shown, no fetch under way", fetchesEnded() && shown(cache.getCurrent()));
        return cache.getCurrent();
    }

    /** The fetches of banners that the tests started. */
    static final Vector fetchers = new Vector();

    /** Whether every fetch the tests started has ended: its thread sleeps until the banners expire. */
    static boolean fetchesEnded() {
        for (int i = 0; i < fetchers.size(); i++) {
            Thread fetch = (Thread) fetchers.elementAt(i);
            if (fetch.isAlive() && fetch.getState() != Thread.State.TIMED_WAITING) {
                return false;
            }
        }
        return true;
    }

    /** Whether the banner group, the main screen's last item, holds the banner. */
    static boolean shown(BannerItem banner) {
        Widget group = screen.getItem(screen.getItemCount() - 1);
        return group instanceof CheckChoiceGroup && ((CheckChoiceGroup) group).indexOf(banner) >= 0;
    }

    /**
     * Asserts that the newest statistics event of the item has the code: in the phone's table, or
     * in the statistics the phone uploaded (an upload empties the table).
     */
    static void assertRecorded(Item item, int code) throws Exception {
        Field field = UsageStats.class.getDeclaredField("stats");
        field.setAccessible(true);
        Vector events = (Vector) ((Hashtable) field.get(null)).get(item.getStatKey());
        if (events != null) {
            assertEquals("event of " + item.getLabel(), code, ((SequencedRecord) events.lastElement()).sequence);
            return;
        }
        String key = item instanceof BannerItem ? "banner " + ((BannerItem) item).id : "item \"" + item.getLabel() + "\"";
        Pattern uploaded = Pattern.compile(Pattern.quote(key) + "[^\n]*\n(    [^\n]*\n)*    [^\n]*\\(" + code + "\\)\n");
        String stats = Portal.received("stats");
        for (int i = 0; i < 50 && !uploaded.matcher(stats).find(); i++) {
            Thread.sleep(100);
            stats = Portal.received("stats");
        }
        assertTrue(key + " (" + code + ") in " + stats, uploaded.matcher(stats).find());
    }

    static void stillRunning() throws Exception {
        Thread.sleep(300);
        assertSame("back to favourites: the suite runs on", midlet, MIDletBridge.getCurrentMIDlet());
    }

    /** The words of the texts in the container and its containers, each followed by a space. */
    static void words(Container container, StringBuffer text) {
        Widget[] children = container.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Container) {
                words((Container) children[i], text);
            } else if (children[i] instanceof Notice) {
                text.append(((Notice) children[i]).text).append(' ');
            }
        }
    }

    static void key(Displayable d, int code) throws InterruptedException {
        Thread.sleep(40);
        ((GameCanvas) d).keyPressed(code);
        ((GameCanvas) d).keyReleased(code);
        Thread.sleep(40);
    }
}
