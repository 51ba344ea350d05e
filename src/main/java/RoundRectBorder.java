import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
Border class that draws a wireframe rounded rectangle.
*/
public final class RoundRectBorder extends BaseBorder
{
	private int fillColor;
	
	private int arcWidth;
	
	private int arcHeight;
	
	/**
	Creates a wireframe rounded rectangle.
	@param color The color of the border.
	@param pixelThickness The thickness of the border in pixels.
	*/
	public RoundRectBorder(int color, int pixelThickness)
	{
		fillColor = color;
		// paint reads the thickness as the number of nested outlines.
		thickness = pixelThickness;
		arcWidth = 10;
		arcHeight = 10;
	}

	/**
	Draws a wireframe rounded rectangle using the specified values.
	@param x The x coordinate of the rectangle.
	@param y The y coordinate of the rectangle.	
	@param width The width of the rectangle.
	@param height The height of the rectangle.
	@param gc The graphic context of the application.
	*/
	public final void paint(int x, int y, int width, int height, Graphics gc)
	{
		/*
			Rectangles are drawn one pixel smaller than the given size.
		*/
		gc.setColor(fillColor);
		// drawRoundRect covers width + 1 by height + 1 pixels, so subtracting one keeps the
		// outline inside the given area.
		gc.drawRoundRect(x, y, width - 1, height - 1, arcWidth, arcHeight);
		/*
			If the rectangle is thicker than one pixel, it is drawn a number of times, gradually shifting the
			coordinates and size.
		*/
		if(thickness > 1)
		{
			for(int i = thickness - 1; i > 0; i--)
			{
				// Each inner outline is inset i pixels on every side. For thickness 3 and width
				// 20: i = 2 gives x + 2 and width 15, and i = 1 gives x + 1 and width 17.
				gc.drawRoundRect(x + i, y + i, width - (i << 1) - 1, height - (i << 1) - 1, arcWidth, arcHeight);
			}
		}
	}

	// ----------------------------------------------------------------------
	// Implementation of Persistable -------------------------------------
	// ----------------------------------------------------------------------

	/** Default constructor. */
	public RoundRectBorder()
	{
	}

	/** Reads the new state from the specified stream. */
	public final void readState(DataInputStream in) throws IOException
	{
		super.readState(in);
		// Fields follow the base state in the order arcHeight, arcWidth, fillColor, which must
		// mirror writeState.
		arcHeight = in.readInt();
		arcWidth = in.readInt();
		fillColor = in.readInt();
	}

	/** Writes this object current state to the provided stream. */
	public final void writeState(DataOutputStream out) throws IOException
	{
		super.writeState(out);
		out.writeInt(arcHeight);
		out.writeInt(arcWidth);
		out.writeInt(fillColor);
	}
}
