/**
 * Clears the worker thread of a runner's owner and notifies that owner of the
 * result.
 *
 */
final class ResultNotifier implements Runnable {
    /**
     * The runner whose owner is notified.
     *
     */
    private TaskRunner runner;

    /**
     * Constructs a new {@code ResultNotifier}.
     *
     * @param runner The runner of the thread whose result is to be notified.
     */
    ResultNotifier(TaskRunner runner) {
        this.runner = runner;
    }

    public final void run() {
        ResultAlert.clearWorkerThread(this.runner.owner);
        ResultAlert.notifyResult(this.runner.owner);
    }
}
