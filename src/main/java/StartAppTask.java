import com.sonyericsson.ams.NoSuchApplicationException;

/**
 * Starts an application.
 */
public final class StartAppTask extends BackgroundTask {
	AppDescriptor app;
	boolean success;
	
	/**
	 * Creates a new {@code StartAppTask}.
	 * <p>
	 * If {@code app} is {@code null}, the current task finishes immediately on running.
	 * 
	 * @param app the application to start
	 * @param reset the initial state of the {@code success} flag
	 */
	public StartAppTask(AppDescriptor app, boolean reset) {
		this.app = app;
		success = reset;
	}
	
	public final void run() {
		if(app != null) {
			try {
				ApplicationHelper.startApp(app);
				success = false;
				
				JumpPage.exitApp(true);
				return;
			} catch(NoSuchApplicationException e) {
			} catch(Exception e) {
				success = false;
			}
		}
		
		finish();
	}
}
