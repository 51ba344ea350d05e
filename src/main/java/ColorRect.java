/*
 * Fills a rectangle with a colour taken once from a ColorValue on the first paint and cached as an
 * int after that. readState and writeState persist the colour, the source and the resolved flag in
 * one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ColorRect extends BaseItem
{
	private int color;
	private ColorValue colorSource;
	private boolean resolved;
	
	
	public ColorRect( ColorValue ref )
	{
		colorSource = ref;
		resolved = false;
	}
	
	
	public final void paint( int left, int top, int width, int height, Graphics g )
	{
		if( !resolved )
		{
			color = colorSource.getColor();
			resolved = true;
			// Once resolved is true the source is never read again, so writeState passes a null
			// source to Serializer.
			colorSource = null;
		}
		g.setColor(color);
		g.fillRect(left, top, width, height);
	}
    
    
    public ColorRect(){}
    
    
    public final void readState( DataInputStream in ) throws IOException
    {
        super.readState(in);
        // The fields must be read in the same order writeState writes them.
        color       = in.readInt();
        colorSource = (ColorValue)Serializer.read(in);
        resolved    = in.readBoolean();
    }
    
    
    public final void writeState( DataOutputStream out ) throws IOException
    {
        super.writeState(out);
        out.writeInt(color);
        Serializer.write(colorSource, out);
        out.writeBoolean(resolved);
    }
	
}
