/**
 * Runnable that hands its alert to ResultAlert.notifyResult when run.
 */
final class CallbackRunner implements Runnable {
    private ResultAlert owner;

    CallbackRunner(ResultAlert alert) {
        this.owner = alert;
    }

    public final void run() {
        ResultAlert.notifyResult(this.owner);
    }
}
