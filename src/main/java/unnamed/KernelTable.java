package unnamed;

/**
 * Page source laid out as a grid of 4 rows by 2 columns.
 */
public final class KernelTable extends PageSource {

        /** Default row number = 4. */
    private static int rows = 4;
        
        /** Default column number = 2. */
        private static int cols = 2;
        
        /** computed. */
	private static int cells = KernelTable.rows * KernelTable.cols;

	public final short[] getIds() {
            // ids are loaded once from the provider and then reused.
            super.getIds();
            if(ids == null) {
                // Load the ids lazily.
                ids = provider.loadIds();
            }
            return ids;
        }

	/**
	 * A navigator allocates this many cached pages, so page indices must stay below 4.
	 */
	public final int getCacheSize() {
            return 4;
	}

        /**
         * 4 rows by 2 columns gives 8 cells per page.
         */
        public final int getPageSize() {
            return cells;
        }

        protected final int getRowCount() {
            return KernelTable.rows;
        }
}
