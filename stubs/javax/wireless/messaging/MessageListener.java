/*
 * Stand-in for JSR 120 (Wireless Messaging API) javax.wireless.messaging.MessageListener,
 * which the MicroEmulator 2.0.4 jars do not carry. Only the members the MIDlet uses.
 */
package javax.wireless.messaging;

public interface MessageListener {
	/**
	 * Called by the connection when a message has arrived; the listener then calls receive().
	 */
	void notifyIncomingMessage(MessageConnection conn);
}
