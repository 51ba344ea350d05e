import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class RectBorder extends BaseBorder
{
	private int color;

	public RectBorder(final int n)
	{
		this.color = n;
		this.thickness = 1;
	}

	public final void paint(int clipX, int clipY, int clipWidth,
			int height, Graphics g)
	{
		// drawRect covers width+1 by height+1 pixels, so both are reduced to stay inside the box.
		--clipWidth;
		--height;
		g.setColor(this.color);
		g.drawRect(clipX, clipY, clipWidth, height);
		// thickness 3 adds rectangles inset by 2 and 1.
		if (this.thickness > 1)
		{
			int i = this.thickness - 1;
			while (i > 0)
			{
				g.drawRect(clipX + i, clipY + i, clipWidth - (i << 1),
						height - (i << 1));
				--i;
			}
		}
	}

	public RectBorder()
	{
	}

	public final void readState(DataInputStream din) throws IOException
	{
		// Read order must match writeState.
		super.readState(din);
		this.color = din.readInt();
	}

	public final void writeState(DataOutputStream dout) throws IOException
	{
		super.writeState(dout);
		dout.writeInt(this.color);
	}
}
