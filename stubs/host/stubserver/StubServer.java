/*
 * Stand-in for the servers that the app names (the *.example hosts): one HTTP server on port 80 and one HTTPS
 * server on port 443 of this machine, at the address that -Djdk.net.hosts.file=stubs/hosts gives the host names. The JVM trusts
 * the self-signed certificate that the build makes (target/stubs/stub.jks). Each stand-in registers its handler
 * under the host name it serves; a request for a host with no handler gets 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<>();
	private static boolean started;

	private StubServer() {
	}

	/** Serves host from now on with handler; starts the servers on first use. */
	public static synchronized void register(String host, HttpHandler handler) throws IOException {
		HOSTS.put(host, handler);
		if (started)
			return;
		InetAddress at = InetAddress.getByName(host);
		HttpServer http = HttpServer.create(new InetSocketAddress(at, 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(at, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", StubServer::dispatch);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		started = true;
	}

	private static SSLContext sslContext() throws IOException {
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stubs/stub.jks"))) {
			KeyStore ks = KeyStore.getInstance("JKS");
			ks.load(in, "changeit".toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static void dispatch(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host != null && host.indexOf(':') > 0)
			host = host.substring(0, host.indexOf(':'));
		HttpHandler h = host == null ? null : HOSTS.get(host);
		try {
			if (h != null)
				h.handle(ex);
			else
				send(ex, 404, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	/** Answers with status, content type and body. */
	public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
	}

	/** The request body as bytes. */
	public static byte[] body(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return in.readAllBytes();
		}
	}
}
