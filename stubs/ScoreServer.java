/*
 * A plain stand-in for the game's score server, which this project does not hold. It keeps in
 * memory the scores that SubmitScoreTask posts and lists them at the leaderboards address.
 *
 *   java stubs/ScoreServer.java [port]
 *
 * The port defaults to 8765, the one that submit_score_url and leaderboards_url name.
 *   POST /scores        form fields name and score: 201 when the name isn't blank and the score is
 *                       a whole number, else 400
 *   GET  /leaderboards  the kept scores as plain text, highest first, one "name score" a line
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    public static final int DEFAULT_PORT = 8765;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Score server: POST http://localhost:" + port + "/scores, GET http://localhost:" + port + "/leaderboards");
    }

    /** Starts a server with an empty score list on the given port of this machine. */
    public static HttpServer start(int port) throws IOException {
        List<Map.Entry<String, Integer>> scores = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);

        server.createContext("/scores", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "");
                return;
            }
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String name = form.get("name");
            String score = form.get("score");
            if (name == null || name.isBlank() || score == null || !score.matches("\\d{1,9}")) {
                answer(exchange, 400, "name and a whole-number score are needed\n");
                return;
            }
            synchronized (scores) {
                scores.add(Map.entry(name.trim(), Integer.parseInt(score)));
            }
            answer(exchange, 201, "");
        });

        server.createContext("/leaderboards", exchange -> {
            if (!"GET".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "");
                return;
            }
            StringBuilder text = new StringBuilder();
            synchronized (scores) {
                scores.stream()
                        .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                        .forEach(e -> text.append(e.getKey()).append(' ').append(e.getValue()).append('\n'));
            }
            answer(exchange, 200, text.toString());
        });

        server.start();
        return server;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
