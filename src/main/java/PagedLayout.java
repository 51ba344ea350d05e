import java.util.Vector;

/**
A list of items arranged in rows and layouts, using several criterions
as for example navigation layouts in device screens.
*/
public abstract class PagedLayout extends OptionGroup
{
	// ----------------------------------------------------------------------
	// Private methods ------------------------------------------------------
	// ----------------------------------------------------------------------

	/**
	Sets the contents of this list by grouping them into layouts.
	@param items The items to distribute into the layouts. Derived classes
	implement the distribution of all items into their respective layout sub-group.
	*/
	protected void setItems(Vector items)
	{
		// buildRows must fill layouts before this point, because the first row is laid out right
		// after it and layouts[0] must exist.
		buildRows(items);
		/*
			The row count and the contents of each layout are updated accordingly.
			Display the first row.
		*/
		layoutRow(layouts[0]);
	}

	/**
	Resets this layout and adds the specified items to it.
	@param row The items of one row.
	*/
	private void layoutRow(OptionItem[] row)
	{
		// Runs before any item is appended, so the shown row is built from a reset selection.
		resetSelection();
		for(int i = 0; i < row.length; i++)
		{
			// Empty slots are skipped, so a row array may hold fewer items than its length.
			if(row[i] == null) continue;
			/*
				A service item whose style was not applied yet gets its text as second text.
			*/
			if(row[i] instanceof ServiceItem)
			{
				ServiceItem item = (ServiceItem)row[i];
				// Items whose style was already applied keep their current second text.
				if(!item.styleApplied)
				{
					item.setText2(item.getText());
				}
			}
			append(row[i]);
		}
	}

	// ----------------------------------------------------------------------
	// Public methods -------------------------------------------------------
	// ----------------------------------------------------------------------

	/**
	Selects the next row to display.
	*/
	public final void nextRow()
	{
		// With a single row there is nothing to page through, and no page is recorded.
		if(layouts.length > 1)
		{
			/*
				Select the next row to become the current one.
			*/
			if(++currentRow == layouts.length)
			{
				// Already on the last row: stay there without a relayout. The page is still
				// recorded below.
				--currentRow;
			}
			else
			{
				layoutRow(layouts[currentRow]);
			}
			// Recorded on every call with more than one row, even when the row did not change.
			StatsLog.recordPage(currentRow);
		}
	}

	/**
	Selects the previous row to display.
	*/
	public final void previousRow()
	{
		if(layouts.length > 1)
		{
			/*
				Select the previous row to become the current one.
			*/
			if(--currentRow < 0)
			{
				// Already on the first row: stay there without a relayout.
				currentRow = 0;
			}
			else
			{
				layoutRow(layouts[currentRow]);
			}
			StatsLog.recordPage(currentRow);
		}
	}

	/**
	Selects the specified row. A row outside the range 0..row count - 1 is ignored.
	@param row The desired row.
	*/
	public final void selectRow(int row)
	{
		/*
  			Do not relayout the current row
  		*/
  		if(row == currentRow)
  			return;
  		
		/*
			A row outside the range is ignored, otherwise it is set as the current one.
		*/
		if(row < 0 || row >= layouts.length)
		{
			// An out-of-range row leaves currentRow and the shown items unchanged.
			return;
		}
		currentRow = row;
		layoutRow(layouts[currentRow]);
	}

	/**
	Distributes the specified items among the rows and fills the array <code>layouts</code>,
	where for each index there is the array of items that belong to that row.
	@param items Vector of items.
	@return The number of rows.
	*/
	public abstract int buildRows(Vector items);
	
	/**
	Returns the maximum range of focus positions for the current row.
	@return The maximum range of the current row.
	*/
	public abstract int getRowLimit();

	/**
	Returns the width of the specified row.
	@return The width of the specified row.
	*/
	public abstract int getRowWidth(int row);

	/**
	Returns the number of rows.
	@return The number of rows.
	*/
	public final int getRowCount()
	{
		return rowCount;
	}

	/**
	Returns the index of the current row.
	@return The index of the current row.
	*/
	public final int getRow()
	{
		return currentRow;
	}

	/**
	Returns whether there is a row after the current one.
	@return True if there is a next row.
	*/
	public final boolean hasNextRow()
	{
		// Bounded by rowCount, not by layouts.length.
		if(currentRow + 1 < rowCount)
		{
			return true;
		}
		return false;
	}

	/**
	Returns whether there is a row before the current one.
	@return True if there is a previous row.
	*/
	public final boolean hasPreviousRow()
	{
		// Also false when currentRow is at or past rowCount.
		if(currentRow < 1 || currentRow >= rowCount)
		{
			return false;
		}
		return true;
	}

	/**
	Returns the item that could be focus target of this Layout
	moving the focus to the previous row.
	@return The previous focusable item.
	*/
	public ItemWithImage getPreviousItem()
	{
		// Focus positions 0..3 form the upper band of a row. From a lower-band focus such as 8,
		// the item above is at 8 - 6 = 2.
		if(focus <= 3) return null;

		return (ItemWithImage)layouts[currentRow][focus-6];
	}
	
	/**
	Returns the item that could be focus target of this Layout
	moving the focus to the next row.
	@return The next focusable item.
	*/
	public ItemWithImage getNextItem()
	{
		// From an upper-band focus such as 1, the item below is at 1 + 6 = 7.
		if(focus > 3) return null;

		OptionItem next = layouts[currentRow][focus + 6];
		if(next instanceof ItemWithImage)
		{
			return (ItemWithImage)next; 
		}
		else
		{
			// If the slot below holds no image item, the slot at the row width index is used, but
			// only when that width lies past the focus.
			int width = getRowWidth(currentRow);
			if(width > focus)
			{
				return (ItemWithImage)layouts[currentRow][width];
			}
		}
		
		return null;
	}
	
	/**
	Finds the focus on this Layout when the current Item
	is the end of a Layout in which the focus was moved 
	to the right side or at the end of this, moving the
	focus from left to right.
	@return The Item that could be focus target of this Layout.
	*/
	public final ItemWithImage findNextFocus()
	{
		ItemWithImage target = null;

		// Lower band 6..9: search the rest of this band, then the next row's lower band, then its
		// upper band.
		if(focus >= 6)
		{
			if(focus < 9)
			{
				target = findFocusable(layouts[currentRow], focus + 1, 9);
			}

			if(target == null && currentRow + 1 < rowCount)
			{
				target = findFocusable(layouts[currentRow + 1], 6, 9);

				if(target == null)
				{
					target = findFocusable(layouts[currentRow + 1], 0, 3);
				}
			}
		}
		else if(focus >= 0)
		{
			// Upper band 0..3: search the rest of this band, then the next row's upper band.
			if(focus < 3)
			{
				target = findFocusable(layouts[currentRow], focus + 1, 3);
			}

			if(target == null && currentRow + 1 < rowCount)
			{
				target = findFocusable(layouts[currentRow + 1], 0, 3);
			}
		}
		
		return target;
	}

	/**
	Finds the focus on this Layout when the current Item
	is the beginning of a Layout in which the focus was moved 
	to the left side or at the beginning of this, moving the
	focus from right to left.
	@return The Item that could be focus target of this Layout.
	*/
	public final ItemWithImage findPreviousFocus()
	{
		ItemWithImage target = null;
				
		// From focus 0 the start index is -1, so findFocusable returns null and the search moves
		// to the previous row.
		if(focus <= 3)
		{
			target = findFocusable(layouts[currentRow], focus - 1, 0);
			if(target == null && currentRow >= 1)
			{
				target = findFocusable(layouts[currentRow-1], 3, 0);
			}
		}
		else if(focus <= 9)
		{
			// From focus 6 the lower band of this row has nothing before it, so only the previous
			// row is searched.
			if(focus > 6)
			{
				target = findFocusable(layouts[currentRow], focus - 1, 6);
			}

			if(target == null && currentRow >= 1)
			{			
				target = findFocusable(layouts[currentRow-1], 9, 6);
			}
		}
		
		return target;
	}

	/**
	Finds an item in the passed array that is an instance of ItemWithImage and
	is currently visible starting at <code>from</code> and finishing
	at <code>to</code>. The result will depend on which one is bigger, from
	or to.
	@param row The row that we want to look in
	@param from The position where the search starts
	@param to The position where the search ends
	@return An item that is instance of ItemWithImage and is focusable or null
	if there isn't any.
	*/
	private static ItemWithImage findFocusable(OptionItem[] row, int from, int to)
	{
		// A start outside the array gives null. An end past the array is clamped to the last
		// index.
		if(from < 0 || from >= row.length) return null;

		if(to >= row.length)
		{
			to = row.length - 1;
		}

		// Ascends when to > from, otherwise descends. Both ends are inclusive, so from == to
		// checks exactly one slot.
		if(to > from)
		{
			
			for(; from <= to; from++)
			{
				if(row[from] instanceof ItemWithImage)
				{
					if(((ItemWithImage)row[from]).visible)
					{
						return ((ItemWithImage)row[from]);
					}
				}
			}
		}
		else
		{
			for(; from >= to; from--)
			{
				if(row[from] instanceof ItemWithImage)
				{
					if(((ItemWithImage)row[from]).visible)
					{
						return ((ItemWithImage)row[from]);
					}
				}	
			}
		}

		return null;
	}

	// ----------------------------------------------------------------------
	// Protected variables --------------------------------------------------
	// ----------------------------------------------------------------------

	/** The contents of the rows. */
	protected OptionItem[][] layouts;

	/** The current row. */
	protected int currentRow;

	/** The number of rows. */
	protected int rowCount;

	protected int cellCount;

	// ----------------------------------------------------------------------
	// Constructor ----------------------------------------------------------
	// ----------------------------------------------------------------------

	/**
	Creates a new multiple layout list.
	@param title The description presented to the user, it can be formated for multiple line
	presentation.
	@param type Not used.
	@param layout The properties needed to handle this layout.
	*/
	private PagedLayout(String title, int type, ElementProperties layout)
	{
		// The type argument is not passed on. The superclass always receives 1.
		super(title, 1, layout);
	}

	/**
	Creates a new multiple layout list.
	@param title The description presented to the user.
	@param items The items of this list.
	@param layout The properties needed to handle this layout.
	*/
	public PagedLayout(String title, Vector items, ElementProperties layout)
	{
		this(title, 1, layout);
		// setItems runs before the subclass constructor body and its field initializers. An
		// override cannot rely on subclass fields set there, and subclass fields with initializers
		// are assigned again afterwards.
		setItems(items);
	}

	// ----------------------------------------------------------------------
	// Protected methods ----------------------------------------------------
	// ----------------------------------------------------------------------

	protected final int computeLimit(boolean forward)
	{
		// Result example: pendingIndex 2 and limit 9 going forward gives 2 + 6 = 8. pendingIndex 3
		// and limit 7 gives 9, which is clamped to 7.
		int limit = getRowLimit();

		ServiceListScreen serviceList;
		// The screen must be a ServiceListScreen, otherwise the cast throws ClassCastException.
		serviceList = ((ServiceListScreen)screen);

		/*
			Start from the pending index of the service list screen.
		*/
		int index = serviceList.pendingIndex;

		/*
			Moving forward skips six positions if the row is wide enough,
			and the index never exceeds the limit of the current row.
		*/
		if(forward && limit >= 6)
		{
			index += 6;
		}

		if(index > limit)
		{
			index = limit;
		}
		return index;
	}

}
