/*
 * Slides a grid layout's content into view by keeping a vertical offset that starts at the
 * layout's extent and shrinks to zero over successive updateScroll calls. The paint methods shift
 * items, text and images down by that offset and clip them while it is non-zero. resetScroll
 * restarts the slide; it runs after measuring a detached layout and on deactivation when the
 * extent is non-zero. The animation state is written and read in a fixed order so it can resume.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * An extension for GridLayout that animates its content by sliding it into view.
 */
public final class ScrollAnimator extends GridLayout {

	/** long: time the transition was started. */
	private long startTime;

	/**
	 * Duration in milliseconds, compared with elapsed System.currentTimeMillis time; -1 turns off
	 * the time bound.
	 */
	private int duration = 1600;
	/** boolean: is set to <code>true</code> when the animation finished. */
	private boolean animationDone;
	
	/**
	 * Pixels still to scroll; zero means the content is in its final position and painting is
	 * unclipped.
	 */
	private int offset;
	/** int: maximal speed for animated scrolling. */
	private int maxStep = -1;
	/** int: minimal speed for animated scrolling. */
	private int minStep = 2;
	private int lastValue;

	protected final void readAttributes (ComponentData data) {
		super.readAttributes(data);
	}
	
	protected final void measure (Widget item, int firstWidth, int maxWidth) {
		super.measure(item, firstWidth, maxWidth);
		
		// animate again
		if (detached) resetScroll();
	}

	/** Restarts the animation if the layout has a non-zero extent. */
	public final void deactivate () {
		super.deactivate();
		if (height != 0) {
			resetScroll();
		}
	}

	/**
	 * Each call moves offset toward zero by a third of its value, never less than minStep and
	 * never more than maxStep when one is set, and the time bound stops it from lagging. Example:
	 * offset 30, minStep 2, no maxStep gives speed max(2, 10) = 10 and target 20; with extent 100,
	 * duration 1600 and 400 ms elapsed, delta scales to 25 and the target stays min(75, 20) = 20.
	 */
	public final void updateScroll (long now, Bounds dest) {
		super.updateScroll(now, dest);
		if (!animationDone) {
			// scroll slower near the target
			int target = 0;

			final int rest = this.offset;
			int speed;
			// do at least some minimal scrolling
			if (0 < rest) {
				speed = Math.max(minStep, rest / 3);
			} else {
				speed = Math.max(minStep, -rest / 3);
			}
			// no speed limit if no maximal step is set
			if (maxStep != -1 &&  speed > maxStep) speed = maxStep;
			// align values direction
			boolean dir = 0 < rest;
			if (dir) {
				target = Math.max(rest - speed, target);
			} else {
				target = Math.min(rest + speed, target);
			}
			// Add also the time component
			if (duration != -1) {
				long delta = now - this.startTime;
				// Once the duration has passed, the offset snaps to zero, which also ends the
				// animation below.
				if (delta > duration) {
					target = 0;
				} else {
					// scale the elapsed time to the extent
					delta = delta * height / duration;
					// the offset may not lag behind the elapsed time
					if (dir) target = Math.min(height - (int)delta, target);
					else target = Math.max((int)delta - height, target);
				}
			}
			// enforce layout update
			owner.markDirty(dest, target - 2,
					owner.contentWidth+4, owner.contentHeight - target+4);
			this.offset = target;
			//Wrap up the animation
			if (target == 0) animationDone = true;
		}
	}

	/** Performs field animation on next layout. */
	private void resetScroll () {
		this.offset = height;
		detached = false;
		this.animationDone = false;
		this.startTime = System.currentTimeMillis();
	}

	protected final void paintItems (Container item, Widget[] items, int x, int y, int leftBorder,
			int rightBorder, int cx, int cy, int cw, int ch, Graphics g) {
		// While offset is non-zero, drawing is clipped first to the layout bounds and then to the
		// part of the content window below the shifted y. Afterwards the full clip from cx, cy,
		// cw, ch is restored.
		boolean clipped = offset != 0;

		if (clipped) {
			//hack - clip out the whole widget height while the widget is offset up
			int px = x - 1;
			int py = y - 1;
			g.clipRect(px, py, rightBorder - leftBorder + 2, height + 2);
			// uncliper for this item - we need to draw images and text
			px = cx;
			y += offset;
			py = y - 2;
			g.clipRect(px, py, cw, height - offset + 4);
		}
		super.paintItems(item, items, x, y, leftBorder, rightBorder, cx, cy, cw, ch, g);
		if (clipped) g.setClip(cx, cy, cw, ch);
	}

	public final void paintBackground (RenderItem background, int x, int y, int w, int h, Graphics g) {
		super.paintBackground(background, x, y + offset, w, h - offset, g);
	}

	public final void paintBorder (Border border, int x, int y, int w, int h, Graphics g) {
		super.paintBorder(border, x, y + offset, w, h - offset, g);
	}
	
	/** Reads state from given data. */
	public final void loadState (DataInputStream in) throws IOException {
		// Fields must be read after the superclass state and in exactly the order saveState
		// writes them.
		super.loadState(in);
		startTime = in.readLong();
		duration = in.readInt();
		animationDone = in.readBoolean();
		maxStep = in.readInt();
		minStep = in.readInt();
		lastValue = in.readInt();
		offset = in.readInt();
	}
	
	/** Writes state to given data. */
	public final void saveState (DataOutputStream os) throws IOException {
		super.saveState(os);
		os.writeLong(startTime);
		os.writeInt(duration);
		os.writeBoolean(animationDone);
		os.writeInt(maxStep);
		os.writeInt(minStep);
		os.writeInt(lastValue);
		os.writeInt(offset);
	}
}
