/*
 * A link item with a URL that, when marked favorite, owns two custom images: a preview drawn
 * normally and a selected image drawn while it is the main screen's selected link. The image bytes
 * live in one shared record store under generated keys; they are decoded on first paint and kept
 * in fields, and bundled images are drawn when no record decodes. saveState and loadState persist
 * the URL, flags and keys after the superclass state, so both have to handle the same fields in
 * the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CustomImageItem extends FavoriteItem
{
  String url;
  boolean checked = false;
  boolean favorite = false;
  /**
   * Record keys of the stored preview and selected images, set by setPreview and setSelected and
   * persisted only for favorites.
   */
  String previewKey = null;
  String selectedKey = null;

  public Image previewImage = null;
  public Image selectedImage2 = null;

  /**
   * Shared by every instance and opened on first use by openStore.
   */
  private static Settings recordStore = null;

  public CustomImageItem()
  {
  }

  public CustomImageItem(String label, String url)
  {
    super(label);
    this.url = url;
  }

  public CustomImageItem(String label, String url, String itemName)
  {
    this(label, url);
    this.itemName = itemName;
  }

  public CustomImageItem(String label, String url, String itemName, boolean enabled)
  {
    this(label, url, itemName);
    this.enabled = enabled;
  }

  /**
   * Copies the base state plus url and checked; the favorite flag, keys and images are not copied.
   */
  public final Item copy() {
    CustomImageItem copy = new CustomImageItem();
    copyTo(copy);
    copy.url = this.url;
    copy.checked = this.checked;
    return copy;
  }
  public final StatKey getStatKey() {
    return new StatKey(this.label, "", this.url);
  }

  /**
   * Only favorites own stored images; each key's record is removed if present, and store errors
   * are printed rather than thrown.
   */
  public final void deleteImages()
  {
    if (this.favorite)
      try
      {
        Settings store = openStore();
        if (store.getRecordId(this.previewKey) != -1) store.remove(this.previewKey);
        if (store.getRecordId(this.selectedKey) != -1) store.remove(this.selectedKey); 
      } catch (IOException e) {
        e.printStackTrace();
      }
  }

  public final void paint2(int x, int y, int w, int h, Graphics g)
  {
    super.paint2(x, y, w, h, g);
    Image image = null;
    LinkScreen mainScreen = JumpPage.getAppModel().getMainScreen();
    if (this.favorite)
    {
      // An identity check against the main screen's selected link chooses between the selected and
      // the preview image.
      if (this == mainScreen.getSelectedLink())
      {
        image = getSelectedImage();
        if (image == null)
        {
          image = Util.loadImage("/itemMesFavoris-on.png");
        }
        g.drawImage(image, x + 31, y + 27, Graphics.HCENTER | Graphics.VCENTER);
      }
      else
      {
        image = getPreviewImage();
        if (image == null)
        {
          image = Util.loadImage("/itemMesFavoris-off.png");
        }
        g.drawImage(image, x + 31, y + 27, Graphics.HCENTER | Graphics.VCENTER);
      }
    }
  }

  public final void setPreview(Image image, byte[] data)
  {
    // The key joins a p_ prefix, the label and the current time, so label News at 1000 ms gives
    // p_News1000 and each call stores under a fresh key.
    this.previewKey = ("p_" + this.label + System.currentTimeMillis());
    saveImage(this.previewKey, data);
    this.previewImage = image;
  }

  public final void setSelected(Image image, byte[] data)
  {
    this.selectedKey = ("s_" + this.label + System.currentTimeMillis());
    saveImage(this.selectedKey, data);
    this.selectedImage2 = image;
  }

  private static void saveImage(String key, byte[] data)
  {
    try
    {
      Settings store = openStore();
      if (store.getRecordId(key) == -1)
        store.write(data, key);
      else
        store.write(data, key);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns null when the key has no record or the store can't be read.
   */
  public static byte[] loadImageBytes(String key)
  {
    byte[] data = null;
    try {
      Settings store = openStore();
      if (store.getRecordId(key) != -1)
        data = (byte[])store.get(key);
    }
    catch (IOException e)
    {
      data = null;
    }

    return data;
  }

  private Image getPreviewImage()
  {
    if (this.previewImage == null) {
      try
      {
        // A missing record gives null data, so data.length throws; the catch leaves the field null
        // and the next paint tries again.
        byte[] data = loadImageBytes(this.previewKey);
        this.previewImage = Image.createImage(data, 0, data.length);
      } catch (Exception e) {
        this.previewImage = null;
      }
    }
    return this.previewImage;
  }

  private Image getSelectedImage() {
    if (this.selectedImage2 == null) {
      try {
        byte[] data = loadImageBytes(this.selectedKey);
        this.selectedImage2 = Image.createImage(data, 0, data.length);
      } catch (Exception e) {
        this.selectedImage2 = null;
      }
    }
    return this.selectedImage2;
  }

  /**
   * Opens the store once; a failed open is rethrown and leaves the field null, so the next call
   * retries.
   */
  public static Settings openStore() throws IOException {
    if (recordStore == null) {
      try
      {
        recordStore = new Settings("custo_Image");
      }
      catch (IOException e)
      {
        throw e;
      }
    }
    return recordStore;
  }

  public final void saveState(DataOutputStream out) throws IOException {
    super.saveState(out);
    // Each optional string is preceded by a presence flag, which loadState reads to decide whether
    // a string follows.
    out.writeBoolean(this.url != null);
    if (this.url != null)
      out.writeUTF(this.url);
    out.writeBoolean(this.checked);
    out.writeBoolean(this.favorite);
    // Keys are written only for favorites, and loadState reads them only when the favorite flag it
    // just read is true.
    if (this.favorite)
    {
      out.writeBoolean(this.previewKey != null);
      if (this.previewKey != null)
        out.writeUTF(this.previewKey);
      out.writeBoolean(this.selectedKey != null);
      if (this.selectedKey != null)
        out.writeUTF(this.selectedKey);
    }
  }

  public final void loadState(DataInputStream in) throws IOException
  {
    super.loadState(in);
    if (in.readBoolean()) this.url = in.readUTF();
    this.checked = in.readBoolean();
    this.favorite = in.readBoolean();
    if (this.favorite)
    {
      if (in.readBoolean()) this.previewKey = in.readUTF();
      if (in.readBoolean()) this.selectedKey = in.readUTF();
    }
  }
}
