/*
 * Persists a PagedStore in a named settings store: the page and item counts as Integer records
 * under fixed keys, and each page as a byte record of its serialized state under K_Page_ followed
 * by its index. The store is opened on the first getStore call and reused. I/O errors are printed
 * rather than thrown.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PageStore
{
  private Settings store;
  private String storeName;

  public PageStore(String storeName)
  {
    this.storeName = storeName;
  }

  /**
   * Returns null while the store can't be opened, and tries again on the next call.
   */
  final Settings getStore() {
    if (this.store == null) {
      try {
        this.store = new Settings(this.storeName);
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
    return this.store;
  }

  public final void saveNbPage(int pageCount)
  {
    Settings settings = getStore();
    Integer value = new Integer(pageCount);
    try {
      if (settings.getRecordId("K_NbPage") == -1)
        settings.write(value, "K_NbPage");
      else
        settings.write(value, "K_NbPage");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public final void saveNbItem(int itemCount)
  {
    Settings settings = getStore();
    Integer value = new Integer(itemCount);
    try {
      if (settings.getRecordId("K_NbItem") == -1)
        settings.write(value, "K_NbItem");
      else
        settings.write(value, "K_NbItem");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Serializes the page through its own saveState into memory and stores the bytes, so page 3 goes
   * under K_Page_3.
   */
  public final void savePage(int pageIndex, PagedStore pagedStore)
  {
    ItemPage page = pagedStore.getPage(pageIndex);

    Settings settings = getStore();
    String key = "K_Page_" + pageIndex;

    ByteArrayOutputStream bytes = null;
    DataOutputStream out = null;
    try {
      bytes = new ByteArrayOutputStream();
      out = new DataOutputStream(bytes);

      page.saveState(out);

      byte[] data = bytes.toByteArray();
      if (settings.getRecordId(key) == -1)
        settings.write(data, key);
      else
        settings.write(data, key);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      IoUtil.close(out);
      IoUtil.close(bytes);
    }
  }

  /**
   * Returns null when no record exists for the index or its bytes can't be read back; the new page
   * is sized by the paged store's page size before loadState fills it.
   */
  public final ItemPage loadPage(int pageIndex, PagedStore pagedStore)
  {
    ItemPage page = null;
    Settings settings = getStore();

    // Must match the key format used by savePage.
    String key = "K_Page_" + pageIndex;
    if (settings.getRecordId(key) != -1) {
      ByteArrayInputStream bytes = null;
      DataInputStream in = null;
      try {
        page = new ItemPage(pagedStore.getPageSize());
        byte[] data = (byte[])settings.get(key);
        bytes = new ByteArrayInputStream(data);
        in = new DataInputStream(bytes);
        page.loadState(in);
      } catch (IOException e) {
        e.printStackTrace();
        page = null;
      } finally {
        IoUtil.close(in);
        IoUtil.close(bytes);
      }
    }
    return page;
  }
}
