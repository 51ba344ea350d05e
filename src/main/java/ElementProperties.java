/*
 * Holds an element's style: position, size, padding, anchor, line limit, font, layout and
 * background objects, plus a parallel keys/values table of extra attributes looked up by a numeric
 * key. Each typed getter scans keys linearly and the first match wins, so a duplicated key hides
 * its later entries. readState and writeState persist every instance field except the transient
 * name in one fixed order through Serializer and the data streams, so the two methods must always
 * change together.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;

public final class ElementProperties implements Persistable
{
    public static final Boolean TRUE_VALUE;
    public static final Boolean FALSE_VALUE;
    public transient String name;
    public BaseItem layout;
    public BaseBorder background;
    public Font font;
    /**
     * Returned by getDimension only while sizeProvider is null.
     */
    private int flags;
    /**
     * When set, getDimension returns its getColor() result instead of flags.
     */
    private ColorValue sizeProvider;
    public int anchor;
    public int minHeight;
    public int minWidth;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int x;
    public int width;
    public int y;
    public int height;
    public int maxLines;
    /**
     * Pairs with values by position, so values must be at least as long as keys; lookups index
     * values with the position found here.
     */
    private short[] keys;
    private Object[] values;
    
    public ElementProperties() {
        // Defaults: x, y, width, height and flags 0; anchor, minWidth, minHeight and all three
        // paddings 1; maxLines 20; every object field null.
        this(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 20, 0, null, null, null, null, null, null);
    }
    
    public ElementProperties(final int maxLines, final Font font, final BaseItem layout, final short[] keys, final Object[] values) {
        // Gives anchor and minWidth 0, minHeight and paddingLeft 14, paddingRight and paddingTop
        // 1, with no background and no sizeProvider.
        this(0, 0, 0, 0, 0, 0, 14, 14, 1, 1, maxLines, 0, null, font, layout, null, keys, values);
    }
    
    public ElementProperties(final int x, final int y, final int width, final int height, final int anchor, final int minWidth, final int minHeight, final int paddingLeft, final int paddingRight, final int paddingTop, final int maxLines, final int flags, final ColorValue sizeProvider, final Font font, final BaseItem layout, final BaseBorder background, final short[] keys, final Object[] values) {
        super();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.anchor = anchor;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.maxLines = maxLines;
        this.flags = flags;
        this.sizeProvider = sizeProvider;
        this.font = font;
        this.layout = layout;
        this.background = background;
        // The caller's arrays are kept as given, so later changes to them show up in lookups.
        this.values = values;
        this.keys = keys;
    }
    
    /**
     * Returns null when there is no table, no matching key, or the matched value is null;
     * otherwise the value's toString().
     */
    public final String getString(final int key) {
        if (this.keys == null) {
            return null;
        }
        for (int i = 0; i < this.keys.length; ++i) {
            if (this.keys[i] == key) {
                final Object o = this.values[i];
                if (o != null) {
                    return o.toString();
                }
                return null;
            }
        }
        return null;
    }
    
    public final Object getValue(final int key) {
        if (this.keys == null) {
            return null;
        }
        for (int i = 0; i < this.keys.length; ++i) {
            if (this.keys[i] == key) {
                return this.values[i];
            }
        }
        return null;
    }
    
    /**
     * A ColorValue is turned into an Integer once and cached in its cachedValue, so later calls
     * return that cached Integer even if getColor() would now give another number; any other
     * non-Integer value makes the cast throw ClassCastException.
     */
    public final Integer getInteger(final int key) {
        if (this.keys == null) {
            return null;
        }
        for (int i = 0; i < this.keys.length; ++i) {
            if (this.keys[i] == key) {
                final Object o;
                if ((o = this.values[i]) instanceof ColorValue) {
                    final ColorValue colorValue;
                    if ((colorValue = (ColorValue)o).cachedValue == null) {
                        colorValue.cachedValue = new Integer(colorValue.getColor());
                    }
                    return colorValue.cachedValue;
                }
                return (Integer)o;
            }
        }
        return null;
    }
    
    /**
     * A matched value that is not a Boolean makes the cast throw ClassCastException; null is
     * returned as is.
     */
    public final Boolean getBoolean(final int key) {
        if (this.keys == null) {
            return null;
        }
        for (int i = 0; i < this.keys.length; ++i) {
            if (this.keys[i] == key) {
                return (Boolean)this.values[i];
            }
        }
        return null;
    }
    
    /**
     * Does nothing when no layout is attached.
     */
    public final void invalidate() {
        if (this.layout != null) {
            this.layout.reset();
        }
    }
    
    /**
     * Example: with sizeProvider null and flags 0 this returns 0; once a sizeProvider is set, its
     * getColor() wins whatever flags holds.
     */
    public final int getDimension() {
        if (this.sizeProvider != null) {
            return this.sizeProvider.getColor();
        }
        return this.flags;
    }
    
    /**
     * Reads in exactly the order writeState writes, each int as four bytes; any reordering on one
     * side misaligns every field after it.
     */
    public final void readState(final DataInputStream dataInputStream) throws IOException {
        this.layout = (BaseItem)Serializer.read(dataInputStream);
        this.background = (BaseBorder)Serializer.read(dataInputStream);
        this.font = (Font)Serializer.read(dataInputStream);
        this.flags = dataInputStream.readInt();
        this.sizeProvider = (ColorValue)Serializer.read(dataInputStream);
        this.anchor = dataInputStream.readInt();
        this.minWidth = dataInputStream.readInt();
        this.minHeight = dataInputStream.readInt();
        this.paddingLeft = dataInputStream.readInt();
        this.paddingRight = dataInputStream.readInt();
        this.paddingTop = dataInputStream.readInt();
        this.x = dataInputStream.readInt();
        this.y = dataInputStream.readInt();
        this.width = dataInputStream.readInt();
        this.height = dataInputStream.readInt();
        this.maxLines = dataInputStream.readInt();
        this.keys = (short[])Serializer.read(dataInputStream);
        this.values = (Object[])Serializer.read(dataInputStream);
    }
    
    public final void writeState(final DataOutputStream dataOutputStream) throws IOException {
        Serializer.write(this.layout, dataOutputStream);
        Serializer.write(this.background, dataOutputStream);
        Serializer.write(this.font, dataOutputStream);
        dataOutputStream.writeInt(this.flags);
        Serializer.write(this.sizeProvider, dataOutputStream);
        dataOutputStream.writeInt(this.anchor);
        dataOutputStream.writeInt(this.minWidth);
        dataOutputStream.writeInt(this.minHeight);
        dataOutputStream.writeInt(this.paddingLeft);
        dataOutputStream.writeInt(this.paddingRight);
        dataOutputStream.writeInt(this.paddingTop);
        dataOutputStream.writeInt(this.x);
        dataOutputStream.writeInt(this.y);
        dataOutputStream.writeInt(this.width);
        dataOutputStream.writeInt(this.height);
        dataOutputStream.writeInt(this.maxLines);
        Serializer.write(this.keys, dataOutputStream);
        Serializer.write(this.values, dataOutputStream);
    }
    
    static {
        // Shared Boolean constants, so callers can store and compare the same two instances.
        TRUE_VALUE = Boolean.TRUE;
        FALSE_VALUE = Boolean.FALSE;
    }
}
