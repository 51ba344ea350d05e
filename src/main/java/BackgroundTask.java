/**
 * Base class for a task that runs in a background thread to perform some
 * operations that result in manipulation of GUI Items.
 *
 */
public class BackgroundTask implements Runnable {
    /**
     * Reference to the current application model.
     */
    protected AppMenuController appModel;

    /**
     * Instantiates a new {@code BackgroundTask} from the current application
     * model.
     */
    public BackgroundTask() {
        this.appModel = JumpPage.getAppModel() ;
    }

    /**
     * Performs the actions specific to the current task. This method does
     * nothing in the base class and is supposed to be overridden in derived
     * classes.
     *
     */
    public void run() {
    }

    /**
     * Notifies the current application model that this task has finished.
     *
     */
    public void finish() {
        if (this.appModel != null)
            this.appModel.handleTask(this) ;
    }

}
// BackgroundTask
