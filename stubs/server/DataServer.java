// Stand-in for the app's data server (https://data.example, not reachable here): serves the files
// of a folder (stubs/data) over HTTP on 127.0.0.1, GET only, 404 for anything missing.
// Run: java stubs/server/DataServer.java [port] [folder]
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class DataServer {
    private DataServer() {}

    /** Starts serving {@code root}; port 0 picks a free port. Returns the server's base URL holder. */
    public static HttpServer start(int port, Path root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Path base = root.toAbsolutePath().normalize();
        server.createContext("/", exchange -> {
            Path file = base.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean ok = "GET".equals(exchange.getRequestMethod()) && file.startsWith(base) && Files.isRegularFile(file);
            byte[] body = ok ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(ok ? 200 : 404, ok ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099, Path.of(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("data server at " + url(server));
    }
}
