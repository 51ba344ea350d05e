/**
 * Task that launches the app at its non-empty path, then finishes.
 */
final class PathTask extends Task {

	PathTask(String path) {
		this.path = path;
	}

	public final void run() {
		if (Strings.isNotEmpty(path)) {
			AppLauncher.launchApp(path);
		}
		finish();
	}
}
