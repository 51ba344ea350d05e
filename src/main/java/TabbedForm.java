/*
 * A form that shows one page of widgets at a time, with a tab bar as its secondary item. Each tab
 * is a Container. Tab 0 reuses the form's existing mainList, and switching tabs replaces mainList
 * with the chosen page. Left and right arrows act inside the page first and switch tabs only when
 * the page does not use the key. Subclasses can veto a switch through canSelectTab and react to
 * one through tabChanged.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class TabbedForm extends Form {
	private final TabBar tabStrip;
	final ChildList tabs;
	int currentTab;

	public TabbedForm(String tabsTitle, String[] tabTitles, Image[] tabIcons,
			ComponentData tabStyle) {
		super(null, tabStyle, (byte) 0);

		this.tabStrip = new TabBar(tabTitles, tabIcons, App.tabBarStyle);

		// build the tab pages
		int pages = tabTitles != null ? tabTitles.length
				: ((Object[]) null).length;
		// tabTitles must not be null; the null branch throws NullPointerException.
		tabs = new ChildList(pages, (byte) 0);
		tabs.add(mainList);
		for (int i = 1; i < pages; ++i) {
			// Pages after the first are new top-level containers owned by this form and styled
			// like it.
			Container tabPage = new Container(); tabPage.topLevel = true;
			if (tabStyle != null)
				tabPage.applyStyle(tabStyle, true);
			tabPage.owner = this;
			tabs.add(tabPage);
		}
		this.setSecondary(tabStrip);
	}

	public final int addItem(Widget item) {
		return addItem(0, item);
	}

	/**
	 * index selects a tab, not a position; the result is the item's position inside that tab.
	 */
	public final int addItem(int index, Widget item) {
		if (item instanceof Container) {
			((Container) item).topLevel = false;
		}
		// add the item to the given tab page
		Container tab = (Container) this.tabs.get(index);
		tab.add(item);
		return tab.getCount() - 1;
	}

	private void selectTab(int tabIndex) {
		if (!this.canSelectTab(this.currentTab, tabIndex)) {
			return;
		}
		// The outgoing page loses focus and scroll before mainList changes.
		if (this.mainList.focusedItem != null) {
			// deselect the current item
			this.mainList.setFocusIndex(-1);
			this.mainList.scrollTo(0, false);
		}

		int prevTab = this.currentTab;
		this.currentTab = tabIndex;

		// select the new one
		this.tabStrip.selectTab(tabIndex);

		// apply formatting parameters
		final Container tabPage = (Container) this.tabs.get(tabIndex);
		this.mainList = tabPage;
		// Stored content sizes are applied only when nonzero, so a page selected before any layout
		// keeps its own size.
		if (this.contentHeight != 0) {
			tabPage.setHeight(this.contentHeight);
		}
		if (!tabPage.valid) {
			if (this.contentWidth != 0) {
				tabPage.relayout(this.contentWidth, this.contentWidth);
			}
		}
		if (tabPage.focusedItem == null) {
			tabPage.invalidate();
		}
		tabPage.topLevel = true;
		tabPage.owner = this;

		if (this.isShown()) {
			// initialize the new item
			tabPage.show();
			this.repaint();
		}
		this.tabChanged(prevTab, this.currentTab);
	}

	protected final String getDefaultTitle() {
		return "tabbedform";
	}

	protected final boolean handleKeyPress(final int keyCode, final int gameAction) {
		final int oldIndex = this.mainList.focusIndex;
		boolean handled = super.handleKeyPress(keyCode, gameAction);
		final int newIndex = this.mainList.focusIndex;
		// A handled arrow that lowered the focus index means focus wrapped around the page, e.g.
		// RIGHT from the last item to item 0. That move is undone and the key switches tabs
		// instead.
		if (handled && newIndex < oldIndex
				&& ((gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) || (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4))) {
			// scrolling, refuse to go further
			handled = false;
			this.mainList.setFocusIndex(oldIndex);
		}
		if (!handled) {
			int newTabIndex = this.currentTab;
			// With wrap set, RIGHT on tab 2 of 3 goes to tab 0; without wrap the key stays
			// unhandled.
			if (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6 && (this.tabStrip.wrap
					|| this.currentTab < this.tabs.size - 1)) {
				newTabIndex = this.currentTab + 1;
				if (newTabIndex >= this.tabs.size) {
					newTabIndex = 0;
				}
			}
			else if (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4 && (this.tabStrip.wrap
					|| this.currentTab > 0)) {
				newTabIndex = this.currentTab - 1;
				if (newTabIndex < 0) {
					newTabIndex = this.tabs.size - 1;
				}
			}
			if (this.currentTab != newTabIndex) {
				// switch the tabs
				this.selectTab(newTabIndex);
				// Reported as handled even if canSelectTab refused the switch.
				handled = true;
			}
		}

		return handled;
	}

	public final void selectItem(final Widget item) {
		if (item == this.tabStrip) {
			this.mainList.setFocusIndex(-1);
			this.mainList.scrollTo(0, false);
			return;
		}
		else {
			// An item found in no tab is ignored.
			for (int i = 0; i < this.tabs.size; i++) {
				final Container tab = (Container) this.tabs.get(i);
				if (tab.children.contains(item)) {
					if (i != this.currentTab) {
						this.selectTab(i);
					}
					super.selectItem(item);
					break;
				}
			}
			return;
		}
	}

	public boolean canSelectTab(final int oldTabIndex, final int newTabIndex) {
		return true;
	}

	public void tabChanged(int oldTabIndex, int newTabIndex) {
	}

	public final Widget getCurrentItem() {
		if (this.tabStrip.focused) {
			return this.tabStrip;
		}
		return super.getCurrentItem();
	}

	public void sizeChanged(final int w, final int h) {
		// The tab strip is laid out again only when the size really changed.
		final boolean repack = w != this.width || h != this.height;
		if (repack) {
			this.tabStrip.valid = false;
		}
		super.sizeChanged(w, h);
	}
}
