import javax.microedition.lcdui.Image;

public final class AboutPage extends Form
{
  private AboutPage(ComponentData style, byte b)
  {
    super(null, style, (byte)0);
    buildContent();
  }

  public AboutPage(ComponentData style)
  {
    this(style, (byte)0);
  }

  /**
   * Uses Form's no-argument constructor, so no style is passed before the content is built.
   */
  public AboutPage() {
    buildContent();
  }

  private void buildContent() {
    Image logo = Util.loadImage("/logo.png");
    if (logo != null) {
      ImageItem logoItem = new ImageItem(logo, null, App.textData, (byte)0);
      addItem(logoItem);
    }
    addTextItem(new StringBuffer().append("Version: ").append(JumpPage.getInstance().version).toString(), App.titleData);
    addTextItem("Copyright \u00a9 2009  Example Telecom.", App.textData);

    Runtime runtime = Runtime.getRuntime();
    if (runtime != null) {
      long totalKb = runtime.totalMemory() / 1024L;
      // Free memory is converted on its own before subtracting: 2048000 total and 1024000 free
      // bytes give 2000 - 1000 = 1000 Ko used.
      long usedKb = totalKb - runtime.freeMemory() / 1024L;
      addTextItem("M\u00e9moire Vive", App.titleData);
      addTextItem(new StringBuffer().append("Utilis\u00e9e: ").append(usedKb).append(" Ko").append("\nTotale: ").append(totalKb).append(" Ko").toString(), App.textData);
    }
    addTextItem("Build: 15082", App.textData);
  }
}
