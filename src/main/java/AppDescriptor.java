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

    public AppDescriptor(final String s, final String vendor, final String jadUrl, final String jarUrl, final String itemName, final boolean enabled) {
        super(s);
        this.vendor = vendor;
        this.jadUrl = jadUrl;
        this.jarUrl = jarUrl;
        this.enabled = enabled;
        this.itemName = itemName;
    }

    public AppDescriptor(final String s, final String s2, final String url, final String s3, final boolean b) {
        this(s, s2, (Image)null, s3, b);
        this.url = url;
    }

    public AppDescriptor(final String s, final String vendor, final Image image, final String s2, final boolean b) {
        this(s, vendor, null, null, s2, b);
        this.setIcon2(image);
    }

    public final String toString() {
        return new StringBuffer().append("name=").append(this.label).append(", vendor=").append(this.vendor).append(", jad=").append(this.jadUrl).append(", jar=").append(this.jarUrl).toString();
    }

    public final Item copy() {
        final AppDescriptor appDescriptor = new AppDescriptor(this.label);
        this.copyTo(appDescriptor);
        appDescriptor.vendor = this.vendor;
        appDescriptor.jadUrl = this.jadUrl;
        appDescriptor.jarUrl = this.jarUrl;
        appDescriptor.url = this.url;
        return appDescriptor;
    }

    public final StatKey getStatKey() {
        String description;
        if (StringUtil.isNotEmpty(this.url)) {
            description = this.url;
        }
        else {
            description = "";
        }
        return new StatKey(this.label, this.vendor, description);
    }

    public final int getSourceType() {
        if (StringUtil.isNotEmpty(this.jadUrl) && StringUtil.isNotEmpty(this.jarUrl)) {
            return 1;
        }
        if (StringUtil.isNotEmpty(this.url)) {
            return 2;
        }
        return 3;
    }

    public final boolean isJumpTarget() {
        return StringUtil.isNotEmpty(this.label) && StringUtil.isNotEmpty(this.vendor) && this.label.equals(JumpPage.getInstance().name) && this.vendor.equals(JumpPage.getInstance().vendor);
    }

    public final void saveState(final DataOutputStream dataOutputStream) throws IOException {
        super.saveState(dataOutputStream);
        boolean b;
        if (this.vendor != null) {
            b = true;
        }
        else {
            b = false;
        }
        dataOutputStream.writeBoolean(b);
        if (b) {
            dataOutputStream.writeUTF(this.vendor);
        }
        boolean b2;
        if (this.jadUrl != null) {
            b2 = true;
        }
        else {
            b2 = false;
        }
        dataOutputStream.writeBoolean(b2);
        if (b2) {
            dataOutputStream.writeUTF(this.jadUrl);
        }
        boolean b3;
        if (this.jarUrl != null) {
            b3 = true;
        }
        else {
            b3 = false;
        }
        dataOutputStream.writeBoolean(b3);
        if (b3) {
            dataOutputStream.writeUTF(this.jarUrl);
        }
        boolean b4;
        if (this.url != null) {
            b4 = true;
        }
        else {
            b4 = false;
        }
        dataOutputStream.writeBoolean(b4);
        if (b4) {
            dataOutputStream.writeUTF(this.url);
        }
    }

    public final void loadState(final DataInputStream dataInputStream) throws IOException {
        super.loadState(dataInputStream);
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
