/*
 * Posts collected usage statistics over HTTP in a fixed binary layout and clears them only after a
 * successful upload. The static flags let other code see whether an upload is running and whether
 * the last one failed. The constructor raises the running flag. The stream is kept in a field so
 * writeStatsFor can append to the same body.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class StatsUploader
implements Runnable
{
	private Hashtable statsByKey;
	private DataOutputStream output;

	static boolean uploadRunning;
	static boolean uploadFailed;

	public StatsUploader( final Hashtable hashtable )
	{
		this.statsByKey = hashtable;

		uploadRunning = true;
	}

	public final void run()
	{
		HttpConnection connection = null;
		int responseCode;

		try
		{
			connection = JumpPage.openConnection( "http://stats.example/pocs/jp/front/tracking.php", Connector.READ_WRITE );
			connection.setRequestMethod( "POST" );

			output = connection.openDataOutputStream();

			// Upload time.
			try
			{
				// A failure writing the timestamp is ignored and the upload continues.
				output.writeLong( System.currentTimeMillis() );
			}
			catch ( final IOException e )
			{
			}

			final StatKey startKey = new StatKey( "jp_start" );
			Vector startTimes;

			// Lookups use a freshly built key, so they find an entry only through StatKey's equals
			// and hashCode.
			if ( ( startTimes = ( Vector )statsByKey.get( startKey ) ) == null )
			{
				output.writeShort( 0 );
			}
			else
			{
				final int size = startTimes.size();

				output.writeShort( size );

				for ( int i = 0; i < size; i++ )
				{
					output.writeLong( ( ( SequencedRecord )startTimes.elementAt( i ) ).timestamp );
				}
			}

			final StatKey resetKey = new StatKey( "jp_reset" );
			Vector resetTimes;

			if ( ( resetTimes = ( Vector )statsByKey.get( resetKey ) ) == null )
			{
				output.writeShort( 0 );
			}
			else
			{
				final int size = resetTimes.size();

				output.writeShort( size );

				for ( int i = 0; i < size; i++ )
				{
					output.writeLong( ( ( SequencedRecord )resetTimes.elementAt( i ) ).timestamp );
				}
			}

			// Only the low 8 bits of the page count are sent.
			output.writeByte( Config.pageCount );

			writeStatsFor( "jp_page_one" );
			writeStatsFor( "jp_page_two" );
			writeStatsFor( "jp_page_three" );
			writeStatsFor( "jp_page_four" );

			// Each remaining key is written as its own state, a short record count and each
			// record's state, after the fixed section above.
			final Enumeration enumeration = statsByKey.keys();

			// Write each of the stat entries.
			int count = 0;

			while ( enumeration.hasMoreElements() )
			{
				final StatKey currentKey = ( StatKey )enumeration.nextElement();

				// Skip the keys that were already written above and the upload configuration.
				if ( currentKey != null && currentKey.title != null &&
					!currentKey.title.equals( "jp_start" ) &&
					!currentKey.title.equals( "jp_reset" ) &&
					!currentKey.title.equals( "jp_page_one" ) &&
					!currentKey.title.equals( "jp_page_two" ) &&
					!currentKey.title.equals( "jp_page_three" ) &&
					!currentKey.title.equals( "jp_page_four" ) &&
					!currentKey.title.equals( "jp_upload_cfg" ) )
				{
					currentKey.saveState( output );

					int entryCount;

					try
					{
						Vector entries = ( Vector )statsByKey.get( currentKey );
						entryCount = entries == null ? 0 : entries.size();

						output.writeShort( entryCount );

						for ( int i = 0; i < entryCount; i++ )
						{
							( ( SequencedRecord )entries.elementAt( i ) ).saveState( output );
						}
					}
					catch ( final ClassCastException e )
					{
						// Write a zero count when the values are not a list of records.
						output.writeShort( 0 );
					}
				}
			}

			// The response code is read only after the whole body is written; anything but 200
			// counts as failure.
			if ( ( responseCode = connection.getResponseCode() ) != HttpConnection.HTTP_OK )
			{
				throw new IOException( "Bad response received while uploading stats: " + responseCode );
			}
		}
		catch ( final IOException e )
		{
			// On failure the table is left as it is, so the same stats remain for a later upload.
			uploadFailed = true;
			uploadRunning = false;
			return;
		}
		catch ( final Exception e )
		{
			uploadFailed = true;
			uploadRunning = false;
			return;
		}
		finally
		{
			// Runs on success and failure alike, closing the stream before the connection.
			IoUtil.close( output );

			output = null;

			// Close connection.
			IoUtil.close( connection );
		}

		statsByKey.clear();

		uploadFailed = false;
		uploadRunning = false;
	}

	private void writeStatsFor( final String statKeyIdentifier )
	throws IOException
	{
		final StatKey key;
		Vector timestamps;

		key = new StatKey( statKeyIdentifier );

		// A missing key is sent as a zero count; otherwise a short count and one long per record
		// follow, e.g. 3 records take 2 + 3 × 8 = 26 bytes.
		if ( ( timestamps = ( Vector )statsByKey.get( key ) ) == null )
		{
			output.writeShort( 0 );

			return;
		}

		final int size = timestamps.size();

		output.writeShort( size );

		for ( int i = 0; i < size; i++ )
		{
			output.writeLong( ( ( SequencedRecord )timestamps.elementAt( i ) ).timestamp );
		}
	}
}
