import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The <code>SequencedRecord</code> class is used to keep a short sequence
 * value and a timestamp.
 */
public final class SequencedRecord implements Persistable
{
  /**
   * The time stamp for this record.
   */
  long timestamp;
  
  /**
   * The sequence value.
   */
  short sequence;

  /**
   * @see Persistable#saveState(java.io.DataOutputStream)
   */
  public final void saveState(DataOutputStream a_data) 
  {
    try
    {
      a_data.writeLong(timestamp);
      a_data.writeShort(sequence);
    }
    catch(IOException a_ioe)
    { 
    }//endtry
  }//saveState

  /**
   * Reads the record; on a read error both values become -1.
   * @see Persistable#loadState(java.io.DataInputStream)
   */
  public final void loadState(DataInputStream a_data) 
  {
    try
    {
      timestamp = a_data.readLong();
      sequence = a_data.readShort();
    }
    catch(IOException a_ioe)
    { 
      timestamp = -1;
      sequence = -1;
    }//endtry
  }//loadState
}//SequencedRecord
