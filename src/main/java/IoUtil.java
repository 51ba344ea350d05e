/*
 * Closes streams and connections, ignoring null and any error on closing.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

public final class IoUtil {

	/**
	 * Private so the class is never instantiated; all its methods are static.
	 */
	private IoUtil() {
	}

	public static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	public static void close(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Connection is the base type of the Generic Connection Framework, so this overload takes any
	 * connection that Connector.open returns.
	 */
	public static void close(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}
}
