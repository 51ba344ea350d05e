import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;

/** The color value class is used to set or determine a color. */
public final class ColorValue implements Persistable
{
	/** The value used to define the color in a Display. */
	private int value;

	/** A flag that will indicate whether the color to be selected is platform dependent. */
	private boolean isPlatformColor;

	/** A cached color value. */
	transient Integer cachedValue;

	/**
	Constructs a ColorValue given its properties
	@param value The value that will be used as a color.
	*/
	public ColorValue(int value)
	{
		this.value = value;
		isPlatformColor = false;
	}

	/**
	Gets the system color value. If the color is system dependent the system color will be chosen otherwise it uses the value set by the user.
	@return The color value.
	*/
	public final int getColor()
	{
		// Fixed colors are returned as stored and need no Display.
		if(!isPlatformColor)
		{
			return value;
		}
		/*
			The value -1 is returned as it is, without using the Display.
		*/
		if(value == -1)
		{
			// -1 never goes through the Display, so it works even before a Display exists.
			return -1;
		}
		Display display;
		if((display = Resources.display) == null)
		{
			// A platform color needs Resources.display. Without it this throws, and toString falls
			// back to the default text.
			throw new IllegalStateException();
		}
		// The stored value is used as a Display color specifier, not as an RGB value.
		return display.getColor(value);
	}


	/**
	Creates a printable version of this object.
	@return The printable value of this object.
	*/
	public final String toString()
	{
		try
		{
			// Hex without leading zeros, for example 0x00FF00 gives "ff00" and -1 gives
			// "ffffffff".
			return Integer.toHexString(getColor());
		}
		catch(IllegalStateException ise)
		{
			/**
				Getting the color depends on the application having a Display available.
				If there is none, return the default object toString value.
			*/
			return super.toString();
		}
	}

	// ----------------------------------------------------------------------
	// Implements Persistable -----------------------------------------------
	// ----------------------------------------------------------------------

	/** Default constructor. */
	public ColorValue()
	{
	}

	/** Reads the state of this object from the specified stream. */
	public final void readState(DataInputStream in) throws IOException
	{
		// Read order int then boolean must mirror writeState.
		value            = in.readInt();
		isPlatformColor = in.readBoolean();
	}

	/** Writes the state of this object to the specified stream. */
	public final void writeState(DataOutputStream out) throws IOException
	{
		out.writeInt(value);
		out.writeBoolean(isPlatformColor);
	}

}
