import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Test helper: starts a MIDlet in MicroEmulator's headless mode inside this JVM
 * (record stores in memory, classes from the test class path), so that the
 * suite's own code runs on the emulated phone as it does in the window.
 */
public class Phone {

    /** Starts the given MIDlet class with the suite's JAD properties and returns it. */
    public static MIDlet start(String midletClass) {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--device", "Phone$Device",
                "--impl", "org.microemu.cldc.sms.SmsPushRegistry",
                "--propertiesjad", "src/main/jad/jumppage.jad", midletClass});
        return MIDletBridge.getCurrentMIDlet();
    }

    /**
     * The emulator's default device, but for its event queue: MicroEmulator 2.0.4's EventDispatcher.put
     * reads the pending paint twice while the event thread may take it in between, and then throws a
     * NullPointerException into the thread that asked for the repaint; this queue puts such a repaint again.
     */
    public static class Device extends J2SEDevice {
        private UIFactory ui;

        public UIFactory getUIFactory() {
            if (ui == null) {
                final UIFactory device = super.getUIFactory();
                ui = new UIFactory() {
                    public EventDispatcher createEventDispatcher(Display display) {
                        EventDispatcher events = new EventDispatcher() {
                            public void put(Event event) {
                                while (true) {
                                    try {
                                        super.put(event);
                                        return;
                                    } catch (NullPointerException taken) {
                                        // the paint was taken meanwhile: this one is put as a new paint
                                    }
                                }
                            }
                        };
                        Thread thread = new Thread(events, EventDispatcher.EVENT_DISPATCHER_NAME);
                        thread.setDaemon(true);
                        thread.start();
                        return events;
                    }

                    public AlertUI createAlertUI(javax.microedition.lcdui.Alert alert) {
                        return device.createAlertUI(alert);
                    }

                    public CanvasUI createCanvasUI(javax.microedition.lcdui.Canvas canvas) {
                        return device.createCanvasUI(canvas);
                    }

                    public CommandUI createCommandUI(Command command) {
                        return device.createCommandUI(command);
                    }

                    public FormUI createFormUI(javax.microedition.lcdui.Form form) {
                        return device.createFormUI(form);
                    }

                    public ListUI createListUI(javax.microedition.lcdui.List list) {
                        return device.createListUI(list);
                    }

                    public TextBoxUI createTextBoxUI(javax.microedition.lcdui.TextBox textBox) {
                        return device.createTextBoxUI(textBox);
                    }
                };
            }
            return ui;
        }
    }

    /** Points the application manager stand-in at the folder and gives it these installed suites (suites.txt lines). */
    static void installedSuites(File ams, String lines) throws IOException {
        ams.mkdirs();
        FileWriter suites = new FileWriter(new File(ams, "suites.txt"));
        suites.write(lines);
        suites.close();
        System.setProperty("sonyericsson.ams.dir", ams.getPath());
    }

    /** Copies the emulator's log (among it the URLs the suite asks the phone to open) into the buffer. */
    static void log(final StringBuffer text) {
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                synchronized (text) {
                    text.append(event.getMessage()).append('\n');
                }
            }
        });
    }

    /** Waits up to two seconds for a screen of the given class and returns the current one. */
    public static Displayable waitFor(MIDlet midlet, Class screen) throws InterruptedException {
        Displayable d = null;
        for (int i = 0; i < 40; i++) {
            d = Display.getDisplay(midlet).getCurrent();
            if (d != null && screen.isInstance(d)) {
                break;
            }
            Thread.sleep(50);
        }
        return d;
    }

    /** The suite's current screen. */
    static Displayable current() {
        return JumpPage.display.getCurrent();
    }

    /** Gives a command to the screen's listener on the event thread, as a menu choice does. */
    static void command(final GameCanvas canvas, final Command command) throws InterruptedException {
        JumpPage.display.callSerially(new Runnable() {
            public void run() {
                canvas.commandListener.commandAction(command, canvas);
            }
        });
        Thread.sleep(300);
    }

    /** Waits up to ten seconds for a screen of the given class. */
    static Displayable waitForScreen(Class type) throws InterruptedException {
        Displayable d = null;
        for (int i = 0; i < 100; i++) {
            d = current();
            if (type.isInstance(d)) {
                return d;
            }
            Thread.sleep(100);
        }
        org.junit.Assert.fail("no " + type.getName() + ", but " + d);
        return null;
    }

    /** Waits up to about ten seconds for the alert with the given code, looking every millisecond. */
    static AlertDialog waitForAlert(int code) throws InterruptedException {
        Displayable d = null;
        for (int i = 0; i < 10000; i++) {
            d = current();
            if (d instanceof AlertDialog && ((AlertDialog) d).getAlertCode() == code) {
                return (AlertDialog) d;
            }
            Thread.sleep(1);
        }
        org.junit.Assert.fail("no alert " + code + ", but " + d + (d instanceof AlertDialog ? " " + ((AlertDialog) d).getAlertCode() : ""));
        return null;
    }

    /** Waits up to five seconds for the text to hold the part. */
    static boolean waitFor(StringBuffer text, String part) throws InterruptedException {
        for (int i = 0; i < 100 && text.toString().indexOf(part) < 0; i++) {
            Thread.sleep(50);
        }
        return text.toString().indexOf(part) >= 0;
    }
}
