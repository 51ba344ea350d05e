/*
 * Converts item vectors to and from byte arrays. The layout is a count byte followed by one record
 * per item. encodeItems and decodeItems share the app and basic layout: type flag, name,
 * visibility, optional text, optional icon, then vendor, jad, jar and icon path for apps, or url
 * and hidden for basic items. encodeAdItems and decodeAdItems use a separate layout with a banner
 * flag and id. Each optional field is a presence boolean followed by the value when true. Reader
 * and writer must keep exactly the same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class ItemSerializer {

    static byte[] encodeItems(Vector items) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            // The count is stored as one byte, read back unsigned, and counts only the records
            // written below: other elements are skipped.
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.elementAt(i) instanceof AppDescriptor
                        || items.elementAt(i) instanceof BasicAppDescriptor) {
                    count++;
                }
            }
            // writeByte keeps only the low eight bits, so the count reads back correctly only up
            // to 255 records.
            out.writeByte(count);
            for (int i = 0; i < items.size(); i++) {
                ItemWithImage item = (ItemWithImage) items.elementAt(i);
                AppDescriptor app = null;
                BasicAppDescriptor basic = null;

                // An item that is neither kind of descriptor writes nothing, which keeps the
                // records in line with the count.
                if (item instanceof ServiceItem) {
                    ServiceItem service = (ServiceItem) item;
                    if (service instanceof AppDescriptor) {
                        app = (AppDescriptor) service;
                        // The boolean tells decodeItems which type to construct and which
                        // type-specific fields follow.
                        out.writeBoolean(true);
                    } else if (service instanceof BasicAppDescriptor) {
                        basic = (BasicAppDescriptor) service;
                        out.writeBoolean(false);
                    } else {
                        continue;
                    }

                    // write shared properties: name
                    out.writeUTF(service.name);
                    // boolean visible
                    out.writeBoolean(service.visible);
                    boolean textPresent = service.getText() != null;
                    out.writeBoolean(textPresent);
                    if (textPresent) {
                        out.writeUTF(service.getText());
                    }
                    boolean iconPresent = service.icon != null;
                    out.writeBoolean(iconPresent);
                    if (iconPresent) {
                        // Serializer.write and Serializer.read must agree on the image format,
                        // because the fields after the icon follow it directly.
                        Serializer.write(service.icon, out);
                    }
                    // write app-specific properties
                    if (app != null) {
                        boolean vendorPresent = app.vendor != null;
                        out.writeBoolean(vendorPresent);
                        if (vendorPresent) {
                            out.writeUTF(app.vendor);
                        }
                        boolean jadPresent = app.jad != null;
                        out.writeBoolean(jadPresent);
                        if (jadPresent) {
                            out.writeUTF(app.jad);
                        }
                        boolean jarPresent = app.jar != null;
                        out.writeBoolean(jarPresent);
                        if (jarPresent) {
                            out.writeUTF(app.jar);
                        }
                        boolean pathPresent = app.iconPath != null;
                        out.writeBoolean(pathPresent);
                        if (pathPresent) {
                            out.writeUTF(app.iconPath);
                        }
                    } else if (basic != null) {
                        boolean urlPresent = basic.url != null;
                        out.writeBoolean(urlPresent);
                        if (urlPresent) {
                            out.writeUTF(basic.url);
                        }
                        out.writeBoolean(basic.hidden);
                    }
                }
            }

        } catch (IOException e) {
            System.out.println("An I/O Exception occured while encoding");
        } finally {
            // Closing a ByteArrayOutputStream leaves its contents readable, so toByteArray still
            // returns everything written. After an IOException that is the bytes written up to the
            // failure.
            StreamUtils.close(out);
            StreamUtils.close(buffer);
        }

        return buffer.toByteArray();
    }

    static void decodeItems(Vector items, byte[] data) {
        ByteArrayInputStream buffer = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(buffer);
        try {
            // The count byte is read unsigned, as encodeItems writes it.
            int count = in.readUnsignedByte();
            ServiceItem item = null;
            AppDescriptor app = null;
            BasicAppDescriptor basic = null;
            // An empty encoding yields one null element instead of an empty vector.
            if (count == 0) {
                items.addElement(null);
            }
            for (int i = 0; i < count; i++) {
                // Type
                boolean isApp = in.readBoolean();
                if (isApp) {
                    item = app = new AppDescriptor(in.readUTF());
                } else {
                    basic = new BasicAppDescriptor();
                    basic.name = in.readUTF();
                    item = basic;
                }
                // Visibility
                item.visible = in.readBoolean();

                // read shared properties
                boolean textPresent = in.readBoolean();
                if (textPresent) {
                    item.text = in.readUTF();
                } else {
                    // A record written without text is given the placeholder "itemEmpty" instead
                    // of null.
                    item.text = "itemEmpty";
                }
                boolean iconPresent = in.readBoolean();
                if (iconPresent) {
                    item.setImage((Image) Serializer.read(in));
                }

                // Type-specific properties
                if (app != null) {
                    boolean vendorPresent = in.readBoolean();
                    if (vendorPresent) {
                        app.vendor = in.readUTF();
                    }
                    boolean jadPresent = in.readBoolean();
                    if (jadPresent) {
                        app.jad = in.readUTF();
                    }
                    boolean jarPresent = in.readBoolean();
                    if (jarPresent) {
                        app.jar = in.readUTF();
                    }
                    boolean pathPresent = in.readBoolean();
                    if (pathPresent) {
                        app.iconPath = in.readUTF();
                    }
                } else if (basic != null) {
                    boolean urlPresent = in.readBoolean();
                    if (urlPresent) {
                        basic.url = in.readUTF();
                    }
                    basic.hidden = in.readBoolean();
                }

                // Clearing both references stops the next record from reading the type-specific
                // fields of this record's type.
                app = null;
                basic = null;
                items.addElement(item);
            }
        } catch (IOException e) {
            // After a failure, records decoded earlier stay in the vector and the partly read
            // record is dropped.
            System.out.println("An I/O Exception occured while decoding an item :" + e.toString());
        } catch (Exception e) {
            System.out.println("An Exception occured while decoding an item : " + e.toString());
        } finally {
            StreamUtils.close(in);
            StreamUtils.close(buffer);
        }
    }

    static byte[] encodeAdItems(Vector items) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);

        try {
            // Array size
            out.writeByte(items.size());

            for (int i = 0; i < items.size(); i++) {
                ItemWithImage item = (ItemWithImage) items.elementAt(i);
                // A banner record carries a marker byte 1 and its short id. Every other entry gets
                // a 0.
                if (item instanceof BannerItem) {
                    out.writeByte(1);
                    out.writeShort(((BannerItem) item).id);
                } else {
                    out.writeByte(0);
                }
                IconEntry entry = (IconEntry) item;
                out.writeUTF(entry.name);
                out.writeBoolean(entry.visible);
                out.writeUTF(entry.text);
                // Icon images
                boolean iconPresent = entry.icon != null;
                out.writeBoolean(iconPresent);
                if (iconPresent) {
                    Serializer.write(entry.icon, out);
                }
            }
        } catch (IOException e) {
            System.out.println("An I/O Exception occured while encoding an ad item");
        } finally {
            StreamUtils.close(out);
            StreamUtils.close(buffer);
        }

        return buffer.toByteArray();
    }

    static void decodeAdItems(Vector items, byte[] data) {
        ByteArrayInputStream buffer = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(buffer);
        try {
            int count = in.readUnsignedByte();
            for (int i = 0; i < count; i++) {
                // Any marker other than 1 is decoded as a plain IconEntry.
                int banner = in.readByte();
                IconEntry item;
                if (banner == 1) {
                    item = new BannerItem();
                    ((BannerItem) item).id = in.readShort();
                } else {
                    item = new IconEntry();
                    // Attributes from the "adItem" element are loaded first, so the fields read
                    // afterwards override them.
                    item.loadAttributes(Resources.getElement("adItem"));
                }

                // The stored name becomes both the name and the argument to setText. The text
                // field is then set from the next string.
                item.setText(item.name = in.readUTF());
                item.visible = in.readBoolean();
                item.text = in.readUTF();
                boolean hasIconImage = in.readBoolean();
                if (hasIconImage) {
                    item.setImage((Image) Serializer.read(in));
                }

                // Items are appended in stream order after any elements the vector already holds.
                items.addElement(item);
            }
        } catch (IOException e) {
            System.out.println("An I/O Exception occured while decoding an ad item");
        } catch (Exception e) {
            System.out.println("An Exception occured while decoding an ad item : " + e.getMessage());
        } finally {
            StreamUtils.close(in);
            StreamUtils.close(buffer);
        }
    }
}
