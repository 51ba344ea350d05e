import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for borders drawn around an area.
 */
public abstract class BaseBorder implements Persistable {

    /**
     * Persisted as a 4-byte int by writeState.
     */
    public int thickness = 1;

    /**
     * Paints the border with the given bounds.
     *
     * @param width bounding box width
     * @param height bounding box height
     * @param g graphics object
     */
    public abstract void paint(int x, int y, int width, int height, Graphics g);

    /**
     * Subclasses that persist more state must read it in the same order they write it.
     */
    public void readState(DataInputStream in) throws IOException {
        this.thickness = in.readInt();
    }

    public void writeState(DataOutputStream out) throws IOException {
        out.writeInt(this.thickness);
    }
}
