import javax.microedition.lcdui.Command;

/**
 * Static helpers for choice selection and for the state of the menu items
 * that belong to commands.
 */
public final class CommandDispatcher {

	/**
	 * Private constructor to prevent instantiation of this utility class.
	 */
	private CommandDispatcher() {
	}

	/**
	 * Sets the selected index of a choice field, first notifying its screen
	 * unless notification is suppressed.
	 * 
	 * @param choiceGroup the choice field to update
	 * @param selectedIndex the index of the item to select
	 */
	public static void setState(ChoiceField choiceGroup, int selectedIndex) {
		// The screen is told before the new index is set, so at that call the field still holds
		// the old selection. This is skipped when suppressNotify is set or the field has no
		// screen.
		if (!choiceGroup.suppressNotify) {
			AppScreen screen = choiceGroup.getScreen();
			if (screen != null) {
				screen.itemChanged(choiceGroup);
			}
			
		}
		choiceGroup.setSelectedIndex(selectedIndex);
	}

	/**
	 * Sets an item's state to 3 when selected, otherwise to 0.
	 * 
	 * @param exchangeItem the item to update
	 * @param isEnabled true for the selected state
	 */
	public static void setSelected(ViewItem exchangeItem, boolean isEnabled) {
		if (isEnabled) {
			exchangeItem.setState(3);
		} else {
			exchangeItem.setState(0);
		}
	}
	
	/**
	 * Sets the state of the menu item that belongs to a command of the screen.
	 * 
	 * @param targetScreen the screen containing the command set
	 * @param command the command whose menu item is updated
	 * @param isEnabled true for the selected state
	 */
	public static void setCommandState(AppScreen targetScreen, Command command, boolean isEnabled) {
		CommandSet commandSet = targetScreen.commands;
		SubMenuItem menuItem = null;
		
		// The primary and secondary commands have their own menu items; any other command is
		// looked up in itemsByCommand.
		if (command == commandSet.primaryCommand) {
			menuItem = commandSet.primaryItem;
		} else if (command == commandSet.secondaryCommand) {
			menuItem = commandSet.secondaryItem;
		} else {
			menuItem = (SubMenuItem) commandSet.itemsByCommand.get(command);
		}
		setSelected(menuItem, isEnabled);
	}
}
