/*
 * Stand-in for JSR 120 (Wireless Messaging API) javax.wireless.messaging.MessageConnection,
 * which the MicroEmulator 2.0.4 jars do not carry. Only the members the MIDlet uses.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	/**
	 * Receives the next message; blocks until one arrives. Fails when the connection is closed.
	 */
	Message receive() throws IOException;

	/**
	 * Registers the listener told of each incoming message (null removes it). Messages already
	 * waiting when the listener is set are told at once, one notification each.
	 */
	void setMessageListener(MessageListener listener) throws IOException;
}
