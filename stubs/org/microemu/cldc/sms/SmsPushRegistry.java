// Stand-in for the phone's push registry (javax.microedition.io.PushRegistry), which MicroEmulator
// leaves empty: registered with MicroEmulator's option
//     --impl org.microemu.cldc.sms.SmsPushRegistry
// it answers for the running suite's MIDlet-Push-<n> entries (and connections registered while it
// runs). An sms://:port connection counts as available when a message waits in the port's inbox
// folder (see Inbox); no other connection ever is. Alarms are not supported.
package org.microemu.cldc.sms;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.MIDletBridge;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.PushRegistryDelegate;

public class SmsPushRegistry implements PushRegistryDelegate, Implementation, ImplementationInitialization {
    /** Connections registered while the suite runs: connection -> {connection, MIDlet, filter}. */
    private final Hashtable registered = new Hashtable();

    public void registerImplementation(Map parameters) {
        ImplFactory.register(PushRegistryDelegate.class, this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    /** The suite's push entries, each {connection, MIDlet, filter}: the MIDlet-Push-<n> ones, then the registered ones. */
    private Vector entries() {
        Vector entries = new Vector();
        for (int n = 1;; ++n) {
            String entry = MIDletBridge.getAppProperty("MIDlet-Push-" + n);
            if (entry == null) {
                break;
            }
            String[] fields = new String[3];
            int start = 0;
            for (int i = 0; i < 3; ++i) {
                int end = i < 2 ? entry.indexOf(',', start) : entry.length();
                if (end < 0) {
                    end = entry.length();
                }
                fields[i] = start <= end ? entry.substring(start, end).trim() : "";
                start = end + 1;
            }
            entries.addElement(fields);
        }
        for (Enumeration e = registered.elements(); e.hasMoreElements();) {
            entries.addElement(e.nextElement());
        }
        return entries;
    }

    private String[] find(String connection) {
        Vector entries = entries();
        for (int i = 0; i < entries.size(); ++i) {
            String[] entry = (String[]) entries.elementAt(i);
            if (entry[0].equals(connection)) {
                return entry;
            }
        }
        return null;
    }

    private static boolean hasInput(String connection) {
        try {
            return connection.startsWith("sms://:") && Inbox.waiting(Inbox.portOf(connection)).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public String[] listConnections(boolean available) {
        Vector entries = entries();
        Vector result = new Vector();
        for (int i = 0; i < entries.size(); ++i) {
            String connection = ((String[]) entries.elementAt(i))[0];
            if (!available || hasInput(connection)) {
                result.addElement(connection);
            }
        }
        String[] list = new String[result.size()];
        result.copyInto(list);
        return list;
    }

    public String getMIDlet(String connection) {
        String[] entry = find(connection);
        return entry == null ? null : entry[1];
    }

    public String getFilter(String connection) {
        String[] entry = find(connection);
        return entry == null ? null : entry[2];
    }

    public void registerConnection(String connection, String midlet, String filter) {
        if (connection == null || midlet == null || filter == null) {
            throw new IllegalArgumentException();
        }
        registered.put(connection, new String[] {connection, midlet, filter});
    }

    public boolean unregisterConnection(String connection) {
        return registered.remove(connection) != null;
    }

    public long registerAlarm(String midlet, long time) throws ConnectionNotFoundException {
        throw new ConnectionNotFoundException("Alarm launch is not supported");
    }
}
