// Stand-in for the Sony Ericsson application manager, com.sonyericsson.ams.ApplicationManager (not on
// MicroEmulator's class path). It keeps the installed suites in the text file suites.txt of its
// folder (system property sonyericsson.ams.dir, default ~/.microemulator/sonyericsson-ams), one suite
// per line, fields separated by tabs: name, vendor, version, JAD URL, JAR URL, then the MIDlet-<n>
// values. The running suite (the JAR manifest with a MIDlet-Name) counts as installed too.
// installApplication fetches the JAD over HTTP and records the suite named in it (the JAR is not
// fetched); startApplication records the start in starts.log and says so on the console.
package com.sonyericsson.ams;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ApplicationManager {
    private static ApplicationManager instance;

    private final File folder;
    /** Installed suites (Application), in installation order. */
    private final Vector suites = new Vector();
    /** The running suite, or null when no manifest names one. */
    private final Application self;

    private ApplicationManager() {
        String dir = System.getProperty("sonyericsson.ams.dir");
        if (dir == null || dir.length() == 0) {
            dir = System.getProperty("user.home") + File.separator + ".microemulator"
                    + File.separator + "sonyericsson-ams";
        }
        folder = new File(dir);
        self = readRunningSuite();
        load();
    }

    public static synchronized ApplicationManager getApplicationManager() {
        if (instance == null) {
            instance = new ApplicationManager();
        }
        return instance;
    }

    public synchronized Application[] getApplications() {
        Vector all = new Vector();
        if (self != null && find(self.name, self.vendor) == null) {
            all.addElement(self);
        }
        for (int i = 0; i < suites.size(); i++) {
            all.addElement(suites.elementAt(i));
        }
        Application[] result = new Application[all.size()];
        all.copyInto(result);
        return result;
    }

    public synchronized Application getApplication(String name, String vendor) {
        Application app = find(name, vendor);
        if (app == null && self != null && same(self.name, name) && same(self.vendor, vendor)) {
            app = self;
        }
        if (app == null) {
            throw new NoSuchApplicationException("no suite \"" + name + "\" of \"" + vendor + "\"");
        }
        return app;
    }

    /**
     * Nothing is launched: unlike the handset's manager, which runs the suite, this only logs the
     * start and prints it.
     */
    public synchronized void startApplication(String name, String vendor) {
        Application app = getApplication(name, vendor);
        String midlet = app.entryPoints.length > 0 ? app.entryPoints[0].attribute : "";
        String line = new Date() + "\t" + app.name + "\t" + app.vendor + "\t" + midlet;
        append("starts.log", line);
        System.out.println("AMS: start \"" + app.name + "\" of \"" + app.vendor + "\" (MIDlet-1: " + midlet + ")");
    }

    /**
     * Fetches the JAD, records the suite it names (replacing one with the same name and vendor).
     *
     * @param jadUrl the JAD to fetch
     * @param jarUrl the JAR of the suite; null takes MIDlet-Jar-URL of the JAD
     * @param flag recorded on the console only
     * @throws RuntimeException when the JAD cannot be fetched or names no suite
     */
    public synchronized void installApplication(String jadUrl, String jarUrl, boolean flag) {
        Hashtable jad;
        try {
            jad = parseAttributes(new String(fetch(jadUrl), "UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException("AMS: cannot fetch " + jadUrl + ": " + e.getMessage());
        }
        String name = (String) jad.get("MIDlet-Name");
        String vendor = (String) jad.get("MIDlet-Vendor");
        if (name == null || vendor == null) {
            throw new RuntimeException("AMS: " + jadUrl + " names no suite (MIDlet-Name/MIDlet-Vendor)");
        }
        if (jarUrl == null) {
            jarUrl = resolve(jadUrl, (String) jad.get("MIDlet-Jar-URL"));
        }
        Application app = new Application(name, vendor, (String) jad.get("MIDlet-Version"),
                jadUrl, jarUrl, midlets(jad));
        Application old = find(name, vendor);
        if (old != null) {
            suites.setElementAt(app, suites.indexOf(old));
        } else {
            suites.addElement(app);
        }
        save();
        System.out.println("AMS: installed \"" + name + "\" " + app.version + " of \"" + vendor + "\" from "
                + jadUrl + " (JAR " + jarUrl + ", flag " + flag + ")");
    }

    public synchronized void deleteApplication(String name, String vendor) {
        Application app = find(name, vendor);
        if (app == null) {
            throw new NoSuchApplicationException("no installed suite \"" + name + "\" of \"" + vendor + "\"");
        }
        suites.removeElement(app);
        save();
        System.out.println("AMS: deleted \"" + name + "\" of \"" + vendor + "\"");
    }

    File iconFile(String suiteName) {
        StringBuffer safe = new StringBuffer();
        for (int i = 0; i < suiteName.length(); i++) {
            char c = suiteName.charAt(i);
            safe.append(c == '/' || c == '\\' || c == ':' ? '_' : c);
        }
        return new File(new File(folder, "icons"), safe + ".png");
    }

    private Application find(String name, String vendor) {
        for (int i = 0; i < suites.size(); i++) {
            Application app = (Application) suites.elementAt(i);
            if (same(app.name, name) && same(app.vendor, vendor)) {
                return app;
            }
        }
        return null;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private void load() {
        File file = new File(folder, "suites.txt");
        if (!file.isFile()) {
            return;
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = split(line);
                    if (f.length < 2) {
                        continue;
                    }
                    String[] midlets;
                    if (f.length > 5) {
                        midlets = new String[f.length - 5];
                        System.arraycopy(f, 5, midlets, 0, midlets.length);
                    } else {
                        midlets = new String[] {f[0] + ",," + f[0]};
                    }
                    suites.addElement(new Application(f[0], f[1], field(f, 2), field(f, 3), field(f, 4), midlets));
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            System.out.println("AMS: cannot read " + file + ": " + e);
        }
    }

    private void save() {
        StringBuffer text = new StringBuffer("# installed suites: name, vendor, version, JAD URL, JAR URL, MIDlet-<n>... (tab-separated)\n");
        for (int i = 0; i < suites.size(); i++) {
            Application app = (Application) suites.elementAt(i);
            text.append(app.name).append('\t').append(app.vendor).append('\t').append(empty(app.version))
                    .append('\t').append(empty(app.jadUrl)).append('\t').append(empty(app.jarUrl));
            for (int j = 0; j < app.entryPoints.length; j++) {
                text.append('\t').append(app.entryPoints[j].attribute);
            }
            text.append('\n');
        }
        write("suites.txt", text.toString(), false);
    }

    private void append(String fileName, String line) {
        write(fileName, line + "\n", true);
    }

    private void write(String fileName, String text, boolean append) {
        try {
            folder.mkdirs();
            Writer out = new OutputStreamWriter(new FileOutputStream(new File(folder, fileName), append), "UTF-8");
            try {
                out.write(text);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            System.out.println("AMS: cannot write " + fileName + " in " + folder + ": " + e);
        }
    }

    private static String empty(String s) {
        return s == null ? "" : s;
    }

    private static String field(String[] f, int i) {
        return i < f.length && f[i].length() > 0 ? f[i] : null;
    }

    private static String[] split(String line) {
        Vector parts = new Vector();
        int start = 0;
        int tab;
        while ((tab = line.indexOf('\t', start)) >= 0) {
            parts.addElement(line.substring(start, tab));
            start = tab + 1;
        }
        parts.addElement(line.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    private static String[] midlets(Hashtable attributes) {
        Vector list = new Vector();
        String value;
        while ((value = (String) attributes.get("MIDlet-" + (list.size() + 1))) != null) {
            list.addElement(value);
        }
        String[] result = new String[list.size()];
        list.copyInto(result);
        return result;
    }

    /** Parses "Name: value" lines (JAD or manifest; manifest continuation lines start with a space). */
    private static Hashtable parseAttributes(String text) {
        Hashtable attributes = new Hashtable();
        String key = null;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            start = end + 1;
            if (line.startsWith(" ") && key != null) {
                attributes.put(key, attributes.get(key) + line.substring(1));
                continue;
            }
            int colon = line.indexOf(':');
            if (colon > 0) {
                key = line.substring(0, colon).trim();
                attributes.put(key, line.substring(colon + 1).trim());
            }
        }
        return attributes;
    }

    private static String resolve(String jadUrl, String jarUrl) {
        if (jarUrl == null || jarUrl.startsWith("http://") || jarUrl.startsWith("https://")) {
            return jarUrl;
        }
        return jadUrl.substring(0, jadUrl.lastIndexOf('/') + 1) + jarUrl;
    }

    private static byte[] fetch(String url) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(url, Connector.READ);
        InputStream in = null;
        try {
            int code = connection.getResponseCode();
            if (code != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            in = connection.openInputStream();
            return readAll(in);
        } finally {
            if (in != null) {
                in.close();
            }
            connection.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The suite this MIDlet runs in: the first manifest on the class path that has a MIDlet-Name. */
    private static Application readRunningSuite() {
        try {
            ClassLoader loader = ApplicationManager.class.getClassLoader();
            Enumeration manifests = loader.getResources("META-INF/MANIFEST.MF");
            while (manifests.hasMoreElements()) {
                InputStream in = ((URL) manifests.nextElement()).openStream();
                Hashtable attributes;
                try {
                    attributes = parseAttributes(new String(readAll(in), "UTF-8"));
                } finally {
                    in.close();
                }
                String name = (String) attributes.get("MIDlet-Name");
                if (name != null) {
                    return new Application(name, (String) attributes.get("MIDlet-Vendor"),
                            (String) attributes.get("MIDlet-Version"), null, null, midlets(attributes));
                }
            }
        } catch (IOException e) {
            System.out.println("AMS: cannot read the suite's manifest: " + e);
        }
        return null;
    }
}
