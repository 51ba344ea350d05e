// Stand-in for a JSR 120 text message as the phone delivers it (javax.wireless.messaging.TextMessage
// implementation for the sms connection of MicroEmulator).
package org.microemu.cldc.sms;

import javax.wireless.messaging.TextMessage;

final class TextSms implements TextMessage {
    private final String text;

    TextSms(String text) {
        this.text = text;
    }

    public String getPayloadText() {
        return text;
    }
}
