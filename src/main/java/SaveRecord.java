import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Persistent record holding a timestamp and a slot index.
 */
public final class SaveRecord implements Persistable {

	long timestamp;
	short slotIndex;
	
	/**
	 * Default empty constructor for SaveRecord.
	 */
	public SaveRecord() {
	}

	/**
	 * Writes the save record state to the provided output stream.
	 * 
	 * @param output the DataOutputStream to write to
	 */
	public final void writeState(DataOutputStream output) {
		try { 
			// Field order must match readState: the long, then the short.
			output.writeLong(timestamp);
			output.writeShort(slotIndex);
		} 
		catch (IOException ex) {}
	}
	
	/**
	 * Reads the save record state from the provided input stream.
	 * 
	 * @param input the DataInputStream to read from
	 */
	public final void readState(DataInputStream input) {
		try { 
			timestamp = input.readLong(); 
			slotIndex = input.readShort();
		} 
		catch (IOException ex) {
			// A failed read marks both fields -1, even when the long was already read.
			timestamp = -1;
			slotIndex = -1;
		}
	}
}
