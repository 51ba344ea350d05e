import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Launches a URL in a native application.
 */
public final class UrlLaunchTask extends NetworkTask implements CommandListener {
	/**
	 * Creates a new {@code UrlLaunchTask}.
	 * <p>
	 * If {@code url} is {@code null}, the current task will be stopped immediately on running.
	 * 
	 * @param url the URL to open
	 */
	public UrlLaunchTask(String url) {
		this.url = url;
	}
	
	public final void run() {
		if(url == null) {
			return;
		}
		
		try {
			JumpPage.getInstance().platformRequest(url);
		} catch(ConnectionNotFoundException e) {
			// invalid URL
		}
		JumpPage.exitApp(false);
	}

	public final void commandAction(Command cmd, Displayable alert) {
		if(cmd == AppMenuController.getYesCommand()) {
			new Thread(this).start();
		} else if(cmd == AppMenuController.getQuitCommand() || cmd == AppMenuController.getNoCommand()) {
			JumpPage.exitApp(false);
		}		
	}
}
