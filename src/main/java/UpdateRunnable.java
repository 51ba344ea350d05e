/**
 * Checks in the background whether an update is available.
 */
final class UpdateRunnable implements Runnable {

	/**
	 * Constructor.
	 */
	UpdateRunnable(UpdateManager owner) {
	}

	public final void run() {
		UpdateManager.isUpdateRequired();
	}
}
