/*
 * Provides a full-screen MIDP canvas base that lays out a title, an optional secondary item, a
 * main Container and a bottom CommandBar, paints them, and routes keys and commands. Layout is
 * lazy: applySize runs on the first showNotify or paint with a nonzero size, measures the bar and
 * arrows, and then layoutRegions computes the content rectangle that mainList fills. Painting,
 * updates and key presses and releases share `lock`. While a key handler runs, keyActive turns
 * requestRepaint into a pending flag that the handler flushes with one repaint at its end.
 * Commands are routed by type to the left, right and secondary key slots and always added to the
 * command bar.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas {

	private Widget title;
	private boolean titleBelow;
	private Widget subItem;
	private int subItemHeight;
	/**
	 * Measured height of the title band; layoutRegions subtracts it, and the subItem height, from
	 * the content area.
	 */
	protected int titleHeight;
	private RenderItem background;
	private Border border;
	private ComponentData style;
	/**
	 * Height above the command bar used for layout; fullHeight is the value
	 * setFullScreenMode(false) restores.
	 */
	protected int visibleHeight;
	protected int fullHeight;
	protected int width;
	protected String name;
	private CommandForwarder commandDispatcher;
	protected Container mainList;
	private boolean centerAlign;
	private boolean rightAlign;
	private boolean centerVertical;
	private boolean bottomAlign;
	private boolean fitContent;
	private boolean shrinkHeight;
	/**
	 * Stays false until applySize runs with a nonzero size; paint and showNotify call applySize
	 * while it is false.
	 */
	private boolean layoutValid;
	protected int height;
	private int barHeight;
	private boolean footerHidden;
	private boolean showArrows;
	private boolean moreAbove;
	private boolean moreBelow;
	/**
	 * Top-left corner and width of the scroll-arrow area, computed in applySize and, when both
	 * arrow images exist, in applyStyle.
	 */
	private int arrowX;
	private int arrowY;
	private int arrowWidth;
	private Image upArrowImage;
	private Image downArrowImage;
	private boolean showTitle = true;
	protected int contentX;
	protected int contentY;
	protected int contentWidth;
	protected int contentHeight;
	private int marginLeft;
	private int marginRight;
	private int marginTop;
	private int marginBottom;
	private boolean showParent;
	/**
	 * Canvas painted underneath this one when showParent is set; paint recurses into it before
	 * drawing itself.
	 */
	private GameCanvas parentCanvas;
	/**
	 * Overlay drawn over the parent canvas; showNotify creates it and hideNotify drops it.
	 */
	private RenderItem modal;
	CommandListener animator;
	private final Object lock;
	private ChildList commandList;
	protected long lastInputTime;
	/**
	 * True while a key handler runs; requestRepaint then only sets repaintPending, and
	 * repaintRegion does nothing.
	 */
	private boolean keyActive;
	/** A key went down on this screen: a release whose press went to the screen before is ignored. */
	private boolean keyDown;
	/**
	 * Set only by requestRelayout for fit or shrink styles and consumed by the next paint.
	 */
	private boolean relayoutPending;
	private boolean repaintPending;
	CommandListener commandListener;
	private Widget currentItem;
	final CommandBar commandBar;
	/**
	 * Commands bound directly to keys, chosen by registerCommand from the commands' types and
	 * priorities.
	 */
	private Command secondaryCommand;
	private Command leftCommand;
	private Command rightCommand;

	/**
	 * super.setFullScreenMode is used so the overriding setFullScreenMode, which rewrites
	 * visibleHeight and repaints, does not run during construction. lock is assigned last, so
	 * anything calling back before then sees null.
	 */
	public GameCanvas(String title, ComponentData style) {
		this.mainList = new Container();
		this.mainList.owner = this;
		this.mainList.topLevel = true;
		this.style = style;
		this.commandDispatcher = new CommandForwarder(this);
		this.commandBar = new CommandBar(this, App.commandBarStyle);
		super.setFullScreenMode(true);
		this.setTitle(title);
		this.lock = new Object();
	}

	/**
	 * A zero width or height returns before layoutValid is set, so the next showNotify or paint
	 * tries again. The shared update thread is created at most once, and started only after this
	 * canvas is laid out.
	 */
	protected void applySize(int width, int height) {
		if(height == 0 || width == 0) {
			return;
		}
		this.height = height;
		this.visibleHeight = height;
		this.fullHeight = height;
		this.width = width;
		boolean startThread = false;
		if(App.updateThread == null) {
			App.updateThread = new IdleRefresher();
			startThread = true;
		}

		if(this.style != null) {
			this.applyStyle(this.style);
		}

		// Without a style, the subclass's default title becomes the name and App.getStyle supplies
		// the style.
		if(this.style == null) {
			this.name = this.getDefaultTitle();
			this.applyStyle(App.getStyle(this));
		} else {
			this.name = this.style.name;
		}

		int size;
		this.barHeight = size = this.commandBar.measureHeight(this.width, this.width);
		// Without an up-arrow image the arrow is sized from the bar: for barHeight 21, arrowWidth
		// is (21-1)>>1 = 10 and, on a 240-wide screen, arrowX is 120-5 = 115.
		this.arrowWidth = this.upArrowImage != null? this.upArrowImage.getWidth() : (size = (this.barHeight - 1) >> 1);
		this.arrowX = (this.width >> 1) - (this.arrowWidth >> 1);
		int arrowHeight = this.upArrowImage != null? this.upArrowImage.getHeight() : size;
		// Centres the stacked pair of arrows in the bar: with barHeight 21 and arrow height 10,
		// spare is 21-(20+1) = 0, so arrowY is height-21.
		int spare = Math.max(0, this.barHeight - ((arrowHeight << 1) + 1));
		this.arrowY = this.height - this.barHeight + (spare >> 1);
		// The gap between fullHeight and visibleHeight is carried over onto the height left above
		// the bar.
		size = this.fullHeight - this.visibleHeight;
		this.fullHeight = this.height - this.barHeight;
		this.visibleHeight = this.fullHeight - size;
		if(this.mainList != null) {
			this.mainList.owner = this;
		}

		size = this.width - this.marginLeft + this.marginRight;
		if(this.border != null) {
			size -= this.border.thickness << 1;
		}

		if(this.title != null) {
			this.titleHeight = this.title.measureHeight(size, size);
		}

		this.commandBar.y = this.visibleHeight;
		this.layoutRegions(0, 0, this.width, this.visibleHeight);
		int newBarHeight;
		// Laying out the regions can change the bar's measured height; if it did, the visible
		// height is recomputed and the regions are laid out again.
		if((newBarHeight = this.commandBar.measureHeight(this.width, this.width)) != this.barHeight) {
			this.barHeight = newBarHeight;
			this.visibleHeight = this.height - newBarHeight;
			this.layoutRegions(0, 0, this.width, this.visibleHeight);
		}

		this.layoutValid = true;
		if(startThread) {
			App.updateThread.start();
		}

	}

	/**
	 * Only fit-width and shrink-height styles depend on content size, so other styles never mark a
	 * relayout.
	 */
	protected final void requestRelayout() {
		if(this.fitContent || this.shrinkHeight) {
			this.relayoutPending = true;
		}

	}

	/**
	 * During a key handler the repaint is coalesced; the handler calls repaint once at its end if
	 * the flag is set.
	 */
	protected final void requestRepaint() {
		if(this.keyActive) {
			this.repaintPending = true;
		} else {
			super.repaint();
		}
	}

	/**
	 * Unlike requestRepaint, a region repaint during a key handler is dropped rather than
	 * deferred.
	 */
	protected final void repaintRegion(int x, int y, int w, int h) {
		if(!this.keyActive) {
			super.repaint(x, y, w, h);
		}
	}

	/**
	 * Computes the content rectangle by removing margins, border and the title and subItem bands.
	 * Example: width 240, side margins 4, border 2, height 300, title 20 gives x 6, y 22, w 228, h
	 * 276. A width or height below 1 leaves the previous rectangle unchanged.
	 */
	private void layoutRegions(int x, int y, int w, int h) {
		if(w >= 1 && h >= 1) {
			int innerWidth = this.width - this.marginLeft - this.marginRight;
			if(this.border != null) {
				innerWidth -= this.border.thickness << 1;
			}

			if(this.title != null) {
				this.titleHeight = this.title.measureHeight(innerWidth, innerWidth);
			}

			if(this.subItem != null) {
				// The subItem is placed just under the title at the left margin, without the
				// border or top-margin offset.
				this.subItem.x = this.marginLeft;
				this.subItem.y = this.titleHeight;
				this.subItemHeight = this.subItem.measureHeight(innerWidth, innerWidth);
			}

			x += this.marginLeft;
			w -= this.marginLeft + this.marginRight;
			y += this.marginTop;
			h -= this.marginTop + this.marginBottom;
			if(this.border != null) {
				x += this.border.thickness;
				y += this.border.thickness;
				w -= this.border.thickness << 1;
				h -= this.border.thickness << 1;
			}

			y += this.titleHeight + this.subItemHeight;
			h -= this.titleHeight + this.subItemHeight;
			this.contentX = x;
			this.contentY = y;
			this.contentWidth = w;
			this.contentHeight = h;
			if(this.mainList != null) {
				this.mainList.x = x;
				this.mainList.y = y;
				this.mainList.setHeight(h);
			}
		}
	}

	public void showNotify() {
		try {
			super.setFullScreenMode(true);
			if(!this.layoutValid) {
				this.applySize(this.getWidth(), this.getHeight());
			}

			// For a parent-showing screen, the canvas below is the displayed one or, if this one
			// is already displayed, App.current.
			if(this.showParent) {
				this.modal = new FilledPolygon(-1442840576);
				Displayable current;
				if((current = App.display.getCurrent()) == this) {
					current = App.current;
				}

				if(current != this && current instanceof GameCanvas) {
					GameCanvas below = (GameCanvas)current;
					// Walk the parent chain; if it leads back here, use this canvas's own parent instead
					for(GameCanvas walker = below; walker != null && walker.parentCanvas instanceof GameCanvas; ) {
						if((walker = walker.parentCanvas) == this) {
							current = walker.parentCanvas;
							below = current instanceof GameCanvas? (GameCanvas)current : null;
							break;
						}
					}

					// A screen that already has a parent adopts the new one below it. If that
					// one's parent is this screen, its link is cut instead: paint recurses through
					// parentCanvas, so a two-canvas cycle would never end.
					if(this.parentCanvas != null && below != null) {
						if(below.parentCanvas != this) {
							this.parentCanvas = below;
						} else {
							below.parentCanvas = null;
						}
					} else {
						this.parentCanvas = (GameCanvas)current;
					}
				}
			}

			Widget[] widgets = new Widget[0];

			for(int index = 0; index < widgets.length; ++index) {
				Widget widget = widgets[index];
				widget.owner = this;
				widget.show();
			}

			if(this.mainList != null) {
				this.mainList.show();
			}

			if(this.title != null) {
				this.title.show();
			}

			// Children marked invalid, for example by sizeChanged, are relaid out before the
			// content rectangle is recomputed.
			if(this.layoutValid) {
				int innerWidth = this.width - (this.marginLeft + this.marginRight);
				if(!this.commandBar.valid) {
					this.commandBar.relayout(this.width, this.width);
				}

				if(this.mainList != null && !this.mainList.valid) {
					this.mainList.relayout(innerWidth, innerWidth);
				}

				if(this.title != null && !this.title.valid) {
					this.title.relayout(innerWidth, innerWidth);
				}

				this.layoutRegions(0, 0, this.width, this.visibleHeight);
			}
		} catch (Exception e) {
			;
		}

		// These run even when the block above threw, so this screen always becomes App.current and
		// the ScreenPainter owner.
		App.current = this;
		ScreenPainter.setScreen(this);
		this.lastInputTime = System.currentTimeMillis();
	}

	public void hideNotify() {
		// setCurrent of the screen already shown: MicroEmulator hides it after showing it again
		if(App.display != null && App.display.getCurrent() == this) {
			return;
		}
		// Dropping the overlay lets the next showNotify create a fresh one.
		this.modal = null;
		Widget[] widgets = new Widget[0];

		for(int index = 0; index < widgets.length; ++index) {
			widgets[index].hide();
		}

		if(this.mainList != null) {
			this.mainList.hide();
		}

		if(this.title != null) {
			this.title.hide();
		}

		// The shared painter is detached only if this screen owns it, so hiding a screen does not
		// clear another screen's painter.
		if(ScreenPainter.current.owner == this) {
			ScreenPainter.setScreen(null);
		}

	}

	public void applyStyle(ComponentData newStyle) {
		// The outgoing style gets update() before it is replaced; reapplying the same style skips
		// that.
		if(newStyle != this.style && this.style != null) {
			this.style.update();
		}

		this.style = newStyle;
		this.background = newStyle.background;
		this.border = newStyle.border;
		this.marginTop = newStyle.marginTop;
		this.marginBottom = newStyle.marginBottom;
		this.marginLeft = newStyle.marginLeft;
		this.marginRight = newStyle.marginRight;
		if(this.mainList != null) {
			this.mainList.applyStyle(newStyle, true);
		}

		// Vertical alignment needs both bits of 48 for centring; bit 32 alone means bottom.
		// Horizontal works the same way with 3 for centring and 2 for right.
		this.centerVertical = (newStyle.flags & 48) == 48;
		this.bottomAlign = !this.centerVertical && (newStyle.flags & 32) == 32;
		this.centerAlign = (newStyle.flags & 3) == 3;
		this.rightAlign = !this.centerAlign && (newStyle.flags & 2) == 2;
		this.fitContent = (newStyle.flags & 1024) == 1024;
		this.shrinkHeight = (newStyle.flags & 4096) == 4096;
		String imagePath;
		// Style string 102 is the up-arrow image path and 103 the down-arrow path. A failed load
		// leaves the previous image in place, while a missing key clears it.
		if((imagePath = newStyle.getString(102)) != null) {
			try {
				this.upArrowImage = App.loadImage(imagePath, true);
			} catch (IOException e) {
				;
			}
		} else {
			this.upArrowImage = null;
		}

		if((imagePath = newStyle.getString(103)) != null) {
			try {
				this.downArrowImage = App.loadImage(imagePath, true);
			} catch (IOException e) {
				;
			}
		} else {
			this.downArrowImage = null;
		}

		// With both images, the arrows stack above the command bar with a 1-pixel gap, sized by
		// the wider image.
		if(this.upArrowImage != null && this.downArrowImage != null) {
			int arrowsHeight = this.upArrowImage.getHeight() + this.downArrowImage.getHeight();
			this.arrowWidth = Math.max(this.upArrowImage.getWidth(), this.downArrowImage.getWidth());
			this.arrowX = this.width / 2 - this.arrowWidth / 2;
			this.arrowY = this.height - (this.commandBar.height + 1 + arrowsHeight);
		}

		// A laid-out title is marked invalid and remeasured, because margins may have changed.
		if(this.title != null && this.title.valid) {
			this.title.valid = false;
			if(this.layoutValid) {
				int innerWidth = this.width - (this.marginLeft + this.marginRight);
				this.titleHeight = this.title.measureHeight(innerWidth, innerWidth);
			}
		}

		Boolean flag;
		// These style keys override the current settings only when present; otherwise earlier
		// values stay.
		if((flag = newStyle.getBoolean(116)) != null) {
			this.showParent = flag.booleanValue();
		}

		Integer value;
		if((value = newStyle.getInteger(153)) != null) {
			this.footerHidden = value.intValue() == 1;
		}

		if((value = newStyle.getInteger(154)) != null) {
			this.titleBelow = value.intValue() == 1;
		}

	}

	/**
	 * Runs under lock so animation ticks never interleave with painting or key handling. An
	 * exception skips the rest of this tick, for example mainList when commandBar.update throws.
	 */
	public void update(long time, Bounds tick) {
		if(!this.layoutValid) {
			return;
		}

		synchronized(this.lock) {
			try {
				this.commandBar.update(time, tick);
				if(this.mainList != null) {
					this.mainList.update(time, tick);
				}

				if(this.title != null) {
					this.title.update(time, tick);
				}

				if(ScreenPainter.current != null && ScreenPainter.isEnabled()) {
					ScreenPainter.current.update(time, tick);
				}
			} catch (Exception e) {
				;
			}
		}
	}

	/**
	 * A pending relayout from requestRelayout is applied here, before the box geometry is derived
	 * from the content rectangle.
	 */
	public void paint(Graphics g) {
		if(!this.layoutValid) {
			this.applySize(this.getWidth(), this.getHeight());
		} else if(this.relayoutPending) {
			this.layoutRegions(0, 0, this.width, this.visibleHeight);
			this.relayoutPending = false;
		}

		synchronized(this.lock) {
			// The parent is painted full-screen first, then the overlay, so this screen draws over
			// both.
			if(this.showParent && this.parentCanvas != null) {
				this.parentCanvas.paint(g);
				if(this.modal != null) {
					this.modal.paint(0, 0, this.width, this.height, g);
				}
			}

			int inset = 0;
			if(this.border != null) {
				inset = this.border.thickness;
			}

			int areaWidth = this.width - this.marginLeft - this.marginRight - (inset << 1);
			int left;
			int right = (left = this.marginLeft + inset) + areaWidth;
			int areaHeight = this.height - this.marginTop - this.marginBottom - (inset << 1);
			int top = this.marginTop + inset;
			int boxHeight = areaHeight - this.commandBar.measureHeight(this.width, this.width);
			// Fit-width shrinks the box to mainList's measured width and aligns it. Example: area
			// 10..210 with a list 120 wide, centred: shift (200-120)>>1 = 40, giving 50..170.
			if(this.fitContent) {
				int fitWidth = this.contentWidth;
				if(this.mainList != null) {
					fitWidth = this.mainList.measureWidth(areaWidth, areaWidth);
					if(this.title != null && this.title.width > fitWidth) {
						this.titleHeight = this.title.measureHeight(fitWidth, fitWidth);
					}
				}

				areaWidth = fitWidth;
				if(this.rightAlign) {
					left = right - areaWidth;
				} else if(this.centerAlign) {
					int shift = right - left - areaWidth >> 1;
					left += shift;
					right -= shift;
				} else {
					right = left + areaWidth;
				}
			}

			// Shrink-height uses the smaller of the content height and the list's measured height
			// plus the title band, and moves the box to the bottom or centre of the visible area.
			if(this.shrinkHeight) {
				int fitHeight = this.contentHeight;
				int measured;
				if(this.mainList != null && (measured = this.mainList.measureHeight(areaWidth, areaWidth)) < fitHeight) {
					fitHeight = measured;
				}

				boxHeight = fitHeight + this.titleHeight;
				if(this.bottomAlign) {
					top = this.visibleHeight - (this.marginBottom + boxHeight + 1);
				} else if(this.centerVertical) {
					top = this.visibleHeight - (this.marginBottom + this.marginTop + boxHeight) >> 1;
				}
			}

			int clipY = g.getClipY();
			int backgroundHeight = boxHeight;
			int backgroundTop = top + inset;
			// With no bottom margin and a visible footer, the background runs on behind the
			// command bar; titleBelow leaves the title band outside the background.
			if(!this.footerHidden && this.marginBottom == 0) {
				backgroundHeight += this.commandBar.measureHeight(this.width, this.width);
			}

			if(this.titleBelow) {
				backgroundHeight -= this.titleHeight;
				backgroundTop += this.titleHeight;
			}

			if(this.background != null) {
				this.background.paint(left, backgroundTop, areaWidth, backgroundHeight, g);
			} else {
				g.setColor(16777215);
				g.fillRect(left, backgroundTop, areaWidth, backgroundHeight);
			}

			int itemTop = top;
			if(this.title != null && this.showTitle) {
				// The title is skipped when the clip starts below it, as in a repaint of the list
				// area only.
				if(clipY < top + this.titleHeight) {
					this.title.paint2(left, top, left, right, g);
				}

				itemTop += this.titleHeight;
			}

			if(this.subItem != null) {
				this.subItem.paint2(left, itemTop, left, right, g);
				this.subItem.y = itemTop;
			}

			int savedClipX = g.getClipX();
			int savedClipY = g.getClipY();
			int savedClipWidth = g.getClipWidth();
			int savedClipHeight = g.getClipHeight();
			int listY = this.contentY;
			int listX = this.contentX;
			int listAreaHeight = this.contentHeight;
			int listWidth = this.contentWidth;
			int listHeight = this.mainList.measureHeight(listWidth, listWidth);
			// The list is clipped to the content rectangle, and the original clip is restored
			// afterwards for the border, painter and bar.
			g.clipRect(listX, listY, listWidth, listAreaHeight);
			if(g.getClipHeight() > 0) {
				this.showArrows = false;
				// Scroll arrows show only when the list is taller than its view. Down appears
				// unless the last item is focused and fits, and the list still extends past the
				// view.
				if(listHeight > this.mainList.viewHeight) {
					this.showArrows = true;
					this.moreAbove = this.mainList.scrollOffset != 0;
					this.moreBelow = (this.mainList.focusIndex != this.mainList.getCount() - 1 || this.mainList.focusedItem != null && this.mainList.focusedItem.height > this.mainList.viewHeight) && this.mainList.getOffsetY() + listHeight > this.mainList.viewHeight;
				} else if(this.centerVertical) {
					listY += listAreaHeight - listHeight >> 1;
				} else if(this.bottomAlign) {
					listY += listAreaHeight - listHeight;
				}

				int itemsWidth = this.mainList.width;
				if(this.centerAlign) {
					listX += listWidth - itemsWidth >> 1;
					listWidth -= listWidth - itemsWidth;
				} else if(this.rightAlign) {
					int shift = listWidth - itemsWidth;
					listX += shift;
					listWidth -= shift;
				}

				this.mainList.x = listX;
				this.mainList.y = listY;
				this.mainList.paint2(listX, listY, listX, listX + listWidth, g);
			}

			g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
			if(this.border != null) {
				this.border.paint(left - inset, top - inset, areaWidth + (inset << 1), boxHeight + (inset << 1), g);
			}

			ScreenPainter.paint(g, this.width);
			this.commandBar.paint2(0, this.visibleHeight, 0, this.width, g);
			// While the menu is open, the arrows reflect the menu's scroll state instead of the
			// list's.
			if(this.commandBar.menuOpen) {
				this.showArrows = this.commandBar.scrollable;
				this.moreAbove = this.commandBar.moreAbove;
				this.moreBelow = this.commandBar.moreBelow;
			}

			if(this.showArrows) {
				g.setColor(0);
				int x = this.arrowX;
				int y = this.arrowY;
				int size = this.arrowWidth;
				int half = size / 2;
				if(this.moreAbove) {
					if(this.upArrowImage != null) {
						g.drawImage(this.upArrowImage, x, y, Graphics.TOP | Graphics.LEFT);
					} else {
						// Without images the arrows are triangles in a size-by-size square: for
						// size 10, up has its base at y+4 and apex at y, and down has its base at
						// y+6 and apex at y+10.
						g.fillTriangle(x, y + half - 1, x + size, y + half - 1, x + half, y);
					}
				}

				if(this.moreBelow) {
					if(this.downArrowImage != null) {
						int downY;
						if(this.upArrowImage != null) {
							downY = y + (this.upArrowImage.getHeight() + 1);
						} else {
							downY = y + half;
						}

						g.drawImage(this.downArrowImage, x, downY, Graphics.TOP | Graphics.LEFT);
					} else {
						g.fillTriangle(x, y + half + 1, x + size, y + half + 1, x + half, y + size);
					}
				}
			}

		}
	}

	/**
	 * Returns text only for a Notice title; any other widget title yields null.
	 */
	public String getTitle() {
		if(this.title == null) {
			return null;
		} else if(!(this.title instanceof Notice)) {
			return null;
		} else {
			return ((Notice)this.title).text;
		}
	}

	/**
	 * Called from the constructor before layout, so measuring is deferred to applySize. Later
	 * calls relayout at once, but only while shown.
	 */
	public void setTitle(String text) {
		if(text != null) {
			this.title = new Notice(null, text, App.titleStyle);
			this.title.owner = this;
		} else {
			this.title = null;
			this.titleHeight = 0;
		}

		if(this.layoutValid && super.isShown()) {
			if(this.title != null) {
				int titleWidth = this.width - this.marginLeft - this.marginRight;
				if(this.border != null) {
					titleWidth -= this.border.thickness << 1;
				}

				this.titleHeight = this.title.measureHeight(titleWidth, titleWidth);
			}

			this.layoutRegions(0, 0, this.width, this.visibleHeight);
			this.requestRepaint();
		}

	}

	/**
	 * Screen content gets the key first unless the menu is open, then the command bar. A
	 * bar-consumed key returns without flushing repaintPending, which stays set for the next
	 * handler.
	 */
	public void keyPressed(int keyCode) {
		this.keyDown = true;
		this.lastInputTime = System.currentTimeMillis();
		synchronized(this.lock) {
			boolean handled;
			try {
				this.keyActive = true;
				int action = -1;

				try {
					action = this.getGameAction(keyCode);
				} catch (Exception e) {
					;
				}

				handled = false;
				if(!this.commandBar.menuOpen) {
					handled = this.handleKeyPress(keyCode, action);
				}

				if(!handled) {
					if(this.commandBar.handleKey(keyCode, action)) {
						this.repaint();
						return;
					}

					if(this.commandBar.keyConsumed) {
						return;
					}
				}

				// Key code -11 fires the secondary (BACK or EXIT) command when nothing else took
				// the key.
				if(!handled && keyCode == -11 && this.secondaryCommand != null) {
					this.dispatchCommand(this.secondaryCommand);
					handled = true;
				}

				if(handled || this.repaintPending) {
					this.repaintPending = false;
					this.repaint();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				this.keyActive = false;
			}

		}
	}

	/**
	 * Not synchronized on lock, unlike press and release. The action defaults to 0 here but to -1
	 * in keyPressed when getGameAction fails.
	 */
	public void keyRepeated(int keyCode) {
		try {
			this.keyActive = true;
			this.lastInputTime = System.currentTimeMillis();
			int action = 0;

			try {
				action = this.getGameAction(keyCode);
			} catch (Exception e) {
				;
			}

			if(this.commandBar.handleKeyRepeated(keyCode, action)) {
				this.repaint();
			} else {
				if(this.commandBar.menuOpen) {
					return;
				}

				if(this.handleKeyHold(keyCode, action) || this.repaintPending) {
					this.repaintPending = false;
					this.repaint();
				}

			}
		} finally {
			this.keyActive = false;
		}
	}

	public void keyReleased(int keyCode) {
		if(!this.keyDown) {
			return;
		}
		this.keyDown = false;
		try {
			synchronized(this.lock) {
				this.keyActive = true;
				this.lastInputTime = System.currentTimeMillis();
				int action = 0;

				try {
					action = this.getGameAction(keyCode);
				} catch (Exception e) {
					;
				}

				// With the menu open, only the command bar sees the release.
				if(this.commandBar.menuOpen) {
					if(this.commandBar.handleKeyRelease(keyCode, action)) {
						this.repaint();
					}

					return;
				}

				boolean handled;
				if(this.mainList == null) {
					handled = false;
				} else {
					handled = this.mainList.handleKeyRelease(keyCode, action);
				}

				if(!this.commandBar.menuOpen && !handled) {
					handled = this.commandBar.handleKeyRelease(keyCode, action);
				}

				// Same test as isSelectKey: FIRE from a key other than 5 fires the OK command.
				// Code -8 fires the CANCEL command.
				if(!handled && action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && this.leftCommand != null && !this.commandBar.menuOpen) {
					this.dispatchCommand(this.leftCommand);
					handled = true;
				}

				if(!handled && keyCode == -8 && this.rightCommand != null) {
					this.dispatchCommand(this.rightCommand);
					handled = true;
				}

				if(handled || this.repaintPending) {
					this.repaintPending = false;
					this.repaint();
				}
			}
		} finally {
			this.keyActive = false;
		}
	}

	protected abstract String getDefaultTitle();

	/**
	 * Default hook: the press goes to mainList; subclasses override to intercept keys first.
	 */
	protected boolean handleKeyPress(int keyCode, int action) {
		return this.mainList == null?false:this.mainList.handleKey(keyCode, action);
	}

	protected boolean handleKeyHold(int keyCode, int action) {
		return this.mainList == null?false:this.mainList.handleKeyRepeated(keyCode, action);
	}

	public void setCommandListener(CommandListener listener) {
		this.commandListener = listener;
	}

	public void addCommand(Command command) {
		this.registerCommand(command, App.commandStyle);
	}

	/**
	 * OK, CANCEL, and BACK or EXIT commands compete for their key slot, and the lower priority
	 * number wins, so ties keep the earlier command. Every command, slotted or not, is also added
	 * to the bar.
	 */
	public final void registerCommand(Command command, ComponentData commandStyle) {
		int type;
		if((type = command.getCommandType()) == Command.OK) {
			if(this.leftCommand == null || this.leftCommand.getPriority() > command.getPriority()) {
				this.leftCommand = command;
			}
		} else if(type == Command.CANCEL) {
			if(this.rightCommand == null || this.rightCommand.getPriority() > command.getPriority()) {
				this.rightCommand = command;
			}
		} else if(type == Command.BACK || type == Command.EXIT) {
			if(this.secondaryCommand == null || this.secondaryCommand.getPriority() > command.getPriority()) {
				this.secondaryCommand = command;
			}
		}

		this.commandBar.addCommandWithStyle(command, commandStyle);
		if(this.layoutValid) {
			this.recalcLayout();
		}

		if(super.isShown()) {
			this.requestRepaint();
		}

	}

	public final void clearCommands() {
		this.commandBar.removeAllCommands();
		if(this.layoutValid) {
			this.recalcLayout();
		}

		if(super.isShown()) {
			this.requestRepaint();
		}

	}

	/**
	 * Unlike add and remove, this does not recompute the bar height.
	 */
	public final void registerCommandPair(Command first, Command second) {
		this.commandBar.replaceCommand(first, second, App.commandStyle);
		if(super.isShown() || this.commandBar.menuOpen) {
			this.requestRepaint();
		}

	}

	public void removeCommand(Command command) {
		this.commandBar.removeCommand(command);
		if(this.layoutValid) {
			this.recalcLayout();
		}

		if(super.isShown()) {
			this.requestRepaint();
		}

	}

	/**
	 * Compares against the bar's stored height, and changes the visible height and regions only
	 * when the new measurement differs.
	 */
	private void recalcLayout() {
		int barWidth = this.width;
		int oldHeight = this.commandBar.height;
		int newHeight = this.commandBar.measureHeight(barWidth, barWidth);
		if(newHeight != oldHeight) {
			this.barHeight = newHeight;
			this.visibleHeight = this.height - newHeight;
			this.commandBar.y = this.visibleHeight;
			this.layoutRegions(0, 0, this.width, this.visibleHeight);
		}

	}

	/**
	 * Installs an item's commands, removing the previously installed set first. Commands already
	 * on the bar are skipped and not tracked, so unsetCommandList will not remove them. Iteration
	 * stops at the first null slot.
	 */
	protected final void setCommandList(ChildList commands, Widget item) {
		if(commands != null) {
			Object[] items = commands.items;
			if(this.commandList == null) {
				this.commandList = new ChildList(items.length, (byte)0);
			} else {
				if(this.commandList.size > 0) {
					this.unsetCommandList(item);
				}

				this.commandList.clear();
			}

			for(int index = 0; index < items.length; ++index) {
				Command command;
				if((command = (Command)items[index]) != null) {
					CommandBar bar;
					if((bar = this.commandBar).itemMap != null && bar.itemMap.get(command) != null) {
						continue;
					}

					this.addCommand(command);
					this.commandList.add(command);
					continue;
				}
				break;
			}
		} else if(this.commandList != null) {
			this.commandList.clear();
		}

		this.currentItem = item;
		if(super.isShown()) {
			this.requestRepaint();
		}

	}

	/**
	 * Removes only the tracked commands, up to the first null slot; currentItem is cleared only if
	 * it is the given item.
	 */
	protected final void unsetCommandList(Widget item) {
		if(this.commandList != null) {
			Object[] items = this.commandList.items;

			for(int index = 0; index < items.length; ++index) {
				Command command;
				if((command = (Command)items[index]) != null) {
					this.commandBar.removeCommand(command);
					continue;
				}
				break;
			}
		}

		// Zeroes the stored bar height once the bar holds no commands.
		if(this.commandBar.itemMap.size() == 0) {
			this.barHeight = 0;
		}

		if(this.currentItem == item) {
			this.currentItem = null;
		}

		if(super.isShown()) {
			this.requestRepaint();
		}

	}

	/**
	 * The menu is closed before the command runs, and any exception from the forwarder is
	 * swallowed.
	 */
	protected final void dispatchCommand(Command command) {
		this.commandBar.setMenuOpen(false);
		if(this.commandDispatcher != null) {
			try {
				this.commandDispatcher.commandAction(command, this);
			} catch (Exception e) {
				;
			}

		}
	}

	/**
	 * The main list, or the current item without one, gets the command first, then the listener.
	 * It returns false only when neither handles it, and a relayout is requested on every path.
	 */
	protected final boolean handleCommand(Command command) {
		try {
			Widget target;
			if((target = this.mainList) == null) {
				target = this.getCurrentItem();
			}

			if(target == null || !target.handleCommand(command)) {
				if(this.commandListener == null) {
					return false;
				}

				this.commandListener.commandAction(command, this);
			}
		} finally {
			this.requestRelayout();
		}

		return true;
	}

	/**
	 * Full screen hides the title and uses the whole height; otherwise the title shows and
	 * fullHeight applies.
	 */
	public void setFullScreenMode(boolean fullScreen) {
		this.showTitle = !fullScreen;
		if(fullScreen) {
			this.visibleHeight = this.height;
		} else {
			this.visibleHeight = this.fullHeight;
		}

		this.requestRepaint();
	}

	public void sizeChanged(int newWidth, int newHeight) {
		// lock is assigned last in the constructor, so a call before construction finishes returns
		// without touching layout.
		if(this.lock == null) {
			return;
		}

		boolean changed = newWidth != this.width || newHeight != this.height;
		if(changed) {
			this.height = newHeight;
			this.visibleHeight = newHeight - this.barHeight;
			this.fullHeight = this.visibleHeight;
			this.width = newWidth;
		}

		// Children are marked invalid so that showNotify relayouts them at the new width after
		// applySize.
		if(changed) {
			if(this.mainList != null) {
				this.mainList.invalidate();
			}

			if(this.title != null) {
				this.title.valid = false;
			}

			this.commandBar.valid = false;
			this.applySize(newWidth, newHeight);
		}

	}

	/**
	 * For a nested item, the path up to an ancestor directly inside mainList is recorded, and
	 * focus is set outside-in. Example: C in B in A, with A in mainList: A, then B in A, then C in
	 * B. The walk stops at the first unfocusable item; with no such ancestor, focus is cleared.
	 */
	public void selectItem(Widget item) {
		int index;
		if(item == null) {
			index = -1;
		} else if((index = this.mainList.children.indexOf(item)) == -1) {
			ChildList path;
			(path = new ChildList()).add(item);

			for(Widget ancestor = item.parent; ancestor != null; ancestor = ancestor.parent) {
				if(ancestor.parent == this.mainList && (index = this.mainList.children.indexOf(ancestor)) != -1) {
					this.setSelection(index, ancestor);

					for(index = path.size - 1; index >= 0; --index) {
						item = (Widget)path.get(index);
						if(item.focusMode == 0) {
							break;
						}

						Container container;
						(container = (Container)item.parent).moveFocus(container.indexOf(item), item, 0);
					}

					return;
				}

				path.add(ancestor);
			}
		}

		this.setSelection(index, item);
	}

	public final void selectIndex(int index) {
		Widget item = null;
		if(index != -1) {
			item = this.mainList.getItem(index);
		}

		this.setSelection(index, item);
	}

	/**
	 * Selecting index 0 also scrolls the list to the top. A valid index with a missing or
	 * unfocusable item changes nothing.
	 */
	private void setSelection(int index, Widget item) {
		if(index == -1 || item == null || item.focusMode == 0) {
			if(index == -1) {
				this.mainList.setFocusIndex(-1);
			}

		} else {
			this.mainList.moveFocus(index, item, 0);
			if(index == 0) {
				this.mainList.scrollTo(0, false);
			}

		}
	}

	protected final void setSecondary(Widget item) {
		this.subItem = item;
		if(item == null) {
			this.subItemHeight = 0;
		} else {
			item.owner = this;
		}

		if(this.layoutValid) {
			this.layoutRegions(0, 0, this.width, this.visibleHeight);
		}

	}

	public Widget getCurrentItem() {
		Widget item;
		if(this.mainList != null) {
			// With a header, the first focusable item after the header rows is returned instead of
			// the focused item.
			if(this.mainList.hasHeader) {
				Widget[] items = this.mainList.getChildren();

				for(int index = 0; index < items.length; ++index) {
					if(index >= this.mainList.headerCount && items[index].focusMode != 0) {
						item = items[index];
						return item;
					}
				}
			}

			item = this.mainList.focusedItem;
		} else {
			item = this.currentItem;
		}

		return item;
	}

	public final int getSelectedIndex() {
		return this.mainList != null?this.mainList.focusIndex:-1;
	}

	public final boolean isLocked() {
		return this.commandBar.menuOpen;
	}

	/**
	 * Computes the content rectangle on demand when it has not been laid out yet.
	 */
	public final int getContentHeight() {
		if(this.contentHeight == 0) {
			this.layoutRegions(0, 0, this.width, this.visibleHeight);
		}

		return this.contentHeight;
	}

	public static boolean isSelectKey(int keyCode, int action) {
		return action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5?true:false;
	}

	public static boolean isLeftSoftKey(int keyCode, int action) {
		// A soft-key code counts only if the device does not also map it to a directional game
		// action.
		return action != Canvas.LEFT && action != Canvas.RIGHT && action != Canvas.UP && action != Canvas.DOWN?keyCode == -6:false;
	}

	public static boolean isRightSoftKey(int keyCode, int action) {
		return action != Canvas.LEFT && action != Canvas.RIGHT && action != Canvas.UP && action != Canvas.DOWN?keyCode == -7:false;
	}
}
