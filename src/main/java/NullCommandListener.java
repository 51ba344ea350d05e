import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class NullCommandListener implements CommandListener {
	/**
	 * Nothing happens when a command action is raised.
	 *
	 * @param c not used
	 * @param d not used
	 */
	public final void commandAction(final Command c, final Displayable d) {
	}
}
