/*
 * Border drawn as one or more concentric one-pixel rectangles in a single color, one per unit of
 * thickness. The color is stored after the base border's state.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class RectBorder extends BaseBorder
{
	private int color;

	public RectBorder(final int color)
	{
		this.color = color;
		this.thickness = 1;
	}

	public final void paint(int x, int y, int width,
			int height, Graphics g)
	{
		// drawRect covers width + 1 by height + 1 pixels, so one is taken off each size to stay
		// inside the area.
		--width;
		--height;
		g.setColor(this.color);
		g.drawRect(x, y, width, height);
		// thickness 3 adds rectangles inset by 2 and 1.
		if (this.thickness > 1)
		{
			int i = this.thickness - 1;
			while (i > 0)
			{
				g.drawRect(x + i, y + i, width - (i << 1),
						height - (i << 1));
				--i;
			}
		}
	}

	public RectBorder()
	{
	}

	/**
	 * Reads the color after the base fields, in the same order writeState writes them.
	 */
	public final void readState(DataInputStream din) throws IOException
	{
		super.readState(din);
		this.color = din.readInt();
	}

	public final void writeState(DataOutputStream dout) throws IOException
	{
		super.writeState(dout);
		dout.writeInt(this.color);
	}
}
