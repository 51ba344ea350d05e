/*
 * Key -> object store kept in one RecordStore. Every record holds the key (UTF) followed by the
 * value written with ObjectSerializer. The store is opened and closed again for every operation,
 * so that JumpPage.clearRecordStores can delete every store at any time. A missing key reads as
 * null and removing it does nothing.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class Settings {

	/** Name of the application's default store. */
	private static final String DEFAULT_STORE = "settings";

	/** All stores share one lock, so that a key is never added twice. */
	private static final Object lock = new Object();

	private final String storeName;

	/** Opens the application's default store. */
	public Settings() {
		this.storeName = DEFAULT_STORE;
	}

	/** Opens (and creates if needed) the store with the given name. */
	public Settings(String storeName) throws IOException {
		this.storeName = storeName;
		synchronized (lock) {
			close(open());
		}
	}

	/** Returns the value stored under the key, or null when the key is absent. */
	public final Object get(String key) throws IOException {
		synchronized (lock) {
			RecordStore rs = open();
			try {
				int id = find(rs, key);
				if (id == -1) {
					return null;
				}
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
				in.readUTF();
				return ObjectSerializer.readObject(in);
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e.toString());
			} finally {
				close(rs);
			}
		}
	}

	/** Stores the value under the key, replacing an older value. */
	public final void write(Object value, String key) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(key);
		ObjectSerializer.writeObject(value, out);
		out.flush();
		byte[] data = bytes.toByteArray();
		synchronized (lock) {
			RecordStore rs = open();
			try {
				int id = find(rs, key);
				if (id == -1) {
					rs.addRecord(data, 0, data.length);
				} else {
					rs.setRecord(id, data, 0, data.length);
				}
			} catch (Exception e) {
				throw new IOException(e.toString());
			} finally {
				close(rs);
			}
		}
	}

	/** Removes the key and its value; an absent key is left alone. */
	public final void remove(String key) throws IOException {
		synchronized (lock) {
			RecordStore rs = open();
			try {
				int id = find(rs, key);
				if (id != -1) {
					rs.deleteRecord(id);
				}
			} catch (Exception e) {
				throw new IOException(e.toString());
			} finally {
				close(rs);
			}
		}
	}

	/** Returns the id of the record that holds the key, or -1 when there is none. */
	public final int getRecordId(String key) {
		synchronized (lock) {
			RecordStore rs = null;
			try {
				rs = open();
				return find(rs, key);
			} catch (Exception e) {
				return -1;
			} finally {
				close(rs);
			}
		}
	}

	/** Removes every record of the store. */
	public final void clear() throws IOException {
		synchronized (lock) {
			RecordStore rs = open();
			try {
				RecordEnumeration records = rs.enumerateRecords(null, null, false);
				while (records.hasNextElement()) {
					rs.deleteRecord(records.nextRecordId());
				}
				records.destroy();
			} catch (Exception e) {
				throw new IOException(e.toString());
			} finally {
				close(rs);
			}
		}
	}

	private RecordStore open() throws IOException {
		try {
			return RecordStore.openRecordStore(storeName, true);
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	private static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	private static int find(RecordStore rs, String key) throws Exception {
		RecordEnumeration records = rs.enumerateRecords(null, null, false);
		try {
			while (records.hasNextElement()) {
				int id = records.nextRecordId();
				byte[] data = rs.getRecord(id);
				if (data != null && key.equals(new DataInputStream(new ByteArrayInputStream(data)).readUTF())) {
					return id;
				}
			}
		} finally {
			records.destroy();
		}
		return -1;
	}
}
