// Stand-in for the JSR 211 (Content Handler API) class javax.microedition.content.ContentHandlerException,
// which MicroEmulator 2.0.4 does not provide. Registry.invoke throws it with the reason
// NO_REGISTERED_HANDLER when no handler is registered for the requested ID.
package javax.microedition.content;

import java.io.IOException;

public class ContentHandlerException extends IOException {
    public static final int NO_REGISTERED_HANDLER = 1;

    private final int errorCode;

    public ContentHandlerException(String reason, int errorCode) {
        super(reason);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
