/*
 * Abstract border that paints itself inside a rectangle and saves only its thickness, as one int;
 * subclasses write their own fields after calling these.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class Border implements Persistable {
    public int thickness = 1;

    public abstract void paint(int x, int y, int width, int height, Graphics g);

    public void loadState(DataInputStream in) throws IOException {
        thickness = in.readInt();
    }

    public void saveState(DataOutputStream out) throws IOException {
        out.writeInt(thickness);
    }
}
