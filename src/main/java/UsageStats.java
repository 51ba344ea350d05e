/*
 * Records usage events as timestamped SequencedRecord entries in a static Hashtable keyed by
 * StatKey, saves it through Settings, and hands it to a StatsUploader thread when enough events
 * pile up or a daily deadline passes. The static initializer restores the table, the event count
 * and the next upload time from a reserved jp_upload_cfg entry, and restarts any upload left
 * pending; release writes that entry back. Every record method appends to its key's list, puts
 * the list back and calls uploadIfDue. A stored logDisabled flag turns every method into a no-op.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class UsageStats {
	
	/** If this is set, stats won't be recorded nor saved. */
	public static final boolean disabled = loadDisabledFlag();
	
	/** Number of recorded events in this session. */
	private static short eventCount;

	/** Hashtable(StatKey, Vector(SequencedRecord)) */
	private static Hashtable stats;
	
	/** Hashtable(StatKey, Vector) */
	private static Hashtable statsToUpload;

	/** Timestamp of the next log upload. */
	private static long nextUploadTime;
	
	static {
		if (!disabled) {
			Settings settings = new Settings();
			// The default deadline is one day ahead (86,400,000 ms), replaced below by the stored
			// value when present.
			nextUploadTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
			eventCount = 0;
			
			try {
				stats = (Hashtable)settings.get("stats");
				StatKey key = new StatKey("jp_upload_cfg");
				SequencedRecord config = (SequencedRecord)stats.get(key);
				if (config != null) {
					nextUploadTime = config.timestamp;
					eventCount = config.sequence;
				}
			} catch (Exception e) {
				// A failed read keeps whatever stats already holds; only a null table is replaced
				// by an empty one.
				if (stats == null) stats = new Hashtable();
			}
			try {
				statsToUpload = (Hashtable)settings.get("statsToUpload");
				if ((statsToUpload != null) && !statsToUpload.isEmpty()) {
					// initiate upload of stats that were pending and not
					// uploaded successfully in the last session
					StatsUploader.uploadFailed = true;
					(new Thread(new StatsUploader(statsToUpload))).start();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Waits for a running upload for at most ten half-second sleeps, five seconds in all, then
	 * saves anyway. The upload deadline and event count go into a SequencedRecord under
	 * jp_upload_cfg. The pending upload table is written if non-empty and removed if empty.
	 */
	public static void release () {
		if (disabled) return;
		// do not flush until all remaining log data is uploaded
		for (int c = 10; StatsUploader.uploadRunning && c > 0; c--) {
			Util.sleep(500);
		}
		Settings settings = new Settings();
		try {
			// save statistics
			StatKey key = new StatKey("jp_upload_cfg");
			SequencedRecord config = new SequencedRecord();
			config.sequence = eventCount;
			config.timestamp = nextUploadTime;
			stats.put(key, config);
			settings.write(stats, "stats");
		} catch (IOException e) {}
		try {
			// if pending logs are not uploaded, save them for future upload
			if (statsToUpload != null) {
				if (!statsToUpload.isEmpty()) {
					settings.write(statsToUpload, "statsToUpload");
				} else {
					settings.remove("statsToUpload");
				}
			}	
		} catch (IOException e) {} 
	}

	/**
	 * Runs during class initialization, before the static block. A stored true flag also removes
	 * the saved stats and pending upload records. A missing or unreadable flag is written as
	 * false, and logging stays on.
	 */
	private static boolean loadDisabledFlag () {
		Settings settings = new Settings();
		try {
			// read back the disabled flag
			boolean disabled = (Boolean)settings.get("logDisabled");
			if (disabled) {
				// remove no longer needed entries
				Settings cached = new Settings();
				try {
					cached.remove("stats");
				} catch (Exception e1) {}
				try {
					cached.remove("statsToUpload");
				} catch (Exception e2) {}
			}
			return disabled;
		} catch (Exception e) {
			// the flag was not found, create with default value
			try {
				settings.write(Boolean.FALSE, "logDisabled");
			} catch (Exception write) {}
			return false;
		}
	}

	/** records log's start */
	public static void start () {
		if (disabled) return;
		StatKey key = new StatKey("jp_start");
		Vector repository = getEventList(key);
		SequencedRecord data = new SequencedRecord();
		data.sequence = 0;
		data.timestamp = System.currentTimeMillis();
		repository.addElement(data);
		stats.put(key, repository);
		uploadIfDue();
	}
	
	/** records application reset */
	public static void resetAll () {
		if (disabled) return;
		StatKey key = new StatKey("jp_reset");
		Vector repository = getEventList(key);
		SequencedRecord data = new SequencedRecord();
		data.sequence = 50;
		data.timestamp = System.currentTimeMillis();
		repository.addElement(data);
		stats.put(key, repository);
		uploadIfDue();
	}

	/** records page views */
	public static void pageChanged (int pageIndex) {
		if (disabled) return;
		String key;
		int eventType;
		// Page indexes 0 to 3 map to their own key and to event types 1 to 4; any other index
		// records nothing.
		switch (pageIndex) {
			case 0:
				key = "jp_page_one";
				eventType = 1;
				break;
			case 1:
				key = "jp_page_two";
				eventType = 2;
				break;
			case 2:
				key = "jp_page_three";
				eventType = 3;
				break;
			case 3:
				key = "jp_page_four";
				eventType = 4;
				break;
			default:
				return;
		}
		StatKey statKey = new StatKey(key);
		Vector repository = getEventList(statKey);
		SequencedRecord data = new SequencedRecord();
		data.timestamp = System.currentTimeMillis();
		data.sequence = (short)eventType;
		repository.addElement(data);
		stats.put(statKey, repository);
		uploadIfDue();
	}

	/** records an event that consists of a timestamp and eventId */
	public static void itemOpened (short eventId) {
		if (disabled) return;
		StatKey key = new StatKey(eventId);
		Vector repository = getEventList(key);
		SequencedRecord data = new SequencedRecord();
		data.timestamp = System.currentTimeMillis();
		data.sequence = 9;
		repository.addElement(data);
		stats.put(key, repository);
		uploadIfDue();
	}
	
	/**
	 * Sequence codes come from the item's class and, for AppDescriptor, its source type. An item
	 * matching none of these classes gets no sequence assigned here.
	 */
	public static void itemOpened (Item item) {
		if (disabled) return;
		StatKey key = item.getStatKey();
		Vector repository = getEventList(key);
		SequencedRecord data = new SequencedRecord();
		data.timestamp = System.currentTimeMillis();
		if (item instanceof CustomImageItem) data.sequence = 11;
		else if (item instanceof LinkItem) data.sequence = 14;
		else if (item instanceof AppDescriptor) {
			switch (((AppDescriptor)item).getSourceType()) {
				case 1:
					data.sequence = 13;
					break;
				case 2:
					data.sequence = 12;
					break;
				default:
					data.sequence = 10;
					break;
			}
		}
		repository.addElement(data);
		stats.put(key, repository);
		uploadIfDue();
	}
	
	/**
	 * Codes follow itemOpened's pattern, but in the twenties; LinkItem has no case here, so its
	 * record gets no sequence assigned.
	 */
	public static void itemAdded (Item item) {
		if (disabled) return;
		StatKey key = item.getStatKey();
		Vector repository = getEventList(key);
		SequencedRecord data = new SequencedRecord();
		data.timestamp = System.currentTimeMillis();
		if (item instanceof CustomImageItem) {
			data.sequence = 21;
		} else if (item instanceof AppDescriptor) {
			switch (((AppDescriptor)item).getSourceType()) {
				case 1:
					data.sequence = 23;
					break;
				case 2:
					data.sequence = 22;
					break;
				default:
					data.sequence = 20;
					break;
			}
		}
		repository.addElement(data);
		stats.put(key, repository);
		uploadIfDue();
	}

	public static void itemRemoved (Item item) {
		if (disabled) return;
		StatKey key = item.getStatKey();
		Vector repository = getEventList(key);
		SequencedRecord data = new SequencedRecord();
		data.timestamp = System.currentTimeMillis();
		if (item instanceof CustomImageItem) {
			data.sequence = 31;
		} else if (item instanceof AppDescriptor) {
			switch (((AppDescriptor)item).getSourceType()) {
				case 1:
					data.sequence = 33;
					break;
				case 2:
					data.sequence = 32;
					break;
				default:
					data.sequence = 30;
					break;
			}
		}
		repository.addElement(data);
		stats.put(key, repository);
		uploadIfDue();
	}

	public static void itemMoved (Item item) {
		if (disabled) return;
		StatKey key = item.getStatKey();
		Vector repository = getEventList(key);
		SequencedRecord data = new SequencedRecord();
		data.timestamp = System.currentTimeMillis();
		if (item instanceof CustomImageItem) {
			data.sequence = 41;
		} else if (item instanceof AppDescriptor) {
			switch (((AppDescriptor)item).getSourceType()) {
				case 1:
					data.sequence = 43;
					break;
				case 2:
					data.sequence = 42;
					break;
				default:
					data.sequence = 40;
					break;
			}
		}
		repository.addElement(data);
		stats.put(key, repository);
		uploadIfDue();
	}

	/** starts uploading stats if conditions are met */
	private static void uploadIfDue() {
		// upload log if 40 events were stored, or stats is too old
		if (++eventCount >= 40 || (nextUploadTime < System.currentTimeMillis())) {
			if (eventCount >= 80) {
				// reset error flag after storing 80 events
				StatsUploader.uploadFailed = false;
			}
			if ((!StatsUploader.uploadRunning) && (!StatsUploader.uploadFailed)) {
				// switch hashtables to allow continued recording while
				// uploading; a failed table that was never sent goes again
				// first, and the new events wait for the next upload
				if ((statsToUpload == null) || statsToUpload.isEmpty()) {
					statsToUpload = stats;
					stats = new Hashtable();
				}
				eventCount = 0;
				nextUploadTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
				(new Thread(new StatsUploader(statsToUpload))).start();
			}
		}
	}

	/**
	 * A newly created list is not put into stats here; each caller stores it back with stats.put
	 * after appending.
	 */
	private static Vector getEventList (StatKey key) {
		// find an existing record or create a new one
		Vector repository;
		if ((repository = (Vector)stats.get(key)) == null) {
			repository = new Vector();
		}
		return repository;
	}
}
