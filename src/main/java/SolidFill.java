/*
 * Fills a rectangle with one colour, taken from a ColorRef the first time it is painted; after
 * that the colour is kept and the reference is dropped. loadState reads the fields in the order
 * saveState writes them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SolidFill extends RenderItem {
	
	private int color;
	private ColorRef colorSource;
	private boolean resolved;
	
	public SolidFill(ColorRef source) {
		this.colorSource = source;
		this.resolved = false;
	}
	
	public final void paint(int x, int y, int width, int height, Graphics g) {
		// Once the colour is resolved, later paints no longer consult the ColorRef.
		if (!resolved) {
			this.color = colorSource.getColor();
			resolved = true;
			colorSource = null;
		}
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}
	
	public SolidFill() {
	}

	public final void loadState(DataInputStream input) throws IOException {
		super.loadState(input);
		color = input.readInt();
		colorSource = (ColorRef) ObjectSerializer.readObject(input);
		resolved = input.readBoolean();
	}

	public final void saveState(DataOutputStream output) throws IOException {
		super.saveState(output);
		output.writeInt(color);
		ObjectSerializer.writeObject(colorSource, output);
		output.writeBoolean(resolved);
	}
}
