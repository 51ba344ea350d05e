import javax.microedition.lcdui.Command;

/**
 * Receives the commands of an item: a group binds its items' commands to itself.
 */
public interface CommandBinder {

	void onCommand(Command cmd, Widget item);
}
