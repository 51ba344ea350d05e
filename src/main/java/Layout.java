import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the layout managers a container arranges and paints its children with.
 */
public abstract class Layout implements Persistable {
    /** Horizontal space between two columns. */
    public int columnSpacing;
    /** Vertical space between two rows. */
    public int rowSpacing;
    /** Layout flags of the container's style. */
    public int flags;
    /** Size of the laid-out content, set by measure. */
    public int width;
    public int height;

    /** Positions the children of the container and sets width and height. */
    protected abstract void measure(Widget container, int firstWidth, int maxWidth);

    /** Paints the children; left and right are the container's horizontal bounds. */
    protected abstract void paint(int x, int y, int left, int right, Graphics g);

    /** Returns the child the key moves the focus to, or null. */
    protected abstract Widget findNextItem(int keyCode, int gameAction);

    /** Reads the spacings and flags from the container's style. */
    protected void readAttributes(ComponentData style) {
        Integer spacing;
        if ((spacing = style.getInteger(83)) != null) {
            this.columnSpacing = spacing.intValue();
        }
        if ((spacing = style.getInteger(84)) != null) {
            this.rowSpacing = spacing.intValue();
        }
        this.flags = style.flags;
    }

    /** Called when the container is hidden. */
    public void deactivate() {
    }

    /** Animation tick; adds the area to repaint to dest. */
    public void updateScroll(long now, Bounds dest) {
    }

    /** Paints the container's background painter. */
    public void paintBackground(RenderItem background, int x, int y, int w, int h, Graphics g) {
        if (background != null) {
            background.paint(x, y, w, h, g);
        }
    }

    /** Paints the container's border. */
    public void paintBorder(Border border, int x, int y, int w, int h, Graphics g) {
        if (border != null) {
            border.paint(x, y, w, h, g);
        }
    }

    public void loadState(DataInputStream in) throws IOException {
        this.columnSpacing = in.readInt();
        this.rowSpacing = in.readInt();
        this.flags = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public void saveState(DataOutputStream out) throws IOException {
        out.writeInt(this.columnSpacing);
        out.writeInt(this.rowSpacing);
        out.writeInt(this.flags);
        out.writeInt(this.width);
        out.writeInt(this.height);
    }
}
