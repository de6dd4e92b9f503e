/*
 * Stand-in for the app's backend server, which can't be had here: a plain HTTP server on this
 * machine that answers GET and POST with the file under its folder that the path names
 * (query and body are read and dropped), 404 when there is none.
 * Start: java -cp target/classes backend.BackendServer FOLDER [PORT]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class BackendServer {
    public static HttpServer start(final File root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getRequestBody().readAllBytes();
                String path = URI.create(exchange.getRequestURI().getRawPath()).getPath();
                File file = new File(root, path).getCanonicalFile();
                boolean found = file.isFile() && file.getPath().startsWith(root.getCanonicalPath());
                byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
                String type = path.endsWith(".html") ? "text/html; charset=utf-8"
                        : found ? "application/octet-stream" : "text/plain";
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 18080);
        System.out.println("backend stand-in serving " + args[0]);
    }
}
