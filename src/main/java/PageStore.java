import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PageStore
{
  private Settings store;
  private String storeName;

  public PageStore(String paramString)
  {
    this.storeName = paramString;
  }

  final Settings getStore() {
    if (this.store == null) {
      try {
        this.store = new Settings(this.storeName);
      }
      catch (IOException localIOException) {
        localIOException.printStackTrace();
      }
    }
    return this.store;
  }

  public final void saveNbPage(int paramInt)
  {
    Settings localSettings = getStore();
    Integer localInteger = new Integer(paramInt);
    try {
      if (localSettings.getRecordId("K_NbPage") == -1)
        localSettings.write(localInteger, "K_NbPage");
      else
        localSettings.write(localInteger, "K_NbPage");
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }

  public final void saveNbItem(int paramInt)
  {
    Settings localSettings = getStore();
    Integer localInteger = new Integer(paramInt);
    try {
      if (localSettings.getRecordId("K_NbItem") == -1)
        localSettings.write(localInteger, "K_NbItem");
      else
        localSettings.write(localInteger, "K_NbItem");
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }

  public final void savePage(int paramInt, PagedStore paramPagedStore)
  {
    ItemList2 localItemList2 = paramPagedStore.getPage(paramInt);

    Settings localSettings = getStore();
    String str = "K_Page_" + paramInt;

    ByteArrayOutputStream localByteArrayOutputStream = null;
    DataOutputStream localDataOutputStream = null;
    try {
      localByteArrayOutputStream = new ByteArrayOutputStream();
      localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);

      localItemList2.saveState(localDataOutputStream);

      byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
      if (localSettings.getRecordId(str) == -1)
        localSettings.write(arrayOfByte, str);
      else
        localSettings.write(arrayOfByte, str);
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    } finally {
      IoUtil.close(localDataOutputStream);
      IoUtil.close(localByteArrayOutputStream);
    }
  }

  public final ItemList2 loadPage(int paramInt, PagedStore paramPagedStore)
  {
    ItemList2 localItemList2 = null;
    Settings localSettings = getStore();

    String str = "K_Page_" + paramInt;
    if (localSettings.getRecordId(str) != -1) {
      ByteArrayInputStream localByteArrayInputStream = null;
      DataInputStream localDataInputStream = null;
      try {
        localItemList2 = new ItemList2(paramPagedStore.getPageSize());
        byte[] arrayOfByte = (byte[])(byte[])localSettings.get(str);
        localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
        localDataInputStream = new DataInputStream(localByteArrayInputStream);
        localItemList2.loadState(localDataInputStream);
      } catch (IOException localIOException) {
        localIOException.printStackTrace();
        localItemList2 = null;
      } finally {
        IoUtil.close(localDataInputStream);
        IoUtil.close(localByteArrayInputStream);
      }
    }
    return localItemList2;
  }
}
