/*
 * Paints a vertical color fade as a stack of horizontal lines, one per row, shading rows from
 * startColor towards endColor with colors from GradientPalette.createGradient. paint caches that
 * color array by painted length and, when both ramps are set, confines the fade to the rows
 * between their results for that length. save and load persist every field, the color cache
 * included, in one fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GradientLine extends Background {

    private int startColor;
    private int endColor;
    private int strokeStyle;
    private Ramp startRamp;
    private Ramp endRamp;
    private int[] colorCache;
    private int cachedLength;
    private int cachedStart;
    private int cachedEnd;

    public GradientLine(byte byte0) {
        this(new Ramp(0, false), new Ramp(0, false));
    }

    /**
     * Ramps are kept only when both are non-null and give different values for 100; otherwise both
     * stay null and paint fades over the whole length. An end ramp giving less than the start ramp
     * is replaced by new Ramp(100, true).
     */
    private GradientLine(Ramp start, Ramp end) {
        startColor = 0xffffff;
        endColor = 0xb1b1b1;
        strokeStyle = 0;
        if ((start != null) && (end != null) && (start.apply(100) != end.apply(100))) {
            startRamp = start;
            if (end.apply(100) < start.apply(100)) {
                end = new Ramp(100, true);
            }
            endRamp = end;
        }
    }

    public final void paint(int x, int y, int width, int length, Graphics graphics) {
        if (length <= 0) {
            return;
        }
        graphics.setStrokeStyle(strokeStyle);
        int startFade = cachedStart;
        int endFade = cachedEnd;
        int colorRange = length;
        // The array is rebuilt only on first paint or when length changes; otherwise the stored
        // cachedStart and cachedEnd give the fade rows.
        if ((colorCache == null) || (cachedLength != length)) {
            if (startRamp != null) {
                cachedStart = startRamp.apply(length);
                cachedEnd = endRamp.apply(length);
                // Example: ramps giving 2 and 6 for this length make colorRange 4, so rows 2 to 5
                // take cache entries 0 to 3.
                colorRange = cachedEnd - cachedStart;
                startFade = cachedStart;
                endFade = cachedEnd;
            } else {
                cachedEnd = length;
                endFade = length;
            }
            colorCache = GradientPalette.createGradient(startColor, endColor, colorRange);
            cachedLength = length;
        }
        // Rows before startFade stay startColor; rows from endFade on keep the last color set.
        graphics.setColor(startColor);
        for (int i = 0; i < length; i++) {
            if ((i >= startFade) && (i < endFade)) {
                graphics.setColor(colorCache[i - startFade]);
            }
            graphics.drawLine(x, y, x + width, y);
            y++;
        }
        // Resets the stroke to Graphics.SOLID (0) for later drawing on the same Graphics.
        graphics.setStrokeStyle(0);
    }

    public GradientLine() {
    }

    /**
     * Reads fields in exactly the order save writes them; changing one requires changing the
     * other.
     */
    public final void load(DataInputStream dis) throws IOException {
        super.load(dis);
        endColor = dis.readInt();
        endRamp = (Ramp) Serializer.read(dis);
        cachedEnd = dis.readInt();
        if (dis.readBoolean()) {
            int length;
            colorCache = new int[length = dis.readInt()];
            for (int i = 0; i < length; i++) {
                colorCache[i] = dis.readInt();
            }
        }
        cachedLength = dis.readInt();
        startRamp = (Ramp) Serializer.read(dis);
        cachedStart = dis.readInt();
        strokeStyle = dis.readInt();
        startColor = dis.readInt();
    }

    public final void save(DataOutputStream dos) throws IOException {
        super.save(dos);
        dos.writeInt(endColor);
        Serializer.write(endRamp, dos);
        dos.writeInt(cachedEnd);
        // The cache is written as a presence flag, its length, then each entry, so load can tell a
        // null cache apart.
        if (colorCache != null) {
            dos.writeBoolean(true);
            int length;
            dos.writeInt(length = colorCache.length);
            for (int i = 0; i < length; i++) {
                dos.writeInt(colorCache[i]);
            }
        } else {
            dos.writeBoolean(false);
        }
        dos.writeInt(cachedLength);
        Serializer.write(startRamp, dos);
        dos.writeInt(cachedStart);
        dos.writeInt(strokeStyle);
        dos.writeInt(startColor);
    }
}
