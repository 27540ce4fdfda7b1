// Stand-in for the catalogue server (a fixed address in Consts.VIDEO_DATA): serves the files of
// stubs/catalogue on loopback, port 18089.
package catalogue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class CatalogueServer {

	public static final String BASE_URL = "http://127.0.0.1:18089/";
	public static final String CATALOGUE_URL = BASE_URL + "dm.json";

	private static HttpServer server;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
		server.createContext("/", exchange -> {
			File file = new File("stubs/catalogue", exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.getResponseHeaders().set("Content-Type",
						file.getName().endsWith(".json") ? "application/json; charset=utf-8" : "image/png");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}
}
