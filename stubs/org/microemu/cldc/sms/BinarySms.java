// Stand-in for a JSR 120 binary message as the phone delivers it
// (javax.wireless.messaging.BinaryMessage implementation for the sms connection of MicroEmulator).
package org.microemu.cldc.sms;

import javax.wireless.messaging.BinaryMessage;

final class BinarySms implements BinaryMessage {
    private final byte[] data;

    BinarySms(byte[] data) {
        this.data = data;
    }

    public byte[] getPayloadData() {
        return data;
    }
}
