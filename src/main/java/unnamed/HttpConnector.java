/*
 * Contract for sending a request with query pairs and reading the response as a data stream.
 */
package unnamed;

import java.io.DataInputStream;

public interface HttpConnector {
	public abstract DataInputStream open(String host, String path, int port, int id, String[] keys, String[] values);
}
