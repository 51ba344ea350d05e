import javax.microedition.lcdui.Image;

public final class AboutPage extends Form
{
  private AboutPage(ComponentData paramComponentData, byte paramByte)
  {
    super(null, paramComponentData, (byte)0);
    buildContent();
  }

  public AboutPage(ComponentData paramComponentData)
  {
    this(paramComponentData, (byte)0);
  }

  public AboutPage() {
    buildContent();
  }

  private void buildContent() {
    Image localImage = Util.loadImage("/logo.png");
    if (localImage != null) {
      ComponentData localComponentData = App.textData;
      ImageItem localImageItem = new ImageItem(localImage, null, localComponentData, (byte)0);
      addItem(localImageItem);
    }
    String str = new StringBuffer().append("Version: ").append(JumpPage.getInstance().version).toString();
    addTextItem(str, App.titleData);
    addTextItem("Copyright \u00a9 2009  Example Telecom.", App.textData);

    Runtime localRuntime = Runtime.getRuntime();
    if (localRuntime != null) {
      long l1 = localRuntime.totalMemory() / 1024L;
      long l2 = l1 - localRuntime.freeMemory() / 1024L;
      addTextItem("M\u00e9moire Vive", App.titleData);
      addTextItem(new StringBuffer().append("Utilis\u00e9e: ").append(l2).append(" Ko").append("\nTotale: ").append(l1).append(" Ko").toString(), App.textData);
    }
    addTextItem("Build: 15082", App.textData);
  }
}
