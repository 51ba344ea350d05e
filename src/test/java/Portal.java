import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Test helper: the portal server stand-in (stubs/portal/PortalServer) in this JVM, on a free port
 * of 127.0.0.1, with a copy of stubs/portal-data in a temporary folder; the phone's HTTP goes to it
 * through http.proxyHost/http.proxyPort, and the phone is not roaming (equal mcc and cmcc).
 */
public class Portal {

    /** The server's data folder (a copy of stubs/portal-data). */
    static File data;

    /** Copies the data, starts the server and points the phone at it; call before Phone.start. */
    static void start() throws IOException {
        data = Files.createTempDirectory("portal-data").toFile();
        copy(new File("stubs/portal-data"), data);
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        portal.PortalServer.main(new String[] {String.valueOf(port), data.getPath()});
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("com.sonyericsson.net.mcc", "208");
        System.setProperty("com.sonyericsson.net.cmcc", "208");
        System.setProperty("sonyericsson.ams.dir", new File(data, "ams").getPath());
    }

    private static void copy(File from, File to) throws IOException {
        File[] files = from.listFiles();
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            if (name.equals("requests.log") || name.equals("received")) {
                continue;
            }
            File target = new File(to, name);
            if (files[i].isDirectory()) {
                target.mkdirs();
                copy(files[i], target);
            } else {
                InputStream in = new FileInputStream(files[i]);
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            }
        }
    }

    /** The text of a file of the data folder, "" when it does not exist. */
    static String read(String path) throws IOException {
        File file = new File(data, path);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    /** Waits up to ten seconds for the server's request log to contain the text; returns the log. */
    static String waitForLog(String text) throws Exception {
        String log = read("requests.log");
        for (int i = 0; i < 200 && log.indexOf(text) < 0; i++) {
            Thread.sleep(50);
            log = read("requests.log");
        }
        return log;
    }

    /** Replaces the first match of a regular expression in a file of the data folder. */
    static void edit(String path, String regex, String replacement) throws IOException {
        Files.write(new File(data, path).toPath(), read(path).replaceFirst(regex, replacement).getBytes("UTF-8"));
    }

    /** The texts the server decoded into received/ whose names start with the prefix. */
    static String received(String prefix) throws IOException {
        StringBuffer text = new StringBuffer();
        File[] files = new File(data, "received").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().startsWith(prefix)) {
                text.append(read("received/" + files[i].getName()));
            }
        }
        return text.toString();
    }

    /** The newest text the server decoded into received/ whose name starts with the prefix, or "". */
    static String latest(String prefix) throws IOException {
        String name = "";
        File[] files = new File(data, "received").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().startsWith(prefix) && files[i].getName().compareTo(name) > 0) {
                name = files[i].getName();
            }
        }
        return name.length() == 0 ? "" : read("received/" + name);
    }

    /** Starts the suite (after start()) and walks the first-run tutorial (Right x3, fire) to the main screen. */
    static LinkScreen startSuite() throws Exception {
        MIDlet midlet = Phone.start("RichMedia");
        int[] keys = {-4, -4, -4, -5};
        for (int i = 0; i < keys.length; i++) {
            Displayable d = Phone.waitFor(midlet, GameCanvas.class);
            Thread.sleep(300);
            ((GameCanvas) d).keyPressed(keys[i]);
            ((GameCanvas) d).keyReleased(keys[i]);
        }
        return (LinkScreen) Phone.waitFor(midlet, LinkScreen.class);
    }
}
