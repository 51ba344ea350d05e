/*
 * Abstract base for paintable items whose only persisted state is the int value, written and read
 * back as a single int; reset does nothing here.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class BaseItem implements Persistable {	
	public int value = 0;
	
	public abstract void paint(int x, int y, int w, int h, Graphics g);
	
	public void reset() {
	}
	
	public void readState(DataInputStream dis) throws IOException {
		value = dis.readInt();		
	}
	
	public void writeState(DataOutputStream dos) throws IOException {
		dos.writeInt(value);		
	}
}
