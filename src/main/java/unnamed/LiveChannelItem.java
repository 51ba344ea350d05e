/*
 * Live channel link item whose stream form and text form are exactly those of LinkItem; its own
 * behaviour is turning its title and address into a Record. The public four-argument constructor
 * forwards to the private three-argument one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LiveChannelItem extends LinkItem {

    public LiveChannelItem() {
        super();

    }

    public LiveChannelItem(final RouteView routeView) {
        super(routeView);
    }

    public LiveChannelItem(final String content, final String id, final RouteView routeView, final byte v) {
        this(content, id, routeView);
    }

    private LiveChannelItem(final String content, final String id, final RouteView routeView) {
        super( content, id, routeView ) ;
    }

    public final void writeTo(final DataOutputStream aOutput) throws IOException {
        super.writeTo(aOutput);
    }

    public final void readFrom(final DataInputStream aInput) throws IOException {
        super.readFrom(aInput);
    }

    public final String toString() {
        return super.toString();
    }
    
    /* (non-Javadoc)
     * @see unnamed.LinkItem#createRecord()
     */
    public final Record createRecord() {
        // The two middle fields of the record are empty strings.
        return new Record( this.title, "", "", getAddress() );
    }
}
