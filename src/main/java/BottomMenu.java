/*
 * Keeps a named, paged set of menu items laid out as four rows by two columns, eight slots per
 * page, on top of PagedStore. When the store holds no items, getPage swaps in a one-slot page
 * holding a disabled add entry, which is built once and then reused. Page and item counts fall
 * back to fixed values when the parent reports -1. createPage supplies a fixed list of eight
 * entries for each of pages 0 to 2, and createEmptyCopy gives the copy the same add entry before
 * the parent fills in the rest.
 */
import java.util.Vector;

public final class BottomMenu extends PagedStore {
  private static int rows = 4;
  private static int columns = 2;
  /**
   * Worked out once when the class loads as 4 × 2 = 8; it is not worked out again if rows or
   * columns change.
   */
  private static int slotCount = rows * columns;
  private static int maxPages = 4;
  /**
   * Created lazily by getAddItem and shared by reference with copies made in createEmptyCopy.
   */
  private Item addItem;
  
  /**
   * Used by createEmptyCopy, which needs a new instance before the parent copies state into it.
   */
  private BottomMenu() {
    super("Bottom");
  }
  public BottomMenu(String name)  {
    super(name);
  }
  public BottomMenu(String name, Vector items)  {
    super(name);
    super.loadItems(items);
  }
  /**
   * The check calls this class's getItemCount, which turns the parent's -1 into 24, so the
   * parent's page is replaced only when the count really is 0; the replacement has one slot
   * holding the add entry.
   */
  public final ItemPage getPage(int index) {
    ItemPage page = super.getPage(index);
    if(getItemCount() == 0) {
      page = new ItemPage(1);
      page.add(getAddItem());
    }
    return page;
  }
  /**
   * Builds the add entry on the first call: it is disabled, its item name is cleared to null and
   * its second icon is loaded from /add.png; later calls return the same object.
   */
  public final Item getAddItem() {
    if(addItem == null) {
      addItem = new FavoriteItem("Ajouter Services Telco...");
      addItem.setEnabled(false);
      ((FavoriteItem)addItem).setItemName(null);
      addItem.setIcon2(Util.loadImage("/add.png"));
    }
    return addItem; 
  }
  /**
   * When the parent reports -1, this records 3 through setPageCount and then returns the pageCount
   * field; any other value is returned as already stored.
   */
  public final int getPageCount() {
    if(super.getPageCount() == -1) {
      setPageCount(3);
    }
    return pageCount;
  }
  /**
   * Uses the same fallback for the item count: -1 becomes 24, which matches 3 pages of 8 slots.
   */
  public final int getItemCount() {
    if(super.getItemCount() == -1) {
      setItemCount(24);
    }
    return itemCount;
  }
  public final ItemPage createPage(int page) {
    // an unknown page index yields an empty list
    ItemPage items = new ItemPage(slotCount + 2);
    // The list above is sized for slotCount + 2 = 10, and each case below adds exactly eight
    // entries, one full page of getPageSize() slots.
    switch(page) {
      case 0:
        items.add(new CustomImageItem("Info",
                                                "http://portal.operator.example/news-jp",
                                                "itemInfo"));
        items.add(new CustomImageItem("Sport",
                                                "http://portal.operator.example/sport-jp",
                                                "itemSport"));
        items.add(new CustomImageItem("Météo",
                                                "http://portal.operator.example/meteo-jp",
                                                "itemMeteo"));
        items.add(new AppDescriptor("TV", "Telco", "http://portal.operator.example/tv-jp", "itemTv", true));
        items.add(new CustomImageItem("Musique",
                                                "http://portal.operator.example/telcomusic-jp",
                                                "itemMusic"));
        items.add(new CustomImageItem("Jeux",
                                                "http://portal.operator.example/games-jp",
                                                "itemJeux"));
        items.add(new CustomImageItem("facebook",
                                                "http://portal.operator.example/facebook-jp",
                                                "itemFacebook"));
        items.add(new CustomImageItem("Telco&Moi",
                                                "http://portal.operator.example/myoperator-jp",
                                                "itemSFRetMoi"));
        break;
      case 1:
        items.add(new CustomImageItem("MySpace",
                                                "http://portal.operator.example/myspace-jp",
                                                "itemMySpace"));
        items.add(new AppDescriptor("YouTube",
                                              "YouTube",
                                              "http://portal.operator.example/youtube-jp",
                                              "itemYoutube",
                                              true));
        items.add(new AppDescriptor("eBay",
                                              "eBay Inc.",
                                              "http://portal.operator.example/ebay-jp",
                                              "itemEbay",
                                              true));
        items.add(new CustomImageItem("auFéminin.com",
                                                "http://portal.operator.example/aufeminin-jp",
                                                "itemAuFeminin"));
        items.add(new AppDescriptor("Google Maps", "Google", "http://portal.operator.example/googlemaps-jp", "itemGoogleMaps", true));
        items.add(new CustomImageItem("Gallery",
                                                "http://portal.operator.example/gallery-jp",
                                                "itemGallery"));
        items.add(new CustomImageItem("Dailymotion",
                                                "http://portal.operator.example/dailymotion-jp",
                                                "itemDailyMotion"));
        items.add(new CustomImageItem("Pages Jaunes",
                                                "http://portal.operator.example/pagesjaunes-jp",
                                                "itemPagesJaunes"));
        break;
      case 2:
        items.add(new CustomImageItem("Chat / Blog",
                                                "http://portal.operator.example/blog-jp",
                                                "itemBlogChat"));
        items.add(new CustomImageItem("Bourse",
                                                "http://portal.operator.example/bourse-jp",
                                                "itemBourse"));
        items.add(new CustomImageItem("Astro People",
                                                "http://portal.operator.example/life-jp",
                                                "itemAstro"));
        items.add(new CustomImageItem("Rencontres",
                                                "http://portal.operator.example/cbr-jp",
                                                "itemRencontre"));
        items.add(new CustomImageItem("Sexy",
                                                "http://portal.operator.example/sexy-jp",
                                                "itemSexy"));
        items.add(new CustomImageItem("Best of Web",
                                                "http://portal.operator.example/bow-jp",
                                                "itemBestOfWeb"));
        items.add(new CustomImageItem("Promos Live",
                                                "http://portal.operator.example/shop-jp",
                                                "itemPromoslive"));
        items.add(new CustomImageItem("Sonneries",
                                                "http://portal.operator.example/ringtonedownload-jp",
                                                "itemSonneries"));
        break;
    }
    return items;
  }//createPage(int page)
  /**
   * Builds the copy through the private constructor, so it starts named Bottom; the add entry is
   * passed by reference, so both menus hold the same object.
   */
  public final PagedStore createEmptyCopy()  {
    BottomMenu copy = new BottomMenu();
    copy.addItem = addItem;
    return super.copyInto(copy);
  }
  /**
   * Eight, from slotCount; createPage adds exactly this many entries on each of its known pages.
   */
  public final int getPageSize() {
    return slotCount;
  }
  /**
   * Allows up to four pages, though createPage fills only indices 0 to 2; any other index gets an
   * empty page.
   */
  protected final int getMaxPages()  {
    return maxPages;
  }
}//BottomMenu
