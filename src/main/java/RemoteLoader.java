import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

/**
Worker thread that loads the description of a remote item.
*/
final class RemoteLoader extends Task
{
	/** The loaded item, or null if its type is unknown. */
	public ServiceItem loadedItem;

	/** The loaded root item. */
	public ItemWithImage loadedRoot;

	/** How deep the root folder is from the service list. */
	public byte loadedDepth;

	// ----------------------------------------------------------------------
	// Constructor ----------------------------------------------------------
	// ----------------------------------------------------------------------

	/**
	Create an instance of a loader task.
	@param url The location of the remote package to be loaded.
	*/
	RemoteLoader(String url)
	{
		/*
			The URL from which load the remote item.
		*/
		this.url = url;
	}

	/**
	Loads the remote item, according to the parameters provided at construction time.
	*/
	public final void run()
	{
		/*
			Initialize.
		*/
		try
		{
			DataInputStream in = null;
			String friendlyName = null;
			int iconSize = 0, selectCount = 0, type = -1;
			Image icon = null;
			byte[] buffer;
			String md5 = null;
			String parentMd5 = null;
			boolean needsContext = false;
			
			try
			{
				in = Connector.openDataInputStream(url);

				// The stream order is fixed: name, optional md5, depth, optional type, optional
				// parent md5, selectCount, name, context flag, icon, imsid, then URLs.
				friendlyName = in.readUTF();
				if (in.readBoolean())
				{
					md5 = in.readUTF();
				}
				/*
					Read how deep the root folder is from the service list.
				*/
				loadedDepth = in.readByte();
				// Stored one less than sent, so a sent 0 becomes -1.
				loadedDepth--;
				/*
					Read the type of the root item, if present.
				*/
				if (in.readBoolean())
				{
					type = in.readByte();
				}
				if (in.readBoolean())
				{
					parentMd5 = in.readUTF();
				}
				// A type other than -1, 0, 1 or 2 leaves loadedRoot unchanged.
				if (type == -1)
				{
					loadedRoot = new ItemWithImage(friendlyName);
				}
				if (type == 0)
				{
					loadedRoot = new BasicAppDescriptor(friendlyName,parentMd5);
				}
				if (type == 1)
				{
					loadedRoot = new AppDescriptor(friendlyName, md5, null, null, null, false);
				}
				if (type == 2)
				{
					loadedRoot = new AppDescriptor(friendlyName, md5, parentMd5, null,false);
				}
				// selectCount picks the item kind and decides which URLs follow in the stream.
				selectCount = in.readByte();
				/*
					Read the generic item's data.
				*/
				friendlyName = in.readUTF();

				needsContext = in.readBoolean();
				/*
					An icon was found.
				*/
				if((iconSize = in.readInt()) > 0)
				{
					// A size of 0 or less means no icon bytes follow.
					buffer = readBytes(in, iconSize);
					icon = Image.createImage(buffer, 0, buffer.length);
				}

				/*
					Read the application specific data
				*/
				String imsid = in.readUTF();
				String entryUrl = null;

				// entryUrl is sent only for kind 1, and appUrl only for kinds 1 and 2.
				if(selectCount == 1)
				{
					entryUrl = in.readUTF();
				}

				String appUrl = null;
				if(selectCount == 1 || selectCount == 2)
				{
					appUrl = in.readUTF();
				}

				switch (selectCount)
				{
					case 0:
						loadedItem = new BasicAppDescriptor(friendlyName, imsid, null, needsContext);
						if(icon != null)
							loadedItem.icon = icon;
						/*
							Clear the second text of the item.
						*/
						loadedItem.setText2(null);
						break;
					case 1:
						loadedItem = new AppDescriptor(friendlyName, appUrl, imsid, entryUrl, null, needsContext);
						if(icon != null)
							loadedItem.icon = icon;
						/*
							Clear the second text of the item.
						*/
						loadedItem.setText2(null);
						break;
					case 2:
						loadedItem = new AppDescriptor(friendlyName, appUrl, imsid, null, needsContext);
						if(icon != null)
							loadedItem.icon = icon;
						/*
							Clear the second text of the item.
						*/
						loadedItem.setText2(null);
						break;
					// loadedItem stays null, but release() still runs.
					default:
						/*
							Unknown item type, no item is loaded.
						*/
						loadedItem = null;
				}
			}
			catch (IOException ioe)
			{
				// An IOException still reaches release(), possibly with only some fields set.
				ioe.printStackTrace();
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (IOException ex){}
				}
			}
		}
		catch(Exception e)
		{
			// Any other exception, such as icon bytes that are not an image, also reaches
			// release(), possibly with only some fields set.
		}
		release();
	}

	/**
	Reads the specified number of bytes from the stream, growing the buffer only as data arrives.
	*/
	private static byte[] readBytes(DataInputStream in, int length) throws IOException
	{
		if(length < 0)
		{
			throw new IOException("Invalid length: " + length);
		}
		// The buffer is at most 1024 bytes, so a large declared length is not allocated before the
		// data arrives.
		byte[] chunk = new byte[Math.min(length, 1024)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		while(length > 0)
		{
			int n = in.read(chunk, 0, Math.min(length, chunk.length));
			if(n < 0)
			{
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			length -= n;
		}
		return out.toByteArray();
	}
}
