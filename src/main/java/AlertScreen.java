/*
 * Shows a text message with commands and returns to the screen that was current before it
 * appeared, either when a command fires or when its timeout runs out. showNotify records the show
 * time and the previous screen, update checks the timeout on each frame, and commandAction
 * switches back. The command count keeps the shared OK command present only while no other command
 * is attached, and a second command turns automatic dismissal off.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The standard implementation for alert screens.
 */
public class AlertScreen
        extends Screen
        implements CommandListener {

    /**
     * Shared by all alerts; addCommand and removeCommand take it off and put it back so that it
     * shows only while it is the sole command.
     */
    private static Command okCommand = Resources.okCommand;

    /**
     * Alert.FOREVER means the alert is never dismissed automatically.
     */
    private int timeout = Alert.FOREVER;
    /**
     * Set from the system clock in showNotify, so update measures the timeout from the latest
     * showing rather than from construction.
     */
    private long shownAt;
    private IconField alertItem;
    /**
     * Screen to return to; set in showNotify and cleared by commandAction just before switching
     * back to it.
     */
    protected Displayable previousDisplay;

    /**
     * Counts OK as well: the constructor brings it to 1, so any value above 1 means a caller-added
     * command is present.
     */
    private int commandCount;
    private ElementProperties theme;

    public AlertScreen(String text, ElementProperties theme) {
        super(null, theme);
        if (text != null) {
            createItem(text, null);
        }
        addCommand(okCommand);
        super.setCommandListener(this);
    }

    /**
     * The first added command replaces OK, e.g. after the constructor the count is 1, adding a
     * custom command removes OK and makes it 2, and from then on the alert waits for a command
     * instead of timing out.
     */
    public void addCommand(Command cmd) {
        super.removeCommand(okCommand);
        super.addCommand(cmd);
        ++commandCount;
        if (commandCount > 1) {
            timeout = Alert.FOREVER;
        }
    }

    public void removeCommand(Command cmd) {
        super.removeCommand(cmd);
        --commandCount;

        // The count falling back to 1, the OK's own, brings OK back, so the alert always keeps at
        // least one command.
        if (commandCount == 1) {
            super.addCommand(okCommand);
        }
    }

    /**
     * A null listener puts the alert itself back, so commands still lead back to the previous
     * screen.
     */
    public void setCommandListener(CommandListener listener) {
        if (listener == null) {
            super.setCommandListener(this);
            return;
        }
        super.setCommandListener(listener);
    }

    /**
     * A null theme falls back to the default colour; properties stored by applyTheme are then
     * loaded over it, and the item is put in row 0 of the screen's item list.
     */
    private void createItem(String text, ElementProperties theme) {
        if (theme == null) {
            alertItem = new IconField(text, null, Resources.defaultColor, (byte) 0);
        } else {
            alertItem = new IconField(text, null, theme, (byte) 0);
        }
        if (this.theme != null) {
            alertItem.loadAttributes(this.theme);
        }
        alertItem.rowIndex = 0;
        itemList.add(alertItem);
    }

    /**
     * Specifies timeout duration in a way similar to MIDP's Alert.
     */
    public final void setTimeout(int duration) {
        timeout = duration;
    }

    /**
     * Returns text shown in the alert text.
     */
    public final String getText() {
        if (alertItem == null) {
            return null;

        } else {
            return alertItem.text;
        }
    }

    /**
     * Changes the text shown inside the alert label.
     */
    public final void setText(String text) {
        ElementProperties theme = this.theme;

        if (alertItem == null) {
            createItem(text, theme);

        } else if (theme != null) {
            alertItem.loadAttributes(theme);
        }

        alertItem.setText(text);
    }

    protected final String getTypeName() {
        return "alert";
    }

    public final void update(long currentTime, BoundsTracker bounds) {
        super.update(currentTime, bounds);
        if (alertItem != null) {
            alertItem.update(currentTime, bounds);
        }

        // With a timeout of 3000 and shownAt 1000, an update at time 4001 gives 3001 > 3000 and
        // dismisses the alert as if OK were pressed.
        if (timeout != Alert.FOREVER && currentTime - shownAt > timeout) {
            commandAction(okCommand, this);
        }
    }

    /**
     * Any command dismisses the alert while it is the listener; clearing the field first makes
     * later updates or commands do nothing until showNotify records a new screen.
     */
    public void commandAction(Command command, Displayable d) {
        if (previousDisplay == null) {
            return;
        }
        Displayable previous = previousDisplay;
        previousDisplay = null;
        Resources.switchTo(Resources.display, previous);
    }

    public void showNotify() {
        shownAt = System.currentTimeMillis();
        // Only records a screen when none is held, and never the alert itself or null, so showing
        // it again does not replace the return target.
        if (previousDisplay == null) {
            Displayable previous = Resources.display.getCurrent();
            if (previous != this && previous != null) {
                previousDisplay = previous;
            }
        }

        super.showNotify();
    }

    public final void applyTheme(ElementProperties theme) {
        super.applyTheme(theme);
        // Reads the nested properties under key 297 for the text item and keeps them, so text
        // created later by setText gets them too.
        if (((theme = (ElementProperties) theme.getValue(297)) != null)) {
            if (alertItem != null) {
                alertItem.loadAttributes(theme);
            }
            this.theme = theme;
        }
    }
}
