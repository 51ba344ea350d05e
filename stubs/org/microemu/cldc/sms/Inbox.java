// Stand-in for the phone's SMS transport (MicroEmulator has none): the inbox of each SMS port is a
// folder, <root>/<port>, root from the system property sms.inbox.dir (default
// ~/.microemulator/sms). Each message is one file named <arrival time>-<unique>.txt (UTF-8 text
// message) or .bin (binary message), written as .part and then renamed, so a reader never sees half
// a message. The oldest file is the next message; receiving it deletes the file.
package org.microemu.cldc.sms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.wireless.messaging.Message;

public final class Inbox {
    private Inbox() {
    }

    /** The inbox folder of the given port. */
    public static File folder(int port) {
        String root = System.getProperty("sms.inbox.dir");
        if (root == null || root.length() == 0) {
            root = System.getProperty("user.home") + File.separator + ".microemulator" + File.separator + "sms";
        }
        return new File(root, String.valueOf(port));
    }

    /**
     * The port of an SMS URL, sms://[+number]:port (a trailing ;parameter part is ignored).
     *
     * @throws IllegalArgumentException if the URL is no SMS URL with a port
     */
    public static int portOf(String url) {
        if (!url.startsWith("sms://")) {
            throw new IllegalArgumentException("Not an SMS URL: " + url);
        }
        String rest = url.substring(6);
        int end = rest.indexOf(';');
        if (end >= 0) {
            rest = rest.substring(0, end);
        }
        int colon = rest.lastIndexOf(':');
        try {
            return Integer.parseInt(rest.substring(colon + 1));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("No port in SMS URL: " + url);
        }
    }

    /** Puts a message into the inbox of a port and returns its file. */
    public static File deliver(int port, byte[] payload, boolean binary) throws IOException {
        File dir = folder(port);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String time = String.valueOf(System.currentTimeMillis());
        while (time.length() < 15) {
            time = "0" + time;
        }
        File part = File.createTempFile(time + "-", ".part", dir);
        OutputStream out = new FileOutputStream(part);
        try {
            out.write(payload);
        } finally {
            out.close();
        }
        String name = part.getName();
        File message = new File(dir, name.substring(0, name.length() - 5) + (binary ? ".bin" : ".txt"));
        if (!part.renameTo(message)) {
            part.delete();
            throw new IOException("Cannot rename " + part + " to " + message);
        }
        return message;
    }

    /** The messages waiting in the inbox of a port, oldest first. */
    public static File[] waiting(int port) {
        File[] files = folder(port).listFiles();
        if (files == null) {
            return new File[0];
        }
        int n = 0;
        for (int i = 0; i < files.length; ++i) {
            String name = files[i].getName();
            if (!name.startsWith(".") && (name.endsWith(".txt") || name.endsWith(".bin"))) {
                files[n++] = files[i];
            }
        }
        File[] result = new File[n];
        System.arraycopy(files, 0, result, 0, n);
        Arrays.sort(result);
        return result;
    }

    /**
     * Reads a waiting message and removes it from the inbox.
     *
     * @return the message, or null if it is gone (taken by another reader)
     */
    public static Message take(File file) throws IOException {
        byte[] data;
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                for (int n; (n = in.read(chunk)) > 0;) {
                    buffer.write(chunk, 0, n);
                }
                data = buffer.toByteArray();
            } finally {
                in.close();
            }
        } catch (java.io.FileNotFoundException e) {
            return null;
        }
        if (!file.delete()) {
            return null;
        }
        if (file.getName().endsWith(".bin")) {
            return new BinarySms(data);
        }
        return new TextSms(new String(data, "UTF-8"));
    }
}
