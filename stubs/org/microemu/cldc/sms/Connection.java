// Stand-in for the phone's "sms" protocol of the Generic Connection Framework (JSR 120), which
// MicroEmulator does not have: MicroEmulator's Connector opens "sms://..." through this class.
// Server connections (sms://:port) receive the messages of the port's inbox folder (see Inbox);
// client connections (sms://+number:port) are not supported, since nothing here sends through one.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation {
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        int port;
        try {
            port = Inbox.portOf(name);
        } catch (IllegalArgumentException e) {
            throw new ConnectionNotFoundException(e.getMessage());
        }
        if (!name.startsWith("sms://:")) {
            throw new ConnectionNotFoundException("SMS client connections are not supported: " + name);
        }
        return new SmsConnection(port);
    }
}
