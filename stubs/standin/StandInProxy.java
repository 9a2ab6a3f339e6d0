package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the internet as the app sees it: one small HTTP server on this machine that the
 * app reaches through Android's proxy setting (http.proxyHost / http.proxyPort), so that the
 * hosts written in the code stay as they are. Each server stand-in (download, game, ad,
 * activation) registers its handler under the path it serves; the host part of the request is
 * not looked at.
 * An https URL comes through the proxy as CONNECT host:443: the tunnel leads to a TLS server with
 * the same handlers, whose certificate (stubs/standin/standin.p12, made by keytool for
 * games.example) the JVM is set to trust.
 */
public final class StandInProxy {
	private static final String KEYSTORE = "stubs/standin/standin.p12";
	private static final char[] PASSWORD = "standin".toCharArray();
	private static StandInProxy instance;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final HttpServer server;
	private final HttpsServer tlsServer;
	private final ServerSocket front;

	private StandInProxy() throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		server.setExecutor(pool);
		server.start();
		tlsServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		tlsServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
		tlsServer.setExecutor(pool);
		tlsServer.start();
		front = new ServerSocket(0, 50, loopback);
		pool.execute(this::acceptLoop);
	}

	private static SSLContext tlsContext() throws IOException {
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, PASSWORD);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Starts the server once and points the proxy setting at it. */
	public static synchronized StandInProxy start() throws IOException {
		if (instance == null) {
			instance = new StandInProxy();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(instance.port()));
		System.setProperty("javax.net.ssl.trustStore", new File(KEYSTORE).getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		return instance;
	}

	public int port() {
		return front.getLocalPort();
	}

	/** Serves every request whose path starts with pathPrefix, on any host, with handler. */
	public synchronized StandInProxy serve(String pathPrefix, HttpHandler handler) {
		for (HttpServer s : new HttpServer[] { server, tlsServer }) {
			try {
				s.removeContext(pathPrefix);
			} catch (IllegalArgumentException notThere) {
				// first registration
			}
			s.createContext(pathPrefix, handler);
		}
		return this;
	}

	private void acceptLoop() {
		try {
			while (true) {
				Socket client = front.accept();
				pool.execute(() -> relay(client));
			}
		} catch (IOException closed) {
			// the server is gone
		}
	}

	/**
	 * Answers a CONNECT itself and tunnels the connection to the TLS server; any other request
	 * goes with its first line to the HTTP server. Bytes are copied both ways until both ends close.
	 */
	private void relay(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			String line = readLine(in);
			boolean connect = line.startsWith("CONNECT ");
			try (Socket upstream = new Socket(InetAddress.getLoopbackAddress(),
					(connect ? tlsServer.getAddress() : server.getAddress()).getPort())) {
				if (connect) {
					while (!readLine(in).isEmpty()) {
						// the rest of the CONNECT head
					}
					c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
				} else {
					upstream.getOutputStream().write((line + "\r\n").getBytes("ISO-8859-1"));
				}
				Future<?> back = pool.submit(() -> {
					copy(upstream.getInputStream(), c.getOutputStream());
					c.shutdownOutput();
					return null;
				});
				copy(in, upstream.getOutputStream());
				upstream.shutdownOutput();
				back.get();
			}
		} catch (Exception e) {
			// a side closed early
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			line.write(b);
		}
		return line.toString("ISO-8859-1").trim();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			out.flush();
		}
	}
}
