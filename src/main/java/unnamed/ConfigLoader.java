package unnamed;

/**
 * 
 * ConfigLoader holds the statistics components.
 * 
 */
public final class ConfigLoader extends Service {

	/** Uploader cache. */
	private StatsUploader cachedUploader;

	/** Recorder cache. */
	private StatsRecorder cachedRecorder;

	/**
	 * Constructor. Link the screen componennent to this component.
	 * 
	 * @param ui
	 *            the ui
	 */
	public ConfigLoader(MainScreen ui) {
		super(ui);
		// When a saved journey state exists, this creates the uploader at construction time.
		this.loadConfig();
	}

        /** Restores the saved journey state into the uploader. */
	protected final void loadConfig() { 
            JourneyState state;

            // A state that fails to restore is dropped, but the uploader created by getUploader is
            // kept.
            if ((state = Registry.getInstance().getSession().getJourneyState()) != null) {
                try {
                    getUploader().restore(state);
                } catch (Exception pe) {
                    // Invalid saved state: ignore it.
                }
            }
	}

	public final StatsRecorder getRecorder() {
		if (cachedRecorder == null) {
			cachedRecorder = new StatsRecorder(this);
		}

		return cachedRecorder;
	}

	public final StatsUploader getUploader() {
		if (cachedUploader == null) {
			cachedUploader = new StatsUploader();
		}

		return cachedUploader;
	}

	/**
	 * Drops the cached components without stopping them; the next getter call creates new
	 * instances.
	 */
	public final void reset() {
		cachedRecorder = null;
		cachedUploader = null;
	}
	
        /** Stop the thread. */
	public final void stop() {
		// Only an uploader that was created is signalled. notify needs the queue's monitor, and it
		// wakes a thread waiting on the queue so it can see the stopped flag.
		if (cachedUploader != null) {
                    StatsUploader uploader = cachedUploader;
                    uploader.stopped = true;

                    synchronized (uploader.queue) {
                        uploader.queue.notify();
                    }
                }
	}
}
