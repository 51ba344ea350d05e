import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

public final class AppLauncher
{
	private final static String className = JumpPage.instance
			.getClass().getName();

	private static Registry registry;

	public static void launchApp(String id)
	{
		try
		{
			// The registry is looked up by the class name of JumpPage.instance on each launch.
			registry = Registry
					.getRegistry(className);
			final Invocation invocation;
			(invocation = new Invocation())
					.setID(id);
			invocation.setResponseRequired(false);
			registry.invoke(invocation);
		} catch (Exception ex)
		{
			final StringBuffer buffer;
			(buffer = new StringBuffer
					()).append("Error when launching app with id: ").append
					(id).append(", exception thrown: ").append(ex.toString());
			buffer.toString();
			// A failed launch returns before the exit below, so JumpPage stays open.
			return;
		}
		// Runs only after a successful launch; a missing or unreadable setting counts as 1, and
		// only 0 exits JumpPage.
		int backJPActive;
		try
		{
			backJPActive = (Integer) RMS.read
					("backJPActive");
		} catch (Exception ex2)
		{
			backJPActive = 1;
		}
		if (backJPActive == 0)
		{
			JumpPage.exit(false);
		}
	}
}
