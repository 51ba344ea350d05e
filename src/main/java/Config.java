/*
 * Holds the lazily created top and bottom menus, their default counterparts and a shared
 * TimedCache. The constructor restores the cache from Settings, and saveState writes everything
 * back. Each page getter creates its menu on first use and names the menu's store through
 * getPageName, so getStore, getSelectableItems and reset all go through them. replacePage and reset
 * swap the working menus for other instances. reset makes the default menus the working ones and
 * clears the default fields, so the next getter call builds fresh defaults.
 */
import java.io.IOException;
import java.util.Vector;

/**
 * Stores references to all editable pages and the editorial data shared between screens.
 */
public final class Config {

	public static int pageCount = 4;
	
	private TopMenu topPage;
	private BottomMenu bottomPage;
	private TopMenu defaultTopPage;
	private BottomMenu defaultBottomPage;
	private TimedCache editorialData;
	
	/** Generates a new Config instance. */
	public Config () {
		// Creates the shared cache through the getter, so the fields filled below belong to the
		// same instance that getEditorial later returns and saveState writes.
		TimedCache cache = getEditorial();
		
		// load editorial items
		Vector items = new Vector();
		Settings editorialStore = new Settings();
		try {
			// Any failure here is swallowed, including a missing record or fewer than two decoded
			// items, and first and second keep whatever values the cache already had.
			ItemCodec.decodeLinks(items, (byte[])editorialStore.get("editorial"));
			cache.first = (BannerItem)items.elementAt(0);
			cache.second = (BannerItem)items.elementAt(1);
		} catch (Exception e) {
		}
		
		// load editorial caching timeouts
		Vector timeouts = new Vector();
		Settings timeoutStore = new Settings();
		try {
			// Timeouts are stored as a Vector of two decimal strings, expiresAt then lastUpdated,
			// the same order saveState writes them.
			timeouts = (Vector)timeoutStore.get("editorialTimeouts");
			cache.expiresAt = Long.parseLong((String)timeouts.elementAt(0));
			cache.lastUpdated = Long.parseLong((String)timeouts.elementAt(1));
			cache.updateState();
		} catch (Exception e) {
			// The timeout data was not found, check the new editorial content
			// immediately.
			cache.expiresAt = System.currentTimeMillis() + 3 * 1000;
			cache.lastUpdated = System.currentTimeMillis() + 20 * 1000;
			cache.useFirstCache = true;
		}
	}
	
	/**
	 * Returns page with the given index.
	 */
	public final PagedStore getStore (int index) {
		// Index 2 has no case here, so it and any other unlisted index yield null.
		switch (index) {
			case 0: return getTopPage();
			case 1: return getBottomMenu();
			case 3: return getDefaultTopPage();
			case 4: return getDefaultBottomPage();
			default: return null;
		}
	}

	/** Returns name to be used for data store with given editable page. */
	public static String getPageName (int index) {
		switch (index) {
			case 0: return "top";
			case 1: return "bottom";
			case 2: return "editorial";
			case 3: return "defaultTop";
			case 4: return "defaultBottom";
			default: return null;
		}
	}
	
	/**
	 * Collects only the AppDescriptor entries of the two default menus, top first and then bottom,
	 * keeping each menu's order; other Item kinds are skipped. The Vector is presized to the
	 * combined item count, which is an upper bound on the result.
	 */
	public final AppDescriptor[] getSelectableItems () {
		Vector result = new Vector(getDefaultTopPage().getItemCount()
				+ getDefaultBottomPage().getItemCount());

		PagedStore page = getDefaultTopPage();
		for(int i = 0; i < page.getItemCount(); i++) {
			Item item;
			if((item = (Item)page.getItem(i)) instanceof AppDescriptor) {
				result.addElement((AppDescriptor)item);
			}
		}

		page = getDefaultBottomPage();
		for(int i = 0; i < page.getItemCount(); i++) {
			Item item;
			if((item = (Item)page.getItem(i)) instanceof AppDescriptor) {
				result.addElement((AppDescriptor)item);
			}
		}
		
		AppDescriptor items[] = new AppDescriptor[result.size()];
		result.copyInto(items);
		return items;
	}
	
	/**
	 * Saves a menu only if it was already created, so this call never builds a page. Editorial
	 * items and timeouts are written in separate try blocks, so one failed write does not stop the
	 * other.
	 */
	public final void saveState() {
		if (bottomPage != null) bottomPage.saveState();
		if (topPage != null) topPage.saveState();
		if (defaultBottomPage != null) defaultBottomPage.saveState();
		if (defaultTopPage != null) defaultTopPage.saveState();
		
		// store editorial data
		if (editorialData != null) {
			TimedCache cache = editorialData;
			// store editorial items
			Vector items = new Vector();
			// Null entries are left out, so the stored list may hold zero, one or two items; with
			// fewer than two, the constructor's elementAt throws and the cache keeps its current
			// items.
			if (cache.first != null) items.addElement(cache.first);
			if (cache.second != null) items.addElement(cache.second);
			
			try {
				Settings settings = new Settings();
				settings.write(ItemCodec.encodeLinks(items), "editorial");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// store editorial caching timeouts
			Vector timeouts = new Vector();
			timeouts.addElement(String.valueOf(cache.expiresAt));
			timeouts.addElement(String.valueOf(cache.lastUpdated));
			try {
				Settings settings = new Settings();
				settings.write(timeouts, "editorialTimeouts");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public final BottomMenu getBottomMenu() {
		if (bottomPage == null) bottomPage = new BottomMenu(getPageName(1));
		return bottomPage;
	}

	public final TimedCache getEditorial() {
		if (editorialData == null) editorialData = new TimedCache();
		return editorialData;
	}

	public final TopMenu getTopPage() {
		if (topPage == null) topPage = new TopMenu(getPageName(0));
		return topPage;
	}
	
	public final TopMenu getDefaultTopPage() {
		if (defaultTopPage == null)
			defaultTopPage = new TopMenu(getPageName(3));
		return defaultTopPage;
	}

	public final BottomMenu getDefaultBottomPage() {
		if (defaultBottomPage == null)
			defaultBottomPage = new BottomMenu(getPageName(4));
		return defaultBottomPage;
	}
	
	/**
	 * Matches dest by identity against the current working menus only; if dest is neither, nothing
	 * changes. src must be a TopMenu when dest is the top page and a BottomMenu when it is the
	 * bottom page, or the cast throws.
	 */
	public final void replacePage(PagedStore dest, PagedStore src) {
		if (dest == topPage) {
			topPage = (TopMenu)src;
		} else if (dest == bottomPage) {
			bottomPage = (BottomMenu)src;
		}
	}

	/**
	 * Resets all data to first run defaults, wiping out existing user modifications.
	 */
	final void reset() {
		// Flushes the working menu's storage before the default menu takes its place and is
		// renamed to the working store name. Clearing defaultTopPage afterwards makes the next
		// getDefaultTopPage call create a new default menu instead of returning the one now in
		// use.
		TopMenu top = getTopPage();
		top.flushStorage();
		topPage = getDefaultTopPage();
		topPage.setStoreName(getPageName(0));
		defaultTopPage = null;
		
		BottomMenu bottom = getBottomMenu();
		bottom.flushStorage();
		bottomPage = getDefaultBottomPage();
		// A failure clearing custom images is only printed, and the bottom menu rename below still
		// runs.
		try {
			// clear all custom image items
			CustomImageItem.openStore().clear();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		bottomPage.setStoreName(getPageName(1));
		defaultBottomPage = null;
	}
}
