/*
 * A link item drawn as a banner image, with a frame image drawn over it while it is the main
 * screen's selected link. It also carries a short id that keys its statistics and is saved after
 * the base link state.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BannerItem extends LinkItem {

    /**
     * Shared by all banners and loaded lazily on first need; if loading fails it stays null and
     * loading is tried again on the next paint.
     */
    private static Image cadreImage;

    private static Image pubImage;

    short id;

    public BannerItem() {
        // Kept until copy() or loadState supplies a real id.
        id = -1;
        super.url = "http://portal.example/new-jp";
        loadStyle(App.getStyle("bannerItem"));
    }

    public final void paint2(int x, int y, int col, int row, Graphics g) {
        if (icon2 != null) {
            g.drawImage(icon2, x, y - 3, Graphics.TOP | Graphics.LEFT);
        } else {
            if (pubImage == null)
                pubImage = Util.loadImage("/pubImage.png");
            if (pubImage != null) {
                g.drawImage(pubImage, x, y - 3, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Reference comparison: only this exact instance is framed, so a copy made by copy() is
        // not framed when the original is selected. The frame sits 3 px left and 3 px above the
        // image drawn at y - 3.
        if (this == JumpPage.getAppModel().getMainScreen().getSelectedLink()) {
            if (cadreImage == null)
                cadreImage = Util.loadImage("/cadrePub.png");
            if (cadreImage != null)
                g.drawImage(cadreImage, x - 3, y - 6, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void setIcon2(Image img) {
        icon2 = img;
    }

    public final Item copy() {
        BannerItem ai = new BannerItem();
        copyTo(ai);
        ai.id = id;
        return ai;
    }

    public final StatKey getStatKey() {
        return new StatKey(id);
    }

    public final void saveState(DataOutputStream out) throws IOException {
        super.saveState(out);
        // Presence flag that loadState reads first; it is always written as true, so the id always
        // follows.
        out.writeBoolean(true);
        out.writeShort(id);
    }

    public final void loadState(DataInputStream in) throws IOException {
        super.loadState(in);
        if (in.readBoolean())
            id = in.readShort();
    }
}
