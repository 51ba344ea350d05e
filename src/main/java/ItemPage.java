/*
 * Stores a list of items as an int count, then, for each entry, a type byte followed by that
 * item's own saved state. loadState maps the byte to a new item (3 AppDescriptor, 2
 * CustomImageItem, 1 BannerItem), lets the item read its fields and appends it. saveState writes
 * the same byte before each matching item.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ItemPage extends ChildList {

	public ItemPage(){}
	public ItemPage(int initialCapacity) {
		super(initialCapacity, (byte) 0);
	}

	public final void loadState(DataInputStream dis) throws IOException{
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			Item item = null;
			Item loaded;
			byte type = dis.readByte();
			switch (type) {
			case 0x03:
				loaded = new AppDescriptor(null);
				loaded.loadState(dis);
				item = loaded;
				break;
			case 0x02:
				loaded = new CustomImageItem();
				loaded.loadState(dis);
				item = loaded;
				break;
			case 0x01:
				loaded = new BannerItem();
				loaded.loadState(dis);
				item = loaded;
				break;
			}
			// Unknown entry types are appended as null.
			add(item);
		}
	}
		
		public final void saveState(DataOutputStream out) throws IOException{
			 Item item=null;
			 // The size is read once, so the count written and the loop bound agree.
			 int size=this.size;
			 out.writeInt(size);
			 for(int i=0;i<size;i++){
				 if((item=(Item)get(i)) instanceof AppDescriptor){
					 out.writeByte(0x03);
					 item.saveState(out);
				 }else if(item instanceof CustomImageItem){
					 out.writeByte(0x02);
					 item.saveState(out);
				 } else if (item instanceof BannerItem) {
				   out.writeByte(0x01);
				   item.saveState(out);
				 }
			 }
		 }
	
}
