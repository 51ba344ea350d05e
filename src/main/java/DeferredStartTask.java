/**
 * Fills the applet registry in the background.
 */
public final class DeferredStartTask extends BackgroundTask {
	public final void run() {
		Util.sleep(100);
		
		AppletRegistry.getApplets(appModel.getSlotTable());
		
		finish();
	}
}
