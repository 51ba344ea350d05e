/*
 * Final channel item that passes null and an optional route view upward.
 */
package unnamed;

public final class DefaultChannelItem extends AbstractChannelItem {

    public DefaultChannelItem() {
        this(null);
    }

    public DefaultChannelItem(RouteView routeView) {
        super(null, routeView);
    }
}
