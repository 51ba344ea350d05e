import java.util.Vector;

/**
 * Four-column grid. The last row is padded with empty cells so every row holds exactly COLUMNS
 * entries.
 */
public final class ItemGrid extends PagedLayout
{
	private static final int COLUMNS = 4;
	// Nombre d'icônes à afficher sur la dernière ligne
    private int lastRowMaxIndex;
    
    
    public ItemGrid(String title, Vector items, ElementProperties params)
    {
        super(title, items, params);
    }
    
    
	public final int buildRows( Vector items )
	{
		int size = items.size();
		// Rows are size / 4 rounded up, with at least one. For example, 10 items give 3 rows, and
		// 0 items give one row of four empty cells.
		rowCount = size / COLUMNS;
        if( size % COLUMNS != 0 || size == 0 )
        {
          	rowCount++;
        }
        
        int inc, start = 0, end = inc = Math.min(size, COLUMNS);
        cellCount = 0;
        layouts = new LayoutItem[rowCount][COLUMNS];
        for( int i = 0; i < layouts.length; i++ )
        {
            int count = 0;
            LayoutItem row[];
            
            row = new LayoutItem[COLUMNS];
            for( int j = start; j < end; j++ )
            {
                row[count++] = (LayoutItem)items.elementAt(j);
            }
            // Index of the last real item in the row. Only the last row's value survives: 10 items
            // leave 1, and an empty list leaves -1.
            lastRowMaxIndex = end - start - 1;
            
            // Créer les cases vide de la dernière ligne pour tenir compte de l'alignement des
            // icônes à gauche
        	for( int j = end; j < start + COLUMNS; j++ )
            {
                LayoutItem empty = new LayoutItem("", null, 3, Resources.cellStyle);
                empty.markEmpty();
                ItemStates.setSelected(empty, false);
	            row[count++] = empty;
            }
            
            layouts[i] = row;
	        // Counts padding cells too, so cellCount ends at rowCount × 4.
	        cellCount += layouts[i].length;
	        
	        // size becomes the count still to place. Once it drops under four, the next row takes
	        // only that many (10 items: 4, 4, then 2).
	        if( (size -= inc) < COLUMNS )
          		inc = size;
          	start = end;
          	end += inc;
        }
    	return rowCount;
	}
	
	
	public final ItemWithImage getPreviousItem()
	{
		return null;
	}
	
	
	public final ItemWithImage getNextItem()
	{
		return null;
	}
	

	public final int getRowLimit()
	{
		return getRowWidth(currentRow);
	}
	
	
	public final int getRowWidth( int rowIndex )
	{
		if( rowIndex >= rowCount )
    		return -1;
    	// Widths are highest column indices: 3 for a full row, lastRowMaxIndex for the last row.
    	if( rowIndex == rowCount - 1 )
    	{
    		return lastRowMaxIndex;
    	}
    	return COLUMNS - 1;
	}
	
	
	public final void navigate( int index, Item item, int direction )
    {
		Screen cur = getScreen();
		// Coming from a ServiceListScreen whose active layout is not this grid, the target index
		// and item are recomputed before normal navigation.
		if( (direction == 1 || direction == 6) && !cur.getActiveLayout().equals(this) && cur instanceof ServiceListScreen )
		{
			// Navigation depuis la liste des services
			index = computeLimit(false);
    		item = getItem(index);
		}
		super.navigate(index, item, direction);
    }
			
}
