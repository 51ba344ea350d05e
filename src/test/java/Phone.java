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
}
