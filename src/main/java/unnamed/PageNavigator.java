package unnamed;

/*
 * PageNavigator is a smart container which uses a model to fetch and display
 * page content.
 * 
 */
public abstract class PageNavigator extends Container {

	/**
	 * Content source or data model.
	 */
	private PageSource source;

	/**
	 * Navigation objects reciever.
	 */
	protected NavigationListener listener;
	
	/**
	 * The current page.
	 */
	public Page page;

	/**
	 * Previous page
	 */
	public Page previous;

	/**
	 * Next page
	 */
	public Page next;

	/**
	 * Page cache. Prevents from building the same pages all the time.
	 */
	protected Page[] pages;

	/**
	 * Constructor.
	 * 
	 * @param source page model
	 * @param style style to use
	 */
	public PageNavigator(PageSource source, Style style) {
		// The page cache holds as many slots as the source asks for.
		super(false, style);

		/* Set model */
		this.source = source;

		/* Create page cache */
		this.pages = new Page[source.getCacheSize()];

		/* Initialize first pages */
		this.initPages();
	}

	/**
	 * Setup pages.
	 */
	private void initPages() {

		/* Restart the source */
		source.rewind();

		/* Get source information */
		PageContent content = source.getCurrentPage();

		/* Create a new page. */
		page = createItem(0);
		// After a rewind, the current page is always the one from cache slot 0.
		page.setContent(content);

		this.add(page);
	}

	/**
	 * Called when a navigation object is selected.
	 */
	protected final void itemSelected(int index, int x, int y) {
		// The container handles the selection first; only a focused Link is reported, and a
		// listener must be set by then.
		super.itemSelected(index, x, y);

		/* Prevent NPE */
		final Element item;
		if ((item = this.getFocusedItem()) == null) {
			return;
		}

		/* Is it a link ? */
		if (!(item instanceof Link)) {
			return;
		}

		/* Get target link */
		final Item link = (Link) item;

		/* Send click event. */
		listener.linkActivated(link.target);
	}

	/**
	 * Destroy alternate pages.
	 */
	public final void clearPages() {
            // Pages are unfocused before their references are dropped.
            if(previous != null) {
                previous.setFocus(-1);
            }            
            previous = null;

            if(next != null) {
                next.setFocus(-1);
            }
            next = null;

	}

	/**
	 * Notify change to outside. This is not event-based.
	 */
	private void notifyChange() {
            // A non-null parent is expected to be a Screen.
            if (this.parent != null) {
                ((Screen) this.parent).refresh();
            }
	}

	/**
	 * Listener setter.
	 * @param navigationListener listener
	 */
	public final void setListener(NavigationListener navigationListener) {
		listener = navigationListener;
	}

	/**
	 * Creates a specialized page from factory.
	 * 
	 * @param pageNumber originated page
	 * 
	 * @return the page
	 */
	public abstract Page createItem(int pageNumber);

	/**
	 * Rebuilds the pages.
	 */
	public final void rebuild() {
		/* Destroy cached pages */
		for (int i = 0; i < pages.length; i++) {
			// Cached pages are destroyed and their slots cleared, then initPages rebuilds page 0.
			if (pages[i] != null) {
				pages[i].destroy();
			}
			pages[i] = null;
		}

            /* Clear previous and next pages */
		clearPages();

		/* Clear current page */
		page = null;

		/* Clear all components */
		while (this.getItemCount() > 0) {
			// Removes index 0 repeatedly until the container is empty.
			this.removeItem(0);
		}

		/* Recompute pages */
		initPages();
	}

	/**
	 * Checks if the navigator contains pages.
	 * @return <code>true</code> if empty
	 */
	public final boolean isEmpty() {
		// Emptiness is judged by item count, not by page count.
		if(source.getItemCount() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Event handler for navigation.
	 */
	protected final boolean handleAction(int action, int event) {

		/* If container consummed the action, exit */
		boolean handled = super.handleAction(action, event);

		if (handled) {
			return handled;
		}

		/* Backup navigation information. */
		final int focused = page.focusIndex;
		final Element focusedItem = page.getFocusedItem();

		/*
		 * Handle different operations on pages.
		 */
          if (event == 2) {

			/* Switch only if multiple pages are supported. */
			if (hasMultiplePages()) {

				/* Unfocus from last page. */
				this.page.setFocus(-1);

				PageContent content;

				/* Retrieve full content information from previous page */
				if ((content = source.previousPage()) != null) {

					/* Destroy previously saved pages ... */
					clearPages();

					/* ... including view items ... */
					while (this.getItemCount() > 0) {
						this.removeItem(0);
					}

					// The old page is kept as next and added after the new page, so the items are
					// [new, old] and focus 0 lands on the new page.
					this.next = this.page;

					/* ... then refill visible zone with new items*/
					this.page = createItem(source.getPageIndex());
					this.page.setContent(content);

					this.add(this.page);
					this.add(next);

					/* Keep track of swtiching */
					setFocus(0);

					/* Update containing screen */
					notifyChange();

					/* Record the page change */
					if (listener != null) {
						// Recording needs a listener whose config loader is available.
						listener.getConfigLoader().getRecorder().record(source.getPageIndex());
					}
				}
			}

			/* Get focus again. */
			page.setFocus(-1);
			page.restoreFocus(focused, focusedItem, event);
			handled = true;
			
		} else if (event == 5) {

			/* Switch only if multiple pages are supported. */
			if (hasMultiplePages()) {

				/* Unfocus from last page. */
				this.page.setFocus(-1);

				PageContent content;

				/* Retrieve full content information from next page */
				if ((content = source.nextPage()) != null) {

					/* Destroy previously saved pages ... */
					clearPages();

					/* ... including view items ... */
					while (this.getItemCount() > 0) {
						this.removeItem(0);
					}

					// The old page is kept as previous and added first, so the items are [old,
					// new] and focus 1 lands on the new page.
					this.previous = this.page;

					/* ... then refill visible zone with new items*/
					this.page = createItem(source.getPageIndex());
					this.page.setContent(content);

					this.add(previous);
					this.add(this.page);

					/* Keep track of swtiching */
					setFocus(1);

					/* Update containing screen */
					notifyChange();

					/* Record the page change */
					if (listener != null) {
						listener.getConfigLoader().getRecorder().record(source.getPageIndex());
					}
				}
			}

                        /* Get focus again. */
			page.setFocus(-1);
			page.restoreFocus(focused, focusedItem, event);
			handled = true;
		}

		return handled;
	}

	/**
	 * Checks that more that one page is scheduled. 
	 * 
	 * @return <code>true</code> if more than one page exists.
	 */
	public final boolean hasMultiplePages() {
		// Single-page sources ignore page switching.
		if (source.getPageCount() > 1) {
			return true;
		}
		return false;
	}

}
