/*
 * Describes one application entry in a favorites list: a display label, a vendor, and where the
 * application comes from, either a JAD/JAR address pair or a single url, optionally with an icon.
 * copy, getStatKey and getSourceType derive values from those strings. saveState and loadState
 * extend the superclass stream format with the four strings, each written as a presence flag
 * followed by the UTF text so that null survives a round trip.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class AppDescriptor extends FavoriteItem {
    String vendor;
    String jadUrl;
    String jarUrl;
    String url;

    public AppDescriptor(final String name) {
        super(name);
    }

    public AppDescriptor(final String name, final String vendor, final String jadUrl, final String jarUrl, final String itemName, final boolean enabled) {
        super(name);
        this.vendor = vendor;
        this.jadUrl = jadUrl;
        this.jarUrl = jarUrl;
        this.enabled = enabled;
        this.itemName = itemName;
    }

    public AppDescriptor(final String name, final String vendor, final String url, final String itemName, final boolean enabled) {
        // The cast makes this call pick the Image constructor rather than the one taking jadUrl
        // and jarUrl, since an untyped null would match both; jadUrl, jarUrl and the icon stay
        // null and only url is set.
        this(name, vendor, (Image)null, itemName, enabled);
        this.url = url;
    }

    public AppDescriptor(final String name, final String vendor, final Image image, final String itemName, final boolean enabled) {
        this(name, vendor, null, null, itemName, enabled);
        this.setIcon2(image);
    }

    public final String toString() {
        return new StringBuffer().append("name=").append(this.label).append(", vendor=").append(this.vendor).append(", jad=").append(this.jadUrl).append(", jar=").append(this.jarUrl).toString();
    }

    public final Item copy() {
        final AppDescriptor appDescriptor = new AppDescriptor(this.label);
        // copyTo carries the superclass state; the four strings are then copied by reference,
        // which is enough because Java strings are immutable.
        this.copyTo(appDescriptor);
        appDescriptor.vendor = this.vendor;
        appDescriptor.jadUrl = this.jadUrl;
        appDescriptor.jarUrl = this.jarUrl;
        appDescriptor.url = this.url;
        return appDescriptor;
    }

    public final StatKey getStatKey() {
        String url;
        // A url that fails the isNotEmpty test is replaced by an empty string before the key is
        // built.
        if (StringUtil.isNotEmpty(this.url)) {
            url = this.url;
        }
        else {
            url = "";
        }
        return new StatKey(this.label, this.vendor, url);
    }

    public final int getSourceType() {
        // The JAD/JAR pair takes precedence: an entry with jadUrl, jarUrl and url all set returns
        // 1, one with only url returns 2, and one with neither a complete pair nor a url returns
        // 3.
        if (StringUtil.isNotEmpty(this.jadUrl) && StringUtil.isNotEmpty(this.jarUrl)) {
            return 1;
        }
        if (StringUtil.isNotEmpty(this.url)) {
            return 2;
        }
        return 3;
    }

    public final boolean isJumpTarget() {
        // Both label and vendor must pass isNotEmpty before they are compared with the name and
        // vendor of the JumpPage singleton.
        return StringUtil.isNotEmpty(this.label) && StringUtil.isNotEmpty(this.vendor) && this.label.equals(JumpPage.getInstance().name) && this.vendor.equals(JumpPage.getInstance().vendor);
    }

    public final void saveState(final DataOutputStream dataOutputStream) throws IOException {
        // Superclass fields come first, then vendor, jadUrl, jarUrl and url; loadState reads in
        // this exact order, so both methods must change together.
        super.saveState(dataOutputStream);
        boolean hasVendor;
        if (this.vendor != null) {
            hasVendor = true;
        }
        else {
            hasVendor = false;
        }
        dataOutputStream.writeBoolean(hasVendor);
        if (hasVendor) {
            dataOutputStream.writeUTF(this.vendor);
        }
        boolean hasJadUrl;
        if (this.jadUrl != null) {
            hasJadUrl = true;
        }
        else {
            hasJadUrl = false;
        }
        dataOutputStream.writeBoolean(hasJadUrl);
        if (hasJadUrl) {
            dataOutputStream.writeUTF(this.jadUrl);
        }
        boolean hasJarUrl;
        if (this.jarUrl != null) {
            hasJarUrl = true;
        }
        else {
            hasJarUrl = false;
        }
        dataOutputStream.writeBoolean(hasJarUrl);
        if (hasJarUrl) {
            dataOutputStream.writeUTF(this.jarUrl);
        }
        boolean hasUrl;
        if (this.url != null) {
            hasUrl = true;
        }
        else {
            hasUrl = false;
        }
        dataOutputStream.writeBoolean(hasUrl);
        if (hasUrl) {
            dataOutputStream.writeUTF(this.url);
        }
    }

    public final void loadState(final DataInputStream dataInputStream) throws IOException {
        super.loadState(dataInputStream);
        // A false flag leaves the field at its current value instead of setting it to null.
        if (dataInputStream.readBoolean()) {
            this.vendor = dataInputStream.readUTF();
        }
        if (dataInputStream.readBoolean()) {
            this.jadUrl = dataInputStream.readUTF();
        }
        if (dataInputStream.readBoolean()) {
            this.jarUrl = dataInputStream.readUTF();
        }
        if (dataInputStream.readBoolean()) {
            this.url = dataInputStream.readUTF();
        }
    }

}
