/*
 * Stand-in for the two servers the app talks to, which can't be had here: the usage-data server
 * and the registration server. Plain Java, no dependencies:
 *
 *     java stubs/Server.java 8087
 *
 * POST /data      keeps (prints) the usage data the app sends, and answers 200.
 * POST /register  is the licence check: it refuses every code, always (403).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class Server {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8087;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data", exchange -> {
            System.out.println("usage data: " + body(exchange));
            answer(exchange, 200, "{}");
        });
        server.createContext("/register", exchange -> {
            System.out.println("registration refused: " + body(exchange));
            answer(exchange, 403, "{\"error\":\"code not accepted\"}");
        });
        server.start();
        System.out.println("stand-in server on http://127.0.0.1:" + port);
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
