import java.util.Vector;

import javax.microedition.lcdui.AlertType;

/**
 * Small helper class to temporarily store the list of pending item
 * candidates.
 */
public final class ItemChecker {

    /**
     * Holds the app descriptors currently considered as pending.
     */
    static Vector pendingItems;
    /**
     * Flag indicating if a check is in progress.
     */
    static boolean checking;
    /**
     * Set once a check has been started.
     */
    static boolean notified;

    /**
     * Collects the pending candidate apps and, if there are any, displays the
     * confirmation alert.
     */
    public static boolean checkPendingItems() {
        // Set at the start, whatever the outcome.
        notified = true;
        boolean needRefresh = false;

        ItemListController controller = JumpPage.getController();

        // Remains true until reset() is called, even when no alert is shown.
        ItemChecker.checking = true;

        AppDescriptor[] apps = controller.getListModel().getLinkItems();

        // Capacity covers all link items, though only candidates are added.
        ItemChecker.pendingItems = new Vector(apps.length);
        for (int i = 0, cap = apps.length; i < cap; i++) {
            AppDescriptor app = apps[i];
            if (AppletTable.isCandidate(app)) {
                ItemChecker.pendingItems.addElement(app);
            }
        }

        // Did we actually add any items to the list?
        if (ItemChecker.pendingItems.size() > 0) {
            // Returns true only when candidates were found and the confirmation alert is shown.
            needRefresh = true;
            // Short pause before showing the alert
            AppUtils.sleep(100);
            // Show alert.
            DialogAlert alert = new DialogAlert(16, AlertType.CONFIRMATION);
            alert.addYesNoCommands(controller);
            Resources.showAlert(JumpPage.display, alert);
        }

        return needRefresh;
    }

    /**
     * Deallocates the collection of pending items.
     */
    public static void reset() {
        // Clears both the flag and the candidate list, but notified stays set.
        checking = false;
        pendingItems = null;
    }
}
