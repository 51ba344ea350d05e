import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;

/**
 * The toolbar list widget.
 */
public final class ToolbarList extends PagedWidget {
	private ChoiceItem leftButton, rightButton;
	
	/**
	 * Creates a new {@code ToolbarList} object.
	 * 
	 * @param title the widget title
	 * @param model the item model
	 * @param style the style to apply
	 */
	public ToolbarList(String title, PagedStore model, ComponentData style) {
		super(title, model, style);
	}
	
	/**
	 * Requests the index of the end marker for the current page.
	 * 
	 * @return the index of the end marker
	 */
	public final int getItemCount() {
		return getLastIndex(pageIndex);
	}
	
	/**
	 * Requests the index of the end marker, given a specific page as reference.
	 * 
	 * @param pageIndex the current page
	 * @return the index of the end marker
	 */
	public final int getLastIndex(int pageIndex) {
		int pageItems = pages.getPageItemCount(pageIndex);
		// the two buttons take slots 4 and 5
		if(pageItems > 4) {
			pageItems += 2;
		}
		return pageItems - 1;
	}
	
	public final void moveFocus(int index, Widget item, int direction) {
		GameCanvas c = getCanvas();
		if(c instanceof LinkScreen) {
			Widget focused = ((LinkScreen) c).getFocusedItem();
			
			if(direction == Canvas.DOWN || direction == Canvas.UP) {
				if(focused == null || focused.equals(this)) {
					super.moveFocus(index, item, direction);
					return;
				}
			} else {
				super.moveFocus(index, item, direction);
				return;
			}
			
			index = getVisibleCount(direction == Canvas.UP);
			item = getItem(index);
		}
		
		super.moveFocus(index, item, direction);
	}

	protected final ChoiceItem[] getItems(int pageIndex) {
		ItemPage items = pages.getPage(pageIndex);
		
		int dataItems = items.size;
		
		for(int i = items.size; i < 8; i++){
			// empty space for middle buttons
			items.add(createEmptyItem());
		}
		
		items.insert(4, getLeftButton());
		items.insert(5, getRightButton());
		
		ChoiceItem[] ret = new ChoiceItem[10];
		items.toArray(ret);

		items.remove(getLeftButton());
		items.remove(getRightButton());

		for(int i = 7; i >= dataItems; --i) {
			items.remove(i);
		}

		return ret;
	}
	
	/**
	 * Requests the left button.
	 * 
	 * @return the left button
	 */
	private ChoiceItem getLeftButton() {
		if(leftButton == null) {
			leftButton = new ChoiceItem("", null, Choice.IMPLICIT, App.leftStyle);
			CommandUtils.setSelected(leftButton, false);
		}
		return leftButton;
	}
	
	/**
	 * Requests the right button.
	 * 
	 * @return the right button
	 */
	private ChoiceItem getRightButton() {
		if(rightButton == null) {
			rightButton = new ChoiceItem("", null, Choice.IMPLICIT, App.rightStyle);
			CommandUtils.setSelected(rightButton, false);
		}
		return rightButton;
	}
}
