import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A {@link PagedForm} that also paints page scroll arrows and moves the focus
 * between pages.
 */
public final class PagedItemList extends PagedForm
{
  /**
   * Paints the item and, for items 4 (left end) and 5 (right end), a scroll
   * arrow when the owner has more than one page.
   */
  protected final void paintItem(final Widget a_item, final int a_index, final int a_x, final int a_y, final int a_left, final int a_right, final int a_clipX, final int a_clipY, final int a_clipWidth, final int a_clipHeight, final Graphics a_g)
  {
    super.paintItem(a_item, a_index, a_x, a_y, a_left, a_right, a_clipX, a_clipY, a_clipWidth, a_clipHeight, a_g);
    
    ToolbarList owner = (ToolbarList)this.owner;
    if((a_index == 4 ||
    		a_index == 5) && 
    		owner.getPageCount() > 1)
    {
      final int midY = a_y + (a_item.height / 2);
      if(a_index == 4 &&
    	 leftArrow != null)
      {
        final int x = a_x - 2; 
        final int y = midY - (leftArrow.getHeight() / 2);

        a_g.drawImage(leftArrow, x, y, Graphics.LEFT | Graphics.TOP);
      }
      else if(a_index == 5 &&
			  rightArrow != null)
      {
        final int x = owner.getContentX() + 2; 
        final int y = midY - (rightArrow.getHeight() / 2);

        a_g.drawImage(rightArrow, x, y, Graphics.LEFT | Graphics.TOP);
      }//endif
    }//endif
  }//paintItem
  
  protected final void paintItems(final Container a_owner, final Widget[] a_items, final int a_x, final int a_y, final int a_left, final int a_right, final int a_clipX, final int a_clipY, final int a_clipWidth, final int a_clipHeight, final Graphics a_g)
  {
    super.paintItems(a_owner, a_items, a_x, a_y, a_left, a_right, a_clipX, a_clipY, a_clipWidth, a_clipHeight, a_g);
  }//paintItems

  /**
   * Moves to the previous page when item 0 or 6 is focused.
   * @see PagedForm#getFirstItem()
   */
  protected final Widget getFirstItem()
  {
    final boolean goToLastPage = (focusIndex == 6);
    if(focusIndex != 0 && !goToLastPage)
    {
      return null;
    }//endif

    final PagedWidget owner = (PagedWidget)this.owner;
    owner.previousPage();
    final int numItems = owner.getItemCount();
    
    return selectItem(goToLastPage ? numItems : Math.min(3, numItems));
  }//getFirstItem
  
  /**
   * Moves to the next page when item 3 or the last item is focused.
   * @see PagedForm#getLastItem()
   */
  protected final Widget getLastItem()
  {
    ToolbarList owner = (ToolbarList)this.owner;
    final boolean goToFirstPage = (focusIndex == owner.getItemCount());
    if(focusIndex != 3 && !goToFirstPage)
    {
      return null;
    }//endif

    final int total = owner.getItemCount();
    owner.nextPage();
    if(total > 3 && owner.getItemCount() > 3)
    {
      return selectItem(goToFirstPage ? 6 : 0);
    }//endif
    
    return selectItem(0);
  }//getLastItem
  
  /**
   * When one of the items 0 to 3 is focused, selects the item six positions
   * further, clamped to the item count. Returns null otherwise.
   * @see PagedForm#getNextPage()
   */
  protected final Widget getNextPage()
  {
    final ToolbarList owner = (ToolbarList)this.owner;
    if(focusIndex >= 0 && focusIndex <= 3)
    {
      if(owner.getItemCount() < 6)
      {
        return null;
      }//endif
    
      int number = focusIndex + 6;
      if(number >= owner.getItemCount())
      {
        number = owner.getItemCount();
      }//endif
      
      return selectItem(number);
    }
    
    if(focusIndex >= 6 && focusIndex <= owner.getItemCount())
    {
      return null;
    }//endif
    return null;
  }//getNextPage
  
  /**
   * When an item from index 6 on is focused, selects the item six positions
   * back. Returns null otherwise.
   * @see PagedForm#getPreviousPage()
   */
  protected final Widget getPreviousPage()
  {
    //return null if any of the items 0 to 3 is selected
    if(focusIndex >= 0 && focusIndex <= 3)
    {
      return null;
    }//endif
    
    if(focusIndex >= 6 && focusIndex <= owner.getCount() - 1)
    {
      return selectItem(focusIndex - 6);
    }//endif
    return null;

  }//getPreviousPage

  public final void loadState(final DataInputStream a_data) throws IOException
  {
    super.loadState(a_data);
  }//loadState
  
  public final void saveState(final DataOutputStream a_data) throws IOException
  {
    super.saveState(a_data);
  }//saveState
}//PagedItemList
