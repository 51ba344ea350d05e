/*
 * Converts lists of favourite items and link items to byte arrays and back, using data streams
 * with a leading count byte. Each entry starts with a kind marker, then shared fields, then
 * kind-specific fields. Optional strings and icons are preceded by a presence boolean, and icons
 * go through ObjectSerializer. Each decoder reads fields in exactly the order its encoder writes
 * them, so a change to one must be mirrored in the other. Encoders return null on an IOException,
 * and decoders stop quietly on any exception, keeping the entries already added.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ItemCodec {
	public static byte[] encodeItems(Vector items) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(buffer);
		try {
			// The size is cast to a byte, so a list above 127 entries wraps to a negative count
			// and the loop writes no entries.
			byte count = (byte) items.size();
			output.writeByte(count);
			for (int i = 0; i < count; ++i) {
				CustomImageItem custom = null;
				AppDescriptor app = null;
				Item item;
				// Entries that are not FavoriteItems write nothing. The flag written next is true
				// for an AppDescriptor and false for a CustomImageItem.
				if ((item = (Item) items.elementAt(i)) instanceof FavoriteItem) {
					FavoriteItem favorite;
					if ((favorite = (FavoriteItem) item) instanceof AppDescriptor) {
						app = (AppDescriptor) favorite;
						output.writeBoolean(true);
					} else {
						// Other favourite kinds are skipped with no bytes written for them.
						if (!(favorite instanceof CustomImageItem)) {
							continue;
						}
						custom = (CustomImageItem) favorite;
						
						output.writeBoolean(false);
					}
					output.writeUTF(favorite.getLabel());
					output.writeBoolean(favorite.isEnabled());
					boolean hasItemName = favorite.getItemName() != null;
					output.writeBoolean(hasItemName);
					if (hasItemName) {
						output.writeUTF(favorite.getItemName());
					}
					boolean hasIcon = favorite.getIcon() != null;
					output.writeBoolean(hasIcon);
					if (hasIcon) {
						ObjectSerializer.writeObject(favorite.getIcon(), output);
					}
					
					if (app != null) {
						boolean hasVendor = app.vendor != null;
						output.writeBoolean(hasVendor);
						if (hasVendor) {
							output.writeUTF(app.vendor);
						}
						boolean hasJadUrl = app.jadUrl != null;
						output.writeBoolean(hasJadUrl);
						if (hasJadUrl) {
							output.writeUTF(app.jadUrl);
						}
						boolean hasJarUrl = app.jarUrl != null;
						output.writeBoolean(hasJarUrl);
						if (hasJarUrl) {
							output.writeUTF(app.jarUrl);
						}
						boolean hasUrl = app.url != null;
						output.writeBoolean(hasUrl);
						if (hasUrl) {
							output.writeUTF(app.url);
						}						
					} else if (custom != null) {
						boolean hasUrl = custom.url != null;
						output.writeBoolean(hasUrl);
						if (hasUrl) {
							output.writeUTF(custom.url);
						}
						// checked is always written; the preview and selected keys follow only
						// when favorite is true.
						output.writeBoolean(custom.checked);
						boolean isFavorite = custom.favorite;
						output.writeBoolean(isFavorite);
						if (isFavorite) {
							output.writeUTF(custom.previewKey);
							output.writeUTF(custom.selectedKey);
						}
					}
				}
			}
			return buffer.toByteArray();
		} catch (IOException e) {

		} finally {
			IoUtil.close(output);
			IoUtil.close(buffer);
		}
		return null;
	}

	public static void decodeItems(Vector items, byte[] data) {
		ByteArrayInputStream buffer = new ByteArrayInputStream(data);
		DataInputStream input = new DataInputStream(buffer);
		try {
			byte count = input.readByte();
			AppDescriptor app = null;
			CustomImageItem custom = null;
			// An encoded count of zero adds a single null element rather than leaving the vector
			// unchanged.
			if (count == 0) {
				items.addElement(null);
			}
			for (int i = 0; i < count; ++i) {
				FavoriteItem item;
				// True marks an AppDescriptor, whose constructor takes the label; false marks a
				// CustomImageItem.
				if (input.readBoolean()) {
					app = new AppDescriptor(input.readUTF());
					item = app;
				} else {
					item = custom = new CustomImageItem();
					custom.setLabel(input.readUTF());
				}
				item.setEnabled(input.readBoolean());
				if (input.readBoolean()) {
					item.itemName = input.readUTF();
				} else {
					// A missing item name is restored as "itemEmpty" rather than null.
					item.itemName = "itemEmpty";
				}
				if (input.readBoolean()) {
					Image icon = (Image) ObjectSerializer.readObject(input);
					item.setIcon2(icon);
				}
				if (app != null) {
					if (input.readBoolean()) {
						app.vendor = input.readUTF();
					}
					if (input.readBoolean()) {
						app.jadUrl = input.readUTF();
					}
					if (input.readBoolean()) {
						app.jarUrl = input.readUTF();
					}
					if (input.readBoolean()) {
						app.url = input.readUTF();
					}
					// Both references are reset after each entry, so the next entry's
					// kind-specific branch is chosen only by its own flag.
					app = null;
				} else if (custom != null) {
					if (input.readBoolean()) {
						custom.url = input.readUTF();
					}
					custom.checked = input.readBoolean();
					if (input.readBoolean()) {
						custom.favorite = true;
						custom.previewKey = input.readUTF();
						custom.selectedKey = input.readUTF();						
					}
					custom = null;
				}
				items.addElement(item);
			}
		} catch (IOException e) {

		} catch (Exception e) {
			
		} finally {
			IoUtil.close(input);
			IoUtil.close(buffer);
		}
	}

	public static byte[] encodeLinks(Vector links) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(buffer);
		try {
			// Each entry gets a kind byte: 1 for a BannerItem followed by its short id, 0
			// otherwise. Every entry is then written as a LinkItem, with its url written directly.
			output.writeByte(links.size());
			BannerItem banner;
			for (int i = 0; i < links.size(); ++i) {
				Item element;
				if ((element = (Item) links.elementAt(i)) instanceof BannerItem) {
					output.writeByte(1);
					banner = (BannerItem) element;
					output.writeShort(banner.id);
				} else {
					output.writeByte(0);
				}
				LinkItem item = (LinkItem) element;
				output.writeUTF(item.getLabel());
				output.writeBoolean(item.isEnabled());
				output.writeUTF(item.url);
				boolean hasIcon = item.getIcon() != null;
				output.writeBoolean(hasIcon);
				if (hasIcon) {
					ObjectSerializer.writeObject(item.getIcon(), output);
				}
			}
			return buffer.toByteArray();
		} catch (IOException e) {

		} finally {
			IoUtil.close(output);
			IoUtil.close(buffer);
		}
		return null;
	}

	public static void decodeLinks(Vector links, byte[] data) {
		ByteArrayInputStream buffer = new ByteArrayInputStream(data);
		DataInputStream input = new DataInputStream(buffer);
		try {
			byte count = input.readByte();
			for (int i = 0; i < count; ++i) {
				LinkItem link;
				if (input.readByte() == 1) {
					BannerItem banner = new BannerItem();
					link = banner;
					banner.id = input.readShort();
				} else {
					(link = new LinkItem()).setIcon(App.getImage("adItem"));
				}
				// The decoded text sets both the text field and the displayed label.
				link.text = input.readUTF();
				link.setLabel(link.text);
				link.setEnabled(input.readBoolean());
				link.url = input.readUTF();
				if (input.readBoolean()) {
					Image icon = (Image) ObjectSerializer.readObject(input);
					link.setIcon2(icon);
				}
				links.addElement(link);
			}
		} catch (IOException e) {

		} catch (Exception e) {
			
		} finally {
			IoUtil.close(input);
			IoUtil.close(buffer);
		}
	}
	
}
