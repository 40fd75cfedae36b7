/*
 * Contract for objects that restore from a data stream and save to a RecordFile.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public interface Persistable{
	
	public abstract void load(DataInputStream in) throws IOException;
	
	public abstract void save(RecordFile file);
}
