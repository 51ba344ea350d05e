/*
 * Installs one app descriptor as a managed task and records whether the install threw. It then
 * stops the worker of a dialog alert if one is on screen, and releases the task.
 */
import javax.microedition.lcdui.Displayable;

final class InstallThread extends ManagedTask {

	AppDescriptor item;
	boolean failed;

	InstallThread(AppDescriptor item) {
		this.item = item;
	}

	public final void run() {

        if (item != null) {

        	try {
                AppletTable.install(item);
            }
            catch (Exception e) {
                failed = true;
                String errMsg = "ERROR in InstallApp thread of item " + item.name + " : " + e.toString();
        	}

        }
        
        // Runs after success, failure or a null item.
        Displayable dsp = JumpPage.display.getCurrent();
        if (dsp instanceof DialogAlert) {
        	((DialogAlert)dsp).stopWorker();
        }
        this.release();
        
	}

}
