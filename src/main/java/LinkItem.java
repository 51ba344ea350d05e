/*
 * An item that carries a URL and a text label, opens the URL through the platform, caps its icon
 * at 16x16 and adds the URL to the base item's saved state. Its label accessors use the text
 * field, so the inherited save, load and copy steps that call them work on that text.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class LinkItem extends Item {
    String url;
    String text;
    String summary;
    String hint;
    String vendor;
    String jarUrl;

    public LinkItem() {
        this.text = "";
        this.url = "";
        this.enabled = false;
    }

    /**
     * Bounds icons at 16x16: a 20x12 image goes through the scaler with a 16x16 limit, while a
     * 16x16 or smaller one is kept as given.
     */
    public void setIcon2(Image image) {
        if ((image != null) && ((image.getWidth() > 16) || (image.getHeight() > 16))) {
            this.icon2 = ImageUtils.scaleImage(image, 16, 16, true);
        } else {
            this.icon2 = image;
        }
    }

    /**
     * Returns false for an empty URL or when the platform request throws; true once the request
     * has been handed to the platform.
     */
    public final boolean openUrl() {
        if (!StringUtil.isNotEmpty(url)) {
            return false;
        }
        try {
            JumpPage.getInstance().platformRequest(url);
            return true;
        } catch (Exception e) {
        	return false;
        }
    }

    public Item copy() {
        LinkItem result = new LinkItem();
        copyTo(result);
        return result;
    }

    protected final void copyTo(Item result) {
        super.copyTo(result);
        if (result instanceof LinkItem) {
            ((LinkItem) result).url = this.url;
        }
    }

    /**
     * The inherited saveState calls getLabel and loadState calls setLabel, so the persisted label
     * is this text field.
     */
    public final String getLabel() {
        return this.text;
    }

    public final void setLabel(String label) {
        this.text = label;
    }

    /**
     * A presence flag precedes the URL so loadState reads a string only when one was written; both
     * methods must keep this order.
     */
    public void saveState(DataOutputStream out) throws IOException {
        super.saveState(out);
        boolean hasUrl = this.url != null;
        out.writeBoolean(hasUrl);
        if (hasUrl) {
            out.writeUTF(this.url);
        }
    }

    public void loadState(DataInputStream in) throws IOException {
        super.loadState(in);
        if (in.readBoolean()) {
            this.url = in.readUTF();
        }
    }
}
