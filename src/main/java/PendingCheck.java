import java.util.Vector;

import javax.microedition.lcdui.AlertType;

/**
 * Looks for missing applications of the favorite menu and asks the user
 * to confirm when some are found.
 */
public final class PendingCheck {

	static Vector pendingItems;
	
	static boolean checking;

    /**
	 * Set once a check has been requested.
	 */
	static boolean active;
	
    /**
	 * Check all applications. If at least one is missing, then a
	 * confirmation dialog is displayed.
	 * 
	 * @return true if there are pending items
	 */
	public static boolean checkPendingItems() {
		active = true;

		boolean foundPendingItems = false;
		// iterate over applications and display confirmation alert as required
		AppMenuController menu = JumpPage.getAppModel();

		checking = true;		
		
		AppDescriptor apps[];
		int counter = (apps = menu.getSlotTable().getSelectableItems()).length;
		
		pendingItems = new Vector(counter);
		
		for (int i = 0; i < counter; i++) {
			AppDescriptor app;
			if(ApplicationHelper.isMissing(app = apps[i])) {
				pendingItems.addElement(app);
			}
		}

		if (pendingItems.size() > 0) {
			foundPendingItems = true;
			
	    	Util.sleep(100L);
			
			// ask for confirmation, then return to the menu
			AlertDialog alert = new AlertDialog(16,
					AlertType.CONFIRMATION);
			alert.setPositiveListener(menu);
			JumpPage.setScreen(alert);
		}
		
		return foundPendingItems;
	}
	
	// clears the pending list
	public static void reset() {
		checking = false;
		pendingItems = null;
	}
}
