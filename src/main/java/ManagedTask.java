/**
 * Runnable with an empty run; release hands the task to the controller, if one exists.
 */
class ManagedTask implements Runnable {
	ItemListController manager = JumpPage.getController();

	public void run() {
	}
	
	protected final void release() {
		if (manager != null) {
			manager.handleTask(this);
        }
	}
}
