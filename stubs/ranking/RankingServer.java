/*
 * Stand-in for the game's ranking server, which is not part of this project: a plain HTTP server
 * on localhost that answers the two requests GameStore sends, from scores it keeps in memory.
 * Start it before the game with `java stubs/ranking/RankingServer.java [port] [game id]`
 * (port 8080 and game id 1 by default, as the jar's BASE_URL and GAME_ID properties say).
 *
 *   GET /viewRank?gn=GAME[&nk=NICK&]
 *   GET /uploadScore?gn=GAME&ms=MSISDN&nk=NICK&sc=POINTS
 *
 * Each nickname keeps its best score. The answer holds a g block (the five best) and a c block
 * (the five best uploaded today), each with gr, the requesting nickname's place in it (0 for none),
 * or an error code: 101 for a missing or other game, 151 for a nickname held by another MSISDN,
 * 171 for a score that is not a number.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RankingServer {
    private final String game;
    /** Every accepted upload, in order: nickname, score and the day it came. */
    private final List<Object[]> uploads = new ArrayList<>();
    private final Map<String, String> owners = new HashMap<>();

    RankingServer(String game) {
        this.game = game;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        RankingServer server = new RankingServer(args.length > 1 ? args[1] : "1");
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("ranking server stand-in on http://localhost:" + port + "/ for game " + server.game);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath();
        String body;
        if (path.endsWith("/uploadScore"))
            body = upload(query);
        else if (path.endsWith("/viewRank"))
            body = answer(query);
        else
            body = null;
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String upload(Map<String, String> query) {
        if (!game.equals(query.get("gn")))
            return error(101);
        String nick = query.getOrDefault("nk", "");
        String msisdn = query.getOrDefault("ms", "");
        double score;
        try {
            score = Double.parseDouble(query.get("sc"));
        } catch (RuntimeException ex) {
            return error(171);
        }
        if (!msisdn.equals(owners.getOrDefault(nick, msisdn)))
            return error(151);
        owners.put(nick, msisdn);
        uploads.add(new Object[] {nick, score, LocalDate.now()});
        return answer(query);
    }

    private String answer(Map<String, String> query) {
        if (!game.equals(query.get("gn")))
            return error(101);
        String nick = query.get("nk");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resp>"
                + table("g", "All time", nick, null) + table("c", "Today", nick, LocalDate.now()) + "</resp>\n";
    }

    /** The five best nicknames, each by its best upload (only those of the given day, if any). */
    private String table(String tag, String title, String nick, LocalDate day) {
        Map<String, Double> best = new HashMap<>();
        for (Object[] upload : uploads)
            if (day == null || day.equals(upload[2]))
                best.merge((String) upload[0], (Double) upload[1], Math::max);
        List<Map.Entry<String, Double>> order = new ArrayList<>(best.entrySet());
        order.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        StringBuilder rows = new StringBuilder();
        int place = 0;
        for (int i = 0; i < order.size(); i++) {
            if (order.get(i).getKey().equals(nick))
                place = i + 1;
            if (i < 5)
                rows.append("<r>").append(i + 1).append(',')
                        .append(String.format(Locale.ROOT, "%.2f", order.get(i).getValue()))
                        .append(',').append(order.get(i).getKey()).append("</r>");
        }
        return "<" + tag + "><n>" + title + "</n><gr>" + place + "</gr><lr>" + rows + "</lr></" + tag + ">";
    }

    private static String error(int code) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resp><error-code>" + code + "</error-code></resp>\n";
    }
}
