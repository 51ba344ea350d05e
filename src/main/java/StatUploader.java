/*
 * Background task that POSTs the collected statistics, a Hashtable from RecordKey to a Vector of
 * SaveRecord, as one binary stream. The stream holds a timestamp, the jp_start records, the
 * jp_reset timestamps, the byte 4 with four page sections, and then every other key with its
 * records. Only an HTTP 200 response clears the table; any exception sets failed and keeps the
 * data. Stream and connection are closed on every path.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class StatUploader implements Runnable
{
	private Hashtable statistics;

	private DataOutputStream out;

	/**
	 * running is true from construction until run ends; failed is set when the upload fails, and
	 * then the statistics are not cleared.
	 */
	static boolean running;

	static boolean failed;

	public StatUploader(Hashtable statistics)
	{
		this.statistics = statistics;
		StatUploader.running = true;
	}

	public final void run()
	{
		HttpConnection connection = null;
		try
		{
			(connection = JumpPage.openConnection
					("http://jp.example/pocs/jp/front/tracking.php", Connector.READ_WRITE))
					.setRequestMethod("POST");
			this.out = connection.openDataOutputStream();
			final StatUploader statUploader = this;
			try
			{
				// A failure here is ignored; the later writes on the same stream still run and
				// raise their own errors.
				statUploader.out.writeLong(System.currentTimeMillis());
			} catch (IOException ex)
			{
			}
			final StatUploader statUploader2 = this;
			final StatUploader statUploader3 = this;
			Vector vector;
			// Lookups build a new RecordKey from the name, so they depend on keys made from equal
			// names matching in the Hashtable.
			if ((vector = (Vector) statUploader3.statistics.get
					(new RecordKey("jp_start"))) == null)
			{
				// A missing entry still writes a count of 0, so the reader always finds a count.
				statUploader3.out.writeShort(0);
			} else
			{
				final int size = vector.size();
				statUploader3.out.writeShort(size);
				for (int i = 0; i < size; ++i)
				{
					((SaveRecord) vector.elementAt(i))
							.writeState(statUploader3.out);
				}
			}
			final StatUploader statUploader4 = statUploader2;
			Vector vector2;
			if ((vector2 = (Vector) statUploader4.statistics.get
					(new RecordKey("jp_reset"))) == null)
			{
				statUploader4.out.writeShort(0);
			} else
			{
				final int size2 = vector2.size();
				statUploader4.out.writeShort(size2);
				for (int j = 0; j < size2; ++j)
				{
					// For jp_reset only each record's timestamp is sent, unlike jp_start, which
					// sends full record state.
					statUploader4.out.writeLong
							(((SaveRecord) vector2.elementAt(j)).timestamp);
				}
			}
			// 4 is the number of page sections written just after it.
			statUploader2.out.writeByte(4);
			statUploader2.writeSection("jp_page_one");
			statUploader2.writeSection("jp_page_two");
			statUploader2.writeSection("jp_page_three");
			statUploader2.writeSection("jp_page_four");
			for (Enumeration enumeration = statUploader2.statistics.keys();
					enumeration.hasMoreElements();)
			{
				final RecordKey key = (RecordKey) enumeration.nextElement();
				// Skips the keys already written and jp_upload_cfg, which is never uploaded.
				if (key != null && key.name != null
						&& !key.name.equals("jp_start")
						&& !key.name.equals("jp_reset")
						&& !key.name.equals("jp_page_one")
						&& !key.name.equals("jp_page_two")
						&& !key.name.equals("jp_page_three")
						&& !key.name.equals("jp_page_four")
						&& !key.name.equals("jp_upload_cfg"))
				{
					key.writeState(statUploader2.out);
					try
					{
						Vector vector3;
						final int count = ((vector3 = (Vector) statUploader2
								.statistics.get(key)) == null)
								? 0 : vector3
								.size();
						statUploader2.out.writeShort(count);
						for (int k = 0; k < count; ++k)
						{
							((SaveRecord) vector3.elementAt(k))
									.writeState(statUploader2.out);
						}
					} catch (ClassCastException ex)
					{
						// A value that is not a Vector of SaveRecord falls back to a count of 0.
						statUploader2.out.writeShort(0);
					}
				}
			}
			final int responseCode;
			// Any status other than 200 becomes an IOException and is handled like a transport
			// failure.
			if ((responseCode = connection.getResponseCode())
					!= HttpConnection.HTTP_OK)
			{
				throw new IOException
						("Bad response received while uploading stats: "
								+ responseCode);
			}
		} catch (IOException ex)
		{
			StatUploader.failed = true;
			StatUploader.running = false;
			return;
		} catch (Exception ex)
		{
			final StringBuffer buffer;
			(buffer = new StringBuffer()).append("Unexpected error other that I/O in StatUploader: ").append(ex.toString());
			buffer.toString();
			StatUploader.failed = true;
			StatUploader.running = false;
			return;
		} finally
		{
			StreamUtils.close(this.out);
			StreamUtils.close(connection);
		}
		// Reached only after a 200 response and after the finally block has closed the stream and
		// connection.
		this.statistics.clear();
		StatUploader.failed = false;
		StatUploader.running = false;
	}

	/**
	 * Writes a short record count, then one long timestamp per record; an absent name writes only
	 * 0.
	 */
	private void writeSection(String n) throws IOException
	{
		final RecordKey key;
		Vector vector;
		if ((vector = (Vector) this.statistics.get
				(key = new RecordKey(n))) == null)
		{
			this.out.writeShort(0);
			return;
		}
		final int size;
		this.out.writeShort(size = vector.size());
		for (int i = 0; i < size; ++i)
		{
			this.out.writeLong(((SaveRecord) vector.elementAt(i)).timestamp);
		}
	}
}
