/*
 * Lets an object write its state and read it back in order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable {
	
	void loadState(DataInputStream in) throws IOException;

	void saveState(DataOutputStream out) throws IOException;
}
