// Stand-in for the JSR 211 (Content Handler API) class javax.microedition.content.Registry, which
// MicroEmulator 2.0.4 does not provide. Its registry of content handlers is read once from the
// properties file named by the system property chapi.handlers.file (default
// stubs/chapi-handlers.properties), one "<handler ID> = <handler name>" per line. invoke finds the
// handler by ID as the API does (exact ID, or a registered ID that is a prefix of the requested one)
// and says on the console what it started; an unknown ID throws ContentHandlerException with the
// reason NO_REGISTERED_HANDLER. Note: MicroEmulator loads javax.* classes from the JVM class path,
// so the suite's JAR must be on it.
package javax.microedition.content;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class Registry {
    private static Properties handlers;
    private static final Hashtable registries = new Hashtable();

    private final String application;

    private Registry(String application) {
        this.application = application;
    }

    /**
     * @throws NullPointerException if classname is null
     */
    public static Registry getRegistry(String classname) {
        if (classname == null) {
            throw new NullPointerException("classname");
        }
        synchronized (registries) {
            Registry registry = (Registry) registries.get(classname);
            if (registry == null) {
                registry = new Registry(classname);
                registries.put(classname, registry);
            }
            return registry;
        }
    }

    /**
     * Finds the handler for the invocation's ID and hands the request to it.
     *
     * @return false: the invoking application need not exit
     * @throws IllegalArgumentException if the invocation has no ID
     * @throws ContentHandlerException with NO_REGISTERED_HANDLER if no handler matches the ID
     */
    public boolean invoke(Invocation invocation) throws IOException {
        if (invocation.id == null) {
            throw new IllegalArgumentException("no ID, type, URL or action");
        }
        String handler = findHandler(invocation.id);
        if (handler == null) {
            System.out.println("CHAPI: " + application + " invoked \"" + invocation.id + "\": no registered handler");
            throw new ContentHandlerException("no registered handler for ID " + invocation.id,
                    ContentHandlerException.NO_REGISTERED_HANDLER);
        }
        System.out.println("CHAPI: " + application + " invoked \"" + invocation.id + "\" -> handler " + handler
                + " (response required: " + invocation.responseRequired + ")");
        return false;
    }

    private static synchronized String findHandler(String id) {
        if (handlers == null) {
            handlers = new Properties();
            String file = System.getProperty("chapi.handlers.file");
            if (file == null || file.length() == 0) {
                file = "stubs/chapi-handlers.properties";
            }
            try {
                InputStream in = new FileInputStream(file);
                try {
                    handlers.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                System.out.println("CHAPI: no handler registry in " + file + ": " + e.getMessage());
            }
        }
        String name = handlers.getProperty(id);
        if (name != null) {
            return id + " (" + name + ")";
        }
        for (Enumeration ids = handlers.propertyNames(); ids.hasMoreElements();) {
            String registered = (String) ids.nextElement();
            if (id.startsWith(registered)) {
                return registered + " (" + handlers.getProperty(registered) + ")";
            }
        }
        return null;
    }
}
