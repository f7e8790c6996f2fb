/*
 * Sends a set of key and value strings over a raw socket and hands back the stream for the reply.
 * open connects to host:port, writes the key count, then every key, then every value, and flushes.
 * It returns the input stream with the connection left open; on any failure it closes the
 * connection and rethrows the original exception unchecked.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class NetworkClient implements HttpConnector {

    public final DataInputStream open(String host, String path, int port, int id, String[] keys, String[] values) {
        SocketConnection connection = null;
        try {
            StringBuffer url = new StringBuffer("socket://");
            // The path and id arguments never reach the URL or the stream.
            url.append(host).append(":").append(port);
            connection = (SocketConnection) Connector.open(url.toString());
            DataOutputStream out = connection.openDataOutputStream();
            DataInputStream in = connection.openDataInputStream();
            // Keys and values go as two separate blocks after one count, so values must have at
            // least keys.length entries; with keys {"a","b"} the stream holds 2, "a", "b", then
            // both values.
            out.writeInt(keys.length);

            for (int index = 0; index < keys.length; ++index) {
                out.writeUTF(keys[index]);
            }

            for (int index = 0; index < keys.length; ++index) {
                out.writeUTF(values[index]);
            }
            out.flush();

            return in;
        } catch (Throwable thrown) {
            // Stays null when Connector.open itself failed, so there is nothing to close.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Throwable ignored) {
                }
            }
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
