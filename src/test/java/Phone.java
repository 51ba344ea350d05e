import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts a MIDlet in MicroEmulator's headless mode inside this JVM
 * (record stores in memory, classes from the test class path), so that the
 * suite's own code runs on the emulated phone as it does in the window.
 */
public class Phone {

    /** Starts the given MIDlet class with the suite's JAD properties and returns it. */
    public static MIDlet start(String midletClass) {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--impl", "org.microemu.cldc.sms.SmsPushRegistry",
                "--propertiesjad", "src/main/jad/jumppage.jad", midletClass});
        return MIDletBridge.getCurrentMIDlet();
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
