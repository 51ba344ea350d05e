/**
 * Carries an id, title, url and icon and image bytes as a BackgroundTask; the constructor stores
 * the array references as passed, without copying them.
 */
public final class ResourceRecord extends BackgroundTask {

  int id;
  String title;
  String url;
  byte[] iconData;
  byte[] imageData;

  public ResourceRecord(int id, String title, String url,
                        byte[] iconData, byte[] imageData) {
    super();
    this.id = id;
    this.title = title;
    this.url = url;
    this.iconData = iconData;
    this.imageData = imageData;
  }
}
