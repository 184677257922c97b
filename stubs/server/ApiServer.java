/*
 * Stand-in for the app's web API at Constants.URL, which can't be had here (JDK only). It serves,
 * from the data files beside it, read on every request:
 *   GET /settings.json                 the file settings.json as it stands
 *   GET /answers/?categoryKey=XX       a JSON array of {"url", "title"}: one answer a line of
 *                                      answers-XX.txt, [] when there is no such file
 *   GET /pictures/...                  picture.png, the placeholder picture of every answer
 * Each answer's url names this server's own address. The app takes that address from the system
 * property "api.url" (see WebServiceClient).
 * By hand, from the project root: java stubs/server/ApiServer.java <port> [data folder]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ApiServer {
    private final HttpServer server;
    private final Path data;

    /** Starts listening on 127.0.0.1 at the port (0: any free one). */
    public ApiServer(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange);
            }
        });
        server.start();
    }

    /** This server's base address, the app's api.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void respond(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body = null;
        String type = "application/json";
        if (path.equals("/settings.json")) {
            body = Files.readAllBytes(data.resolve("settings.json"));
        } else if (path.equals("/answers/") && query != null && query.startsWith("categoryKey=")) {
            body = answers(query.substring("categoryKey=".length())).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/pictures/")) {
            body = Files.readAllBytes(data.resolve("picture.png"));
            type = "image/png";
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    private String answers(String language) throws IOException {
        Path file = data.resolve("answers-" + language + ".txt");
        StringBuilder json = new StringBuilder("[");
        if (Files.exists(file)) {
            int number = 0;
            for (String title : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (number > 0) {
                    json.append(',');
                }
                number++;
                json.append("{\"url\":\"").append(url()).append("pictures/").append(language).append('/').append(number)
                        .append(".png\",\"title\":\"").append(title.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
            }
        }
        return json.append(']').toString();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(Paths.get(args.length > 1 ? args[1] : "stubs/server"), Integer.parseInt(args[0]));
        System.out.println("Answers API stand-in at " + server.url());
    }
}
