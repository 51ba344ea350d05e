// Stand-in for a phone sending an SMS to this machine: puts one message into the inbox folder of an
// SMS port (see org.microemu.cldc.sms.Inbox; same system property sms.inbox.dir), where the suite's
// sms://:port connection receives it, or the push registry reports it at the suite's start.
//     java [-Dsms.inbox.dir=DIR] -cp target/jumppage-stubs.jar sms.Send [-b] PORT [TEXT]
// Without TEXT the text is read from standard input (one instruction a line). -b sends the UTF-8
// bytes of the text as a binary message.
package sms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.microemu.cldc.sms.Inbox;

public class Send {
    public static void main(String[] args) throws IOException {
        int first = 0;
        boolean binary = args.length > 0 && args[0].equals("-b");
        if (binary) {
            first = 1;
        }
        if (args.length - first < 1 || args.length - first > 2) {
            System.err.println("usage: sms.Send [-b] PORT [TEXT]   (no TEXT: read from standard input)");
            System.exit(2);
        }
        byte[] payload;
        if (args.length - first == 2) {
            payload = args[first + 1].getBytes("UTF-8");
        } else {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for (int n; (n = System.in.read(chunk)) > 0;) {
                buffer.write(chunk, 0, n);
            }
            payload = buffer.toByteArray();
        }
        File file = Inbox.deliver(Integer.parseInt(args[first]), payload, binary);
        System.out.println("sent " + payload.length + " bytes to port " + args[first] + ": " + file);
    }
}
