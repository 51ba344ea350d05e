// Stand-in for the JSR 211 (Content Handler API) class javax.microedition.content.Invocation, which
// MicroEmulator 2.0.4 does not provide. Holds the request parameters the MIDlet sets.
package javax.microedition.content;

public class Invocation {
    String id;
    boolean responseRequired = true;

    public Invocation() {
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setResponseRequired(boolean responseRequired) {
        this.responseRequired = responseRequired;
    }
}
