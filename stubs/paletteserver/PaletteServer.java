// Stand-in for the app's daily palette server, used by PaletteManager.loadWebPalettes
// (GET <url>?month=MM answers that month's palette file MM.txt from a data folder).
package paletteserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class PaletteServer {

    private PaletteServer() {
    }

    /** Starts the server on the loopback address; port 0 picks a free port. */
    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(exchange, dataDir));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File dataDir) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            File file = monthFile(exchange.getRequestURI().getRawQuery(), dataDir);
            if (file == null || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** The file for a query holding month=01..12, or null when there is no valid month. */
    private static File monthFile(String query, File dataDir) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith("month=")) {
                String month = pair.substring("month=".length());
                if (month.matches("0[1-9]|1[0-2]")) {
                    return new File(dataDir, month + ".txt");
                }
                return null;
            }
        }
        return null;
    }

    /** Arguments: [port [dataDir]], defaults 8080 and stubs/paletteserver/data. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/paletteserver/data");
        HttpServer server = start(port, dataDir);
        System.out.println("Palette server serving " + dataDir.getAbsolutePath());
        System.out.println("Point the app at http://127.0.0.1:"
                + server.getAddress().getPort() + "/");
    }
}
