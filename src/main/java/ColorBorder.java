/*
 * A one-color rectangular border drawn as nested outlines, one per pixel of thickness, working
 * inward; it saves its color after the base thickness.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ColorBorder extends Border {
    private int color;

    public ColorBorder(int color) {
        this.color = color;
        thickness = 1;
    }

    public final void paint(int x, int y, int width, int height, Graphics g) {
        // drawRect covers width + 1 by height + 1 pixels, so shrinking by one keeps the outline
        // inside the box; e.g. width 10 draws columns x to x + 9.
        width--;
        height--;
        g.setColor(color);
        g.drawRect(x, y, width, height);
        if (thickness > 1) {
            for (int i = thickness - 1; i > 0; i--) {
                g.drawRect(x + i, y + i, width - (i << 1),
                            height - (i << 1));
            }
        }
    }

    public ColorBorder() {
    }

    public final void loadState(DataInputStream in) throws IOException {
        super.loadState(in);
        color = in.readInt();
    }

    public final void saveState(DataOutputStream out) throws IOException {
        super.saveState(out);
        out.writeInt(color);
    }

}
