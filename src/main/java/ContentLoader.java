/*
 * Sends a GET to url and, on HTTP 200, reads a binary reply into a source item and a content item,
 * storing them with contentType in public fields. The reply holds the source title, optional
 * vendor, type byte, optional thumbnail index and optional thumbnail URL. Then come the content
 * options byte, name, enabled flag, thumbnail length and bytes, description, and the optional
 * download URL and vendor. finish() runs after a parse or an IOException, but not after other
 * exceptions.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Loads a source item and a content item over HTTP.
 */
public final class ContentLoader extends NetworkTask {
	/**
	 * Stays null if the thumbnail index is outside -1 to 2.
	 */
	public Item source;
	public FavoriteItem content;
	public byte contentType;
	
	/**
	 * Creates a fetcher for a URL.
	 * 
	 * @param url the URL to fetch
	 */
	public ContentLoader(String url) {
		this.url = url;
	}
	
	public final void run() {
		try {
			HttpConnection connection = null;
			DataInputStream input = null;
			
			try {
				connection = JumpPage.openConnection(url, Connector.READ);
				connection.setRequestMethod(HttpConnection.GET);
				// Any other status skips parsing and finishes with the fields unset.
				if(connection.getResponseCode() == HttpConnection.HTTP_OK) {
					input = connection.openDataInputStream();
					
					// source item
					String sourceTitle = null;
					String sourceVendor = null;
					byte sourceThumbIndex = -1;
					String sourceThumbUrl = null;
					
					sourceTitle = input.readUTF();
					
					boolean hasSourceVendor = input.readBoolean();
					if(hasSourceVendor) {
						sourceVendor = input.readUTF();
					}
					
					contentType = input.readByte();
					// The byte read is reduced by one, so a 1 read from the stream is stored as 0.
					--contentType;
					
					if(input.readBoolean()) {
						sourceThumbIndex = input.readByte();
					}
					
					if(input.readBoolean()) {
						sourceThumbUrl = input.readUTF();
					}
					
					// -1 gives a plain item, 0 an image item with the thumbnail URL, 1 an app with
					// no URL, and 2 an app with the thumbnail URL.
					if(sourceThumbIndex == -1) {
						source = new Item(sourceTitle);
					} else if(sourceThumbIndex == 0) {
						source = new CustomImageItem(sourceTitle, sourceThumbUrl);
					} else if(sourceThumbIndex == 1) {
						source = new AppDescriptor(sourceTitle, sourceVendor, null, null, null, false);
					} else if(sourceThumbIndex == 2) {
						source = new AppDescriptor(sourceTitle, sourceVendor, sourceThumbUrl, null, false);
					}
					
					
					// content item					
					byte options;
					String name;
					String vendor = null;
					String downloadUrl = null;
					boolean enabled;
					options = input.readByte();
					name = input.readUTF();
					enabled = input.readBoolean();
					
					Image thumb;
					int thumbSize = input.readInt();
					// A length of zero or less means no thumbnail bytes follow.
					if(thumbSize > 0) {
						byte[] thumbData = readBytes(input, thumbSize);
						thumb = Image.createImage(thumbData, 0, thumbData.length);
					} else {
						thumb = null;
					}
					
					String description = input.readUTF();
					
					// The fields must be read in this order: options 1 sends the download URL then
					// the vendor, options 2 only the vendor, and options 0 neither.
					if(options == 1) {
						downloadUrl = input.readUTF();
					}
					
					if(options == 1 || options == 2) {
						 vendor = input.readUTF();
					}
					
					
					switch(options) {
					case 0:
						content = new CustomImageItem(name, description, null, enabled);
						if(thumb != null) {
							content.setIcon2(thumb);
						}
						content.setItemName(null);
						break;
					case 1:
						content = new AppDescriptor(name, vendor, description, downloadUrl, null, enabled);
						if(thumb != null) {
							content.setIcon2(thumb);
						}
						content.setItemName(null);
						break;
					case 2:
						content = new AppDescriptor(name, vendor, description, null, enabled);
						if(thumb != null) {
							content.setIcon2(thumb);
						}
						content.setItemName(null);
						break;
					default:
						// An unknown options value leaves content null.
						content = null;
						break;
					}
				}
			} catch(IOException e) {
				e.printStackTrace();
			} finally {
				// Both are closed whether or not parsing succeeded.
				IoUtil.close(input);
				IoUtil.close(connection);
			}
		} catch(Exception e) {
			return;
		}
		
		finish();
	}
	
	private static byte[] readBytes(DataInputStream input, int length) throws IOException {
		// Reads in chunks of at most 4096 bytes because read may return fewer bytes than asked.
		// For 10000 bytes the buffer is 4096 and at least three reads are needed. If the stream
		// ends early, EOFException is thrown.
		byte[] buffer = new byte[Math.min(length, 4096)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
		int remaining = length;
		while(remaining > 0) {
			int n = input.read(buffer, 0, Math.min(remaining, buffer.length));
			if(n < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
}
