import javax.microedition.lcdui.Display;

/**
 * A {@link JumpPage} variant that also sets the display of {@link App} on start.
 */
public class RichMedia extends JumpPage {
	protected void startApp() {
		App.display = Display.getDisplay(this);
		super.startApp();
	}
	
	protected void destroyApp(boolean unconditional) {
		super.destroyApp(unconditional);
	}
	
	protected void pauseApp() {
		super.pauseApp();
	}
}
