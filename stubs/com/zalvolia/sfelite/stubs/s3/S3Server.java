// Stand-in for Amazon S3, which can't be had here: a small HTTP server on loopback that the app's
// S3 client reaches as an HTTP proxy (the port HostServer serves as setting 34). It keeps the
// objects it is sent and answers a PUT as S3 does.
package com.zalvolia.sfelite.stubs.s3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The S3 replacement. As a proxy it receives the SDK's requests with their absolute address
 * ({@code PUT http://bucket.s3.region.amazonaws.com/key}); the bucket is taken from the host
 * name, or from the first path segment for a path-style address. A PUT object is kept, its
 * aws-chunked body (the SDK's signed streaming upload) decoded, and answered with the ETag S3
 * gives, the MD5 of the object, which the SDK checks against what it sent. Other requests are
 * answered 501.
 */
public class S3Server {

	private final HttpServer server;
	private final ExecutorService executor;
	private final Map<String, byte[]> objects = new LinkedHashMap<String, byte[]>();

	/**
	 * Binds to 127.0.0.1 on the port (0 for a free one) and starts serving.
	 */
	public S3Server(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * The bytes of a kept object, or null.
	 */
	public synchronized byte[] object(String bucket, String key) {
		return objects.get(bucket + "/" + key);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").split(":")[0];
		String path = uri.getPath().substring(1);
		String bucket;
		if (host.startsWith("s3.") || host.startsWith("s3-")) {
			bucket = path.substring(0, path.indexOf('/'));
			path = path.substring(bucket.length() + 1);
		} else {
			bucket = host.substring(0, host.indexOf(".s3"));
		}
		byte[] body = read(exchange.getRequestBody());
		if (!exchange.getRequestMethod().equals("PUT")) {
			byte[] error = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NotImplemented</Code>"
					+ "<Message>A header you provided implies functionality that is not implemented</Message></Error>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/xml");
			exchange.sendResponseHeaders(501, error.length);
			exchange.getResponseBody().write(error);
			exchange.close();
			return;
		}
		String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
		// Only the chunk framing is removed here. Neither the request signature nor the per-chunk
		// signatures are checked, whereas S3 rejects a request whose signature does not match.
		if (sha != null && sha.startsWith("STREAMING-")) {
			body = unchunk(body);
		}
		synchronized (this) {
			objects.put(bucket + "/" + path, body);
		}
		exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}

	/**
	 * Decodes an aws-chunked body: chunks of "hex size;chunk-signature=...\r\n", the data and
	 * "\r\n", ending with a chunk of size 0.
	 */
	private static byte[] unchunk(byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int at = 0;
		while (true) {
			int end = at;
			while (body[end] != '\r') {
				end++;
			}
			int size = Integer.parseInt(new String(body, at, end - at, StandardCharsets.US_ASCII).split(";")[0], 16);
			if (size == 0) {
				return out.toByteArray();
			}
			out.write(body, end + 2, size);
			at = end + 2 + size + 2;
		}
	}

	private static String md5(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
