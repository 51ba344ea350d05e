/*
 * Stand-in for JSR 120 (Wireless Messaging API) javax.wireless.messaging.TextMessage,
 * which the MicroEmulator 2.0.4 jars do not carry. Only the members the MIDlet uses.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	String getPayloadText();
}
