/*
 * Queues statistics logs and posts them one by one to /tracking.php from a single background
 * thread. The first enqueue creates the queue and starts that thread, so run relies on enqueue
 * having been called first. Each log is marked pending in the settings before it is sent and
 * cleared only after a 200 response, so a failed upload leaves it pending while the worker moves
 * on. The request body is the send time followed by start times, channel pages, actions and keyed
 * service entries, each section prefixed by its count.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 Uploads queued statistics logs to the tracking page from a background thread.
 */
public final class StatsUploader implements Runnable {
	ObjectQueue queue;
	boolean stopped;

	public final void enqueue(StatsLog log) {
			// Only the first call creates the queue, and it starts the worker after adding its
			// log, so the thread finds work at once.
			final boolean create = queue == null;
			if (create) {
					queue = new ObjectQueue(7, (byte) 0);
			}
			synchronized (queue) {
					queue.add(log);
					// Wakes the worker if it is waiting in run for new logs.
					queue.notify();
			}
			if (create) {
					new Thread(this, "StatsLogUploader").start();
			}
	}
	
	public final void run() {
		while (!stopped) {
			while (queue.size != 0) {
					StatsLog log;
					synchronized (queue) {
							// The head is taken under the queue lock so enqueue can add to the
							// queue at the same time.
							log = (StatsLog) queue.removeAt(0);
					}
					synchronized (this) {
							// Recorded as pending before sending; only the success path below
							// clears it, so any exception keeps this log pending.
							AppContext.getInstance().getSettings().setPendingLog(log);
							final String file = new String("/tracking.php");
							DataOutputStream os = null;
							HttpLink conn = null;
							try {
									conn = HttpLink.open(file, 2);
									conn.setRequestMethod("POST");
									os = conn.openDataOutputStream();
									// The send time comes first, then the four sections in a fixed
									// order that the reader must follow.
									os.writeLong(System.currentTimeMillis());
									writeTimestamps(log, os);
									writeChannelLists(log, os);
									writeEntries(log, os);
									writeKeyedEntries(log, os);
									// Make sure the response is OK
									final int response = conn.getResponseCode();
									// Any status other than 200 is turned into an exception, which
									// skips the clearing of the pending log.
									if (response != 200) {
											throw new IOException("Bad response received while uploading stats: " + response);
									}
									AppContext.getInstance().getSettings().setPendingLog(null);
							} catch (final Exception ignored) {
							} finally {
									// Stream and connection are closed separately, each ignoring
									// its own close error.
									if (os != null) {
											try {
													os.close();
											} catch (final IOException e1) {
											}
									}
									if (conn != null) {
											try {
													conn.close();
											} catch (final IOException e1) {
											}
									}
							}
					}
			}
			try {
					synchronized (queue) {
							// Sleeps until enqueue or stop notifies. Both are tested under the
							// queue's lock, so a log or a stop that came before the wait is not
							// missed.
							if (queue.size == 0 && !stopped) {
									queue.wait();
							}
					}
			} catch (final InterruptedException ignored) {
			}
		}
	}
	
	/**
	 Writes the log start times.
	 */
	private static void writeTimestamps(StatsLog log, DataOutputStream os) throws IOException {
			final Vector vector = log.getStart();
			// A missing vector still writes a zero count, so the section boundaries stay aligned.
			if (vector == null) {
					os.writeShort(0);
					return;
			}
			final int size = vector.size();
			os.writeShort(size);
			for (int i = 0; i < size; i++) {
					os.writeLong(((LogEntry) vector.elementAt(i)).time);
			}
	}

	/**
	 Writes the log entries.
	 */
	private static void writeEntries(StatsLog log, DataOutputStream os) throws IOException {
			final Vector vector = log.getActions();
			if (vector == null) {
					os.writeShort(0);
					return;
			}
			final int size = vector.size();
			os.writeShort(size);
			for (int i = 0; i < size; i++) {
					// Each action is written as its time followed by its short code.
					os.writeLong(((LogEntry) vector.elementAt(i)).time);
					os.writeShort(((LogEntry) vector.elementAt(i)).code);
			}
	}

	/** Writes the log channel list entries. */
	private static void writeChannelLists(StatsLog log, DataOutputStream os) throws IOException {
			final Vector[] vectors = log.getPages();
			// The page count is written as a single byte, and a null page array gives 0.
			final byte numPages = vectors == null ? 0 : (byte) vectors.length;
			os.writeByte(numPages);
			for (int page = 0; page < numPages; page++) {
					final Vector vector = log.getPage(page);
					if (vector == null) {
							os.writeShort(0);
					} else {
						final int size = vector.size();
						os.writeShort(size);
						for (int i = 0; i < size; i++) {
								os.writeLong(((LogEntry) vector.elementAt(i)).time);
						}
					}
			}
	}

	/**
	 Writes the log keyed entries.
	 */
	private static void writeKeyedEntries(StatsLog log, DataOutputStream os) throws IOException {
			final Hashtable otherEntries = log.getServices();
			// The count is written even for a null table, which then ends the section with just
			// that zero.
			final int size = otherEntries == null ? 0 : otherEntries.size();
			os.writeShort(size);
			if (otherEntries == null) {
					return;
			}
			final Enumeration keys = otherEntries.keys();
			while (keys.hasMoreElements()) {
					// Each key is written as a Record, followed by a count of its values and then
					// each value.
					final Record key = (Record) keys.nextElement();
					key.write(os);
					try {
							final Vector values = (Vector) otherEntries.get(key);
							final int lenValues = values == null ? 0 : values.size();
							os.writeShort(lenValues);
							for (int k = 0; k < lenValues; k++) {
									((Writable) values.elementAt(k)).write(os);
							}
					} catch (final ClassCastException ignored) {
							// A value that is not a Vector is written as a zero count in its
							// place.
							os.writeShort(0);
					}
			}
	}
	
}
