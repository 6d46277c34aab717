/*
 * Stand-in for the info service behind nginx and for the application servers that PiClient and
 * PiClientEnc route to; it is not part of the library. The info service answers
 * GET http://127.0.0.1:18090/info?key=K with K's value from stubs/pi-servers.properties (404 and
 * an empty body for an unknown key). The application servers listen on 127.0.0.1:18091 and
 * 127.0.0.2:18091 and answer a POST with one line telling what arrived.
 * Start it from the project's root: java stubs/PiServers.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class PiServers {
	public static void main(String[] args) throws IOException {
		Properties data = new Properties();
		try (Reader in = Files.newBufferedReader(Path.of("stubs/pi-servers.properties"))) {
			data.load(in);
		}
		HttpServer info = HttpServer.create(new InetSocketAddress("127.0.0.1", 18090), 0);
		info.createContext("/info", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String key = query != null && query.startsWith("key=") ? URLDecoder.decode(query.substring(4), StandardCharsets.UTF_8) : null;
			String value = key == null ? null : data.getProperty(key);
			reply(exchange, value == null ? 404 : 200, value == null ? "" : value);
		});
		info.start();
		for (String host : new String[] {"127.0.0.1", "127.0.0.2"}) {
			HttpServer app = HttpServer.create(new InetSocketAddress(host, 18091), 0);
			app.createContext("/", exchange -> {
				if (!exchange.getRequestMethod().equals("POST")) {
					reply(exchange, 405, "");
					return;
				}
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				reply(exchange, 200, "host=" + exchange.getRequestHeaders().getFirst("Host") + " path=" + exchange.getRequestURI().getPath()
						+ " contentType=" + exchange.getRequestHeaders().getFirst("Content-Type") + " body=" + body);
			});
			app.start();
		}
		System.out.println("info service on 127.0.0.1:18090, application servers on 127.0.0.1:18091 and 127.0.0.2:18091");
	}

	private static void reply(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
