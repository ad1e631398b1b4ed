/*
 * Front door of the API server stand-in: the proxy that the app's JVM names (https.proxyHost /
 * https.proxyPort). It answers the app's CONNECT to its host, takes the TLS inside the tunnel with
 * the key pair for api-host.example that the build makes with the JDK's keytool (KEYS), and
 * passes the decrypted HTTP to the stand-in's HttpServer on an internal loopback port; a plain
 * proxied HTTP request is passed on as it is. The app's JVM accepts the certificate because it is
 * started with the build's trust store of that certificate alone (javax.net.ssl.trustStore,
 * target/api-host/trust.p12, in pom.xml).
 */
package apiserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class Front {

    /** The stand-in's key pair for api-host.example, made by the build (scripts/build-resources.sh). */
    static final File KEYS = new File("target/api-host/keys.p12");
    static final String PASSWORD = "stand-in";

    private final ServerSocket socket;
    private final SSLSocketFactory tls;
    private final int backend;

    /** Listens on the loopback port (0 takes a free one) and passes requests to the backend port. */
    Front(int port, int backend) throws IOException {
        this.backend = backend;
        try (InputStream in = new FileInputStream(KEYS)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD.toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            tls = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException("Bad key store " + KEYS, e);
        }
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    daemon(() -> serve(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** One connection of the app: a tunnel with TLS inside, or plain proxied requests. */
    private void serve(Socket client) {
        try (Socket server = new Socket(InetAddress.getLoopbackAddress(), backend)) {
            byte[] head = head(client.getInputStream());
            Socket app = client;
            if (new String(head, StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                SSLSocket secure = (SSLSocket) tls.createSocket(client, null, client.getPort(), true);
                secure.setUseClientMode(false);
                app = secure;
            } else {
                server.getOutputStream().write(head);
            }
            InputStream in = app.getInputStream();
            OutputStream out = app.getOutputStream();
            InputStream back = server.getInputStream();
            daemon(() -> pipe(back, out, client, server));
            pipe(in, server.getOutputStream(), client, server);
        } catch (IOException e) {
            // the app or the server closed the connection
        } finally {
            close(client);
        }
    }

    /** The request line and headers, up to the empty line, and nothing after them. */
    private static byte[] head(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int ends = 0;
        while (ends < 4) {
            int b = in.read();
            if (b == -1)
                throw new IOException("closed before the request's head");
            head.write(b);
            ends = b == (ends % 2 == 0 ? '\r' : '\n') ? ends + 1 : b == '\r' ? 1 : 0;
        }
        return head.toByteArray();
    }

    /** Copies until either side closes, then closes both, which ends the other direction too. */
    private static void pipe(InputStream in, OutputStream out, Socket client, Socket server) {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // closed
        } finally {
            close(client);
            close(server);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run, "api stand-in front");
        thread.setDaemon(true);
        thread.start();
    }
}
