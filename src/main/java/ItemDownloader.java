/*
 * Fetches one item description over HTTP GET and turns it into a custom image item (type 0) or an
 * application descriptor (types 1 and 2), kept in item along with the position and priority bytes
 * sent by the server. The body is read in a fixed order: type, position, priority, label, enabled
 * flag, icon length and bytes, target, then per-type fields. finish runs whether the download
 * succeeds or fails.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class ItemDownloader extends NetworkTask
{
  FavoriteItem item;
  byte priority;
  byte position;

  public ItemDownloader(String url)
  {
    this.url = url;
  }

  public final void run() {
    try {
      HttpConnection connection = null;
      DataInputStream input = null;
      try {
        connection = JumpPage.openConnection(this.url, Connector.READ);
        connection.setRequestMethod("GET");
        int responseCode = connection.getResponseCode();
        // On any other response code item is not assigned and only finish runs.
        if (responseCode == HttpConnection.HTTP_OK) {
          input = connection.openDataInputStream();

          byte type = input.readByte();
          this.position = input.readByte();
          this.priority = input.readByte();
          String label = input.readUTF();
          boolean enabled = input.readBoolean();

          Image icon = null;
          int iconSize = input.readInt();
          // A zero or negative icon length means no icon bytes follow.
          if (iconSize > 0) {
            byte[] iconData = readBytes(input, iconSize);
            icon = Image.createImage(iconData, 0, iconData.length);
          }

          String target = input.readUTF();

          String vendor = null; String jarUrl = null;
          switch (type) {
          // Type 1 has no break, so it reads the JAR URL and then the vendor, while type 2 reads
          // only the vendor.
          case 1:
            jarUrl = input.readUTF();
          case 2:
            vendor = input.readUTF();
            break;
          default:
            break;
          }

          switch (type) {
          case 0:
            this.item = new CustomImageItem(label, target, null, enabled);
            if (icon != null) {
              this.item.setIcon2(icon);
            }
            this.item.setItemName(null);
            break;
          case 1:
            // Type 1 passes the target together with the JAR URL; type 2 below passes the target
            // alone.
            this.item = new AppDescriptor(label, vendor, target, jarUrl, null, enabled);

            if (icon != null) {
              this.item.setIcon2(icon);
            }
            this.item.setItemName(null);
            break;
          case 2:
            this.item = new AppDescriptor(label, vendor, target, null, enabled);

            if (icon != null) {
              this.item.setIcon2(icon);
            }
            this.item.setItemName(null);
            break;
          default:
            // Unknown types leave item null.
            this.item = null;
          }

        }

      }
      catch (IOException e)
      {
        // I/O errors are only printed; finish still runs below.
        e.printStackTrace();
      } finally {
        IoUtil.close(input);
        IoUtil.close(connection);
      }
    }
    catch (Exception e) {
      // Other exceptions, such as icon bytes that can't be decoded, also end in finish.
      finish();
      return;
    }
    finish();
  }

  private static byte[] readBytes(DataInputStream input, int length) throws IOException
  {
    // Reads exactly length bytes, throwing EOFException if the stream ends first; 5000 bytes
    // arrive as reads of up to 4096 and then 904.
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 4096));
    byte[] buffer = new byte[4096];
    int remaining = length;
    while (remaining > 0) {
      int n = input.read(buffer, 0, Math.min(remaining, buffer.length));
      if (n < 0)
        throw new EOFException();
      out.write(buffer, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }
}
