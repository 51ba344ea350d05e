/*
 * Base of the tasks that fetch, send or open something given by a URL or a name.
 */
public class NetworkTask extends BackgroundTask implements Runnable {

	/** The URL the task works on. */
	protected String url;

	/** The name of the task (a content handler ID for NamedTask). */
	protected String name;

	public NetworkTask() {
	}
}
