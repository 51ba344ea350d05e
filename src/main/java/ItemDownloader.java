import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class ItemDownloader extends NetworkTask
{
  FavoriteItem item;
  byte priority;
  byte position;

  public ItemDownloader(String paramString)
  {
    this.url = paramString;
  }

  public final void run() {
    try {
      HttpConnection localHttpConnection = null;
      DataInputStream localDataInputStream = null;
      try {
        localHttpConnection = JumpPage.openConnection(this.url, 1);
        localHttpConnection.setRequestMethod("GET");
        int i = localHttpConnection.getResponseCode();
        if (i == 200) {
          localDataInputStream = localHttpConnection.openDataInputStream();

          byte j = localDataInputStream.readByte();
          this.position = localDataInputStream.readByte();
          this.priority = localDataInputStream.readByte();
          String str1 = localDataInputStream.readUTF();
          boolean bool = localDataInputStream.readBoolean();

          Image localImage = null;
          int k = localDataInputStream.readInt();
          if (k > 0) {
            byte[] arrayOfByte = readBytes(localDataInputStream, k);
            localImage = Image.createImage(arrayOfByte, 0, arrayOfByte.length);
          }

          String str2 = localDataInputStream.readUTF();

          String str3 = null; String str4 = null;
          switch (j) {
          case 1:
            str4 = localDataInputStream.readUTF();
          case 2:
            str3 = localDataInputStream.readUTF();
            break;
          default:
            break;
          }

          switch (j) {
          case 0:
            this.item = new CustomImageItem(str1, str2, null, bool);
            if (localImage != null) {
              this.item.setIcon2(localImage);
            }
            this.item.setItemName((String) null);
            break;
          case 1:
            this.item = new AppDescriptor(str1, str3, str2, str4, null, bool);

            if (localImage != null) {
              this.item.setIcon2(localImage);
            }
            this.item.setItemName((String) null);
            break;
          case 2:
            this.item = new AppDescriptor(str1, str3, str2, null, bool);

            if (localImage != null) {
              this.item.setIcon2(localImage);
            }
            this.item.setItemName((String) null);
            break;
          default:
            this.item = null;
          }

        }

      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      } finally {
        IoUtil.close(localDataInputStream);
        IoUtil.close(localHttpConnection);
      }
    }
    catch (Exception localException) {
      finish();
      return;
    }
    finish();
  }

  private static byte[] readBytes(DataInputStream paramDataInputStream, int paramInt) throws IOException
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream(Math.min(paramInt, 4096));
    byte[] arrayOfByte = new byte[4096];
    int i = paramInt;
    while (i > 0) {
      int j = paramDataInputStream.read(arrayOfByte, 0, Math.min(i, arrayOfByte.length));
      if (j < 0)
        throw new EOFException();
      localByteArrayOutputStream.write(arrayOfByte, 0, j);
      i -= j;
    }
    return localByteArrayOutputStream.toByteArray();
  }
}
