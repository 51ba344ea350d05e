/**
 * A {@code NamedTask} defines a task that is specified by name.
 *
 */
public final class NamedTask extends NetworkTask {
    /**
     * Instantiates a {@code NamedTask} to perform the task specified with
     * <em>name</em>.
     *
     * @param name The name of the task to be executed
     */
    public NamedTask(String name) {
        this.name = name ;
    }

    public final void run() {
        if (StringUtil.isNotEmpty(this.name))
            InvocationHelper.sendInvocation(this.name) ;
        this.finish() ;
    }

}
// NamedTask
