/*
 * Slides a table's rows into place by painting them shifted down by an offset that shrinks to zero
 * over successive frames. restart sets the offset to the row height and stamps the start time;
 * animate lowers it each frame by a third of its size, at least minStep and at most maxStep unless
 * that is -1, and never lets it exceed the distance still left by a linear slide over durationMs.
 * The paint overrides shift rows, cells and labels by the offset and clip them, and readState and
 * writeState keep all fields in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ScrollAnimation extends TableLayout {

    private int minStep = 2;
    private int maxStep = -1;
    private int durationMs = 1600;
    private long startTime;
    private boolean finished;
    private int offset;
    private int savedOffset;

    /**
     * With rowHeight 30 and offset 30, a frame gives max(2, 30/3) = 10 and so 20; at 400 ms the
     * linear remaining distance is 30 - 400*30/1600 = 23, which is not smaller, so the offset
     * becomes 20. Once more than durationMs has passed the offset is 0 and the animation ends.
     */
    public final void animate(long currentTime, BoundsTracker bounds) {
        super.animate(currentTime, bounds);

        if (finished) {
            return;

        } else {
            int snapshot = offset;
            int rowH = rowHeight;

            int newVal;
            boolean fwd = snapshot > 0;
            if (fwd) {
                newVal = Math.max(minStep, snapshot / 3);
            } else {
                // For a zero or negative offset the step moves it up toward zero; a zero offset
                // gives a step of 2, which is clamped back to 0 and ends the animation on that
                // frame.
                newVal = Math.max(minStep, -snapshot / 3);
            }

            if (maxStep != -1 && newVal > maxStep) {
                newVal = maxStep;
            }

            if (0 < snapshot) {
                newVal = snapshot - newVal;
                if (newVal < 0) {
                    newVal = 0;
                }
            } else {
                newVal = snapshot + newVal;
                if (newVal > 0) {
                    newVal = 0;
                }
            }

            int minVal = newVal;
            if (durationMs != -1) {
                long t = (currentTime - startTime);
                if (t > durationMs) {
                    minVal = 0;

                } else {
                    newVal = (int) (t * rowH / durationMs);
                    if (fwd) {
                        if (rowH - newVal < minVal) {
                            minVal = rowH - newVal;
                        }

                    } else {
                        if (newVal - rowH > minVal) {
                            minVal = newVal - rowH;
                        }
                    }
                }
            }

            container.applyBounds(bounds,
                    minVal - 2,
                    0 + container.horizontalFocusable() + 4,
                    container.verticalFocusable() - minVal + 4);

            offset = minVal;

            if (offset == 0) {
                finished = true;
            }
        }
    }

    /**
     * Starts a new slide from a full row's height, so the rows appear one row lower and move up
     * into place.
     */
    private void restart() {
        this.offset = rowHeight;
        disposed = false;
        finished = false;
        startTime = System.currentTimeMillis();
    }

    public final void onDestroy() {
        super.onDestroy();
        // A zero row height would give a zero offset and no visible slide, so it is not restarted.
        if (rowHeight != 0) {
            restart();
        }
    }

    protected final void layoutItems(Widget container, int width, int height) {
        super.layoutItems(container, width, height);
        if (disposed) {
            restart();
        }
    }

    protected final void paintRows(WidgetContainer container, Widget[] items, int x, int y, int left, int right, int clipX, int clipY, int clipWidth, int clipHeight, Graphics g) {
        // The two clipRect calls intersect with the current clip, limiting painting to the row
        // band below the shifted top; the clip passed in is restored afterwards.
        boolean clipped = offset != 0;
        if (clipped) {
            g.clipRect(x - 1, y - 1, right - left + 2, rowHeight + 2);
            y += offset;
            g.clipRect(clipX, y - 2, clipWidth, rowHeight - offset + 4);
        }

        super.paintRows(container, items, x, y, left, right, clipX, clipY, clipWidth, clipHeight, g);

        if (clipped) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public final void paintCell(Cell cell, int x, int y, int width, int height, Graphics g) {
        super.paintCell(cell, x, y + offset, width, height - offset, g);
    }

    public final void paintLabel(Label label, int x, int y, int width, int height, Graphics g) {
        super.paintLabel(label, x, y + offset, width, height - offset, g);
    }

    protected final void readAttributes(ElementProperties attr) {
        super.readAttributes(attr);
    }

    /**
     * Fields are read in exactly the order writeState writes them after the superclass state, so
     * both methods must change together.
     */
    public final void readState(DataInputStream in) throws IOException {
        super.readState(in);
        startTime = in.readLong();
        durationMs = in.readInt();
        finished = in.readBoolean();
        maxStep = in.readInt();
        minStep = in.readInt();
        savedOffset = in.readInt();
        this.offset = in.readInt();
    }

    public final void writeState(DataOutputStream out) throws IOException {
        super.writeState(out);
        out.writeLong(startTime);
        out.writeInt(durationMs);
        out.writeBoolean(finished);
        out.writeInt(maxStep);
        out.writeInt(minStep);
        out.writeInt(savedOffset);
        out.writeInt(this.offset);
    }
}
