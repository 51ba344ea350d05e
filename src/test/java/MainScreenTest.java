/*
 * Tests the main screen on one emulated phone: the tutorial, the tile layout and focus moves, the
 * text line, the menu commands, locking, the about and help pages, a tile opening its URL, the
 * startup task's list of installed applications, and quitting. The tests share one MIDlet, one
 * LinkScreen and one console buffer, so each test starts where the one before it stopped. Keys are
 * sent as press-and-release pairs through press, and the results are read back through current,
 * notice and group.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tutorial, the main screen, the about page, the help, the startup task and quitting on one
 * phone, in name order: quitting ends the suite, so it is last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainScreenTest {

    /**
     * Started once in phone and shared by every test.
     */
    static MIDlet midlet;
    /**
     * Set at the end of a_, and used by each test after it.
     */
    static LinkScreen screen;
    /** What the emulator logged: the URLs the suite asked the phone to open, its end. */
    static final StringBuffer console = new StringBuffer();

    @BeforeClass
    public static void phone() throws Exception {
        // Writes one installed suite, as a tab-separated line, into the AMS folder before the
        // MIDlet starts; e_ expects to find exactly this one entry under the label Solitaire.
        Phone.installedSuites(new File("target/main-screen-ams"), "Solitaire\tCards Inc\t1.0\thttp://apps.example/sol.jad\thttp://apps.example/sol.jar\tSolitaire,,Sol\n");
        // Logging is attached before the start, so startup output also reaches the console.
        Phone.log(console);
        midlet = Phone.start("RichMedia");
    }

    static Displayable current() {
        return javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent();
    }

    static void press(int key) throws InterruptedException {
        // The cast fails if the current screen is not a GameCanvas, for example an alert.
        GameCanvas c = (GameCanvas) current();
        c.keyPressed(key);
        c.keyReleased(key);
        // Gives the screen time to handle the key before the caller checks anything.
        Thread.sleep(100);
    }

    static String notice() {
        // Item 1 of the main list is the text line that names the focused tile.
        return ((Notice) screen.mainList.getItem(1)).text;
    }

    static Container group() {
        return (Container) screen.getCurrentItem();
    }

    @Test
    public void a_tutorialPagesOnAndLeftSoftKeyQuitsToMainScreen() throws Exception {
        // On a first run the tutorial comes up before the main screen.
        assertTrue(Phone.waitFor(midlet, TutorialPage.class) instanceof TutorialPage);
        assertEquals(0, TutorialPages.pageIndex);
        // Right and then fire each move forward one page (0 to 2), and left moves back to page 1.
        press(-4);
        press(-5);
        assertEquals(2, TutorialPages.pageIndex);
        press(-3);
        assertEquals(1, TutorialPages.pageIndex);
        assertSame(TutorialPages.pages[1], current());
        press(-6);
        // Left soft key leaves the tutorial; the LinkScreen is kept for the later tests.
        screen = (LinkScreen) Phone.waitFor(midlet, LinkScreen.class);
        Thread.sleep(300);
    }

    @Test
    public void b_rowsFocusTextLinePagesAndCommands() throws Exception {
        // the top row: four tiles in one row; the favourites: 4 tiles, the arrow row, 4 tiles
        Widget[] top = ((Container) screen.mainList.getItem(0)).getChildren();
        assertEquals(4, top.length);
        for (int i = 1; i < 4; i++) {
            assertEquals(top[0].y, top[i].y);
            assertTrue(top[i].x > top[i - 1].x);
        }
        Widget[] fav = ((Container) screen.mainList.getItem(2)).getChildren();
        assertEquals(10, fav.length);
        // Rows run top to bottom: the first four tiles, then the arrow row at 4 and 5, then the
        // tiles from 6. fav[6] sits under fav[0], and the second arrow sits under the third
        // column.
        assertTrue(fav[4].y > fav[3].y && fav[6].y > fav[4].y);
        assertEquals(fav[3].y, fav[0].y);
        assertEquals(fav[0].x, fav[6].x);
        assertEquals(fav[2].x, fav[5].x);
        // the first tile has the focus and the text line names it
        assertEquals(0, screen.getCurrentGroupIndex());
        assertEquals(0, group().focusIndex);
        assertEquals("www", notice());

        // Down moves to the next group, whose first tile is Info.
        press(-2);
        assertEquals(1, screen.getCurrentGroupIndex());
        assertEquals("Info", notice());
        // the tile left behind is still painted
        Image shot = Image.createImage(screen.getWidth(), screen.getHeight());
        screen.paint(shot.getGraphics());
        int[] pixel = new int[1];
        shot.getRGB(pixel, 0, 1, top[0].x + 20, top[0].y + 20, 1, 1);
        // The mask drops the alpha channel, so a pixel inside the old tile must not be pure white;
        // the hex value is printed if it fails.
        assertTrue(Integer.toHexString(pixel[0]), (pixel[0] & 0xFFFFFF) != 0xFFFFFF);

        press(-4);
        press(-4);
        press(-4);
        // After three moves right the focus is on the last tile of page 0; a fourth move goes to
        // page 1.
        assertEquals("TV", notice());
        press(-4);
        assertEquals(1, ((PagedWidget) group()).getPageIndex());
        assertEquals("MySpace", notice());
        press(-2);
        // Down from the top row of page 1 skips the arrow row and lands on index 6.
        assertEquals(6, group().focusIndex);
        assertEquals("Google Maps", notice());
        // Up and then left bring the focus back to page 0 on TV.
        press(-1);
        press(-3);
        assertEquals(0, ((PagedWidget) group()).getPageIndex());
        assertEquals("TV", notice());

        // soft keys: the menu (Options) and Quitter; Avancé holds five entries
        assertEquals("Quitter", screen.commandBar.rightCommand.getLabel());
        Vector labels = new Vector();
        // The menu's commands are the keys of itemMap, so only their labels are compared, in any
        // order.
        for (java.util.Enumeration e = screen.commandBar.itemMap.keys(); e.hasMoreElements();) {
            labels.addElement(((javax.microedition.lcdui.Command) e.nextElement()).getLabel());
        }
        String[] expected = {"Ouvrir", "Ajouter", "D\u00e9placer", "Supprimer", "Avanc\u00e9", "R\u00e9initialiser",
                "Configurer", "Mettre \u00e0 jour", "Aide", "A propos..."};
        for (int i = 0; i < expected.length; i++) {
            assertTrue(expected[i] + " in " + labels, labels.contains(expected[i]));
        }
        press(-6);
        // Left soft locks the screen, and right soft unlocks it.
        assertTrue(screen.isLocked());
        press(-7);
        assertFalse(screen.isLocked());
    }

    @Test
    public void c_aboutShowsVersionAndMemoryAndReturns() throws Exception {
        // The about command is sent straight to the listener, which skips the menu keys.
        screen.commandListener.commandAction(AppMenuController.getAboutCommand(), screen);
        GameCanvas about = (GameCanvas) Phone.waitFor(midlet, AboutPage.class);
        assertTrue(about instanceof AboutPage);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < about.mainList.getCount(); i++) {
            if (about.mainList.getItem(i) instanceof Notice) {
                text.append(((Notice) about.mainList.getItem(i)).text).append('\n');
            }
        }
        assertTrue(text.toString(), text.toString().indexOf("Version: 2.0.4\n") >= 0);
        // (?s) lets .* cross line breaks; the used and total memory must sit on adjacent lines.
        assertTrue(text.toString(), text.toString().matches("(?s).*Utilis\u00e9e: \\d+ Ko\nTotale: \\d+ Ko.*"));
        assertEquals("Retour", about.commandBar.rightCommand.getLabel());
        press(-7);
        // Back returns to the same LinkScreen instance, not to a new one.
        assertSame(screen, Phone.waitFor(midlet, LinkScreen.class));
    }

    @Test
    public void d_helpShowsTutorialAgainAndReturns() throws Exception {
        screen.commandListener.commandAction(AppMenuController.getHelpCommand(), screen);
        assertTrue(Phone.waitFor(midlet, TutorialPage.class) instanceof TutorialPage);
        assertEquals(0, TutorialPages.pageIndex);
        press(-4);
        press(-4);
        press(-4);
        assertEquals(3, TutorialPages.pageIndex);
        // fire on the last page quits; its release reaches the main screen, which must not open a tile
        GameCanvas last = (GameCanvas) current();
        last.keyPressed(-5);
        Phone.waitFor(midlet, LinkScreen.class);
        ((GameCanvas) current()).keyReleased(-5);
        Thread.sleep(300);
        assertSame(screen, current());
        assertEquals(-1, console.toString().indexOf("http://"));
    }

    @Test
    public void da_oneFireOpensTheTileTheArrowsReached() throws Exception {
        // Up until the top group, then left to its first tile, each bounded; one right then
        // reaches the second tile.
        for (int i = 0; i < 6 && screen.getCurrentGroupIndex() != 0; i++) press(-1);
        for (int i = 0; i < 4 && group().focusIndex != 0; i++) press(-3);
        press(-4);
        // Only output written after this point is searched.
        int before = console.length();
        press(-5);
        // Polls for at most 40 × 50 ms = 2 s for the URL.
        for (int i = 0; i < 40 && console.indexOf("http://", before) < 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(console.substring(before), console.substring(before).indexOf("http://") >= 0);
        Phone.waitFor(midlet, LinkScreen.class);
    }

    @Test
    public void e_startupTaskListsTheInstalledApplications() throws Exception {
        Vector applets = null;
        // The startup task runs in the background, so the stored list is polled for up to 40 × 100
        // ms = 4 s.
        for (int i = 0; i < 40 && applets == null; i++) {
            Thread.sleep(100);
            byte[] stored = (byte[]) new Settings().get("applets");
            if (stored != null) {
                applets = new Vector();
                ItemCodec.decodeItems(applets, stored);
            }
        }
        assertNotNull(applets);
        assertEquals(1, applets.size());
        assertEquals("Solitaire", ((AppDescriptor) applets.elementAt(0)).getLabel());
    }

    @Test
    public void z_quitSavesPagesAndStatsAndEnds() throws Exception {
        // The keys are cleared first, so finding them after the quit command proves that quitting
        // wrote them.
        new Settings("bottom").remove("K_Page_1");
        new Settings().remove("stats");
        screen.commandListener.commandAction(AppMenuController.getQuitCommand(), screen);
        assertNotNull(new Settings("bottom").get("K_Page_1"));
        Hashtable stats = (Hashtable) new Settings().get("stats");
        assertTrue(stats.toString(), stats.containsKey(new StatKey("jp_start")));
        assertTrue(console.toString(), console.toString().indexOf("notifyDestroyed") >= 0);
    }
}
