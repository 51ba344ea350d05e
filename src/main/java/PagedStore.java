/*
 * Holds a list of items split into fixed-size pages, each kept in memory only once it is created
 * or loaded from a named PageStore. Page and item counts start at -1, meaning unknown, and are
 * read lazily from the "K_NbPage" and "K_NbItem" records. Inserting into a full page pushes its
 * last item onto the front of the next page, cascading onward. Removing pulls the first item of
 * each following page back. Subclasses supply page size, page limit, page creation and the empty
 * copy.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public abstract class PagedStore
{
	private ItemPage[] pages;
	protected int pageCount;
	protected int itemCount;
	private PageStore storage;
	private String storeName;

	public PagedStore( final String storeName )
	{
		this.storeName = storeName;
		pages = new ItemPage[ getMaxPages() ];
		pageCount = -1;
		itemCount = -1;
	}

	public final void addItem( final Item item )
	{
		final int pageCount = getPageCount();

		// A new page is opened when the store is empty or the last page is full; e.g. with page
		// size 5 and 5 items, the sixth item starts page 2.
		if ( getItemCount() == 0 || getPageItemCount( pageCount - 1 ) == getPageSize() )
		{
			this.pageCount++;
			pages[ this.pageCount - 1 ] = createPage( -1 );
		}

		this.itemCount++;
		getPage( getPageCount() - 1 ).add( item );
	}

	public final Item replaceItem( final Item item, final int index )
	{
		final int pageNum;
		final ItemPage page;
		Item copy;

		// Maps the index to a page and slot; e.g. page size 4 and index 9 give page 2, slot 1.
		pageNum = ( int )Math.floor( ( index / getPageSize() ) );
		page = getPage( pageNum );

		if ( getPageItemCount( pageNum ) == getPageSize() )
		{
			final Item lastItem = ( Item )page.get( getPageItemCount( pageNum ) - 1 );
			page.remove( lastItem );
			prepareSlot( lastItem, pageNum + 1, 0 );
		}

		copy = item.copy();
		page.insert( ( index % getPageSize() ), copy );
		itemCount++;

		return copy;
	}

	public final Item insertItemBefore( final Item copy, final int pageNumber, final Item slot )
	{
		ItemPage page = null;
		int index = 0;
		Item item;

		if ( getItemCount() == 0 )
		{
			// The first item of an empty store goes into a fresh page 0 at index 0, whatever
			// pageNumber and slot are.
			page = pages[ 0 ] = createPage( -1 );
			pageCount = 1;
			getStorage().saveNbPage( pageCount );
		}
		else
		{
			page = getPage( pageNumber );

			index = page.indexOf( slot );

			if ( getPageItemCount( pageNumber ) == getPageSize() )
			{
				final Item lastItem = ( Item )page.get( getPageItemCount( pageNumber ) - 1 );
				page.remove( lastItem );
				prepareSlot( lastItem, pageNumber + 1, 0 );
			}
		}

		item = copy.copy();
		page.insert( index, item );
		itemCount++;
		getStorage().savePage( pageNumber, this );

		getStorage().saveNbItem( itemCount );
		return item;
	}

	/**
	 * Makes room at the front of page pageNum. A page past the last one is created and counted,
	 * and a full page first passes its last item on recursively; then item goes in at index 0.
	 */
	private void prepareSlot( final Item item, final int pageNum, final int slotIndex )
	{
		ItemPage page = getPage( pageNum );

		if ( page == null )
		{
			page = createPage( -1 );
			pages[ pageNum ] = page;
			pageCount++;
			getStorage().saveNbPage( pageCount );
		}

		if ( getPageItemCount( pageNum ) == getPageSize() )
		{
			final Item lastItem = ( Item )page.get( getPageItemCount( pageNum ) - 1 );
			page.remove( lastItem );
			prepareSlot( lastItem, pageNum + 1, 0 );
		}

		page.insert( 0, item );
		getStorage().savePage( pageNum, this );
	}

	public abstract PagedStore createEmptyCopy();

	public final boolean removeItem( final Item item )
	{
		for ( int i = 0; i < getPageCount(); i++ )
		{
			if ( getPage( i ).contains( item ) )
			{
				if ( item instanceof CustomImageItem )
				{
					( ( CustomImageItem )item ).deleteImages();
				}

				removeItemAt( i, item );
				itemCount = getItemCount() - 1;

				return true;
			}
		}

		return false;
	}

	/**
	 * If newItem is already on dstPage, oldItem is moved to newItem's index there. Otherwise the
	 * page holding newItem is found, oldItem is taken off dstPage, one item is shifted across each
	 * boundary between the two pages, and oldItem is inserted at newItem's former index on the
	 * page where shifting stops. Returns false when newItem is null or on no page.
	 */
	public final boolean replaceItemIn( final int dstPage, final Item oldItem, final Item newItem )
	{
		ItemPage page;
		int srcPage;
		int oldPos = -1;

		if ( newItem == null )
		{
			return false;
		}

		if ( ( page = getPage( dstPage ) ).contains( newItem ) )
		{
			oldPos = page.indexOf( newItem );
			page.remove( oldItem );
		}
		else
		{
			srcPage = 0;

			while ( srcPage < getPageCount() )
			{
				if ( oldPos != -1 )
				{
					break;
				}

				if ( ( oldPos = getPage( srcPage ).indexOf( newItem ) ) != -1 )
				{
					break;
				}

				++srcPage;
			}

			if ( oldPos == -1 )
			{
				return false;
			}

			page.remove( oldItem );

			int shiftPage = dstPage;

			// Move one item across each page boundary between the two pages.
			if ( srcPage < dstPage )
			{
				// Walking down from dstPage, each page takes the last item of the page before it
				// onto its front.
				while ( shiftPage > srcPage )
				{
					final ItemPage toPage = getPage( shiftPage );
					final ItemPage fromPage = getPage( shiftPage - 1 );
					final Item movedItem = ( Item )fromPage.get( fromPage.size - 1 );
					toPage.insert( 0, movedItem );
					fromPage.remove( movedItem );
					--shiftPage;
				}
			}
			else
			{
				while ( shiftPage < srcPage )
				{
					final ItemPage toPage = getPage( shiftPage );
					final ItemPage fromPage = getPage( shiftPage + 1 );
					final Item movedItem = ( Item )fromPage.get( 0 );
					toPage.add( movedItem );
					fromPage.remove( movedItem );
					++shiftPage;
				}
			}

			page = getPage( shiftPage );
		}

		if ( oldPos >= 0 && oldItem != null )
		{
			page.insert( oldPos, oldItem );
		}

		return true;
	}

	protected final void loadItems( final Vector items )
	{
		final Enumeration e = items.elements();
		int count = 0;
		int i = -1;

		itemCount = 0;
		pageCount = 0;

		while ( e.hasMoreElements() )
		{
			// A negative i means the current page is finished, so the next element opens a new
			// page; e.g. page size 3 and 7 items give pages of 3, 3 and 1.
			if ( i < 0 )
			{
				i = 0;
				pageCount++;
				pages[ count ] = createPage( -1 );
			}

			final Object o = e.nextElement();

			// Elements that are not ChoiceItems are skipped and do not count toward the page.
			if ( o != null && o instanceof ChoiceItem )
			{
				pages[ count ].add( ( ChoiceItem )o );
				itemCount++;
				i++;
			}

			if ( i >= getPageSize() )
			{
				i = -1;
				count++;
			}
		}

		if ( itemCount == 0 )
		{
			pageCount = 0;
		}
	}

	public final Vector getAllItems()
	{
		final Vector items = new Vector( getItemCount() );

		for ( int i = 0; i < getPageCount(); i++ )
		{
			for ( int j = 0; j < getPageItemCount( i ); j++ )
			{
				items.addElement( getPage( i ).get( j ) );
			}
		}

		return items;
	}

	public final ChoiceItem getItem( final int index )
	{
		// E.g. page size 5 and index 12 give page 2, slot 2; a page outside the count yields null.
		final int pageNum = ( index / getPageSize() );
		final int itemIndex = index % getPageSize();
		final ItemPage page = getPage( pageNum );

		if ( page == null )
		{
			return null;
		}

		return ( ChoiceItem )page.get( itemIndex );
	}

	public ItemPage getPage( final int pageNum )
	{
		if ( pageNum < 0 || pageNum >= getPageCount() )
		{
			return null;
		}

		// A page not yet in memory is loaded from storage, and if storage returns none a new page
		// for that number is created.
		if ( pages[ pageNum ] == null )
		{
			pages[ pageNum ] = getStorage().loadPage( pageNum, this );
		}

		if ( pages[ pageNum ] == null )
		{
			pages[ pageNum ] = createPage( pageNum );
		}

		return pages[ pageNum ];
	}

	public int getPageCount()
	{
		if ( pageCount == -1 )
		{
			try
			{
				Settings settings = this.getStorage().getStore();

				int result = -1;

				// A missing record leaves the count at -1; after an IOException the count also
				// stays -1, so the next call reads again.
				if ( settings.getRecordId( "K_NbPage" ) != -1 )
				{
					result = ( ( Integer )settings.get( "K_NbPage" ) ).intValue();
				}

				pageCount = result;
			}
			catch ( final IOException e )
			{
				e.printStackTrace();
			}
		}

		return pageCount;
	}

	public int getItemCount()
	{
		if ( itemCount == -1 )
		{
			try
			{
				Settings settings = this.getStorage().getStore();

				int result = -1;

				if ( settings.getRecordId( "K_NbItem" ) != -1 )
				{
					result = ( ( Integer )settings.get( "K_NbItem" ) ).intValue();
				}

				itemCount = result;
			}
			catch ( final IOException e )
			{
				e.printStackTrace();
			}
		}

		return itemCount;
	}

	public final void setItemCount( final int itemCount )
	{
		this.itemCount = itemCount;
	}

	public final void setPageCount( final int pageCount )
	{
		this.pageCount = pageCount;
	}

	protected abstract ItemPage createPage( final int index );

	public abstract int getPageSize();

	protected abstract int getMaxPages();

	public final int getCapacity()
	{
		return getMaxPages() * getPageSize();
	}

	public final int getPageItemCount( final int pageNumber )
	{
		return getPage( pageNumber ).size;
	}

	private void removeItemAt( final int pageNumber, final ChoiceItem item )
	{
		final ItemPage page = getPage( pageNumber );

		page.remove( item );

		// Pulls the next page's first item onto this page's end and recurses to the last page; a
		// page left empty is dropped and the page count lowered.
		if ( pageNumber < getPageCount() - 1 )
		{
			final ChoiceItem nextPageItem = ( ChoiceItem )getPage( pageNumber + 1 ).get( 0 );
			page.add( nextPageItem );
			removeItemAt( pageNumber + 1, nextPageItem );
		}

		if ( page.size == 0 )
		{
			pages[ pageNumber ] = null;
			pageCount--;
		}
	}

	protected final PagedStore copyInto( final PagedStore store )
	{
		store.itemCount = getItemCount();
		store.pageCount = getPageCount();
		store.storeName = storeName;

		// Loaded pages are copied into new ItemPage objects; pages not yet loaded stay null in the
		// copy and load later under the same store name.
		if ( pages != null )
		{
			store.pages = new ItemPage[ pages.length ];

			for ( int i = 0; i < store.pages.length; i++ )
			{
				if ( pages[ i ] != null )
				{
					final ItemPage page = store.pages[ i ] = new ItemPage( pages[ i ].items.length );

					page.copyFrom( pages[ i ] );
				}
			}
		}

		return store;
	}

	private PageStore getStorage()
	{
		if ( storage == null )
		{
			storage = new PageStore( storeName );
		}

		return storage;
	}

	public final void setStoreName( final String storeName )
	{
		// Every page is loaded under the old name before storage is dropped, so saveState can
		// write all of them under the new name.
		for ( int i = 0; i < getPageCount(); i++ )
		{
			getPage( i );
		}

		this.storeName = new String( storeName );
		storage = null;

		saveState();
	}

	public final void saveState()
	{
		getStorage().saveNbPage( pageCount );
		storage.saveNbItem( itemCount );

		for ( int i = 0; i < pageCount; i++ )
		{
			storage.savePage( i, this );
		}
	}

	public final void flushStorage()
	{
		final PageStore store = getStorage();

		try
		{
			// Clears the whole backing store, ignoring an IOException; pages and counts held in
			// memory are left as they are.
			store.getStore().clear();
		}
		catch ( final IOException e )
		{
		}
	}
}
