import javax.microedition.lcdui.Canvas;

/**
 * A single screen widget that can display multiple pages from alternative source.
 */
public final class ItemList extends PagedWidget {

	/** Generates a new item list. Title can be provided to be displayed on top of the list. */
	public ItemList (String title, PagedStore source, ComponentData style) {
		super(title, source, style);
	}

	/** There is no focused fallback for dummy items. */
	public final Item findFocusedFallback () { return null; }
	public final Item getFocusedItem () { return null; }
	/**
	 * Reports getLastIndex for the current page index, which is the page size minus one, or
	 * -1.
	 */
	public final int getItemCount () { return getLastIndex(pageIndex); }
	
	/** Returns index of the last item on a page, or -1 for an index past the page count. */
	public final int getLastIndex (int page) {
		// Only a page greater than the page count gives -1; a page equal to the count still
		// returns the last index.
		if (page > pages.getPageCount()) return -1;
		return pages.getPageSize() - 1;
	}

	/**
	 * Extends base version: when moving down or right while another item of the screen is
	 * focused, navigation starts from the last visible item of this list.
	 */
	public final void moveFocus (int index, Widget item, int direction) {
		// For directions UP and DOWN, when another item on a LinkScreen is focused, index is
		// replaced with the visible count and item with the item at that position before
		// delegating.
		GameCanvas screen;
		if ((screen = getCanvas()) instanceof LinkScreen) {
			Widget focused = ((LinkScreen)screen).getFocusedItem();
			if ((direction == Canvas.UP || direction == Canvas.DOWN) && focused != null
					&& !focused.equals(this)) {
				index = getVisibleCount(false);
				item = getItem(index);
			}
		}
		super.moveFocus(index, item, direction);
	}

	protected final ChoiceItem[] getItems (int pageIndex) {
		ChoiceItem[] result;
		ItemPage list = pages.getPage(pageIndex);
		result = new ChoiceItem[pages.getPageSize()];
		int size;
		// Pads the page's list with empty items from its start up to the page size, copies it into
		// result, then removes entries from pageSize-1 down to start. Example: start 2 with page
		// size 5 adds three empty items, fills five slots, then removes indexes 4, 3 and 2.
		for (int c = size = list.size; c < pages.getPageSize(); c++) {
			list.add(createEmptyItem());
		}
		list.toArray(result);
		for (int c = pages.getPageSize(); c > size; c--) {
			list.remove(c - 1);
		}
		return result;
	}
}
