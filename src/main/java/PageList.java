import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A paginated grid navigator that draws page arrows beside items and moves
 * the focus between rows and pages.
 */
public final class PageList extends ArrowNavigator {

	/**
	 * Draws at most one page arrow after the base item, centred on the item's row. Example: y 40,
	 * rowHeight 20 and a 10-pixel arrow give arrowY 45.
	 */
	protected final void paintItem(ViewItem item, int index, int x, int y, int left, int right, int clipX, int clipY, int clipWidth, int clipHeight, Graphics g) {
		super.paintItem(item, index, x, y, left, right, clipX, clipY, clipWidth, clipHeight, g);
		
		PageGrid grid = (PageGrid)this.container;
		
		// Draw page arrows beside the items at indexes 4 (left) and 5 (right)
		if ((index == 4 || index == 5) 
				&& grid.getPageCount() >= 1) {
			int rowCenterY = y + item.rowHeight / 2;
			
			// Draw left arrow for navigating to previous page
			if (index == 4 && leftArrow != null
					&& grid.hasPreviousRow()) {
				int arrowY = rowCenterY - leftArrow.getHeight() / 2;
				g.drawImage(leftArrow, x - 2, arrowY, 
					Graphics.TOP | Graphics.LEFT);
				return;
			}
			
			// Draw right arrow for navigating to next page
			if (index == 5 && rightArrow != null
					&& grid.hasNextRow()) {
				int arrowY = rowCenterY - rightArrow.getHeight() / 2;
				g.drawImage(rightArrow, grid.getRightEdge() + 2, arrowY,
					Graphics.TOP|Graphics.LEFT);
			}
		}
	}

	protected final void paintRows(ItemContainer container, ViewItem[] row, 
			int scrollY, int viewportHeight, int x, int y, int width, int height, 
			int cursorY, int lookAhead, Graphics g) {
		super.paintRows(container, row, scrollY, viewportHeight, x, y, width, 
			height, cursorY, lookAhead, g);
	}

	/**
	 * Only indices 0 and 6, the left column of each row, leave the page; any other index gives
	 * null. On the first page the edge item is returned instead.
	 */
	protected final ViewItem leftTarget(){
		boolean lastColFlag=(this.focusIndex==6?true:false);
		
		if(this.focusIndex!=0&&!lastColFlag){
			return null;
		}else{
			PagedView pager=(PagedView)this.container;
			if (!pager.hasPreviousRow()){
				return pager.getEdgeItem();
			}else{
				// The row changes before selecting so the index refers to the new page: from 0 the
				// focus lands on 3, from 6 on the last item.
				pager.previousRow();
				return this.selectItem((lastColFlag?this.container.getItemCount()-1:3));
			}
		}
	}

	/**
	 * Handles right arrow key navigation for the paginated layout.
	 * Supports page navigation and wrapping within the current page.
	 */
	protected final ViewItem rightTarget() {
	    PageGrid grid = (PageGrid) this.container;
	    
	    // The right column is index 3 or the page's last index.
	    boolean rightColFlag = (this.focusIndex == grid.getLastIndex()) ? true : false;
	    
		if(this.focusIndex!=3&&!rightColFlag){
			return null;
		}else{
			if (!grid.hasNextRow()){
				return grid.getEdgeItem();
			}else{
				grid.nextRow();
				
				// A new page with nothing past index 3 has only a top row, so the focus goes to 0.
				// Otherwise it goes to 6 when it left from the last index, else to 0.
				if(grid.getLastIndex()<=3){
					return this.selectItem(0);
				}else{
					int tmpIdx=(rightColFlag?6:0);
					return this.selectItem(tmpIdx);
				}
			}
		}
	}

	/**
	 * Handles down arrow key navigation.
	 * Moves from the top row (0-3) to the bottom row (from 6) within the current page.
	 */
	protected final ViewItem downTarget() {
	    PageGrid grid = (PageGrid) this.container;
	    
	    // Navigate from top row to bottom row
	    if (this.focusIndex >= 0 && this.focusIndex <= 3) {
	        int totalItems = grid.getLastIndex();
	        
	        // Check if there are enough items for a bottom row
	        if (totalItems < 6) {
	            return null;
	        }
	        
	        // The bottom row starts at 6, so each top index maps six on, clamped to the last
	        // index. Example: focus 2 with last index 7 gives 8, clamped to 7.
	        int bottomRowIndex = this.focusIndex + 6;
	        
	        // Ensure we don't go beyond available items
	        if (bottomRowIndex >= totalItems) {
	            bottomRowIndex = totalItems;
	        }
	        
	        return this.selectItem(bottomRowIndex);
	        
	    } 
	    // Nothing below the bottom row
	    else if (this.focusIndex >= 6 && this.focusIndex <= grid.getLastIndex()) {
	        return null;
	    }
	    
	    return null;
	}

	/**
	 * Handles up arrow key navigation.
	 * Moves from the bottom row (from 6) to the top row within the current page.
	 */
	protected final ViewItem upTarget() {
	    // Nothing above the top row
	    if (this.focusIndex >= 0 && this.focusIndex <= 3) {
	        return null;
	    }
	    // Handle navigation from bottom row to top row
	    else if (this.focusIndex >= 6 && this.focusIndex <= this.container.getItemCount() - 1) {
	        // Example: focus 8 moves to 2. Indices 4 and 5 match neither branch and give null.
	        int topRowIndex = this.focusIndex - 6;
	        return this.selectItem(topRowIndex);
	    }
	    
	    return null;
	}

	public final void readState(DataInputStream is) throws IOException {
		super.readState(is);
	}

	public final void writeState(DataOutputStream os) throws IOException {
		super.writeState(os);
	}
}
