import com.sonyericsson.ams.Application;
import com.sonyericsson.ams.ApplicationManager;
import com.sonyericsson.ams.NoSuchApplicationException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class ApplicationHelper
{
  private static ApplicationManager appManager = ApplicationManager.getApplicationManager();
  private static byte[] jadBytes;
  private static int jadLength;

  public static Vector getInstalledApps()
  {
    Application[] arrayOfApplication = null;
    try {
      arrayOfApplication = appManager.getApplications();
    }
    catch (Exception localException1)
    {
    }
    if (arrayOfApplication != null) {
      Vector localVector = new Vector(arrayOfApplication.length);
      Image localImage = null;
      for (int i = 0; i < arrayOfApplication.length; i++) {
        boolean bool = false;
        try {
          localImage = arrayOfApplication[i].getEntryPoints()[0].getIconAsImage();
        }
        catch (IOException localIOException) {
          localImage = null;
        } catch (Exception localException2) {
          localImage = null;
          bool = true;
        }
        if (!bool) {
          try {
            localVector.addElement(new AppDescriptor(arrayOfApplication[i].getSuiteName(), arrayOfApplication[i].getVendor(), localImage, null, true));
          }
          catch (Exception localException3)
          {
          }
        }
      }
      return localVector;
    }
    return new Vector();
  }

  public static void startApp(AppDescriptor paramAppDescriptor) {
    appManager.startApplication(paramAppDescriptor.getLabel(), paramAppDescriptor.vendor);
  }

  public static void startPendingApp(LinkItem paramLinkItem) {
    appManager.startApplication(paramLinkItem.getLabel(), paramLinkItem.vendor);
  }

  public static void installApp(AppDescriptor paramAppDescriptor) {
    appManager.installApplication(paramAppDescriptor.jadUrl, paramAppDescriptor.jarUrl, true);
    if (paramAppDescriptor.getItemName() == null)
      paramAppDescriptor.setIcon2(getAppIcon(paramAppDescriptor.getLabel(), paramAppDescriptor.vendor));
  }

  public static Image getAppIcon(String paramString1, String paramString2)
  {
    Image localImage = null;
    Application localApplication = appManager.getApplication(paramString1, paramString2);
    try
    {
      if (localApplication.getEntryPoints().length > 0)
        localImage = localApplication.getEntryPoints()[0].getIconAsImage();
    }
    catch (IOException localIOException) {
    }
    return localImage;
  }

  public static void installPending(LinkItem paramLinkItem) {
    appManager.installApplication(paramLinkItem.url, paramLinkItem.jarUrl, true);
  }

  public static void readJad(AppInstaller paramAppInstaller) {
    try {
      LinkItem localLinkItem = paramAppInstaller.app;
      if (downloadJad(localLinkItem.url))
      {
        String str4 = new String(jadBytes, 0, jadLength) + "\n";
        if (str4.indexOf("MIDlet-Name:") < 0 || str4.indexOf("MIDlet-Vendor:") < 0 || str4.indexOf("MIDlet-Jar-URL:") < 0)
          throw new Exception("Error Reading JAD");
        int i = str4.indexOf("MIDlet-Name:") + 12;
        String str1 = str4.substring(i, str4.indexOf("\n", i)).trim();
        i = str4.indexOf("MIDlet-Vendor:") + 14;
        String str2 = str4.substring(i, str4.indexOf("\n", i)).trim();
        i = str4.indexOf("MIDlet-Jar-URL:") + 15;
        String str3 = str4.substring(i, str4.indexOf("\n", i)).trim();
        if (!str3.startsWith("http://") && !str3.startsWith("https://")) {
          str3 = localLinkItem.url.substring(0, localLinkItem.url.lastIndexOf('/') + 1) + str3;
        }
        localLinkItem.jarUrl = str3;
        localLinkItem.setLabel(str1);
        localLinkItem.vendor = str2;
        if (isInstalled(paramAppInstaller.app.getLabel(), paramAppInstaller.app.vendor))
          paramAppInstaller.jadOk = true;
      }
      else
      {
        throw new Exception("Error Reading JAD");
      }
    } catch (Throwable localThrowable) {
      throw sneakyThrow(localThrowable);
    }
  }

  public static boolean refreshJad(AppDescriptor paramAppDescriptor)
  {
    if (downloadJad(paramAppDescriptor.jadUrl))
    {
      String str4 = new String(jadBytes, 0, jadLength) + "\n";
      if (str4.indexOf("MIDlet-Name:") < 0 || str4.indexOf("MIDlet-Vendor:") < 0 || str4.indexOf("MIDlet-Jar-URL:") < 0)
        return false;
      int i = str4.indexOf("MIDlet-Name:") + 12;
      String str1 = str4.substring(i, str4.indexOf("\n", i)).trim();
      i = str4.indexOf("MIDlet-Vendor:") + 14;
      String str2 = str4.substring(i, str4.indexOf("\n", i)).trim();
      i = str4.indexOf("MIDlet-Jar-URL:") + 15;
      String str3 = str4.substring(i, str4.indexOf("\n", i)).trim();
      if (!str3.startsWith("http://") && !str3.startsWith("https://")) {
        str3 = paramAppDescriptor.jadUrl.substring(0, paramAppDescriptor.jadUrl.lastIndexOf('/') + 1) + str3;
      }
      paramAppDescriptor.jarUrl = str3;
      paramAppDescriptor.setLabel(str1);
      paramAppDescriptor.vendor = str2;
      return !isInstalled(paramAppDescriptor.getLabel(), paramAppDescriptor.vendor);
    }

    return false;
  }

  private static boolean isInstalled(String paramString1, String paramString2)
  {
    if ((paramString1 != null) && (paramString2 != null))
      try {
        appManager.getApplication(paramString1, paramString2);
        return true;
      }
      catch (Exception localException) {
        return false;
      }
    return false;
  }

  private static boolean downloadJad(String paramString)
  {
    try {
      boolean bool = false;
      jadBytes = null;
      DataInputStream localDataInputStream = null;
      HttpConnection localHttpConnection = null;
      try
      {
        localHttpConnection = JumpPage.openConnection(paramString, 1);
        localHttpConnection.setRequestMethod("GET");
        int i = localHttpConnection.getResponseCode();
        if (i != 200) {
          throw new Exception("Error Reading JAD : " + i);
        }
        localDataInputStream = localHttpConnection.openDataInputStream();
        jadLength = (int)localHttpConnection.getLength();
        jadBytes = readBytes(localDataInputStream, jadLength);
        jadLength = jadBytes.length;
      }
      catch (Exception localException)
      {
        jadLength = 0;
        jadBytes = null;
        throw localException;
      }
      finally {
        IoUtil.close(localDataInputStream);
        IoUtil.close(localHttpConnection);
      }
      if ((jadBytes != null) && (jadLength > 0))
        bool = true;
      return bool;
    } catch (Throwable localThrowable) {
      throw sneakyThrow(localThrowable);
    }
  }

  public static boolean isMissing(AppDescriptor paramAppDescriptor)
  {
    if (paramAppDescriptor.getSourceType() != 1) return false;
    try
    {
      appManager.getApplication(paramAppDescriptor.getLabel(), paramAppDescriptor.vendor);
    } catch (NoSuchApplicationException localNoSuchApplicationException) {
      return true; } catch (Exception localException) {
    }
    return false;
  }

  public static boolean deleteApp(String paramString1, String paramString2) {
    try {
      appManager.deleteApplication(paramString1, paramString2);
      return true; } catch (Exception localException) {
    }
    return false;
  }

  // a negative length (none sent) reads up to the end of the stream
  private static byte[] readBytes(DataInputStream paramDataInputStream, int paramInt) throws IOException
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream(paramInt < 0 ? 4096 : Math.min(paramInt, 4096));
    byte[] arrayOfByte = new byte[4096];
    int i = paramInt < 0 ? Integer.MAX_VALUE : paramInt;
    while (i > 0) {
      int j = paramDataInputStream.read(arrayOfByte, 0, Math.min(i, arrayOfByte.length));
      if (j < 0 && paramInt < 0)
        break;
      if (j < 0)
        throw new EOFException();
      localByteArrayOutputStream.write(arrayOfByte, 0, j);
      i -= j;
    }
    return localByteArrayOutputStream.toByteArray();
  }

  // rethrows any throwable without having to declare it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable) throws T {
    throw (T) paramThrowable;
  }
}
