// Stand-in for the phone's server-mode JSR 120 MessageConnection (sms://:port), which MicroEmulator
// does not have. receive() takes the oldest message of the port's inbox folder (see Inbox), waiting
// until one comes; a listener is told once of each message in the inbox, those already waiting when
// it is set included, by a thread that looks at the folder every 250 ms.
package org.microemu.cldc.sms;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

final class SmsConnection implements MessageConnection {
    private static final long POLL = 250;

    private final int port;
    private volatile boolean closed;
    private volatile MessageListener listener;
    private volatile Thread watcher;

    SmsConnection(int port) {
        this.port = port;
    }

    public Message receive() throws IOException {
        while (true) {
            if (closed) {
                throw new InterruptedIOException("Connection closed");
            }
            File[] files = Inbox.waiting(port);
            for (int i = 0; i < files.length; ++i) {
                Message message = Inbox.take(files[i]);
                if (message != null) {
                    return message;
                }
            }
            try {
                Thread.sleep(POLL);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
    }

    public synchronized void setMessageListener(MessageListener l) throws IOException {
        if (closed) {
            throw new IOException("Connection closed");
        }
        listener = l;
        if (l == null) {
            watcher = null;
            return;
        }
        if (watcher == null) {
            watcher = new Thread(new Runnable() {
                public void run() {
                    watch();
                }
            }, "sms:" + port);
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    /** Tells the listener of each new message until the listener is removed or the connection closed. */
    private void watch() {
        Hashtable told = new Hashtable();
        while (!closed && watcher == Thread.currentThread()) {
            File[] files = Inbox.waiting(port);
            Hashtable present = new Hashtable();
            for (int i = 0; i < files.length; ++i) {
                String name = files[i].getName();
                present.put(name, name);
                MessageListener l = listener;
                if (!told.containsKey(name) && l != null && watcher == Thread.currentThread()) {
                    told.put(name, name);
                    l.notifyIncomingMessage(this);
                }
            }
            told = keep(told, present);
            try {
                Thread.sleep(POLL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The names of told that are still present. */
    private static Hashtable keep(Hashtable told, Hashtable present) {
        Hashtable result = new Hashtable();
        for (java.util.Enumeration e = told.keys(); e.hasMoreElements();) {
            Object name = e.nextElement();
            if (present.containsKey(name)) {
                result.put(name, name);
            }
        }
        return result;
    }

    public synchronized void close() {
        closed = true;
        listener = null;
        watcher = null;
    }
}
