import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Key structure for persistent record identification. Either a kind number or,
 * when the kind is -1, the name, category and label fields identify the record.
 */
public final class RecordKey implements Persistable {

	/**
	 * Default empty constructor for RecordKey.
	 */
	public RecordKey() {
	}

	/**
	 * -1 marks a key identified by name, category and label; any other value is a kind key whose
	 * strings are empty.
	 */
	private short kind = -1;
	
	String name;
	
	private String category;
	
	private String label;

	/**
	 * Sets the field values for this record key.
	 * 
	 * @param name the record name
	 * @param category the category
	 * @param label the label
	 */
	private void setFields(String name, String category, String label) {
		this.name = name;
		this.category = category;
		this.label = label;
	}
	
	/**
	 * Constructs a RecordKey with specified fields.
	 * 
	 * @param name the record name
	 * @param category the category
	 * @param label the label
	 */
	public RecordKey(String name, String category, String label) {
		this();
		setFields(name, category, label);
	}
	
	/**
	 * Constructs a RecordKey with specified kind.
	 * 
	 * @param kind the record kind identifier
	 */
	public RecordKey(short kind) {
		this();
		this.kind = kind;
		// Empty strings keep a kind key's hashCode equal to that of one read back by readState,
		// which also sets them empty.
		this.setFields("", "", "");
	}
	
	/**
	 * Constructs a RecordKey with specified name only.
	 * 
	 * @param name the record name
	 */
	public RecordKey(String name) {
		this();
		this.setFields(name, "", "");
	}

	/**
	 * Writes the record key data to an output stream.
	 * 
	 * @param os the output stream to write to
	 */
	public final void writeState(DataOutputStream os) {
		try { 
			os.writeShort(kind);

			// Strings are written only for -1 keys, so readState must branch on the same kind.
			if (this.kind==-1) {
				os.writeUTF(name); 
				os.writeUTF(category);
				os.writeUTF(label);
			}
		} 
		catch (IOException ex) {}
	}

	/**
	 * Reads the record key data from an input stream.
	 * 
	 * @param is the input stream to read from
	 */
	public final void readState(DataInputStream is) {
		try { 
			this.kind = is.readShort();
			
			if (this.kind==-1) {
				name = is.readUTF(); 
				category = is.readUTF();
				label = is.readUTF();
			} else {
				this.setFields("", "", "");
			}
		} 
		catch (IOException ex) {
			// A failed read leaves a -1 key with empty strings.
			kind = -1;
			this.setFields("", "", "");
		}
	}

	/**
	 * Produces a hash code of the key value of this object.
	 * 
	 * @return A hash value for this object
	 */
	public final int hashCode(){
		// Example: kind -1 with name a, category b and label c hashes the string "-1abc"; a kind 5
		// key with empty strings hashes "5".
		String uid = Integer.toString(kind)+name+category+label;
		return uid.hashCode();
	}

	/**
	 * Checks whether this object is equivalent to another one
	 * 
	 * @param obj The object to check
	 * @return true if the specified object is equal to this object.
	 *         Otherwise false
	 */
	public final boolean equals(Object obj){
		if (obj == null) return false;
		if (obj == this) return true;
		if (obj instanceof RecordKey) {
			RecordKey k = (RecordKey) obj;

			// A kind key compares by kind alone, ignoring the strings.
			if (this.kind!=-1) {
				return (k.kind==this.kind);
			}
		
			if (this.name != null) {
				if (!this.name.equals(k.name)) return false;
			} else if (k.name != null) return false;
			
			if (this.category != null) {
				if (!this.category.equals(k.category)) return false;
			} else if (k.category != null) return false;

			if (this.label != null) {
			    if (!this.label.equals(k.label)) return false;
			} else if (k.label != null) return false;
			
			return true;
		}
		else return false;
	}
	

}
