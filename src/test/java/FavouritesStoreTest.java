/*
 * Tests the persistence of the menus on an emulated phone running the empty BlankMidlet, each
 * starting with no record stores. Most build a Config, change its stores, save, and compare what a
 * fresh Config reads, either by labels or with describe, a string of each item's class, fields and
 * first icon pixel. Other tests round-trip an ItemPage through data streams and items through
 * ItemCodec, and check that ItemRegistry's deletion specs, stored in Settings, remove matching
 * items from the stores.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Config's four menus over their record stores (PagedStore, PageStore, ItemPage), ItemCodec, ItemRegistry, AppletRegistry. */
public class FavouritesStoreTest {

    @BeforeClass
    public static void phone() {
        // BlankMidlet gives the tests a running phone without any screen of its own.
        Phone.start("BlankMidlet");
    }

    /** Every test starts as on a first run: no record store. */
    @Before
    public void noStores() throws Exception {
        // listRecordStores returns null when there are none, hence the null check; with every
        // store deleted, Config must fall back to its defaults.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
    }

    static Image icon(int argb) {
        // A 2x2 image whose first pixel is argb; describe reads that pixel back, so a distinct
        // argb identifies each icon after a round trip.
        return Image.createRGBImage(new int[] {argb, 0xff000000, 0xffffffff, argb}, 2, 2, false);
    }

    static String describe(Vector items) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            Item it = (Item) items.elementAt(i);
            b.append('[').append(it.getClass().getName()).append(' ').append(it.getLabel()).append(' ').append(it.isEnabled());
            if (it instanceof FavoriteItem) {
                b.append(' ').append(((FavoriteItem) it).getItemName());
            }
            if (it instanceof AppDescriptor) {
                AppDescriptor a = (AppDescriptor) it;
                b.append(' ').append(a.vendor).append(' ').append(a.jadUrl).append(' ').append(a.jarUrl).append(' ').append(a.url);
            }
            if (it instanceof CustomImageItem) {
                CustomImageItem c = (CustomImageItem) it;
                b.append(' ').append(c.url).append(' ').append(c.checked).append(' ').append(c.favorite)
                        .append(' ').append(c.previewKey).append(' ').append(c.selectedKey);
            }
            if (it.getIcon() != null) {
                int[] px = new int[4];
                // Reads all four pixels, but only px[0], the argb given to icon, is appended.
                it.getIcon().getRGB(px, 0, 2, 0, 0, 2, 2);
                b.append(" icon ").append(Integer.toHexString(px[0]));
            }
            b.append(']');
        }
        return b.toString();
    }

    static Vector labels(PagedStore store) {
        Vector labels = new Vector();
        for (int i = 0; i < store.getItemCount(); i++) {
            labels.addElement(((Item) store.getItem(i)).getLabel());
        }
        return labels;
    }

    @Test
    public void firstStartFillsFavouritesFromTheDefaults() {
        Config config = new Config();
        assertEquals(Arrays.asList("www", "Mail Mobile", "Mes Contenus", "Messenger"), labels(config.getStore(0)));
        Vector bottom = labels(config.getStore(1));
        // The defaults hold 24 favourites, from Info at index 0 to Sonneries at index 23.
        assertEquals(24, bottom.size());
        assertEquals("Info", bottom.elementAt(0));
        assertEquals("MySpace", bottom.elementAt(8));
        assertEquals("Sonneries", bottom.elementAt(23));
    }

    @Test
    public void getStore3And4AreTheDefaultTopAndBottom() throws Exception {
        Config config = new Config();
        // Stores 3 and 4 start equal to 0 and 1; after one item is removed from store 3 and saved,
        // defaultTop counts 3 while top still counts 4.
        assertEquals(labels(config.getStore(0)), labels(config.getStore(3)));
        assertEquals(labels(config.getStore(1)), labels(config.getStore(4)));
        config.getStore(3).removeItem((Item) config.getStore(3).getItem(0));
        config.saveState();
        assertEquals(new Integer(3), new Settings("defaultTop").get("K_NbItem"));
        assertEquals(new Integer(24), new Settings("defaultBottom").get("K_NbItem"));
        assertEquals(new Integer(4), new Settings("top").get("K_NbItem"));
    }

    @Test
    public void savedPagesReadBackTheSameFromTheRecordStores() throws Exception {
        Config config = new Config();
        PagedStore bottom = config.getStore(1);
        AppDescriptor radio = new AppDescriptor("Radio", "Acme", "http://x/radio.jad", "http://x/radio.jar", "itemRadio", true);
        radio.url = "FM";
        radio.setIcon2(icon(0xff336699));
        // Inserting a 25th item before item 9 on page 1 is what the later checks for 25 items, 4
        // pages and a K_Page_3 entry rest on.
        bottom.insertItemBefore(radio, 1, (Item) bottom.getItem(9));
        CustomImageItem info = (CustomImageItem) bottom.getItem(0);
        info.favorite = true;
        info.checked = true;
        // The image bytes go to the custo_Image store under previewKey and selectedKey, which the
        // asserts below read back.
        info.setPreview(icon(1), new byte[] {1, 2});
        info.setSelected(icon(2), new byte[] {3});
        // Loads stores 0, 3 and 4 as well, so that saveState also writes top, defaultTop and
        // defaultBottom, which the list of store names must contain.
        config.getStore(0);
        config.getStore(3);
        config.getStore(4);
        config.saveState();
        // Described after the save, so that the comparison with the fresh Config covers every
        // field and icon.
        String saved = describe(bottom.getAllItems());

        Vector names = new Vector(Arrays.asList(RecordStore.listRecordStores()));
        assertTrue(names.containsAll(Arrays.asList("top", "bottom", "defaultTop", "defaultBottom", "custo_Image", "settings")));
        Settings store = new Settings("bottom");
        assertEquals(new Integer(4), store.get("K_NbPage"));
        assertEquals(new Integer(25), store.get("K_NbItem"));
        assertNotNull(store.get("K_Page_3"));
        assertArrayEquals(new byte[] {1, 2}, (byte[]) new Settings("custo_Image").get(info.previewKey));
        assertArrayEquals(new byte[] {3}, (byte[]) new Settings("custo_Image").get(info.selectedKey));

        String reread = describe(new Config().getStore(1).getAllItems());
        assertEquals(saved, reread);
        // A positive index shows Radio, with every field and its icon, is present but not the
        // first item described.
        assertTrue(reread.indexOf("Radio true itemRadio Acme http://x/radio.jad http://x/radio.jar FM icon ff336699") > 0);
    }

    @Test
    public void insertAndRemoveReadTheCountsOfAStoreFirst() throws Exception {
        // Removes an item from an unsaved Config; the count read back must drop from 4 to 3.
        PagedStore top = new Config().getStore(0);
        top.removeItem((Item) top.getItem(0));
        assertEquals(3, top.getItemCount());

        Config config = new Config();
        PagedStore bottom = config.getStore(1);
        while (bottom.getItemCount() > 0) {
            bottom.removeItem((Item) bottom.getItem(0));
        }
        config.saveState();
        // Inserted on a fresh Config that is never saved; the next Config still reads it, on a
        // single page, so the insert itself writes the store with a count of 0 read first.
        new Config().getStore(1).insertItemBefore(new AppDescriptor("Radio", "Acme", "http://x/radio.jad", "itemRadio", true), 0, null);
        PagedStore reread = new Config().getStore(1);
        assertEquals(1, reread.getPageCount());
        assertEquals(Arrays.asList("Radio"), labels(reread));
    }

    @Test
    public void aPageAddedByAnInsertIsThereAfterAReload() {
        // No saveState here: the page added by the insert must be in the record store for the
        // reload to count 4 pages.
        PagedStore bottom = new Config().getStore(1);
        bottom.insertItemBefore(new AppDescriptor("Radio", "Acme", "http://x/radio.jad", "itemRadio", true), 1, (Item) bottom.getItem(9));
        PagedStore reread = new Config().getStore(1);
        assertEquals(4, reread.getPageCount());
        assertEquals(labels(bottom), labels(reread));
    }

    @Test
    public void aPageHoldingABannerReadsBackWhole() throws Exception {
        BannerItem banner = new BannerItem();
        banner.setLabel("Promo");
        banner.url = "http://portal.operator.example/promo";
        banner.id = 7;
        ItemPage page = new ItemPage(2);
        page.add(banner);
        page.add(new AppDescriptor("Radio", "Acme", "http://x/radio.jad", "itemRadio", true));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Saves one page to bytes and loads them into a new ItemPage built with the same argument.
        page.saveState(new DataOutputStream(bytes));
        ItemPage back = new ItemPage(2);
        back.loadState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        BannerItem banner2 = (BannerItem) back.get(0);
        assertEquals("Promo", banner2.getLabel());
        assertEquals("http://portal.operator.example/promo", banner2.url);
        assertEquals(7, banner2.id);
        assertEquals("Radio", ((Item) back.get(1)).getLabel());
    }

    @Test
    public void noStoredAppletsStaysNoAppletsWhenAskedAgain() {
        // Null applets means none read yet; hasApplets is asked twice so the second call, made
        // after a lookup that found nothing, must still answer false.
        AppletRegistry.applets = null;
        assertFalse(AppletRegistry.hasApplets());
        assertFalse(AppletRegistry.hasApplets());
    }

    @Test
    public void itemCodecKeepsEveryFieldAndTheIcon() {
        Vector items = new Vector();
        AppDescriptor app = new AppDescriptor("Radio", "Acme", "http://x/radio.jad", "http://x/radio.jar", "itemRadio", false);
        app.url = "FM";
        app.setIcon2(icon(0xff336699));
        CustomImageItem custom = new CustomImageItem("Perso", "http://perso", "itemPerso", true);
        custom.checked = true;
        custom.favorite = true;
        custom.previewKey = "p_Perso1";
        custom.selectedKey = "s_Perso1";
        custom.setIcon2(icon(0xffcc0000));
        items.addElement(app);
        items.addElement(custom);
        Vector back = new Vector();
        // Encodes the two items, then decodes them into an empty Vector; describe must match field
        // for field, icons included.
        ItemCodec.decodeItems(back, ItemCodec.encodeItems(items));
        assertEquals(describe(items), describe(back));
    }

    @Test
    public void delItemSpecsRemoveTheMatchingItemsFromEveryStore() throws Exception {
        // Specs are field=value pairs joined by |; TV with vendor Other must survive, so a spec
        // removes only items that match every field it gives.
        ItemRegistry.addDeletedItem("name=Jeux");
        ItemRegistry.addDeletedItem("name=Messenger|type=ApplicationItem|vendor=Mobilnet");
        ItemRegistry.addDeletedItem("name=Sport|type=URLItem|url=http://portal.operator.example/sport-jp");
        ItemRegistry.addDeletedItem("name=TV|type=ApplicationItem|vendor=Other");
        assertEquals(4, ((Vector) new Settings().get("delItem")).size());
        // Loading takes the specs out of Settings, so "delItem" is gone afterwards.
        ItemRegistry.loadDeletedItems();
        assertNull(new Settings().get("delItem"));

        Config config = new Config();
        assertTrue(ItemRegistry.applyUpdates(config));
        // Store 2 is skipped; the top rows (0 and 3, where s % 3 == 0) keep 3 of 4 items, and the
        // favourites (1 and 4) keep 22 of 24.
        for (int s = 0; s < 5; s++) {
            if (s == 2) {
                continue;
            }
            Vector left = labels(config.getStore(s));
            assertEquals(s % 3 == 0 ? 3 : 22, left.size());
            assertFalse(left.contains("Jeux") || left.contains("Messenger") || left.contains("Sport"));
            assertTrue(left.contains(s % 3 == 0 ? "www" : "TV"));
        }
    }
}
