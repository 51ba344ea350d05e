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
  String previewKey = null;
  String selectedKey = null;

  public Image previewImage = null;
  public Image selectedImage2 = null;

  private static Settings recordStore = null;

  public CustomImageItem()
  {
  }

  public CustomImageItem(String paramString1, String paramString2)
  {
    super(paramString1);
    this.url = paramString2;
  }

  public CustomImageItem(String paramString1, String paramString2, String paramString3)
  {
    this(paramString1, paramString2);
    this.itemName = paramString3;
  }

  public CustomImageItem(String paramString1, String paramString2, String paramString3, boolean paramBoolean)
  {
    this(paramString1, paramString2, paramString3);
    this.enabled = paramBoolean;
  }

  public final Item copy() {
    CustomImageItem localCustomImageItem = new CustomImageItem();
    copyTo(localCustomImageItem);
    localCustomImageItem.url = this.url;
    localCustomImageItem.checked = this.checked;
    return localCustomImageItem;
  }
  public final StatKey getStatKey() {
    return new StatKey(this.label, "", this.url);
  }

  public final void deleteImages()
  {
    if (this.favorite)
      try
      {
        Settings localSettings = openStore();
        if (localSettings.getRecordId(this.previewKey) != -1) localSettings.remove(this.previewKey);
        if (localSettings.getRecordId(this.selectedKey) != -1) localSettings.remove(this.selectedKey); 
      } catch (IOException localIOException) {
        localIOException.printStackTrace();
      }
  }

  public final void paint2(int paramInt1, int paramInt2, int paramInt3, int paramInt4, Graphics paramGraphics)
  {
    super.paint2(paramInt1, paramInt2, paramInt3, paramInt4, paramGraphics);
    Object localObject = null;
    AppMenuController localAppModel = JumpPage.getAppModel();
    LinkScreen localStoreFrontPage = localAppModel.getMainScreen();
    if (this.favorite)
    {
      if (this == localStoreFrontPage.getSelectedLink())
      {
        localObject = getSelectedImage();
        if (localObject == null)
        {
          localObject = Util.loadImage("/itemMesFavoris-on.png");
        }
        paramGraphics.drawImage((Image)localObject, paramInt1 + 31, paramInt2 + 27, 3);
      }
      else
      {
        localObject = getPreviewImage();
        if (localObject == null)
        {
          localObject = Util.loadImage("/itemMesFavoris-off.png");
        }
        paramGraphics.drawImage((Image)localObject, paramInt1 + 31, paramInt2 + 27, 3);
      }
    }
  }

  public final void setPreview(Image paramImage, byte[] paramArrayOfByte)
  {
    this.previewKey = ("p_" + this.label + System.currentTimeMillis());
    saveImage(this.previewKey, paramArrayOfByte);
    this.previewImage = paramImage;
  }

  public final void setSelected(Image paramImage, byte[] paramArrayOfByte)
  {
    this.selectedKey = ("s_" + this.label + System.currentTimeMillis());
    saveImage(this.selectedKey, paramArrayOfByte);
    this.selectedImage2 = paramImage;
  }

  private static void saveImage(String paramString, byte[] paramArrayOfByte)
  {
    try
    {
      Settings localSettings = openStore();
      if (localSettings.getRecordId(paramString) == -1)
        localSettings.write(paramArrayOfByte, paramString);
      else
        localSettings.write(paramArrayOfByte, paramString);
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }

  public static byte[] loadImageBytes(String paramString)
  {
    byte[] arrayOfByte = null;
    try {
      Settings localSettings = openStore();
      if (localSettings.getRecordId(paramString) != -1)
        arrayOfByte = (byte[])(byte[])localSettings.get(paramString);
    }
    catch (IOException localIOException)
    {
      arrayOfByte = null;
    }

    return arrayOfByte;
  }

  private Image getPreviewImage()
  {
    if (this.previewImage == null) {
      try
      {
        byte[] arrayOfByte = loadImageBytes(this.previewKey);
        this.previewImage = Image.createImage(arrayOfByte, 0, arrayOfByte.length);
      } catch (Exception localException) {
        this.previewImage = null;
      }
    }
    return this.previewImage;
  }

  private Image getSelectedImage() {
    if (this.selectedImage2 == null) {
      try {
        byte[] arrayOfByte = loadImageBytes(this.selectedKey);
        this.selectedImage2 = Image.createImage(arrayOfByte, 0, arrayOfByte.length);
      } catch (Exception localException) {
        this.selectedImage2 = null;
      }
    }
    return this.selectedImage2;
  }

  public static Settings openStore() throws IOException {
    if (recordStore == null) {
      try
      {
        recordStore = new Settings("custo_Image");
      }
      catch (IOException localIOException)
      {
        throw localIOException;
      }
    }
    return recordStore;
  }

  public final void saveState(DataOutputStream paramDataOutputStream) throws IOException {
    super.saveState(paramDataOutputStream);
    paramDataOutputStream.writeBoolean(this.url != null);
    if (this.url != null)
      paramDataOutputStream.writeUTF(this.url);
    paramDataOutputStream.writeBoolean(this.checked);
    paramDataOutputStream.writeBoolean(this.favorite);
    if (this.favorite)
    {
      paramDataOutputStream.writeBoolean(this.previewKey != null);
      if (this.previewKey != null)
        paramDataOutputStream.writeUTF(this.previewKey);
      paramDataOutputStream.writeBoolean(this.selectedKey != null);
      if (this.selectedKey != null)
        paramDataOutputStream.writeUTF(this.selectedKey);
    }
  }

  public final void loadState(DataInputStream paramDataInputStream) throws IOException
  {
    super.loadState(paramDataInputStream);
    if (paramDataInputStream.readBoolean()) this.url = paramDataInputStream.readUTF();
    this.checked = paramDataInputStream.readBoolean();
    this.favorite = paramDataInputStream.readBoolean();
    if (this.favorite)
    {
      if (paramDataInputStream.readBoolean()) this.previewKey = paramDataInputStream.readUTF();
      if (paramDataInputStream.readBoolean()) this.selectedKey = paramDataInputStream.readUTF();
    }
  }
}
