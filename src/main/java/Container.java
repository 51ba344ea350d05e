import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A widget holding other widgets. Its Layout (the class of the Layout stored under key 1 of the
 * style, else a vertical GridLayout) measures, paints and navigates the children; the container
 * keeps the focused child, scrolls its content inside viewHeight and passes keys, commands and
 * animation ticks on.
 */
public class Container extends Widget {

	protected ChildList children;
	/** Index of the focused child, -1 for none. */
	protected int focusIndex = -1;
	protected Widget focusedItem;
	/** Index of the selected child of a choice group (CheckChoiceGroup), -1 for none: the focus follows it. */
	protected int selectedIndex = -1;
	/** Whether the focus wraps from the last child to the first. */
	protected boolean wrapFocus;
	/** Height of the visible part, -1 for no limit. */
	protected int viewHeight = -1;
	/** y offset of the content, 0 or negative when scrolled down. */
	protected int scrollOffset;
	/** The screen's main list: the screen paints its background. */
	protected boolean topLevel;
	protected boolean hasHeader;
	protected int headerCount;
	/** The label item, or null. */
	protected Widget labelItem;
	protected int minWidth;
	/** Set by a key press handled here; a release reaches the focused child only after one. */
	protected boolean keyHeld;
	/** A focus move asked for before the children were measured. */
	protected boolean pendingUpdate;
	protected int pendingIndex;

	private Layout layout;
	private ComponentData restoreStyle;

	public Container() {
		this(null, false, null, -1);
	}

	public Container(boolean wrapFocus, ComponentData style) {
		this(null, wrapFocus, style, -1);
	}

	/**
	 * A label becomes a text item in front of the children.
	 */
	public Container(String label, boolean wrapFocus, ComponentData style, int focusIndex) {
		super(label, 0, 0, style);
		this.children = new ChildList();
		this.wrapFocus = wrapFocus;
		this.focusIndex = focusIndex;
		if (label != null) {
			this.labelItem = new Notice(null, label, null);
			add(this.labelItem);
			this.hasHeader = true;
			this.headerCount = 1;
		}
	}

	protected String getTypeName() {
		return "container";
	}

	public void loadStyle(ComponentData cd) {
		super.loadStyle(cd);
		if (this.topLevel) {
			this.marginLeft = this.marginTop = this.marginRight = this.marginBottom = this.padding = 0;
		}
		this.layout = null;
		Layout l = getLayout();
		l.readAttributes(cd);
	}

	private Layout getLayout() {
		if (this.layout == null) {
			Object template = this.style != null ? this.style.getValue(1) : null;
			if (template instanceof Layout) {
				try {
					this.layout = (Layout) template.getClass().newInstance();
				} catch (Exception e) {
					this.layout = null;
				}
			}
			if (this.layout == null) {
				this.layout = new GridLayout();
			}
		}
		return this.layout;
	}

	public void add(Widget item) {
		item.parent = this;
		this.children.add(item);
		// a focusable child makes the container focusable before its first measure
		if (item.focusMode != 0) this.focusMode = 3;
		if (this.visible) {
			item.show();
		}
		invalidate();
	}

	/**
	 * Resolves a child's icon path: a path without a leading slash is a resource at the root.
	 */
	public String resolve(String path, Widget item) {
		return path.startsWith("/") ? path : "/" + path;
	}

	/**
	 * Appends one word as a text item, so that words in several styles flow together.
	 */
	public void addWord(String word, ComponentData style) {
		add(new Notice(null, word, style));
	}

	public void insert(int index, Widget item) {
		item.parent = this;
		this.children.insert(index, item);
		if (this.focusIndex >= index && this.focusedItem != null) {
			this.focusIndex++;
		}
		if (this.visible) {
			item.show();
		}
		invalidate();
	}

	public void removeAt(int index) {
		Widget item = (Widget) this.children.get(index);
		if (item == this.focusedItem) {
			setFocusIndex(-1);
		}
		this.children.remove(index);
		if (this.focusIndex > index) {
			this.focusIndex--;
		}
		if (item.visible) {
			item.hide();
		}
		item.parent = null;
		invalidate();
	}

	public void removeChild(Widget item) {
		int index = indexOf(item);
		if (index != -1) {
			removeAt(index);
		}
		if (item == this.labelItem) {
			this.labelItem = null;
			this.hasHeader = false;
			this.headerCount = 0;
		}
	}

	public void clear() {
		setFocusIndex(-1);
		for (int i = 0; i < this.children.size; i++) {
			Widget item = (Widget) this.children.get(i);
			if (item.visible) {
				item.hide();
			}
			item.parent = null;
		}
		this.children.clear();
		// the label item went with the children
		this.labelItem = null;
		this.hasHeader = false;
		this.headerCount = 0;
		this.scrollOffset = 0;
		invalidate();
	}

	public int getCount() {
		return this.children.size;
	}

	public Widget getItem(int index) {
		return (Widget) this.children.get(index);
	}

	public Widget[] getChildren() {
		Widget[] items = new Widget[this.children.size];
		this.children.toArray(items);
		return items;
	}

	public int indexOf(Widget item) {
		return this.children.indexOf(item);
	}

	/**
	 * The selected child of a choice group, even before the focus reaches it; else the focused child.
	 */
	public Widget getSelectedItem() {
		if (this.selectedIndex >= 0 && this.selectedIndex < this.children.size) {
			return getItem(this.selectedIndex);
		}
		return this.focusedItem;
	}

	/**
	 * Selects a child: a choice group (CheckChoiceGroup) marks it. A plain container selects nothing.
	 */
	public void setSelectedIndex(int index, boolean selected) {
	}

	protected void layout(int firstWidth, int maxWidth) {
		Layout l = getLayout();
		l.measure(this, firstWidth, maxWidth);
		int mode = 0;
		for (int i = 0; i < this.children.size; i++) {
			if (((Widget) this.children.get(i)).focusMode != 0) {
				mode = 3;
				break;
			}
		}
		this.focusMode = mode;
		Widget before = this.focusedItem;
		if (this.pendingUpdate) {
			this.pendingUpdate = false;
			if (this.pendingIndex >= 0 && this.pendingIndex < this.children.size) {
				moveFocus(this.pendingIndex, getItem(this.pendingIndex), 0);
			}
		} else if ((this.topLevel || this.focused) && getSelectedItem() != this.focusedItem) {
			// selected while hidden: the focus follows
			moveFocus(this.selectedIndex, null, 0);
		} else if (this.focusedItem == null && (this.topLevel || this.focused)) {
			focusFirst(Canvas.DOWN);
		} else if (this.focusedItem != null) {
			this.focusIndex = indexOf(this.focusedItem);
		}
		if (this.focusedItem != before || (this.focusedItem != null && !this.focusedItem.valid)) {
			// the focused style may change the size of the child
			l.measure(this, firstWidth, maxWidth);
		}
		this.contentWidth = Math.max(l.width, this.minWidth);
		this.contentHeight = l.height;
		if (l instanceof GridLayout) {
			// the layout paints its focus child last and skips its index: none while unfocused
			((GridLayout) l).setFocus(this.focusedItem != null ? this.focusIndex : -1, this.focusedItem);
		}
		scrollTo(this.scrollOffset, false);
		scrollToItem(this.focusedItem);
	}

	/**
	 * Focuses the first focusable child, or the last one when coming from below (direction UP).
	 */
	private void focusFirst(int direction) {
		int count = this.children.size;
		for (int i = 0; i < count; i++) {
			int index = direction == Canvas.UP ? count - 1 - i : i;
			Widget item = getItem(index);
			if (index >= this.headerCount && item.focusMode != 0) {
				moveFocus(index, item, direction);
				return;
			}
		}
	}

	/**
	 * Moves the focus to the child at index (item may be given or null); -1 removes the focus.
	 * direction is the game action that moved it, 0 for none.
	 */
	public void moveFocus(int index, Widget item, int direction) {
		// a move asked for now replaces one still waiting for the measure
		this.pendingUpdate = false;
		if (item == null && index >= 0 && index < this.children.size) {
			item = getItem(index);
		}
		if (this.focusedItem != null && this.focusedItem != item) {
			Widget previous = this.focusedItem;
			this.focusedItem = null;
			previous.unfocus(this.restoreStyle);
			this.restoreStyle = null;
		}
		this.focusIndex = item == null ? -1 : index;
		if (item != null && this.focusedItem != item) {
			this.focusedItem = item;
			ComponentData focusedStyle = null;
			if (item.style != null && item.style.name != null) {
				focusedStyle = App.getStyle(item.style.name + "focused");
			}
			this.restoreStyle = item.focus(focusedStyle, direction);
			// the focused child of a choice group is its selected one
			if (index != this.selectedIndex) {
				setSelectedIndex(index, true);
			}
		}
		if (this.layout instanceof GridLayout) {
			((GridLayout) this.layout).setFocus(this.focusIndex, item);
		}
		scrollToItem(item);
		GameCanvas canvas = getCanvas();
		if (canvas != null) {
			canvas.requestRepaint();
		}
	}

	public void setFocusIndex(int index) {
		moveFocus(index, null, 0);
	}

	protected ComponentData focus(ComponentData focusedStyle, int direction) {
		ComponentData previous = super.focus(focusedStyle, direction);
		if (this.focusedItem == null) {
			if (this.focusIndex >= this.headerCount && this.focusIndex < this.children.size && getItem(this.focusIndex).focusMode != 0) {
				moveFocus(this.focusIndex, null, direction);
			} else {
				focusFirst(direction);
			}
		}
		return previous;
	}

	protected void unfocus(ComponentData previous) {
		if (this.focusedItem != null) {
			Widget item = this.focusedItem;
			this.focusedItem = null;
			item.unfocus(this.restoreStyle);
			this.restoreStyle = null;
			// the index is kept, so the same child gets the focus back
		}
		super.unfocus(previous);
	}

	public void setHeight(int viewHeight) {
		this.viewHeight = viewHeight;
		scrollTo(this.scrollOffset, false);
	}

	public int getOffsetY() {
		return this.scrollOffset;
	}

	/**
	 * Scrolls the content to the given y offset, kept between 0 and the last full view.
	 */
	public void scrollTo(int offsetY, boolean animate) {
		int lowest = 0;
		if (this.viewHeight >= 0 && this.contentHeight > this.viewHeight) {
			lowest = this.viewHeight - this.contentHeight;
		}
		if (offsetY < lowest) {
			offsetY = lowest;
		}
		if (offsetY > 0) {
			offsetY = 0;
		}
		if (offsetY != this.scrollOffset) {
			this.scrollOffset = offsetY;
			GameCanvas canvas = getCanvas();
			if (canvas != null) {
				canvas.requestRepaint();
			}
		}
	}

	private void scrollToItem(Widget item) {
		if (item == null || this.viewHeight < 0) {
			return;
		}
		int top = item.y + this.scrollOffset;
		if (top < 0 || item.height > this.viewHeight) {
			scrollTo(-item.y, false);
		} else if (top + item.height > this.viewHeight) {
			scrollTo(this.viewHeight - item.y - item.height, false);
		}
	}

	protected void paintBackground(int x, int y, int left, int right, Graphics g) {
		if (this.topLevel || this.style == null) {
			return;
		}
		Layout l = getLayout();
		int w = this.width - this.marginLeft - this.marginRight;
		int h = this.height - this.marginTop - this.marginBottom;
		if (this.viewHeight >= 0 && h > this.viewHeight) {
			h = this.viewHeight;
		}
		if (this.style.background != null) {
			l.paintBackground(this.style.background, x + this.marginLeft, y + this.marginTop, w, h, g);
		}
	}

	protected void paintBorder(Border border, int x, int y, int w, int h, Graphics g) {
		if (this.viewHeight >= 0 && h > this.viewHeight) {
			h = this.viewHeight;
		}
		getLayout().paintBorder(border, x, y, w, h, g);
	}

	/**
	 * Paints the children through the layout, shifted by the scroll offset and clipped to the
	 * visible part.
	 */
	protected void paint(int x, int y, int left, int right, Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		if (this.viewHeight >= 0) {
			g.clipRect(left, y, right - left, this.viewHeight);
		}
		getLayout().paint(x, y + this.scrollOffset, left, right, g);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public void update(long now, Bounds bounds) {
		super.update(now, bounds);
		for (int i = 0; i < this.children.size; i++) {
			Widget item = (Widget) this.children.get(i);
			if (item.visible) {
				item.update(now, bounds);
			}
		}
		getLayout().updateScroll(now, bounds);
	}

	protected void show() {
		super.show();
		for (int i = 0; i < this.children.size; i++) {
			((Widget) this.children.get(i)).show();
		}
	}

	protected void hide() {
		super.hide();
		for (int i = 0; i < this.children.size; i++) {
			((Widget) this.children.get(i)).hide();
		}
		getLayout().deactivate();
	}

	/**
	 * The focused child gets the key first; then the layout moves the focus; a content taller
	 * than the view scrolls when no child can take the focus.
	 */
	protected boolean handleKey(int keyCode, int action) {
		this.keyHeld = true;
		if (this.focusedItem != null && this.focusedItem.handleKey(keyCode, action)) {
			return true;
		}
		if (this.valid && getLayout().findNextItem(keyCode, action) != null) {
			return true;
		}
		if (this.viewHeight >= 0 && this.valid && this.contentHeight > this.viewHeight) {
			int step = Math.max(this.viewHeight >> 2, 1);
			if (action == Canvas.DOWN && keyCode != Canvas.KEY_NUM8 && this.scrollOffset + this.contentHeight > this.viewHeight) {
				scrollTo(this.scrollOffset - step, false);
				return true;
			}
			if (action == Canvas.UP && keyCode != Canvas.KEY_NUM2 && this.scrollOffset < 0) {
				scrollTo(this.scrollOffset + step, false);
				return true;
			}
		}
		return super.handleKey(keyCode, action);
	}

	protected boolean handleKeyRelease(int keyCode, int action) {
		boolean held = this.keyHeld;
		this.keyHeld = false;
		if (held && this.focusedItem != null && this.focusedItem.handleKeyRelease(keyCode, action)) {
			return true;
		}
		return super.handleKeyRelease(keyCode, action);
	}

	protected boolean handleKeyRepeated(int keyCode, int action) {
		if (this.focusedItem != null && this.focusedItem.handleKeyRepeated(keyCode, action)) {
			return true;
		}
		// a held arrow keeps moving the focus
		if (action == Canvas.UP || action == Canvas.DOWN || action == Canvas.LEFT || action == Canvas.RIGHT) {
			return handleKey(keyCode, action);
		}
		return false;
	}

	/**
	 * The focused child gets the command first.
	 */
	protected boolean handleCommand(javax.microedition.lcdui.Command command) {
		if (this.focusedItem != null && this.focusedItem.handleCommand(command)) {
			return true;
		}
		return super.handleCommand(command);
	}

	/**
	 * Tells the screen that the chosen child changed, so it repaints.
	 */
	protected void notifyChange() {
		GameCanvas canvas = getCanvas();
		if (canvas != null) {
			canvas.requestRepaint();
		}
	}

	public void reset() {
		super.reset();
		this.scrollOffset = 0;
	}
}
