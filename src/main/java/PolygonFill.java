import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
Fill class that fills a rectangle drawn as a polygon.
*/
public final class PolygonFill extends BaseItem
{
	private int color;
	
	/**
	 * Not persisted. The arrays are rebuilt on the first paint after loading.
	 */
	transient private int[] xs;
	transient private int[] ys;
	
	/**
	Creates a filled rectangle.
	@param color The pixel color used for filling the rectangle.
	*/
	public PolygonFill(int color)
	{
		this.color = color;
	}

	/**
	Fills a rectangle of the desired size at the specified position.
	@param x The x coordinate of the rectangle.
	@param y The y coordinate of the rectangle.
	@param width The width of the rectangle.
	@param height The height of the rectangle.
	@param gc The graphic context of the application.
	*/
	public final void paint(int x, int y, int width, int height, Graphics gc)
	{
		DirectGraphics dg = DirectUtils.getDirectGraphics(gc);
		
		// Array needed for fillpolygon function
		if(xs == null || ys == null) {
		    xs = new int[4];
		    // MIN_VALUE makes the comparison below differ on the first paint for any ordinary x,
		    // so the corners are filled. ys works the same way.
		    xs[0] = Integer.MIN_VALUE;
		    
		    ys = new int[4];
		    ys[0] = Integer.MIN_VALUE;
		}
		
		// Fill the xs array
		if(xs[0] != x || xs[1] != (x + width))
		{
			// Corners run clockwise from the top-left. The arrays are refilled only when the
			// position or size changes.
			xs[0] = x;
			xs[1] = x + width;
			xs[2] = x + width;
			xs[3] = x;
		} 
		
		// Fill the ys array
		if(ys[0] != y || ys[2] != (y + height))
		{
			ys[0] = y;
			ys[1] = y;
			ys[2] = y + height;
			ys[3] = y + height;
		}
		
		// DirectGraphics takes an ARGB color here, so the top byte of color is the alpha.
		dg.fillPolygon(xs, 0, ys, 0, 4, color);
	}
	
	/**
	Does nothing for this item.
	*/
	public final void reset(){}

	// ----------------------------------------------------------------------
	// Implementation of Persistable -------------------------------------
	// ----------------------------------------------------------------------

	/** The default constructor. */
	public PolygonFill()
	{
	}

	/** Reads the new state from the specified stream. */
	public final void readState(DataInputStream in) throws IOException
	{
		super.readState(in);
		color = in.readInt();
	}

	/** Writes this object current state to the provided stream. */
	public final void writeState(DataOutputStream out) throws IOException
	{
		super.writeState(out);
		out.writeInt(color);
	}

}
