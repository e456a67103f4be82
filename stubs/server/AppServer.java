// Stand-in for the app maker's server: serves the promoted-app list (applock_splash), files beside
// it, and takes app registrations (applock). Run: java stubs/server/AppServer.java <host> <port> <apps.json>
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppServer {
    /** Every form received on POST .../applock, in arrival order. */
    public static final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: java AppServer.java <host> <port> <apps.json>");
            System.exit(2);
        }
        HttpServer server = start(args[0], Integer.parseInt(args[1]), Path.of(args[2]));
        System.out.println("AppServer listening on http://" + args[0] + ":" + server.getAddress().getPort() + "/");
    }

    /** Starts the server (port 0 = any free port; see getAddress()); stop it with stop(0). */
    public static HttpServer start(String host, int port, Path appsJson) throws IOException {
        Path json = appsJson.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                try {
                    handle(exchange, json);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path json) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (path.contains("..")) {
            send(exchange, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && path.matches(".*/applock_splash/[^/]+/[^/]+/?")) {
            send(exchange, 200, "application/json", Files.readAllBytes(json));
        } else if (method.equals("POST") && path.matches(".*/applock/?")) {
            Map<String, String> form = parseForm(exchange);
            System.out.println("registration: " + form);
            registrations.add(form);
            send(exchange, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            Path file = json.getParent().resolve(path.replaceFirst("^/+", "")).normalize();
            if (method.equals("GET") && file.getParent().equals(json.getParent()) && Files.isRegularFile(file)) {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // HttpClient's UrlEncodedFormEntity encodes in ISO-8859-1 unless a charset is named.
    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.toLowerCase().indexOf("charset=");
        Charset charset = at < 0 ? StandardCharsets.ISO_8859_1
                : Charset.forName(type.substring(at + 8).split(";")[0].trim().replace("\"", ""));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
        }
        return Collections.unmodifiableMap(form);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
