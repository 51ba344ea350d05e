import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Base of all widgets painted on a {@link GameCanvas}. A widget is measured by its parent with
 * measureWidth/measureHeight (its layout hook sets contentWidth/contentHeight, the base adds
 * margins, border and padding), painted with paint2 (background, content hook, border) and gets
 * keys, commands, focus and animation ticks from its parent.
 */
public class Widget {

	/** Screen that shows the widget (set on top-level widgets; see getCanvas). */
	protected GameCanvas owner;
	protected Widget parent;
	protected ComponentData style;
	/** Position inside the parent's content area. */
	protected int x;
	protected int y;
	/** Outer size, valid after measuring. */
	protected int width;
	protected int height;
	/** Content size, set by the layout hook. */
	protected int contentWidth;
	protected int contentHeight;
	/** Whether the current measure is valid. */
	protected boolean valid;
	/** Shown, between show() and hide(). */
	protected boolean visible;
	/** Has the focus of its parent. */
	protected boolean focused;
	/** Pressed: set by activate(), cleared by dismiss(). */
	protected boolean pressed;
	/** 0: not focusable, 3: focusable. */
	protected int focusMode;
	/** MIDP Item.LAYOUT_* bits. */
	protected int flags = 1;
	protected int marginLeft;
	protected int marginTop;
	protected int marginRight;
	protected int marginBottom;
	protected int padding;
	protected int spacing;
	protected int gap;
	protected int lineSpacing;
	/** 0 plain, 1 hyperlink, 2 button. */
	protected int itemType;
	protected boolean fitWidth;
	protected boolean fixedWidth;
	protected boolean centered;
	protected boolean rightAligned;
	/** Grid support: columns spanned, auto size, and the part painted outside the cell. */
	protected int colSpan = 1;
	protected boolean autoSize;
	protected int overflowX = -9999;
	protected int overflowY;
	protected int overflowHeight;
	/** Item commands, the select command, the first command, and the binder of the commands. */
	protected ChildList commands;
	protected Command selectCommand;
	protected Command defaultCommand;
	protected CommandBinder commandBinder;

	private boolean styleLoaded;
	private boolean focusFrame;
	private int fixedSize;
	private int minHeight;
	private int lastFirstWidth = -1;
	private int lastMaxWidth = -1;
	/** Content origin of the last paint, in screen coordinates. */
	private int paintX;
	private int paintY;

	/**
	 * The label and the second int are not used; appearance is 0 (plain), 1 (hyperlink) or 2
	 * (button).
	 */
	public Widget(String label, int unused, int appearance, ComponentData style) {
		this.itemType = appearance;
		this.style = style;
	}

	public Widget(ComponentData style) {
		this(null, 0, 0, style);
	}

	/**
	 * Name of the default style, used when the widget has none.
	 */
	protected String getTypeName() {
		return "item";
	}

	/**
	 * Sets and loads a style. direct is true when the style comes from outside the widget (a
	 * screen, a tab); either way loadStyle tells the parent if the widget was already measured.
	 */
	public void applyStyle(ComponentData newStyle, boolean direct) {
		if (newStyle == null) {
			return;
		}
		this.style = newStyle;
		loadStyle(newStyle);
	}

	/**
	 * Reads the style and keeps it as the widget's style: gap is the gap beside an
	 * icon, x the line spacing, y the spacing above or below an icon, width a fixed width and
	 * height a minimum height.
	 */
	public void loadStyle(ComponentData cd) {
		this.style = cd;
		this.styleLoaded = true;
		this.flags = cd.flags;
		this.padding = cd.padding;
		this.gap = cd.gap;
		this.lineSpacing = cd.x;
		this.spacing = cd.y;
		this.marginLeft = cd.marginLeft;
		this.marginTop = cd.marginTop;
		this.marginRight = cd.marginRight;
		this.marginBottom = cd.marginBottom;
		this.fixedSize = cd.width;
		this.fixedWidth = cd.width > 0;
		this.minHeight = cd.height;
		this.centered = (this.flags & 3) == 3;
		this.rightAligned = !this.centered && (this.flags & 2) == 2;
		this.fitWidth = (this.flags & 0x800) == 0x800;
		invalidate();
	}

	private void ensureStyle() {
		if (!this.styleLoaded) {
			if (this.style == null) {
				this.style = App.getStyle(getTypeName());
			}
			this.styleLoaded = true;
			if (this.style != null) {
				applyStyle(this.style, false);
			}
		}
	}

	protected final int borderWidth() {
		return (this.style != null && this.style.border != null) ? this.style.border.thickness : 0;
	}

	private int insetX() {
		return this.marginLeft + this.marginRight + ((borderWidth() + this.padding) << 1);
	}

	private int insetY() {
		return this.marginTop + this.marginBottom + ((borderWidth() + this.padding) << 1);
	}

	private void measure(int firstWidth, int maxWidth) {
		ensureStyle();
		if (this.valid && firstWidth == this.lastFirstWidth && maxWidth == this.lastMaxWidth) {
			return;
		}
		int inset = insetX();
		// the expand flag can be switched off for one measure (RowLayout does)
		this.fitWidth = (this.flags & 0x800) == 0x800;
		int first = firstWidth;
		int max = maxWidth;
		if (this.fixedWidth) {
			first = max = this.fixedSize - inset;
		}
		layout(first - inset, max - inset);
		this.width = this.contentWidth + inset;
		if (this.fixedWidth) {
			this.width = this.fixedSize;
		} else if (this.fitWidth && maxWidth > this.width) {
			this.width = maxWidth;
		}
		this.height = this.contentHeight + insetY();
		if (this.height < this.minHeight) {
			this.height = this.minHeight;
		}
		this.lastFirstWidth = firstWidth;
		this.lastMaxWidth = maxWidth;
		this.valid = true;
	}

	public int measureWidth(int firstWidth, int maxWidth) {
		measure(firstWidth, maxWidth);
		return this.width;
	}

	public int measureHeight(int firstWidth, int maxWidth) {
		measure(firstWidth, maxWidth);
		return this.height;
	}

	/**
	 * Measures again even when the measure is valid.
	 */
	public void relayout(int firstWidth, int maxWidth) {
		this.valid = false;
		measure(firstWidth, maxWidth);
	}

	/**
	 * Layout hook: computes contentWidth and contentHeight for the given widths of the first and
	 * of the other lines.
	 */
	protected void layout(int firstWidth, int maxWidth) {
		this.contentWidth = 0;
		this.contentHeight = 0;
	}

	/**
	 * Marks the measure invalid once and tells the parent.
	 */
	public void invalidate() {
		if (this.valid) {
			this.valid = false;
			requestRelayout();
		}
	}

	/**
	 * Tells the parent, or else the screen, that this widget has to be measured again.
	 */
	protected void requestRelayout() {
		if (this.parent != null) {
			this.parent.invalidate();
		} else if (this.owner != null) {
			this.owner.requestRelayout();
			this.owner.requestRepaint();
		}
	}

	/**
	 * Paints the whole widget: background, content and border. left and right are the edges of
	 * the row the widget sits in.
	 */
	public void paint2(int x, int y, int left, int right, Graphics g) {
		ensureStyle();
		paintBackground(x, y, left, right, g);
		int inset = borderWidth() + this.padding;
		int cx = x + this.marginLeft + inset;
		int cy = y + this.marginTop + inset;
		this.paintX = cx;
		this.paintY = cy;
		paint(cx, cy, left + (cx - x), right - (this.marginRight + inset), g);
		int bw = this.width - this.marginLeft - this.marginRight;
		int bh = this.height - this.marginTop - this.marginBottom;
		if (this.style != null && this.style.border != null) {
			paintBorder(this.style.border, x + this.marginLeft, y + this.marginTop, bw, bh, g);
		}
		if (this.focusFrame && this.focused) {
			// without a focused style, the focus shows as a frame
			g.setColor(0);
			g.drawRect(x + this.marginLeft, y + this.marginTop, bw - 1, bh - 1);
		}
	}

	/**
	 * Paints the style's border around the widget's box.
	 */
	protected void paintBorder(Border border, int x, int y, int w, int h, Graphics g) {
		border.paint(x, y, w, h, g);
	}

	/**
	 * Paints the style's background painter over the widget's box.
	 */
	protected void paintBackground(int x, int y, int left, int right, Graphics g) {
		if (this.style != null && this.style.background != null) {
			this.style.background.paint(x + this.marginLeft, y + this.marginTop, this.width - this.marginLeft - this.marginRight,
					this.height - this.marginTop - this.marginBottom, g);
		}
	}

	/**
	 * Content hook: x, y is the content's top left corner, left and right the edges available to
	 * the content.
	 */
	protected void paint(int x, int y, int left, int right, Graphics g) {
	}

	/**
	 * Adds an area, relative to the last painted content origin, to the region to repaint.
	 */
	public void markDirty(Bounds bounds, int y, int w, int h) {
		bounds.include(this.paintX, this.paintY + y, w, h);
	}

	/**
	 * Right edge of the last painted content.
	 */
	public int getContentX() {
		return this.paintX + this.contentWidth;
	}

	/**
	 * Animation tick.
	 */
	public void update(long now, Bounds bounds) {
	}

	protected void show() {
		this.visible = true;
	}

	protected void hide() {
		this.visible = false;
		this.pressed = false;
	}

	/**
	 * Key press: the select key presses a widget that has a select command.
	 */
	protected boolean handleKey(int keyCode, int action) {
		if (this.focusMode != 0 && this.selectCommand != null && GameCanvas.isSelectKey(keyCode, action)) {
			return activate();
		}
		return false;
	}

	/**
	 * Key release: releases a pressed widget; the select key then sends its select command.
	 */
	protected boolean handleKeyRelease(int keyCode, int action) {
		if (this.pressed) {
			dismiss();
			if (this.selectCommand != null && GameCanvas.isSelectKey(keyCode, action)) {
				GameCanvas canvas = getCanvas();
				if (canvas != null) {
					canvas.dispatchCommand(this.selectCommand);
				}
				return true;
			}
		}
		return false;
	}

	protected boolean handleKeyRepeated(int keyCode, int action) {
		return false;
	}

	/**
	 * Marks the widget pressed.
	 */
	public boolean activate() {
		this.pressed = true;
		return true;
	}

	/**
	 * Clears the pressed state.
	 */
	public void dismiss() {
		this.pressed = false;
	}

	/**
	 * Passes one of the widget's own commands to its binder.
	 */
	protected boolean handleCommand(Command command) {
		if (this.commandBinder != null && this.commandBinder != this && this.commands != null && this.commands.contains(command)) {
			this.commandBinder.onCommand(command, this);
			return true;
		}
		return false;
	}

	public void addCommand(Command command) {
		if (this.commands == null) {
			this.commands = new ChildList(4, (byte) 0);
		}
		if (!this.commands.contains(command)) {
			this.commands.add(command);
			if (this.defaultCommand == null) {
				this.defaultCommand = command;
			}
			GameCanvas canvas;
			if (this.focused && (canvas = getCanvas()) != null) {
				canvas.setCommandList(this.commands, this);
			}
		}
	}

	public void removeCommand(Command command) {
		if (this.commands != null && this.commands.remove(command)) {
			GameCanvas canvas;
			if (this.focused && (canvas = getCanvas()) != null) {
				canvas.removeCommand(command);
			}
			if (command == this.defaultCommand) {
				this.defaultCommand = this.commands.size > 0 ? (Command) this.commands.get(0) : null;
			}
			if (command == this.selectCommand) {
				this.selectCommand = null;
			}
		}
	}

	/**
	 * Adds the command that the select key sends.
	 */
	public void setSelectCommand(Command command) {
		addCommand(command);
		this.selectCommand = command;
	}

	public void setGroup(CommandBinder binder) {
		this.commandBinder = binder;
	}

	/**
	 * Gives the widget the focus, with the focused style if there is one, and shows its commands.
	 * Returns the style to give back in unfocus.
	 */
	protected ComponentData focus(ComponentData focusedStyle, int direction) {
		// the commands that the style brings are shown with the focus, not at the first paint
		ensureStyle();
		ComponentData previous = this.style;
		this.focused = true;
		this.focusFrame = focusedStyle == null && !(this instanceof Container);
		if (focusedStyle != null && focusedStyle != this.style) {
			applyStyle(focusedStyle, true);
		}
		GameCanvas canvas;
		if (this.commands != null && this.commands.size > 0 && (canvas = getCanvas()) != null) {
			canvas.setCommandList(this.commands, this);
		}
		return previous;
	}

	protected void unfocus(ComponentData previous) {
		this.focused = false;
		this.pressed = false;
		if (previous != null && previous != this.style) {
			applyStyle(previous, true);
		}
		GameCanvas canvas;
		if (this.commands != null && this.commands.size > 0 && (canvas = getCanvas()) != null) {
			canvas.unsetCommandList(this);
		}
	}

	/**
	 * Resets the measure.
	 */
	public void reset() {
		this.valid = false;
		this.pressed = false;
	}

	/**
	 * The screen of this widget or of its nearest ancestor that has one.
	 */
	public GameCanvas getCanvas() {
		for (Widget item = this; item != null; item = item.parent) {
			if (item.owner != null) {
				return item.owner;
			}
		}
		return null;
	}

	public void setMode(int mode) {
		if (mode != this.focusMode) {
			this.focusMode = mode;
			invalidate();
		}
	}

	public int getFocusMode() {
		return this.focusMode;
	}

	public boolean isFocusable() {
		return this.focusMode != 0;
	}
}
