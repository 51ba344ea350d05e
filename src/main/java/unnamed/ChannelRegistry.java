package unnamed;

/**
 * Registry of channel {@link Item}s, built from default definitions and kept
 * in an optional {@link ItemStore}.
 *
 */
public final class ChannelRegistry {
  /**
   * The holder for the {@link Item}s of this registry
   */
  private ItemStore store;
  /**
   * The owner of the items
   */
  private ItemOwner owner;
  /**
   * The mode for this registry used to create the store of items
   * @see unnamed.ItemStore
   */
  private Integer mode = null;

  /**
   * Ids in the order storeAll works through them; createItem also knows 23, 24 and 31, which this
   * list leaves out.
   */
  private short[] defaultIds;
  private short[] extraIds;


  /**
   * The starting id for items added to this registry
   */
  private static short startIndex = 0x3fff;

  /**
   * Empty constructor
   */
  public ChannelRegistry() {
  }

  /**
   * @param owner the owner of the items
   */
  public ChannelRegistry(final ItemOwner owner) {
    this.owner = owner;
  }

  /**
   * Gets the store, creating it from the mode if needed
   * @return the store
   * @see unnamed.ItemStore
   */
  private ItemStore getStore() {
    // The store is built lazily from the mode. With neither a store nor a mode this returns null,
    // and every caller then skips the store.
    if (this.store == null && this.mode != null) {
      this.store = new ItemStore(this.mode.intValue());
    }
    return this.store;
  }

  /**
   * @return the extraIds
   */
  public final short[] getExtraIds() {
    // Built once, then the same array is returned on every call, so a caller that changes its
    // entries changes them for later callers too.
    if (this.extraIds == null) {
      this.extraIds = new short[] { 27, 28, 29, 30 };
    }
    return this.extraIds;
  }

  /**
   * @return the defaultIds
   */
  public final short[] getDefaultIds() {
    // Built once and shared like the extra ids.
    if (this.defaultIds == null) {
      this.defaultIds = new short[] {0,1,2,3,4,5,6,9,10,11,12,13,14,16,17,18,15,19,20,21,22,8,25,26};
    }
    return this.defaultIds;
  }

  /**
   * Adds a new {@link Item} under the first free id from the start index
   * @param item the item to be add
   * @return the id of the item
   * @see #createItem(int)
   */
  public final int addItem(final Item item) {
    // Scans up from 16383 to the first id the store does not hold. For example, if 16383 and 16384
    // are taken, the item gets 16385.
    short id = ChannelRegistry.startIndex;
    if (this.getStore() != null) {
      while (this.store.hasItem(id)) {
        id++;
      }
    }
    // Without a store the item is not kept, yet the start index is still returned as its id.
    if (this.getStore() != null) {
      this.store.putItem(id, item);
    }
    return id;
  }

  /**
   * Sets the store
   * @param store
   */
  public final void setStore(final ItemStore store) {
    this.store = store;
  }

  /**
   * Stores the default items of the given ids that are not stored yet
   * @param ids
   */
  public final void storeAll(final short[] ids) {
    // Ids are handled in array order. An unknown id throws, but the ids before it stay stored.
    for (int i = 0; i < ids.length; i++) {
      final short defaultId = ids[i];
      final Item currentChannel = this.createItem(defaultId);
      if (currentChannel == null) {
        throw new RegistryException("storeAllDefault suppr bad item = "
                            + defaultId);
      }
      // An id already in the store keeps its stored item.
      if (this.getStore() != null && !this.store.hasItem(defaultId)) {
        this.store.putItem(defaultId, currentChannel);
      }
    }
  }

  /**
   * Clears the registry
   */
  public final void clear() {
    // Empties the store and drops it. The mode is kept, so the next getStore call builds a new,
    // empty store.
    if (this.getStore() != null) {
      this.getStore().clear();
    }
    this.store = null;
  }

  /**
   * Gets the stored item of an id, or else creates its default item
   * @param id
   * @return the item, or null for an unknown id
   */
  public final Item createItem(final int id) {
    // A stored item for the id wins over the built-in default below.
    Item item = null;
    if (this.getStore() != null) {
      item = this.store.getItem(id);
    }
    if (item == null) {
      switch (id) {
        case 0:
          item = new LiveChannelItem("Info", "http://live.telco.example/news-jp", RouteViews.NEWS, (byte) 0);
          break;
        case 1:
          item = new LiveChannelItem("Sport", "http://live.telco.example/sport-jp", RouteViews.SPORT, (byte) 0);
          break;
        case 2:
          item = new LiveChannelItem("M\u00e9t\u00e9o", "http://live.telco.example/meteo-jp",
                  RouteViews.WEATHER, (byte) 0);
          break;
        case 3:
          item = new ProviderChannelItem("TV", "TV", "Telco",
                  "http://live.telco.example/tv-jp", RouteViews.TV);
          break;
        case 4:
          item = new LiveChannelItem("Musique", "http://live.telco.example/telcomusic-jp",
                  RouteViews.MUSIC, (byte) 0);
          break;
        case 5:
          item = new LiveChannelItem("Jeux", "http://live.telco.example/games-jp", RouteViews.GAMES, (byte) 0);
          break;
        case 6:
          item = new LiveChannelItem("Facebook", "http://live.telco.example/facebook-jp",
                  RouteViews.FACEBOOK, (byte) 0);
          break;
        case 8:
          item = new LiveChannelItem("Best of Web",
                  "http://live.telco.example/bow-jp", RouteViews.BEST_OF_WEB, (byte) 0);
          break;
        case 9:
          item = new LiveChannelItem("Telco&Moi",
                  "http://live.telco.example/mytelco-jp", RouteViews.MY_ACCOUNT, (byte) 0);
          break;
        case 10:
          item = new LiveChannelItem("MySpace", "http://live.telco.example/myspace-jp",
                  RouteViews.MYSPACE, (byte) 0);
          break;
        case 11:
          item = new ProviderChannelItem("YouTube", "YouTube", "YouTube",
                  "http://live.telco.example/utube-jp", RouteViews.YOUTUBE);
          break;
        case 12:
          item = new ProviderChannelItem("eBay", "eBay", "eBay Inc.",
                  "http://live.telco.example/ebay-jp", RouteViews.EBAY);
          break;
        case 13:
          item = new LiveChannelItem("auF\u00e9minin.com",
                  "http://live.telco.example/aufeminin-jp", RouteViews.AUFEMININ, (byte) 0);
          break;
        case 14:
          item = new ProviderChannelItem("Google Maps",
                  "Google Maps",
                  "Google",
                  "http://live.telco.example/googlemaps-jp",
                  RouteViews.GOOGLE_MAPS);
          break;
        case 15:
          item = new LiveChannelItem("Chat / Blog",
                  "http://live.telco.example/blog-jp", RouteViews.BLOG, (byte) 0);
          break;
        case 16:
          item = new LiveChannelItem("Gallery", "http://live.telco.example/gallery-jp",
                  RouteViews.GALLERY, (byte) 0);
          break;
        case 17:
          item = new LiveChannelItem("Dailymotion",
                  "http://live.telco.example/dailymotion-jp",
                  RouteViews.DAILYMOTION, (byte) 0);
          break;
        case 18:
          item = new LiveChannelItem("Pages Jaunes",
                  "http://live.telco.example/pagesjaunes-jp",
                  RouteViews.PAGES_JAUNES, (byte) 0);
          break;
        case 19:
          item = new LiveChannelItem("Bourse", "http://live.telco.example/bourse-jp",
                  RouteViews.STOCKS, (byte) 0);
          break;
        case 20:
          item = new LiveChannelItem("Astro People",
                  "http://live.telco.example/life-jp", RouteViews.ASTRO, (byte) 0);
          break;
        case 21:
          item = new LiveChannelItem("Rencontres", "http://live.telco.example/cbr-jp",
                  RouteViews.DATING, (byte) 0);
          break;
        case 22:
          item = new LiveChannelItem("Sexy", "http://live.telco.example/sexy-jp",
                  RouteViews.SEXY, (byte) 0);
          break;
        case 23:
          item = new ProviderChannelItem("Telco Find & Go",
                  "Telco Find & Go",
                  "Telmap Inc.",
                  "http://live.telco.example/telcofindandgo-jp",
                  RouteViews.GENERIC);
          break;
        case 24:
          item = new ProviderChannelItem("flashcode",
                  "flashcode",
                  "Mobiletag",
                  "http://live.telco.example/flashcode-jp",
                  RouteViews.GENERIC);
          break;
        case 25:
          item = new LiveChannelItem("Promos Live", "http://live.telco.example/shop-jp",
                  RouteViews.PROMOS, (byte) 0);
          break;
        case 26:
          item = new LiveChannelItem("Sonneries",
                  "http://live.telco.example/ringtonedownload-jp",
                  RouteViews.RINGTONES, (byte) 0);
          break;
        case 27:
          item = new LiveChannelItem("www", "http://live.telco.example/new-jp", RouteViews.WWW, (byte) 0);
          break;
        case 28:
          item = new ProviderChannelItem("Mes Mails",
                  "Mail Mobile",
                  "Telco",
                  "http://live.telco.example/mailmobile-jp",
                  RouteViews.MAIL);
          break;
        case 29:
          item = new ProviderChannelItem("Mes Contenus",
                  "Mes Contenus",
                  "Telco",
                  "http://live.telco.example/bmma-jp",
                  RouteViews.CONTENTS);
          break;
        case 30:
          item = new ProviderChannelItem("Messenger", "Messenger", "NeuStar",
                  "http://live.telco.example/im-jp",
                  RouteViews.MESSENGER);
          break;
        case 31:
          item = new NfcChannelItem("B-Pass Ligne d'azur", "99000", "NFC_BPASS_Airtag", "010000", "http://prod.provider.example/pdm/dwl.jsp?id=APP_ID", RouteViews.GENERIC);
          break;

        // Any id not listed here, such as 7, gives null, and storeAll treats that as an error.
        default:
          item = null;
          break;
      }
    }

    // Every returned item, stored or new, gets this registry's current owner. This overwrites any
    // owner it had before.
    if (item != null) {
      item.setOwner(this.owner);
    }
    return item;
  }

  /**
   * Sets the mode
   * @param mode
   * @see unnamed.ItemStore
   */
  public final void setMode(final Integer mode) {
    this.mode = mode;
  }


  public final Integer getMode() {
    return this.mode;
  }

  /**
   * set the owner for the items of this registry
   * @param itemOwner
   * @see Item
   */
  public final void setOwner(final ItemOwner itemOwner) {
    this.owner = itemOwner;
  }

  /**
   * Returns 0 when no mode is set or the mode is 1, and 1 for any other mode. A new Integer is
   * made on each call.
   */
  public final Integer getFlag() {
    if (this.mode == null || this.mode.intValue() == 1) {
      return new Integer(0);
    }

    return new Integer(1);
  }
}
