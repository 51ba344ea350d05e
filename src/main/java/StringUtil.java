/*
 * String helpers used by the item, registry and upload code.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** True for a string with at least one character. */
	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * Returns the text after prefix when token starts with it, otherwise null.
	 */
	public static String extractValue(String token, String prefix) {
		if (token == null || !token.startsWith(prefix)) {
			return null;
		}
		return token.substring(prefix.length());
	}

	/** Returns the part of a path after its last '/'; null stays null. */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
