package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Implemented by objects that serialize themselves into a data stream.
 */
public interface Writable {

    /**
     * Writes the object inside the given stream.
     * 
     * @param stream the output stream.
     * @throws IOException whenever an error occurs during the I/O.
     */
    public void write(DataOutputStream stream) throws IOException;
}
