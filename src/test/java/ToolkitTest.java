/*
 * Drives the UI toolkit on the emulated phone through its Canvas key and paint entry points. It
 * checks what the screens dispatch, where the focus and the grid cells land, how text wraps, and
 * how alerts draw and animate. A shared CommandListener appends the label of every dispatched
 * command to a static Vector, so each test reads its latest result from the end of that list. show
 * makes a form current and waits for it before any key is sent. All tests share that list and the
 * one MIDlet started in phone.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

/** The UI toolkit on the phone: soft keys and menu, focus, grid layout, alerts. */
public class ToolkitTest {

    /**
     * Set once in phone; show uses it to wait until the phone is showing the requested screen.
     */
    static MIDlet midlet;
    /** Labels of the commands the screens dispatched. */
    static final Vector dispatched = new Vector();
    /**
     * Set on every screen that show displays and as the alert's positive listener, so commands
     * from any test end up in dispatched.
     */
    static final CommandListener listener = new CommandListener() {
        public void commandAction(Command c, Displayable d) {
            dispatched.addElement(c.getLabel());
        }
    };

    @BeforeClass
    public static void phone() {
        midlet = Phone.start("BlankMidlet");
        // Registers the phone's Display with App before any screen exists; every later App.show
        // call passes a null display and only the screen.
        App.show(Display.getDisplay(midlet), null);
    }

    /**
     * Sets the recording listener, makes the form current, waits until a screen of the form's
     * class is shown, then sleeps 200 ms so that the switch is complete before keys arrive.
     * Returns the form so a test can build and show it in one expression.
     */
    static Form show(Form form) throws InterruptedException {
        form.setCommandListener(listener);
        App.show(null, form);
        Phone.waitFor(midlet, form.getClass());
        Thread.sleep(200);
        return form;
    }

    /**
     * Paints into an off-screen image of the canvas's size, so tests can read pixels without a
     * real screen.
     */
    static Image paint(GameCanvas c) {
        Image shot = Image.createImage(c.getWidth(), c.getHeight());
        c.paint(shot.getGraphics());
        return shot;
    }

    /** A key pressed and released, then the screen painted, as on the phone. */
    static void press(GameCanvas c, int key) {
        c.keyPressed(key);
        c.keyReleased(key);
        paint(c);
    }

    /**
     * Repaints and then reads one pixel, dropping the alpha byte so that it compares with plain
     * 0xRRGGBB values; white reads 0xFFFFFF.
     */
    static int pixel(GameCanvas c, int x, int y) {
        int[] rgb = new int[1];
        paint(c).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Throws NoSuchElementException if nothing has been dispatched yet.
     */
    static String last() {
        return (String) dispatched.lastElement();
    }

    /**
     * With one SCREEN and one BACK command, key -6 fires the SCREEN command directly and -7 fires
     * the BACK one.
     */
    @Test
    public void softKeysAndMenuPlaceCommandsByTypeAndPriority() throws Exception {
        Form form = show(new Form("Titre", App.formStyle, (byte) 0));
        Command back = new Command("Retour", Command.BACK, 5);
        form.addCommand(back);
        form.addCommand(new Command("Un", Command.SCREEN, 2));
        press(form, -6);
        assertEquals("Un", last());
        press(form, -7);
        assertEquals("Retour", last());
        // a second plain command: both go into the menu, in priority order, behind Options
        form.addCommand(new Command("Deux", Command.SCREEN, 1));
        press(form, -6);
        // With two SCREEN commands, -6 opens the menu instead of firing a command; isLocked stays
        // true while the menu is open.
        assertTrue(form.isLocked());
        // The menu lists Deux (priority 1) before Un (priority 2). -2 moves down one entry, so the
        // next -6 picks Un and closes the menu.
        press(form, -2);
        press(form, -6);
        assertEquals("Un", last());
        assertFalse(form.isLocked());
        // an EXIT with a lower priority number takes the right key; removed, the BACK comes back
        Command exit = new Command("Quitter", Command.EXIT, 1);
        form.addCommand(exit);
        press(form, -7);
        assertEquals("Quitter", last());
        // After the EXIT command is removed, -7 must fire the BACK command again.
        form.removeCommand(exit);
        press(form, -7);
        assertEquals("Retour", last());
    }

    @Test
    public void digitKeysPickMenuEntriesAndIgnoreOnesPastTheLast() throws Exception {
        Form form = show(new Form("Titre", App.formStyle, (byte) 0));
        form.addCommand(new Command("Un", Command.SCREEN, 1));
        form.addCommand(new Command("Deux", Command.SCREEN, 2));
        // Cleared so that the emptiness check below sees only what this test dispatches.
        dispatched.removeAllElements();
        press(form, -6);
        // The open menu has two entries, so digit 3 points past the last one: the menu must stay
        // open and nothing may be dispatched.
        press(form, Canvas.KEY_NUM3);
        assertTrue(form.isLocked());
        assertTrue(dispatched.isEmpty());
        // Digit 2 picks the second entry in priority order, which is Deux.
        press(form, Canvas.KEY_NUM2);
        assertEquals("Deux", last());
    }

    @Test
    public void openMenuDimsTheScreenBehindIt() throws Exception {
        Form form = show(new Form("Titre", App.formStyle, (byte) 0));
        form.addCommand(new Command("Un", Command.SCREEN, 1));
        form.addCommand(new Command("Deux", Command.SCREEN, 2));
        // A point 2 pixels in from the left and 4 pixels into the content area; it must read white
        // before the menu opens.
        int x = 2, y = form.contentY + 4;
        assertEquals(0xFFFFFF, pixel(form, x, y));
        press(form, -6);
        int dimmed = pixel(form, x, y);
        // Passes only if all three channels drop below 0xFF, so a pixel that only lost its red
        // would fail. The hex value is the failure message.
        assertTrue(Integer.toHexString(dimmed), (dimmed >> 16 & 0xFF) < 0xFF && (dimmed >> 8 & 0xFF) < 0xFF && (dimmed & 0xFF) < 0xFF);
    }

    @Test
    public void arrowKeysMoveTheFocusPastPlainTextAndScrollTheForm() throws Exception {
        Form form = new Form("Titre", App.formStyle, (byte) 0);
        form.addItem(new ChoiceItem("Un", null, Choice.IMPLICIT, App.choiceStyle));
        // Index 1 is plain text that takes no focus. From index 0, -2 must land on index 2, and -1
        // must go back to 0.
        form.addItem(new Notice(null, "texte", App.textData));
        for (int i = 0; i < 30; i++) {
            form.addItem(new ChoiceItem("Choix " + i, null, Choice.IMPLICIT, App.choiceStyle));
        }
        show(form);
        Container list = form.mainList;
        assertEquals(0, list.focusIndex);
        press(form, -2);
        assertEquals(2, list.focusIndex);
        press(form, -1);
        assertEquals(0, list.focusIndex);
        // below the view, a key first scrolls, then moves the focus
        for (int i = 0; i < 40 && list.focusIndex < 26; i++) {
            press(form, -2);
        }
        Widget focused = list.focusedItem;
        assertEquals(26, list.focusIndex);
        // scrollOffset goes negative as the list moves up. The focused widget's bottom, shifted by
        // that offset, must still lie within viewHeight.
        assertTrue(list.scrollOffset < 0);
        assertTrue(focused.y + list.scrollOffset + focused.height <= list.viewHeight);
    }

    @Test
    public void gridCellAfterASpanningCellStartsPastTheSpannedColumns() {
        Font font = Font.getDefaultFont();
        // Keys 1, 4 and 5 give the grid a GridLayout, the column count 4, and "equal". With a
        // width of 160, the expected x values put the columns 40 apart.
        ComponentData grid = new ComponentData(0, 0, 0, 0, 1 | 0x800, 0, 0, 0, 0, 0, 0, 0, null, font, null, null,
                new short[] {1, 4, 5}, new Object[] {new GridLayout(), new Integer(4), "equal"});
        ComponentData cell = new ComponentData(0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, null, font, null, null, null, null);
        // Key 106 with value 2 is given to cells 4 and 5 only; the expected positions show each of
        // them covering two columns.
        ComponentData half = new ComponentData(0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, null, font, null, null,
                new short[] {106}, new Object[] {new Integer(2)});
        Container container = new Container(false, grid);
        Widget[] cells = new Widget[10];
        for (int i = 0; i < 10; i++) {
            container.add(cells[i] = new Notice(null, "x", i == 4 || i == 5 ? half : cell));
        }
        // Worked layout: cells 0 to 3 fill the first row. Cell 4 covers columns 0 and 1 of the
        // second row, so cell 5 starts at column 2 (x 80). Cell 6 wraps to a third row at x 0, and
        // cell 9 sits in column 3 (x 120).
        container.measureHeight(160, 160);
        assertEquals(0, cells[4].x);
        assertEquals(80, cells[5].x);
        assertEquals(cells[4].y, cells[5].y);
        assertEquals(0, cells[6].x);
        assertEquals(120, cells[9].x);
        assertTrue(cells[6].y > cells[4].y && cells[4].y > cells[0].y);
    }

    @Test
    public void choiceGroupPassesOnACommandItDoesNotHandleAfterASelectCommand() {
        CheckChoiceGroup group = new CheckChoiceGroup(null, Choice.EXCLUSIVE, App.actionsStyle);
        group.appendItem("Un", App.choiceStyle);
        group.measureHeight(160, 160);
        group.setSelectCommand(new Command("Choisir", Command.ITEM, 1));
        // The SCREEN command is not the select command, so the group must report it as unhandled.
        assertFalse(group.handleCommand(new Command("Autre", Command.SCREEN, 2)));
    }

    @Test
    public void tabBarShowsTheIconsItIsGiven() {
        // The icons are 60 pixels tall, so a bar shorter than 60 would mean their height was
        // ignored.
        Image icon = Image.createImage(8, 60);
        TabBar bar = new TabBar(new String[] {"Un", "Deux"}, new Image[] {icon, icon}, App.tabBarStyle);
        assertTrue(bar.measureHeight(240, 240) >= 60);
    }

    @Test
    public void gridNarrowedToItsWidthCountsItsLastPartialRow() {
        Font font = Font.getDefaultFont();
        // two columns sized to their cells (no key 5), cells too wide to sit side by side
        ComponentData grid = new ComponentData(0, 0, 0, 0, 1 | 0x800, 0, 0, 0, 0, 0, 0, 0, null, font, null, null,
                new short[] {1, 4}, new Object[] {new GridLayout(), new Integer(2)});
        ComponentData cell = new ComponentData(0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, null, font, null, null, null, null);
        Container container = new Container(false, grid);
        Widget[] cells = new Widget[3];
        for (int i = 0; i < 3; i++) {
            container.add(cells[i] = new Notice(null, "un deux trois quatre cinq six sept huit", cell));
        }
        // Three cells in two columns leave the third alone on a second row. The content height
        // must end at that cell's bottom, not at the first row's.
        container.measureHeight(160, 160);
        assertTrue(cells[2].y > cells[0].y);
        assertEquals(cells[2].y + cells[2].height, container.contentHeight);
    }

    @Test
    public void wrappedTextSplitsAtEachLineBreakAndFitsItsWidth() {
        Font font = Font.getDefaultFont();
        ChildList lines = new ChildList();
        // Two breaks in a row must give three lines, the middle one empty.
        TextUtils.wrapText("ab\n\ncd", font, 200, 200, lines);
        assertEquals(3, lines.size);
        assertEquals("", lines.get(1));
        assertEquals("cd", lines.get(2));
        // a break on a blank: the next line starts right after the blank and is measured whole
        int width = font.stringWidth("aaa");
        String[] texts = {"aaa aaaa", "aaa \na"};
        for (int t = 0; t < texts.length; t++) {
            lines = new ChildList();
            TextUtils.wrapText(texts[t], font, width, width, lines);
            for (int i = 0; i < lines.size; i++) {
                String line = (String) lines.get(i);
                assertTrue(line, line.indexOf('\n') == -1 && font.stringWidth(line) <= width);
            }
        }
    }

    @Test
    public void alertFramesItsTextAndIconAndItsSoftKeysAnswer() throws Exception {
        show(new Form("Titre", App.formStyle, (byte) 0));
        AlertDialog alert = new AlertDialog(3, AlertType.CONFIRMATION);
        alert.setPositiveListener(listener);
        App.show(null, alert);
        Phone.waitFor(midlet, AlertDialog.class);
        Thread.sleep(200);
        Image shot = paint(alert);
        Container list = alert.mainList;
        int[] rgb = new int[2];
        // the alert's background reaches below its last line of text
        shot.getRGB(rgb, 0, 1, list.x + list.width - 2, list.y + list.height - 3, 1, 1);
        assertEquals(0xDDE6F4, rgb[0] & 0xFFFFFF);
        // the icon is drawn at the top left of the text
        Image icon = Image.createImage("/question.png");
        // Pixel (2, 2) of the icon goes into rgb[1], and the screen pixel at the same offset from
        // the list's top-left corner goes into rgb[0]; the two must match.
        icon.getRGB(rgb, 1, 1, 2, 2, 1, 1);
        shot.getRGB(rgb, 0, 1, list.x + 2, list.y + 2, 1, 1);
        assertEquals(rgb[1] & 0xFFFFFF, rgb[0] & 0xFFFFFF);
        assertEquals("Etes-vous s\u00fbr de vouloir supprimer ce raccourci ?", alert.getAlertText());
        // The right soft key must answer with the Non command.
        press(alert, -7);
        assertEquals("Non", last());
    }

    @Test
    public void alertGetsItsCloseCommandBackWhenItsLastCommandGoes() {
        BaseAlert alert = new BaseAlert("Texte", App.alertStyle);
        Command yes = new Command("Oui", Command.OK, 1);
        alert.addCommand(yes);
        // While the alert has a command of its own, its command bar holds no entry for
        // App.backCommand; removing that command must bring the entry back.
        assertNull(alert.commandBar.itemMap.get(App.backCommand));
        alert.removeCommand(yes);
        assertNotNull(alert.commandBar.itemMap.get(App.backCommand));
    }

    @Test
    public void spinnerAlertAnimates() throws Exception {
        AlertDialog alert = new AlertDialog(15, AlertType.INFO, App.progressText);
        alert.useDefaultListener();
        alert.createWorker().start();
        // At 200 ms all four marks are still hollow; by 950 ms the first is filled, so the worker
        // takes a step within that window.
        Thread.sleep(200);
        assertEquals("Installation en cours\n\u25CB\u25CB\u25CB\u25CB", alert.getAlertText());
        Thread.sleep(750);
        assertEquals("Installation en cours\n\u25CF\u25CB\u25CB\u25CB", alert.getAlertText());
        // Stops the worker thread so that it does not keep running into other tests.
        alert.stopWorker();
    }
}
