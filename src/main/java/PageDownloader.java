/*
 * Fetches url by HTTP GET and parses a byte-coded command stream into an ItemListUpdater:
 * removals, resource updates with optional icon and image bytes, and link additions. finish is
 * called after a successful parse and also when the response code is not 200. An I/O failure or an
 * empty response ends run silently without calling finish. The input stream and the connection are
 * closed in every case.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class PageDownloader extends NetworkTask
{
	private DataInputStream input;
	ItemListUpdater model;
	
	public PageDownloader(String url)
	{
		this.url = url;
		this.model = new ItemListUpdater();
	}
	
	private byte[] readBlock(int length) throws IOException
	{
		// Reads in pieces of at most 4096 bytes; for example, a length of 10000 is read as 4096,
		// 4096 and then 1808.
		byte[] chunk = new byte[Math.min(length, 4096)];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while(remaining > 0)
		{
			int count = Math.min(remaining, chunk.length);
			this.input.readFully(chunk, 0, count);
			buffer.write(chunk, 0, count);
			remaining -= count;
		}
		return buffer.toByteArray();
	}
	
	public final void run()
	{
		HttpConnection connection = null;
		try
		{
			connection = JumpPage.openConnection(this.url, Connector.READ);
			connection.setRequestMethod("GET");
			if(connection.getResponseCode() == HttpConnection.HTTP_OK)
			{
				int length, i;
				byte cmd = 0;
				boolean received = false;
				boolean done = false;
				
				this.input = connection.openDataInputStream();
				try
				{
					for(;!done;)
					{
						switch(cmd = this.input.readByte())
						{
							// A 0 followed by a positive byte ends the stream; any other following
							// byte is skipped and reading goes on.
							case 0:
								if(this.input.readByte() > 0)
								{
									done = true;
									break;
								}
								continue;
							
							case 1:
								
								// The entry count is a signed byte, so one block holds at most 127
								// entries; a negative count ends parsing.
								if((length = this.input.readByte()) < 0)
								{
									done = true;
									break;
								}
								
								for(i = 0; i < length; i++)
								{
									received = true;
									switch(cmd = this.input.readByte())
									{
										case 0:
											// Ids are sent offset by one, so 1 is subtracted from
											// each.
											this.model.deletions.addElement(new RemovedEntry((byte)(this.input.readByte() - 1)));
											break;
										
										case 1:
											byte id = (byte)(this.input.readByte() - 1);
											String label = this.input.readUTF();
											String url = this.input.readUTF();
											byte[] icon = null;
											byte[] image = null;
											int iconLength;
											// A length of zero or less means no data is attached.
											if((iconLength = this.input.readInt()) > 0)
											{
												icon = this.readBlock(iconLength);
											}
											int imageLength;
											if((imageLength = this.input.readInt()) > 0)
											{
												image = this.readBlock(imageLength);
											}
											this.model.updates.addElement(new ResourceRecord(id, label, url, icon, image));
											break;
											
										case 2:
											this.model.additions.addElement(new Link((byte)(this.input.readByte() - 1), (byte)(this.input.readByte() - 1)));
											break;
										default:
											done = true;
									}
								}
								continue;
							default:
								done = true;
								break;
						}
					}
				}
				catch(EOFException exc)	{ }
				catch(Exception exc)
				{
					throw new IOException("Error while reading stream");
				}
				// A response with no entries is treated as a failure, so finish is not called.
				if(!received) throw new IOException("Nothing received");
			}
			this.finish();
		}
		// échappée: arrêt du thread
		catch(IOException exc) { }
		catch(Exception exc) { }
		finally
		{
			IoUtil.close(this.input);
			this.input = null;
			IoUtil.close(connection);
		}
	}
}
