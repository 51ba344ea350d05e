import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Handles the commands of the update checking screen.
 */
final class UpdateCheckListener implements CommandListener {

	/**
	 * owner screen
	 */
	private UpdateManager owner;

	/**
	 * Constructor.
	 */
	UpdateCheckListener(UpdateManager owner) {
		this.owner = owner;
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == ResultAlert.successCommand) {
			if (UpdateManager.isUpdateRequired()) {
				// show update available alert
				JumpPage.setScreen(UpdateManager.updateAlertOf(owner));
			}
			// the service is up-to-date or the check failed
			else {
				// show info alert
				JumpPage.setScreen(UpdateManager.infoAlertOf(owner));
			}
		}
		if (c == ResultAlert.failureCommand) {
			JumpPage.setScreen(JumpPage.getAppModel().getMainScreen());
		}
	}
}
