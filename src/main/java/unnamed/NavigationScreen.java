package unnamed;

/**
 * 
 * NavigationScreen provides a source-bound navigation inside collected page
 * results.
 * 
 */
public final class NavigationScreen extends PageNavigator {
	
	/**
	 * Constructor.
	 * @param source page model
	 * @param style style to use
	 */
	public NavigationScreen(PageSource source, Style style) {
		super(source, style);
	}

	/**
	 * offset indexes the cache directly, so it must be below the source's cache size. Pages are
	 * reused across calls, not rebuilt.
	 */
	public final Page createItem(int offset) {

		// Try to load pre-created pages from cache
		if (pages[offset] == null) {
			pages[offset] = new ListPage(Styles.pageStyle);
		}

		return pages[offset];
	}

}
