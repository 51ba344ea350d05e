/**
 * A paged store whose first page holds four fixed entries. Counts fall back to 1 page and 4 items
 * when the base class reports -1. Each page holds 4 items (4 rows by 1 column), and at most 4
 * pages are allowed. createEmptyCopy passes a new instance named "Top" to copyInto.
 */
public final class TopMenu extends PagedStore {
	private static int baseRows = 4;
	private static int baseCols = 1;
	private static int itemCapacity = TopMenu.baseRows * TopMenu.baseCols;
	private static int maxPages = 4;

	private TopMenu() {
		super("Top");
	}

	public TopMenu(String storeName) {
		super(storeName);
	}

	public final int getPageCount() {
		if (super.getPageCount() == -1)
			setPageCount(1);
		return this.pageCount;
	}

	public final int getItemCount() {
		if (super.getItemCount() == -1)
			setItemCount(4);
		return this.itemCount;
	}

	public final ItemPage createPage(final int pageNumber) {
		final ItemPage items;
		items = new ItemPage(itemCapacity);

		// Any other page number yields an empty page.
		if (pageNumber == 0) {
			items.add(new CustomImageItem("www", "http://live.mobilnet.example/new-jp", "itemWWW", false));
			items.add(new AppDescriptor("Mail Mobile", "TELCO", "http://live.mobilnet.example/mailmobile-jp", "itemEmail", false));
			items.add(new AppDescriptor("Mes Contenus", "TELCO", "http://live.mobilnet.example/bmma-jp", "itemMesContenus", false));
			items.add(new AppDescriptor("Messenger", "Mobilnet", "http://live.mobilnet.example/im-jp", "itemWlm", false));
		}
		return items;
	}

	public final PagedStore createEmptyCopy() {
		return super.copyInto(new TopMenu());
	}

	public final int getPageSize() {
		return itemCapacity;
	}

	protected final int getMaxPages() {
		return maxPages;
	}
}
