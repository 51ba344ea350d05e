/*
 * Drives one emulated phone through the favourites' editing commands. A class-level setup installs
 * four suites, starts the portal suite, leaves its tutorial and keeps the resulting main
 * LinkScreen in static fields that every test shares. Each test reaches a group with toGroup or
 * focusFirstFavourite, sends key presses or menu commands to whichever GameCanvas is current,
 * answers alerts through Phone and checks the slot table's stores. Persistence is checked by
 * saved(), which calls the MIDlet's destroyApp so it writes its state and then reads the
 * favourites back through a new Config. assertSaved also checks the item's last UsageStats event.
 * The tests share state and depend on the order in which they run.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Adding, moving, deleting and resetting the favourites, the back-to-favourites setting and the
 * refused edits (alerts 6 to 9) on one phone, in name order: the last one ends the suite.
 * Each change must be recorded by UsageStats and be in the record stores a restart reads.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FavouritesEditingTest {

    /**
     * The running portal suite; saved() casts it to JumpPage and calls destroyApp on it, and the
     * last test checks through MIDletBridge whether it still has a context.
     */
    static MIDlet midlet;
    /**
     * The main screen found after the tutorial; tests compare later screens to it with assertSame,
     * so going back to the main screen must reuse this very instance.
     */
    static LinkScreen screen;

    @BeforeClass
    public static void phone() throws Exception {
        // One installed suite per line, in tab-separated fields; the vendor column matters to b_,
        // where only the two suites not from TELCO reach the Applications tab.
        Phone.installedSuites(new File("target/favourites-ams"), "JumpPage\tTELCO\t2.0.4\t\t\tJumpPage,,RichMedia\n"
                + "Mail Mobile\tTELCO\t1.0\thttp://live.mobilnet.example/mail.jad\t\tMail Mobile,,Mail\n"
                + "Opera Mini\tOpera Software\t4.2\thttp://apps.example/opera.jad\t\tOpera Mini,,Browser\n"
                + "Snake\tNokia\t1.0\t\t\tSnake,,Snake\n");
        // saved() casts the returned MIDlet to JumpPage, so this name must start the portal
        // suite's own MIDlet.
        midlet = Phone.start("RichMedia");
        assertTrue(Phone.waitFor(midlet, TutorialPage.class) instanceof TutorialPage);
        key(-6); // the tutorial's left soft key: to the main screen
        screen = (LinkScreen) Phone.waitForScreen(LinkScreen.class);
        // Lets the freshly shown main screen settle before the first key or command reaches it.
        Thread.sleep(500);
    }

    @Test
    public void a_refusedEdits_alerts6to9() throws Exception {
        // the top row: its tiles can be neither added to, moved nor removed
        toGroup(0);
        // Counted so the end of this block can check that none of the three refused edits changed
        // the top row.
        int tiles = store(0).getItemCount();
        command(AppMenuController.getAddCommand());
        // Each refused edit shows an alert and its Back command leaves it, which is why toGroup is
        // called again before the next command.
        Phone.command(Phone.waitForAlert(8), AppMenuController.getBackCommand());
        toGroup(0);
        command(AppMenuController.getMoveCommand());
        Phone.command(Phone.waitForAlert(7), AppMenuController.getBackCommand());
        // A refused move must not leave the model moving, or later key presses would shift tiles
        // instead of moving the focus.
        assertFalse(JumpPage.getAppModel().isMoving());
        toGroup(0);
        command(AppMenuController.getDeleteCommand());
        Phone.command(Phone.waitForAlert(6), AppMenuController.getBackCommand());
        assertEquals(tiles, store(0).getItemCount());
        // a full list of favourites takes no more
        PagedStore favourites = store(1);
        Vector extra = new Vector();
        // Fills the favourites to capacity with throwaway items kept in extra, so they can be
        // removed afterwards and the later tests see the original list.
        while (favourites.getItemCount() < favourites.getCapacity()) {
            Item item = new CustomImageItem("Extra" + extra.size(), "http://portal.operator.example/x", null);
            extra.addElement(item);
            favourites.addItem(item);
        }
        toGroup(1);
        command(AppMenuController.getAddCommand());
        Phone.command(Phone.waitForAlert(9), AppMenuController.getBackCommand());
        // A refused add returns to the same main screen instead of opening the services page.
        assertSame(screen, Phone.waitForScreen(LinkScreen.class));
        for (int i = 0; i < extra.size(); i++) {
            favourites.removeItem((Item) extra.elementAt(i));
        }
        // The store was changed directly, not through the screen, so group 1 is rebuilt from it.
        screen.rebuild(1, null);
    }

    @Test
    public void b_addFromCarrierServicesOrApplications() throws Exception {
        focusFirstFavourite();
        // One key -4 from the first favourite focuses the second; that item, slot, must end up
        // right after the added one.
        key(-4);
        Item slot = screen.getSelectedLink();
        int count = store(1).getItemCount();
        command(AppMenuController.getAddCommand());
        ServicesPage page = (ServicesPage) Phone.waitForScreen(ServicesPage.class);
        // "Carrier Services": the default catalogue
        assertEquals(0, page.currentTab);
        // The first tab lists as many entries as store 4, the default favourites.
        assertEquals(store(4).getItemCount(), page.mainList.getCount());
        // "Applications": the installed MIDlets but the operator's own and this suite, kept in "applets"
        key(-4);
        assertEquals(1, page.currentTab);
        Phone.waitForScreen(ServicesPage.class);
        assertEquals("[Opera Mini, Snake]", labels(AppletRegistry.applets));
        assertEquals(2, page.mainList.getCount());
        // The scan's result is kept under the "applets" setting; removing it lets the test see
        // that the refresh command writes it again.
        assertNotNull(new Settings().get("applets"));
        // "Actualiser" scans again
        new Settings().remove("applets");
        command(AppMenuController.getRefreshCommand());
        // Polls up to 30 times, 100 ms apart, since the rescan may finish after the command
        // returns.
        for (int i = 0; i < 30 && new Settings().get("applets") == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull("scanned again", new Settings().get("applets"));
        assertSame(page, Phone.waitForScreen(ServicesPage.class));
        // fire adds the chosen one before the focused favourite
        for (int i = 0; i < 3 && !"Snake".equals(label(page.getSelectedItem())); i++) {
            key(-2);
        }
        assertEquals("Snake", label(page.getSelectedItem()));
        key(-5);
        assertSame(screen, Phone.waitForScreen(LinkScreen.class));
        assertEquals(count + 1, store(1).getItemCount());
        // The new item takes index 1, the focused slot's old place, and the slot moves to index 2.
        Item added = (Item) store(1).getItem(1);
        assertEquals("Snake", added.getLabel());
        assertSame(slot, store(1).getItem(2));
        // the highlight, the text line and the commands are on the new tile, not on the page's first
        Container favourites = (Container) screen.getCurrentItem();
        // The focus may move to the new tile after the screen is shown, so this waits up to two
        // seconds.
        for (int i = 0; i < 20 && favourites.focusedItem != added; i++) {
            Thread.sleep(100);
        }
        assertSame(added, favourites.focusedItem);
        assertSame(added, screen.getSelectedLink());
        assertEquals("Snake", notice());
        // The add must reach the saved state, and its last usage event code must lie between 20
        // and 23.
        assertSaved(added, 20, 23);
        // "Ouvrir" on the placeholder of an empty list opens the same page
        PagedStore snapshot = store(1).createEmptyCopy();
        while (store(1).getItemCount() > 0) {
            store(1).removeItem((Item) store(1).getItem(0));
        }
        screen.rebuild(1, null);
        toGroup(1);
        // With no favourites left, the focused link is the bottom menu's add item.
        assertSame(JumpPage.getAppModel().getSlotTable().getBottomMenu().getAddItem(), screen.getSelectedLink());
        command(AppMenuController.getOpenCommand());
        // Back leaves the services page without adding anything, so the list stays empty until
        // replacePage.
        Phone.command((GameCanvas) Phone.waitForScreen(ServicesPage.class), AppMenuController.getBackCommand());
        JumpPage.getAppModel().getSlotTable().replacePage(store(1), snapshot);
        screen.rebuild(1, null);
    }

    @Test
    public void c_moveKeepOrCancel() throws Exception {
        // The first favourite is moved two places and the move cancelled, then moved one place and
        // kept with OK.
        Item moved = focusFirstFavourite();
        String before = labels(store(1).getAllItems());
        command(AppMenuController.getMoveCommand());
        assertTrue(JumpPage.getAppModel().isMoving());
        assertEquals("D\u00e9placer...", notice());
        key(-4);
        key(-4);
        // During a move each key -4 shifts the item one place, so two presses take it from index 0
        // to index 2 and it stays selected.
        assertSame(moved, store(1).getItem(2));
        assertSame(moved, screen.getSelectedLink());
        command(AppMenuController.getCancelCommand());
        assertFalse(JumpPage.getAppModel().isMoving());
        // Cancel puts back the order recorded before the move.
        assertEquals(before, labels(store(1).getAllItems()));
        // moved again, and kept
        focusFirstFavourite();
        command(AppMenuController.getMoveCommand());
        key(-4);
        command(AppMenuController.getOkCommand());
        assertFalse(JumpPage.getAppModel().isMoving());
        assertSame(moved, store(1).getItem(1));
        assertEquals(moved.getLabel(), notice());
        // saved() reads a new Config, so finding the label at index 1 there shows that the new
        // order was written to the record stores.
        assertEquals(moved.getLabel(), ((Item) saved().getItem(1)).getLabel());
        assertSaved(moved, 40, 43);
    }

    @Test
    public void d_deleteAfterConfirmation() throws Exception {
        Item doomed = focusFirstFavourite();
        int count = store(1).getItemCount();
        command(AppMenuController.getDeleteCommand());
        // Alert 3 asks for confirmation; No leaves the item at index 0.
        Phone.command(Phone.waitForAlert(3), AppMenuController.getNoCommand());
        assertSame(doomed, store(1).getItem(0));
        focusFirstFavourite();
        command(AppMenuController.getDeleteCommand());
        Phone.command(Phone.waitForAlert(3), AppMenuController.getYesCommand());
        assertSame(screen, Phone.waitForScreen(LinkScreen.class));
        assertEquals(count - 1, store(1).getItemCount());
        assertTrue(store(1).getAllItems().indexOf(doomed) < 0);
        assertSaved(doomed, 30, 33);
        // The deleted label must also be missing from the favourites as a restart reads them.
        assertTrue(labels(saved().getAllItems()).indexOf(doomed.getLabel()) < 0);
    }

    @Test
    public void e_resetToDefaults() throws Exception {
        // The default favourites' labels, read before any change, are what the reset must bring
        // back.
        String defaults = labels(store(4).getAllItems());
        focusFirstFavourite();
        command(AppMenuController.getDeleteCommand());
        // A delete first makes the list differ from the defaults, so the reset has something to
        // undo.
        Phone.command(Phone.waitForAlert(3), AppMenuController.getYesCommand());
        assertFalse(defaults.equals(labels(store(1).getAllItems())));
        // A record named p_Info1 in the custom image store; after the reset, getRecordId must
        // report -1, meaning it is gone.
        CustomImageItem.openStore().write(new byte[] {1, 2, 3}, "p_Info1");
        toMain();
        // Reset is on the main screen's menu, so toMain comes first; alert 10 asks for
        // confirmation.
        command(AppMenuController.getResetCommand());
        Phone.command(Phone.waitForAlert(10), AppMenuController.getYesCommand());
        assertSame(screen, Phone.waitForScreen(LinkScreen.class));
        assertEquals(defaults, labels(store(1).getAllItems()));
        assertEquals(-1, CustomImageItem.openStore().getRecordId("p_Info1"));
        assertEquals(defaults, labels(saved().getAllItems()));
        // "stats" maps a StatKey to a Vector of events; the last jp_reset event must carry code
        // 50.
        Vector resets = (Vector) ((Hashtable) new Settings().get("stats")).get(new StatKey("jp_reset"));
        assertEquals(50, ((SequencedRecord) resets.lastElement()).sequence);
    }

    @Test
    public void f_backToFavouritesDecidesWhetherOpeningEndsTheSuite() throws Exception {
        // Back-to-favourites is on at this point, stored as Boolean.TRUE.
        assertEquals(Boolean.TRUE, new Settings().get("backJPActive"));
        // on: opening a link leaves the suite running
        open(focusFirstFavourite());
        // With the setting on, the MIDlet keeps its context after opening a link.
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        toMain();
        command(AppMenuController.getConfigureCommand());
        FavoritesReturnPage page = (FavoritesReturnPage) Phone.waitForScreen(FavoritesReturnPage.class);
        ConfigPage choice = page.getChoices();
        assertEquals(2, choice.getCount());
        assertEquals(0, choice.selectedIndex);
        // Key -2 moves the choice from the first entry to the second, which OK stores as
        // Boolean.FALSE.
        key(-2);
        assertEquals(1, choice.selectedIndex);
        command(AppMenuController.getOkCommand());
        assertSame(screen, Phone.waitForScreen(LinkScreen.class));
        assertEquals(Boolean.FALSE, new Settings().get("backJPActive"));
        // "Annuler" keeps the stored choice
        command(AppMenuController.getConfigureCommand());
        // The same page instance opens again, showing the stored choice at index 1.
        assertSame(page, Phone.waitForScreen(FavoritesReturnPage.class));
        assertEquals(1, choice.selectedIndex);
        key(-2);
        // The choice is changed and then cancelled, so the stored FALSE must remain.
        command(AppMenuController.getCancelCommand());
        assertSame(screen, Phone.waitForScreen(LinkScreen.class));
        assertEquals(Boolean.FALSE, new Settings().get("backJPActive"));
        // off: opening a link ends the suite
        open(focusFirstFavourite());
        // Waits up to three seconds for the suite to lose its context after the link opens.
        for (int i = 0; i < 30 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
            Thread.sleep(100);
        }
        assertNull("the suite ended", MIDletBridge.getMIDletContext(midlet));
    }

    static PagedStore store(int slot) {
        // Slot 1 is the favourites, slot 0 the top row and slot 4 the default favourites, as these
        // tests use them.
        return JumpPage.getAppModel().getSlotTable().getStore(slot);
    }

    /** The favourites as a restart reads them, after the suite saved them as it does when it ends. */
    static PagedStore saved() throws Exception {
        ((JumpPage) midlet).destroyApp(true);
        return new Config().getStore(1);
    }

    /** The item's last event kept by UsageStats for a restart has a code from low to high. */
    static void assertSaved(Item item, int low, int high) throws Exception {
        // Calls saved() first so the stats are written before they are read from Settings.
        saved();
        Vector events = (Vector) ((Hashtable) new Settings().get("stats")).get(item.getStatKey());
        assertNotNull("events of " + item.getLabel(), events);
        // The sequence field of the last SequencedRecord is the event code compared with low and
        // high, both bounds included.
        int code = ((SequencedRecord) events.lastElement()).sequence;
        assertTrue("event " + code + " of " + item.getLabel(), code >= low && code <= high);
    }

    static String label(Item item) {
        // Null-safe, since getSelectedItem can find nothing while the page is still loading.
        return item == null ? null : item.getLabel();
    }

    static String labels(Vector items) {
        Vector names = new Vector();
        for (int i = 0; i < items.size(); i++) {
            names.addElement(label((Item) items.elementAt(i)));
        }
        // Vector.toString gives the "[a, b]" form that the Applications-tab check compares with.
        return names.toString();
    }

    static String notice() {
        // Item 1 of the main list is the Notice line that shows the selected label or the move
        // prompt.
        return ((Notice) screen.mainList.getItem(1)).text;
    }

    static void toMain() throws Exception {
        // Makes the main screen current again even when an alert or another page is showing.
        JumpPage.setScreen(screen);
        Phone.waitForScreen(LinkScreen.class);
        Thread.sleep(200);
    }

    static void toGroup(int group) throws Exception {
        toMain();
        // At most three steps: key -1 while the current group index is above the target, -2
        // otherwise, then the index must match.
        for (int i = 0; i < 3 && screen.getCurrentGroupIndex() != group; i++) {
            key(screen.getCurrentGroupIndex() > group ? -1 : -2);
        }
        assertEquals(group, screen.getCurrentGroupIndex());
    }

    /** Focuses the first favourite (left along the page and back through the pages) and returns it. */
    static Item focusFirstFavourite() throws Exception {
        toGroup(1);
        Item first = (Item) store(1).getItem(0);
        // Up to 40 presses of key -3, enough to cross the pages back to the first favourite.
        for (int i = 0; i < 40 && screen.getSelectedLink() != first; i++) {
            key(-3);
        }
        assertSame(first, screen.getSelectedLink());
        return first;
    }

    static void open(Item item) throws Exception {
        assertSame(item, screen.getSelectedLink());
        command(AppMenuController.getOpenCommand());
    }

    static void key(int code) throws InterruptedException {
        // Keys go to whichever canvas is current, which can be an alert or a page as well as the
        // main screen.
        GameCanvas canvas = (GameCanvas) Phone.current();
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        // Gives the screen time to react before the next key or check.
        Thread.sleep(150);
    }

    static void command(Command command) throws InterruptedException {
        Phone.command((GameCanvas) Phone.current(), command);
    }
}
