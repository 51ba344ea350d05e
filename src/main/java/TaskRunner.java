/**
 * Runs the wrapped task on the calling thread and stores any Throwable in failure. It then always
 * posts a ResultNotifier to the owner's display through callSerially. A null task is rejected at
 * construction.
 */
final class TaskRunner implements Runnable {
	
	private Runnable task;
	Throwable failure;
	final ResultAlert owner;

	public TaskRunner(ResultAlert owner, Runnable task) {
		this.owner = owner;
		if (task == null) {
			throw new IllegalArgumentException("Task parameter cannot be null");
		}
		this.task = task;
	}
	
	public final void run() {
		try {
			failure = null;
			if (task != null) {
				try {
					task.run();
				} catch (Throwable t) {
					failure = t;
				}
			}
		} finally {
			owner.getDisplay().callSerially(new ResultNotifier(this));		
		}
	}
}
