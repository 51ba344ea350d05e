/*
 * Pop-over screen that shows a text item and offers a close command until other commands are
 * added. It returns to whichever screen was current when it appeared. showNotify records that
 * screen and the time it was shown, update checks the timeout, and commandAction restores the
 * saved screen only once.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * <p>Generic class for any widget that pops over other screen with primary intention to inform
 * about recent occurrences but with a possibility to make a choice. The alert is closed 
 * as user accepts any command, or after a timeout.</p>
 */
public class BaseAlert extends GameCanvas implements CommandListener {

	/** Command that closes the alert. */
	private static Command closeCommand = App.backCommand;
	/**
	 * Alert.FOREVER disables the auto-close check in update; enableTimeout sets it to 5.
	 */
	private int timeoutSeconds = Alert.FOREVER;

	/** Timestamp of when the alert was shown. */
	private long shownAt;
	/** Text of the alert. */
	private IconItem alertItem;
	protected Displayable previousDisplay;
	/** Number of commands added to the alert. */
	private int commandCount;
	/** Style of the alert's text. */
	private ComponentData alertStyle;
	
	public BaseAlert (String title, ComponentData data) {
		super(null, data);
		if (title != null) createAlert(title, null);
		addCommand(closeCommand);
		super.setCommandListener(this);
	}

	/**
	 * The close command is removed whenever a command is added, and removeCommand restores it when
	 * the count drops back to one, the close command's own. A second command switches auto-close
	 * off.
	 */
	public void addCommand (Command cmd) {
		super.removeCommand(closeCommand);
		super.addCommand(cmd);
		commandCount++;
		// if multiple commands exist, we will not timeout the alert
		if (commandCount > 1) timeoutSeconds = Alert.FOREVER;
	}

	public void removeCommand (Command cmd) {
		super.removeCommand(cmd);
		if (--commandCount == 1) {
			super.addCommand(closeCommand);
		}
	}

	public void setCommandListener (CommandListener cl) {
		// A null listener makes the alert its own listener again, so commands still close it.
		if (cl == null) { super.setCommandListener(this); return; }
		super.setCommandListener(cl);
	}

	private void createAlert (String text, ComponentData data) {
		if (data == null) {
			alertItem = new IconItem(text, null, App.defaultStyle, (byte) 0);
		} else {
			alertItem = new IconItem(text, null, data, (byte) 0);
		}
		// apply the stored alert style
		if (alertStyle != null) alertItem.loadStyle(alertStyle);
		alertItem.marginBottom = 0;
		mainList.add(alertItem);
	}

	/** Lets the alert close automatically. */
	public final void enableTimeout () {
		timeoutSeconds = 5;
	}
	
	public final String getAlertText () {
		return (alertItem != null) ? alertItem.text : null;
	}
	
	public final void setAlertText (String msg) {
		ComponentData style = alertStyle;
		if (alertItem == null) createAlert(msg, style);
		else if (style != null) alertItem.loadStyle(style);
		alertItem.setText(msg);
	}
	
	protected final String getDefaultTitle () {
		return "alert";
	}
	
	public final void update (long now, Bounds dest) {
		super.update(now, dest);
		
		if (alertItem != null) alertItem.update(now, dest);
		// auto-close after the timeout
		if (timeoutSeconds != Alert.FOREVER && (now - shownAt) > timeoutSeconds * 1000L) {
			commandAction(closeCommand, this);
		}
	}

	public void commandAction (Command com, Displayable d) {
		// forbid calling commandAction() more than once
		if (previousDisplay == null) return;
		// previousDisplay is cleared before restoring, so a second call, from update or from a
		// command, returns early.
		Displayable prev = previousDisplay;
		previousDisplay = null;
		App.show(App.display, prev);
	}

	public void showNotify () {
		shownAt = System.currentTimeMillis();
		// show the title as the alert's text if no text is specified
		if (alertItem == null && getTitle() != null) {
			setAlertText(getTitle());
			setTitle(null);
		}
		// remember the screen to return to
		if (previousDisplay == null) {
			Displayable d = App.display.getCurrent();
			// The alert itself is never stored, so a repeated showNotify while it is current keeps
			// the first remembered screen.
			if (d != this && d != null) previousDisplay = d;
		}
		super.showNotify();
	}
	
	public final void applyStyle (ComponentData style) {
		super.applyStyle(style);
		// load label style
		ComponentData labelStyle;
		// Key 297 holds the label style. It is kept in alertStyle so that an item created later by
		// setAlertText gets the same style.
		if ((labelStyle = (ComponentData)style.getValue(297)) != null) {
			if (alertItem != null) alertItem.loadStyle(labelStyle);
			alertStyle = labelStyle;
		}
	}
}
