/*
 * Holds a component's style and layout values (font, background, border, text colour, flags,
 * spacing, margins, position and size) plus a parallel keys/values table of extra properties. The
 * typed getters scan the keys in order, use the first match, and return null when the table is
 * absent or the key is missing. loadState and saveState read and write the same fields in the same
 * order through ObjectSerializer, so a field added to one must be added at the same position in
 * the other.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;

public final class ComponentData implements Persistable
{
	public static final Boolean TRUE = Boolean.TRUE;
	public static final Boolean FALSE = Boolean.FALSE;
	
	/**
	 * Neither saveState nor loadState touches this field, and no constructor sets it.
	 */
	public transient String name;
	public RenderItem background;
	public Border border;
	public Font font;
	private int textColor;
	/**
	 * When set, this reference takes precedence over textColor in getTextColor.
	 */
	private ColorRef textColorRef;
	public int flags;
	public int gap;
	public int padding;
	public int marginLeft;
	public int marginTop;
	public int marginRight;
	public int x;
	public int width;
	public int y;
	public int height;
	public int marginBottom;
	
	/**
	 * Parallel to values: keys[i] names values[i], so values must be at least as long as keys.
	 */
	private short[] keys;
	private Object[] values;
	
	public ComponentData()
	{
		// Zero position and size; flags, padding, gap and the left, top and right margins are 1;
		// the bottom margin is 20; there is no font, background, border, colour reference or
		// property table.
		this(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 20, 0, null, null, null, null, null, null);
	}
	
	public ComponentData(int flags, int padding, int gap, int marginLeft, int marginBottom, Font font, RenderItem background, short[] keys, Object[] values)
	{
		// Top and right margins are fixed at 1; position, size and text colour are 0, and there is
		// no border or colour reference.
		this(0, 0, 0, 0, flags, padding, gap, marginLeft, 1, 1, marginBottom, 0, null, font, background, null, keys, values);
	}
	
	public ComponentData(int x, int y, int width, int height, int flags, int padding, int gap, int marginLeft, int marginTop, int marginRight, int marginBottom, int textColor, ColorRef colorRef, Font font, RenderItem background,
		Border border, short[] keys, Object[] values)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.flags = flags;
		this.padding = padding;
		this.gap = gap;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.marginRight = marginRight;
		this.marginBottom = marginBottom;
		this.textColor = textColor;
		this.textColorRef = colorRef;
		this.font = font;
		this.background = background;
		this.border = border;
		this.values = values;
		this.keys = keys;
	}
	
	/**
	 * A present key with a null value gives null, the same as a missing key; any other value type
	 * is returned through toString.
	 */
	public final String getString(int key)
	{
		if(this.keys == null) return null;
		for(int i = 0; i < this.keys.length; ++i)
		{
			if(this.keys[i] == key)
			{
				Object value;
				if((value = this.values[i]) != null)
				{
					return value.toString();
				}
				return null;
			}
		}
		return null;
	}
	
	public final Object getValue(int key)
	{
		if(this.keys == null) return null;
		for(int i = 0; i < this.keys.length; ++i)
		{
			if(this.keys[i] == key)
			{
				return this.values[i];
			}
		}
		return null;
	}
	
	public final Integer getInteger(int key)
	{
		if(this.keys == null) return null;
		Object value;
		for(int i = 0; i < this.keys.length; ++i)
		{
			if(this.keys[i] == key)
			{
				// A ColorRef value is resolved once and stored in cachedColor, so later calls
				// return that Integer without calling getColor again.
				if((value = this.values[i]) != null && value instanceof ColorRef)
				{
					ColorRef colorRef;
					if((colorRef = (ColorRef)value).cachedColor == null)
						colorRef.cachedColor = new Integer(colorRef.getColor());
					return colorRef.cachedColor;
				}
				// Any other non-null value is cast, so a value that is not an Integer throws
				// ClassCastException.
				return (Integer)value;
			}
		}
		return null;
	}
	
	public final Boolean getBoolean(int key)
	{
		if(this.keys == null) return null;
		for(int i = 0; i < this.keys.length; ++i)
		{
			if(this.keys[i] == key)
			{
				// A stored value that is not a Boolean throws ClassCastException here.
				return (Boolean)this.values[i];
			}
		}
		return null;
	}
	
	public final void update()
	{
		// Only the background is reset; the border and font are left as they are.
		if(this.background != null) this.background.reset();
	}
	
	public final int getTextColor()
	{
		if(this.textColorRef != null) return this.textColorRef.getColor();
		return this.textColor;
	}
	
	public final void loadState(DataInputStream stream) throws IOException
	{
		// The order here must match saveState exactly: x, y, width and height come after
		// marginRight but before marginBottom.
		this.background = (RenderItem)ObjectSerializer.readObject(stream);
		this.border = (Border)ObjectSerializer.readObject(stream);
		this.font = (Font)ObjectSerializer.readObject(stream);
		this.textColor = stream.readInt();
		this.textColorRef = (ColorRef)ObjectSerializer.readObject(stream);
		this.flags = stream.readInt();
		this.padding = stream.readInt();
		this.gap = stream.readInt();
		this.marginLeft = stream.readInt();
		this.marginTop = stream.readInt();
		this.marginRight = stream.readInt();
		this.x = stream.readInt();
		this.y = stream.readInt();
		this.width = stream.readInt();
		this.height = stream.readInt();
		this.marginBottom = stream.readInt();
		this.keys = (short[])ObjectSerializer.readObject(stream);
		this.values = (Object[])ObjectSerializer.readObject(stream);
	}
	
	public final void saveState(DataOutputStream stream) throws IOException
	{
		ObjectSerializer.writeObject(this.background, stream);
		ObjectSerializer.writeObject(this.border, stream);
		ObjectSerializer.writeObject(this.font, stream);
		stream.writeInt(this.textColor);
		ObjectSerializer.writeObject(this.textColorRef, stream);
		stream.writeInt(this.flags);
		stream.writeInt(this.padding);
		stream.writeInt(this.gap);
		stream.writeInt(this.marginLeft);
		stream.writeInt(this.marginTop);
		stream.writeInt(this.marginRight);
		stream.writeInt(this.x);
		stream.writeInt(this.y);
		stream.writeInt(this.width);
		stream.writeInt(this.height);
		stream.writeInt(this.marginBottom);
		ObjectSerializer.writeObject(this.keys, stream);
		ObjectSerializer.writeObject(this.values, stream);
	}
}
