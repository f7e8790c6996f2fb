package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Each connector against a server the test opens on 127.0.0.1, at a port of its own. */
public class NetworkTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void socketHttpConnectorReturnsTheBodyOn200AndThrowsOnAnotherCode() throws Exception {
        // Copy-on-write lists, because the server threads add to them while the test thread reads.
        final List<String> queries = new CopyOnWriteArrayList<>();
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            final byte[] body = "hello".getBytes("UTF-8");
            // Only the path /ok gets 200; any other path gets 404 with the same body.
            exchange.sendResponseHeaders("/ok".equals(exchange.getRequestURI().getPath()) ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            final int port = server.getAddress().getPort();
            final DataInputStream in = new SocketHttpConnector().open("127.0.0.1", "/ok", port, 0,
                    new String[] {"a", "b", "c"}, new String[] {"1", "", "3"});
            final byte[] body = new byte[5];
            in.readFully(body);
            assertEquals("hello", new String(body, "UTF-8"));
            // The pair whose value is empty is left out, and the others are joined with & in their
            // given order.
            assertEquals("a=1&c=3", queries.get(0));
            final Exception error = assertThrows(Exception.class, () -> new SocketHttpConnector()
                    .open("127.0.0.1", "/missing", port, 0, new String[0], new String[0]));
            // The thrown message carries the status code.
            assertTrue(error.getMessage().contains("404"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void networkClientSendsTheKeyCountKeysAndValuesAndReturnsTheReply() throws Exception {
        final List<String> received = new CopyOnWriteArrayList<>();
        // A backlog of 1 on loopback is enough for the one client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            final Thread peer = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    final DataInputStream in = new DataInputStream(socket.getInputStream());
                    // The client sends an int count of keys, then the keys, then the values, each
                    // as a UTF string, so 2 * count strings follow; the reply is a single UTF
                    // string.
                    for (int strings = 2 * in.readInt(); strings > 0; strings--)
                        received.add(in.readUTF());
                    new DataOutputStream(socket.getOutputStream()).writeUTF("reply");
                } catch (IOException e) {
                    // A failure is recorded in the list, so the final assertion fails and shows
                    // the exception.
                    received.add(e.toString());
                }
            });
            peer.start();
            final DataInputStream in = new NetworkClient().open("127.0.0.1", "/", server.getLocalPort(), 0,
                    new String[] {"k1", "k2"}, new String[] {"v1", "v2"});
            assertEquals("reply", in.readUTF());
            // Waits for the peer, so every string has been received before the list is compared;
            // the expected order shows that all keys come before any values.
            peer.join(5000);
            assertEquals(Arrays.asList("k1", "k2", "v1", "v2"), received);
        }
    }
}
