/*
 * Wraps the platform application manager to list, start, install, check and delete MIDlet suites,
 * and fetches JAD descriptors over HTTP to learn a suite's name, vendor and JAR location.
 * downloadJad leaves the fetched bytes in two static fields, which readJad and refreshJad parse
 * right after the call, so each download has to be parsed before the next one starts. readJad
 * fills a LinkItem and reports a bad JAD by throwing, while refreshJad fills an AppDescriptor and
 * reports it as false.
 */
import com.sonyericsson.ams.Application;
import com.sonyericsson.ams.ApplicationManager;
import com.sonyericsson.ams.NoSuchApplicationException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class ApplicationHelper
{
  private static ApplicationManager appManager = ApplicationManager.getApplicationManager();
  private static byte[] jadBytes;
  private static int jadLength;

  /**
   * Returns an empty vector when the manager can't list applications; otherwise it holds one
   * descriptor per suite whose icon lookup didn't fail outright.
   */
  public static Vector getInstalledApps()
  {
    Application[] apps = null;
    try {
      apps = appManager.getApplications();
    }
    catch (Exception e)
    {
    }
    if (apps != null) {
      Vector installed = new Vector(apps.length);
      Image icon = null;
      for (int i = 0; i < apps.length; i++) {
        boolean failed = false;
        try {
          icon = apps[i].getEntryPoints()[0].getIconAsImage();
        }
        catch (IOException e) {
          icon = null;
        } catch (Exception e) {
          icon = null;
          failed = true;
        }
        if (!failed) {
          try {
            installed.addElement(new AppDescriptor(apps[i].getSuiteName(), apps[i].getVendor(), icon, null, true));
          }
          catch (Exception e)
          {
          }
        }
      }
      return installed;
    }
    return new Vector();
  }

  public static void startApp(AppDescriptor app) {
    appManager.startApplication(app.getLabel(), app.vendor);
  }

  public static void startPendingApp(LinkItem link) {
    appManager.startApplication(link.getLabel(), link.vendor);
  }

  /**
   * Installs from the descriptor's JAD and JAR URLs, then, for a descriptor without an item name,
   * takes its icon from the installed suite's first entry point.
   */
  public static void installApp(AppDescriptor app) {
    appManager.installApplication(app.jadUrl, app.jarUrl, true);
    if (app.getItemName() == null)
      app.setIcon2(getAppIcon(app.getLabel(), app.vendor));
  }

  /**
   * Returns null when the suite has no entry points or its icon can't be read.
   */
  public static Image getAppIcon(String name, String vendor)
  {
    Image icon = null;
    Application application = appManager.getApplication(name, vendor);
    try
    {
      if (application.getEntryPoints().length > 0)
        icon = application.getEntryPoints()[0].getIconAsImage();
    }
    catch (IOException e) {
    }
    return icon;
  }

  public static void installPending(LinkItem link) {
    appManager.installApplication(link.url, link.jarUrl, true);
  }

  /**
   * Copies name, vendor and JAR URL from the downloaded JAD into the link and sets jadOk when that
   * suite is already installed; an empty download or a JAD lacking any of the three keys throws,
   * and every throwable leaves through sneakyThrow unchanged.
   */
  public static void readJad(AppInstaller installer) {
    try {
      LinkItem link = installer.app;
      if (downloadJad(link.url))
      {
        // The added line break gives the last attribute line an end, so the line-break lookups
        // below also work when the file doesn't end with one.
        String jad = new String(jadBytes, 0, jadLength) + "\n";
        if (jad.indexOf("MIDlet-Name:") < 0 || jad.indexOf("MIDlet-Vendor:") < 0 || jad.indexOf("MIDlet-Jar-URL:") < 0)
          throw new Exception("Error Reading JAD");
        // The offsets 12, 14 and 15 are the lengths of the three keys, so each value starts right
        // after its colon; trim drops the leading space and a trailing carriage return, so
        // "MIDlet-Name: Foo" gives Foo.
        int i = jad.indexOf("MIDlet-Name:") + 12;
        String name = jad.substring(i, jad.indexOf("\n", i)).trim();
        i = jad.indexOf("MIDlet-Vendor:") + 14;
        String vendor = jad.substring(i, jad.indexOf("\n", i)).trim();
        i = jad.indexOf("MIDlet-Jar-URL:") + 15;
        String jarUrl = jad.substring(i, jad.indexOf("\n", i)).trim();
        // A relative JAR URL is resolved against the JAD's directory: a JAD at .../apps/x.jad with
        // JAR URL x.jar gives .../apps/x.jar.
        if (!jarUrl.startsWith("http://") && !jarUrl.startsWith("https://")) {
          jarUrl = link.url.substring(0, link.url.lastIndexOf('/') + 1) + jarUrl;
        }
        link.jarUrl = jarUrl;
        link.setLabel(name);
        link.vendor = vendor;
        if (isInstalled(installer.app.getLabel(), installer.app.vendor))
          installer.jadOk = true;
      }
      else
      {
        throw new Exception("Error Reading JAD");
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Same parsing as readJad, but an empty download or incomplete JAD returns false, while network
   * errors from downloadJad still propagate; true means the descriptor was updated and its suite
   * isn't installed yet.
   */
  public static boolean refreshJad(AppDescriptor app)
  {
    if (downloadJad(app.jadUrl))
    {
      String jad = new String(jadBytes, 0, jadLength) + "\n";
      if (jad.indexOf("MIDlet-Name:") < 0 || jad.indexOf("MIDlet-Vendor:") < 0 || jad.indexOf("MIDlet-Jar-URL:") < 0)
        return false;
      int i = jad.indexOf("MIDlet-Name:") + 12;
      String name = jad.substring(i, jad.indexOf("\n", i)).trim();
      i = jad.indexOf("MIDlet-Vendor:") + 14;
      String vendor = jad.substring(i, jad.indexOf("\n", i)).trim();
      i = jad.indexOf("MIDlet-Jar-URL:") + 15;
      String jarUrl = jad.substring(i, jad.indexOf("\n", i)).trim();
      if (!jarUrl.startsWith("http://") && !jarUrl.startsWith("https://")) {
        jarUrl = app.jadUrl.substring(0, app.jadUrl.lastIndexOf('/') + 1) + jarUrl;
      }
      app.jarUrl = jarUrl;
      app.setLabel(name);
      app.vendor = vendor;
      return !isInstalled(app.getLabel(), app.vendor);
    }

    return false;
  }

  /**
   * A null name or vendor, or any exception from the lookup, counts as not installed.
   */
  private static boolean isInstalled(String name, String vendor)
  {
    if ((name != null) && (vendor != null))
      try {
        appManager.getApplication(name, vendor);
        return true;
      }
      catch (Exception e) {
        return false;
      }
    return false;
  }

  /**
   * Sends a GET and reads the whole body into jadBytes and jadLength; a non-200 response or I/O
   * error clears both fields and is rethrown unchecked, while an empty body returns false.
   */
  private static boolean downloadJad(String url)
  {
    try {
      boolean downloaded = false;
      jadBytes = null;
      DataInputStream input = null;
      HttpConnection connection = null;
      try
      {
        connection = JumpPage.openConnection(url, Connector.READ);
        connection.setRequestMethod("GET");
        int responseCode = connection.getResponseCode();
        if (responseCode != HttpConnection.HTTP_OK) {
          throw new Exception("Error Reading JAD : " + responseCode);
        }
        input = connection.openDataInputStream();
        // getLength is -1 when the server sends no length, which makes readBytes read until the
        // stream ends.
        jadLength = (int)connection.getLength();
        jadBytes = readBytes(input, jadLength);
        // Replaced by the real byte count, since the header value may be -1.
        jadLength = jadBytes.length;
      }
      catch (Exception e)
      {
        jadLength = 0;
        jadBytes = null;
        throw e;
      }
      finally {
        IoUtil.close(input);
        IoUtil.close(connection);
      }
      if ((jadBytes != null) && (jadLength > 0))
        downloaded = true;
      return downloaded;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Only descriptors of source type 1 are checked; true only when the manager reports no such
   * application, and any other failure counts as present.
   */
  public static boolean isMissing(AppDescriptor app)
  {
    if (app.getSourceType() != 1) return false;
    try
    {
      appManager.getApplication(app.getLabel(), app.vendor);
    } catch (NoSuchApplicationException e) {
      return true; } catch (Exception e) {
    }
    return false;
  }

  /**
   * Returns false instead of throwing when the manager can't delete the suite.
   */
  public static boolean deleteApp(String name, String vendor) {
    try {
      appManager.deleteApplication(name, vendor);
      return true; } catch (Exception e) {
    }
    return false;
  }

  // a negative length (none sent) reads up to the end of the stream
  private static byte[] readBytes(DataInputStream input, int length) throws IOException
  {
    // The initial buffer is sized to the expected length, capped at 4096.
    ByteArrayOutputStream out = new ByteArrayOutputStream(length < 0 ? 4096 : Math.min(length, 4096));
    byte[] buffer = new byte[4096];
    // With no length the budget is Integer.MAX_VALUE, so only end of stream stops the loop; for
    // length 10000 the reads ask for 4096, 4096, then 1808 bytes at most.
    int i = length < 0 ? Integer.MAX_VALUE : length;
    while (i > 0) {
      int j = input.read(buffer, 0, Math.min(i, buffer.length));
      if (j < 0 && length < 0)
        break;
      // With a known length, a stream that ends early is an error.
      if (j < 0)
        throw new EOFException();
      out.write(buffer, 0, j);
      i -= j;
    }
    return out.toByteArray();
  }

  // rethrows any throwable without having to declare it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    // The cast to T is unchecked under erasure, so any throwable, checked or not, is thrown as it
    // is; the RuntimeException return type only lets callers write throw sneakyThrow(t).
    throw (T) t;
  }
}
