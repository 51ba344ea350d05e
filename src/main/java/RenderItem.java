import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Rendering helper for drawing any visual object onto the canvas.
 */
public abstract class RenderItem implements Persistable {
	/**
	 * Outline thickness in pixels, for the painters that draw an outline.
	 */
	public int thickness = 0;
	
	/**
	 * Draws this item on the specified canvas.
	 * 
	 * @param x the x-axis of the top-left position
	 * @param y the y-axis of the top-left position
	 * @param w the maximum allowed width
	 * @param h the maximum allowed/suggested height
	 * @param g the graphics context
	 */
	public abstract void paint(int x, int y, int w, int h, Graphics g);
	
	/**
	 * If applicable, resets the visual object after use.
	 */
	public void reset() {
	}
	
	public void loadState(final DataInputStream input) throws IOException {
		thickness = input.readInt();
	}
	
	public void saveState(DataOutputStream output) throws IOException {
		output.writeInt(thickness);
	}
}
