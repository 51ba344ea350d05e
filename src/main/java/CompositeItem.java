/*
 * Joins two render items so they act as one. Painting draws second and then first at the same
 * bounds, so first is drawn over second. Reset is passed to both. Saved state writes second and
 * then first after the superclass state, and loading reads them back in that same order, so the
 * two lists must stay in step.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/** a composite RenderItem, split into two sub-RenderItems. */
public final class CompositeItem extends RenderItem {
    private RenderItem second, first;

    /**
     * The no-argument constructor leaves both parts null until loadState fills them, so paint or
     * reset before that would fail.
     */
    public CompositeItem(RenderItem first, RenderItem second) {
        this.first = first;
        this.second = second;
    }

    public final void paint(int x, int y, int w, int h, Graphics g) {
        second.paint(x, y, w, h, g);
        first.paint(x, y, w, h, g);
    }

    public final void reset() {
        first.reset();
        second.reset();
    }

    /** Constructor. */
    public CompositeItem() {
    }

    public final void loadState(DataInputStream in)
        throws IOException {
        super.loadState(in);
        // Read order must mirror saveState: second first, then first.
        second = (RenderItem) ObjectSerializer.readObject(in);
        first = (RenderItem) ObjectSerializer.readObject(in);
    }

    public final void saveState(DataOutputStream out)
        throws IOException {
        super.saveState(out);
        ObjectSerializer.writeObject(second, out);
        ObjectSerializer.writeObject(first, out);
    }
}
