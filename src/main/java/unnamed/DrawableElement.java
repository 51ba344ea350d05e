package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * An abstract class for drawable element bound to a content element and a style.
 * 
 */
public abstract class DrawableElement implements Persistent {

	/** Placed x. */
	protected int top;

	/** Placed y. */
	protected int left;

	/** Width. */
	private int width;

	/** Height. */
	private int height;

	/** Original x. */
	protected int x;

	/** Original y. */
	protected int y;

	/** Container style. */
	protected int flags;

	/** Set when both alignment bits of the style are set. */
	protected boolean visible;

	/** Set when only the second alignment bit of the style is set. */
	protected boolean focusable;

	/** Binded content. */
	protected transient Element content;

	/** Dirty flag. */
	boolean dirty;

	/**
	 * Picture setter.
	 * 
	 * @param _content
	 *            content
	 * @param availlableWidth
	 *            maximum width to take
	 * @param containerWidth
	 *            container width
	 * @param containerHeight
	 *            conatiner height
	 */
	protected final void bind(Element _content, int availlableWidth,
			int containerWidth, int containerHeight) {

		/* Items */
		content = _content;

		/* Backup dimensions. */
		width = containerWidth;
		// Stores the container size, not the available width.
		height = containerHeight;

		/* Choices */
		layoutContent(content, availlableWidth, containerWidth, containerHeight);
	}

	/**
	 * Recompute placement information in the current container layout.
	 * 
	 * @param element
	 * @param availableWidth
	 * @param containerWidth
	 * @param containerHeight
	 */
	protected abstract void layoutContent(Element element, int availableWidth, int containerWidth, int containerHeight);

	/**
	 * Draw the element as background. In this case, the general placement and
	 * style attributes have already been processed.
	 * 
	 * @param x
	 *            x
	 * @param y
	 *            y
	 * @param w
	 *            width
	 * @param h
	 *            height
	 * @param graphics
	 *            grahics
	 */
	protected abstract void drawArea(int x, int y, int w, int h, Graphics graphics);

	/**
	 * Sets parameters and styles if any.
	 * @param style CSS style tree
	 */
	public void applyStyle(Style style) {
		if (content != null) {
			this.y = content.offsetY;
			this.x = content.offsetX;
		}

		/* Traversal operations */
		this.flags = style.flags;

		/* Alignment */
		if ((flags & 3) == 3) {
			// Low two bits of the style flags: 3 sets visible only, 2 sets focusable only, 1 or 0
			// clears both.
			this.visible = true;
			this.focusable = false;
		} else {
			this.visible = false;
			if ((flags & 2) == 2) {
				this.focusable = true;
			} else {
				this.focusable = false;
			}
		}

		// all is true here because the offsets were just copied above; a call with false copies
		// them again from the content.
		applyStyle(style, true);
	}

	/**
	 * Style visitor.
	 * 
	 * @param style
	 *            CSS style tree
	 * @param all
	 *            will be called for optimized operation
	 */
	protected void applyStyle(Style style, boolean all) {
		if (all == false) {
			if (content != null) {
				this.y = content.offsetY;
				this.x = content.offsetX;
			}
		}
	}

        // Repaints the content when visible.
	public void paint(long m, DirtyRegion region) {
		// The base isVisible always returns false, so nothing is painted unless a subclass
		// overrides it.
		if (isVisible())
			paintContent(content, region);
	}

	/**
	 * Paints the content as a formated item
	 * 
	 * @param element
	 *            content to draw
	 * @param region
	 *            region to repaint
	 */
	protected void paintContent(Element element, DirtyRegion region) {
		// Marks the content's screen rectangle for repaint; content must be bound first.
		region.include(element.getScreenX(), element.getScreenY(), element.width, element.height);
	}

	public boolean isVisible() {
		return false;
	}

        /** Do nothing. */
	public void update() {
	}

	public boolean handleEvent(int action, int eventType) {
		return false;
	}

	/**
	 * Checks that this element an be focused.
	 * 
	 * @param element
	 *            content element to check
	 * @return <code>true</code> if it can return focus.
	 */
	protected boolean canFocus(Element element) {
		return true;
	}

        /* Method of convenience. */
	public void paintTo(Background background, int x, int y, int width, int height,
			Graphics graphics) {
		background.paint(x, y, width, height, graphics);
	}

        /* Method of convenience. */
	public void paintTo(Surface surface, int x, int y, int width, int height,
			Graphics graphics) {
		surface.paint(x, y, width, height, graphics);
	}
	
	/**
	 * Must mirror save field by field: height, width, left, top, dirty, visible, focusable, flags,
	 * y, x. The transient content is not restored and needs a new bind.
	 */
	public void load(DataInputStream ds) throws IOException {
		/* Local */
		this.height = ds.readInt();
		this.width = ds.readInt();
		this.left = ds.readInt();
		this.top = ds.readInt();
		this.dirty = ds.readBoolean();

		/* Alignment */
		this.visible = ds.readBoolean();
		this.focusable = ds.readBoolean();

		/* Styles */
		this.flags = ds.readInt();

		/* Offset according to the style */
		this.y = ds.readInt();
		this.x = ds.readInt();
	}

	public void save(DataOutputStream dos) throws IOException {

		/* Local */
		dos.writeInt(this.height);
		dos.writeInt(this.width);
		dos.writeInt(this.left);
		dos.writeInt(this.top);
		dos.writeBoolean(this.dirty);

		/* Alignment */
		dos.writeBoolean(this.visible);
		dos.writeBoolean(this.focusable);

		/* Styles */
		dos.writeInt(this.flags);

		/* Offset according to the style */
		dos.writeInt(this.y);
		dos.writeInt(this.x);

	}

}
