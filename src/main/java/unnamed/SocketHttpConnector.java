/*
 * Builds an http URL from host, port, path and query pairs, opens it through the Generic
 * Connection Framework and returns the response body as a data stream on status 200. Any other
 * status closes the connection and throws; every failure leaves through rethrow unchecked.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class SocketHttpConnector implements HttpConnector {
	public final DataInputStream open(final String host, final String path, final int port, final int id, final String[] keys, final String[] values) {
		try {
			DataInputStream dis = null;

		StringBuffer sb = new StringBuffer();
		sb.append("http://").append(host)
		.append(":").append(port).append(path);
		// The first pair is always added; later pairs need a non-null, non-empty key and value, so
		// keys a and b with values 1 and empty give ?a=1.
		if (keys.length >= 1)
			sb.append("?").append(keys[0]).append("=").append(values[0]);
		for (int i = 1; i < keys.length; i++) {
			if ((keys[i] != null) && (values[i] != null) && (keys[i].length() > 0) && (values[i].length() > 0))
				sb.append("&").append(keys[i]).append("=").append(values[i]);
		}

		final HttpConnection connection = (HttpConnection)Connector.open(sb.toString());
		final int responseCode;
		if ((responseCode = connection.getResponseCode()) == HttpConnection.HTTP_OK) {
			dis = connection.openDataInputStream();
		} else {
			connection.close();
			throw new Exception("BAD RESPONSE: HTTP response code: " + responseCode);
		}

		return dis;
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
