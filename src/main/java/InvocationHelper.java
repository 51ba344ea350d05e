/*
 * Sends an invocation for the given ID through the registry of the app's main class, with no
 * response required, and ignores any failure. It then exits the app unless back-jump is active.
 */
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

public final class InvocationHelper {

    private static final String className = JumpPage.getInstance().getClass().getName();

    private static Registry registry;

    public static void sendInvocation(String id) {
        try {
            registry = Registry.getRegistry(className);

            Invocation invocation = new Invocation();
            invocation.setID(id);
            invocation.setResponseRequired(false);
            registry.invoke(invocation);
        } catch (Exception ex) {
        }

        if (!BackJumpController.isBackJumpActive()) {
            JumpPage.exitApp(false);
        }
    }
}
