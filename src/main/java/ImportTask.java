import javax.microedition.lcdui.Displayable;

/**
 * Background task that installs and starts the application update.
 */
public final class ImportTask extends InstallAppTask {

    boolean failed;

    public ImportTask() {
        failed = true;
    }

    /**
     * Runs the update and completes this task.
     */
    public final void run() {
        try {
            AppDescriptor ad = new AppDescriptor("");
            ad.jadUrl = UpdateManager.getUpgradeMessage();
            if (ApplicationHelper.refreshJad(ad)) {
                ApplicationHelper.installApp(ad);
            }
            
            failed=false;
            ApplicationHelper.startApp(ad);
            JumpPage.exitApp(true);
        } catch (Exception ex) {
            failed=true;
        }
		
        // Stops the worker of a shown alert dialog.
        Displayable scr = JumpPage.display.getCurrent();
        if (scr instanceof AlertDialog) {
            ((AlertDialog) scr).stopWorker();

        }
        finish();
    }
    public final boolean isFailed() {
    	return failed;
	}
    
}
