// Stand-in for the store's server: serves a catalogue JSON file at GET /banna-store/apps on 127.0.0.1, 404
// elsewhere. Run: java stubs/server/store/CatalogueServer.java stubs/server/catalogue.json 8080
package store;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class CatalogueServer {

    // Starts serving the file, read anew for each request; port 0 takes a free one.
    public static HttpServer start(Path catalogue, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/banna-store/apps");
            byte[] body = found ? Files.readAllBytes(catalogue) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + args[1] + "/banna-store/apps");
    }
}
