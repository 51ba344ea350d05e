/*
 * Lays out one page of a paged widget and lets focus run past either end. Moving before the first
 * item or after the last asks the owning PagedWidget to change page, then focuses the opposite
 * end. When the widget has more than one page, arrows are drawn beside the first and last items.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class PageScrollPage
extends PagedForm
{
	protected final void paintItem( final Widget item2, final int itemIndex, final int relX, final int relY, final int absX, final int absY, final int absXPlusWidth, final int absYPlusHeight, final int screenWidth, final int screenHeight, final Graphics graphics )
	{
		final PagedWidget widget = ( PagedWidget )owner;

		if ( ( ( itemIndex == 0 ) || ( itemIndex == widget.getCount() - 1 ) ) && ( widget.getPageCount() > 1 ) )
		{
			// Arrows are centered on the item vertically; e.g. an item at relY 10 with height 20
			// and an 8-pixel arrow gives center 20 and arrow top 16.
			final int imageCenter = relY + ( item2.height / 2 );

			if ( itemIndex != 0 )
			{
				if ( rightArrow != null )
				{
					// The right arrow's left edge is 3 pixels past the item's right edge, while
					// the left arrow's left edge is at relX - 3.
					graphics.drawImage( rightArrow, relX + item2.width + 3, imageCenter - rightArrow.getHeight() / 2, Graphics.TOP | Graphics.LEFT );
				}
			}
			else if ( leftArrow != null )
			{
				graphics.drawImage( leftArrow, relX - 3, imageCenter - leftArrow.getHeight() / 2, Graphics.TOP | Graphics.LEFT );
			}
		}

		super.paintItem( item2, itemIndex, relX, relY, absX, absY, absXPlusWidth, absYPlusHeight, screenWidth, screenHeight, graphics );
	}

	protected final Widget getFirstItem()
	{
		if ( focusIndex == 0 )
		{
			( ( PagedWidget )owner ).previousPage();

			// Focus wraps to the last item of the newly shown previous page.
			return selectItem( owner.getCount() - 1 );
		}

		return null;
	}

	protected final Widget getLastItem()
	{
		if ( focusIndex == owner.getCount() - 1 )
		{
			( ( PagedWidget )owner ).nextPage();

			// Focus wraps to the first item of the newly shown next page.
			return selectItem( 0 );
		}

		return null;
	}

	protected final Widget getNextPage()
	{
		return null;
	}

	protected final Widget getPreviousPage()
	{
		return null;
	}

	public final void loadState( final DataInputStream inputStream )
	throws IOException
	{
		super.loadState( inputStream );
	}

	public final void saveState( final DataOutputStream outputStream )
	throws IOException
	{
		super.saveState( outputStream );
	}
}
