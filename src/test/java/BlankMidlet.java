import javax.microedition.midlet.MIDlet;

/** Test helper: an empty MIDlet, so that tests of the data classes run on the emulated phone. */
public class BlankMidlet extends MIDlet {
    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
