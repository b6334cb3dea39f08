// Stand-in for the upload service "send error logs" posts the zipped database to
// (ConnectionHandler.sendDatabase: https://upload.example/service/postImages.htm), which can't be
// had here: a small HTTPS server on loopback that takes the multipart upload, keeps its parts and
// answers success as the app's ResponseData reads it. The name reaches it through the JVM's hosts
// file and its self-signed key through the JVM's key and trust store (pom.xml, README).
package com.zalvolia.sfelite.stubs.upload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zalvolia.sfelite.stubs.host.HostServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Start it with {@code java -Djavax.net.ssl.keyStore=... -cp target/classes
 * com.zalvolia.sfelite.stubs.upload.UploadServer [port]} (443 by default, as the app's address
 * names no port), or from a test.
 */
public class UploadServer {

	public static final String PATH = "/service/postImages.htm";

	private final HttpsServer server;
	private final List<Map<String, byte[]>> uploads = new ArrayList<Map<String, byte[]>>();

	/**
	 * Binds to 127.0.0.1 on the port with the JVM's default SSL context, whose key is the one of
	 * javax.net.ssl.keyStore.
	 */
	public UploadServer(int port) throws IOException, NoSuchAlgorithmException {
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext(PATH, this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The kept uploads, each as its parts by name: data (app name^user name^date^key reference),
	 * flag and file (the zipped database).
	 */
	public synchronized List<Map<String, byte[]>> uploads() {
		return new ArrayList<Map<String, byte[]>>(uploads);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		synchronized (this) {
			uploads.add(HostServer.multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim()));
		}
		byte[] answer = "2J01=1\n;".getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
		new UploadServer(port);
		System.out.println("Upload replacement at https://upload.example" + (port == 443 ? "" : ":" + port) + PATH);
	}
}
