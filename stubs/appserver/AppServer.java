/*
 * Stand-in for the app's server (not available): a small HTTP server on 127.0.0.1 that answers the
 * app's GET requests under {base} = http://127.0.0.1:PORT/api/ with JSON text computed from
 * stubs/appserver/data.json and the request: ip, sys, installer, games, news, highlights, replays,
 * replayDays (unknown paths answer 404). Game times are stored as day offsets, so the data fits any
 * day it runs; status, scores, news, highlights and replays are derived from the games and "now".
 */
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

public class AppServer {

    private static final DateTimeFormatter UTC_TEXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY_TEXT = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final int PAGE_SIZE = 10;
    /** A game counts as "in" for this long after its start, then as "post". */
    private static final int GAME_MINUTES = 180;

    private final JSONObject data;
    private final HttpServer server;
    private final List<Map<String, String>> installs = Collections.synchronizedList(new ArrayList<>());

    /** A game as computed for "now". */
    private static class Game {
        JSONObject json;
        ZonedDateTime start;
        String status;
        String home;
        String away;
        int homeScore;
        int awayScore;
    }

    /** A dated list entry (news, highlight or replay) before it gets its id. */
    private static class Entry {
        final ZonedDateTime time;
        final JSONObject json;

        Entry(ZonedDateTime time, JSONObject json) {
            this.time = time;
            this.json = json;
        }
    }

    public AppServer(int port) {
        this(port, "stubs/appserver/data.json");
    }

    public AppServer(int port, String dataFile) {
        try {
            data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), Feature.OrderedField);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/api/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** The query parameters of every installer request so far, in order. */
    public List<Map<String, String>> installs() {
        synchronized (installs) {
            return new ArrayList<>(installs);
        }
    }

    public static void main(String[] args) {
        AppServer appServer = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        appServer.start();
        System.out.println("AppServer at " + appServer.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object body;
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String type = query.getOrDefault("type", "NBA");
            int start = number(query, "start", 0);
            switch (path) {
                case "ip":
                    body = location(exchange.getRemoteAddress().getAddress().getHostAddress());
                    break;
                case "sys":
                    body = sys(query.getOrDefault("ip", ""));
                    break;
                case "installer":
                    installs.add(query);
                    body = object("code", 200);
                    break;
                case "games":
                    body = games(type, number(query, "page", 1), number(query, "pagesize", 20));
                    break;
                case "news":
                    body = page("news", news(type), start);
                    break;
                case "highlights":
                    body = page("highLights", highlights(type), start);
                    break;
                case "replays":
                    body = page("replays", replays(type, query.getOrDefault("day", "")), start);
                    break;
                case "replayDays":
                    body = replayDays(type, number(query, "year", 0), number(query, "month", 0));
                    break;
                default:
                    code = 404;
                    body = "Not found";
            }
        } catch (RuntimeException e) {
            code = 500;
            body = e.toString();
        }
        String text = body instanceof String ? (String) body
                : JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static int number(Map<String, String> query, String key, int fallback) {
        String value = query.get(key);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static JSONObject object(Object... keysAndValues) {
        JSONObject json = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    private static String fill(String template, Object... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            template = template.replace("{" + keysAndValues[i] + "}", String.valueOf(keysAndValues[i + 1]));
        }
        return template;
    }

    private static String utc(ZonedDateTime time) {
        return time.withZoneSameInstant(ZoneOffset.UTC).format(UTC_TEXT);
    }

    // ---- ip and sys ----

    /** The first ipRanges entry whose prefix starts the address. */
    private JSONObject location(String ip) {
        for (Object item : data.getJSONArray("ipRanges")) {
            JSONObject range = (JSONObject) item;
            if (ip.startsWith(range.getString("prefix"))) {
                return object("ip", ip, "country", range.getString("country"),
                        "countryCode", range.getString("countryCode"), "city", range.getString("city"));
            }
        }
        return object("ip", ip, "country", "", "countryCode", "", "city", "");
    }

    /** The config of data.json; links are filtered by the caller's country and shareWords names it. */
    private JSONObject sys(String ipText) {
        JSONObject where;
        if (ipText.trim().startsWith("{")) {
            where = JSON.parseObject(ipText);
            if (!where.containsKey("countryCode")) {
                where = location(where.getString("ip") == null ? "" : where.getString("ip"));
            }
        } else {
            where = location(ipText.trim());
        }
        String country = where.getString("countryCode");
        JSONObject config = new JSONObject(true);
        config.putAll(data.getJSONObject("config"));
        config.put("topLinks", linksFor(config.getJSONArray("topLinks"), country));
        config.put("bottomLinks", linksFor(config.getJSONArray("bottomLinks"), country));
        String countryName = where.getString("country") == null || where.getString("country").isEmpty() ? "your country" : where.getString("country");
        config.put("shareWords", fill(config.getString("shareWords"), "country", countryName));
        return config;
    }

    private static JSONArray linksFor(JSONArray links, String country) {
        JSONArray result = new JSONArray();
        for (Object item : links) {
            JSONObject link = (JSONObject) item;
            JSONArray countries = link.getJSONArray("countries");
            if (countries == null || countries.contains(country)) {
                result.add(object("name", link.getString("name"), "url", link.getString("url"),
                        "type", link.getString("type"), "color", link.getString("color")));
            }
        }
        return result;
    }

    // ---- games ----

    private JSONArray games(String league, int page, int pageSize) {
        List<Game> games = allGames(league);
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < Math.min(games.size(), page * pageSize); i++) {
            result.add(games.get(i).json);
        }
        return result;
    }

    /** All games of a league computed for now, sorted by start. */
    private List<Game> allGames(String league) {
        JSONArray stored = data.getJSONObject("games").getJSONArray(league);
        List<Game> games = new ArrayList<>();
        if (stored == null) {
            return games;
        }
        JSONObject rules = data.getJSONObject("leagues").getJSONObject(league);
        ZoneId zone = ZoneId.systemDefault();
        ZonedDateTime now = ZonedDateTime.now(zone);
        for (Object item : stored) {
            JSONObject g = (JSONObject) item;
            Game game = new Game();
            String eventId = g.getString("eventId");
            game.start = g.containsKey("startsIn")
                    ? now.plusMinutes(g.getIntValue("startsIn")).truncatedTo(ChronoUnit.MINUTES)
                    : LocalDate.now(zone).plusDays(g.getIntValue("day")).atTime(LocalTime.parse(g.getString("time"))).atZone(zone);
            long minutes = Duration.between(game.start, now).toMinutes();
            game.status = minutes < 0 ? "pre" : minutes < GAME_MINUTES ? "in" : "post";

            // Scores come from a generator seeded by the event, so a game keeps its scores while
            // it runs; an "in" game shows only the periods begun so far.
            int periods = rules.getIntValue("periods");
            int played = "pre".equals(game.status) ? 0 : "in".equals(game.status) ? (int) (1 + minutes * periods / GAME_MINUTES) : periods;
            JSONArray choices = rules.getJSONArray("periodScores");
            Random random = new Random(eventId.hashCode() * 0x9E3779B97F4A7C15L);
            int[] homeLines = new int[periods];
            int[] awayLines = new int[periods];
            for (int i = 0; i < periods; i++) {
                homeLines[i] = choices.getIntValue(random.nextInt(choices.size()));
                awayLines[i] = choices.getIntValue(random.nextInt(choices.size()));
            }
            if ("post".equals(game.status) && sum(homeLines, periods) == sum(awayLines, periods)) {
                homeLines[periods - 1]++;
            }
            game.homeScore = sum(homeLines, played);
            game.awayScore = sum(awayLines, played);
            boolean post = "post".equals(game.status);
            JSONObject home = team(league, g.getString("home"), homeLines, played, post ? String.valueOf(game.homeScore > game.awayScore) : "");
            JSONObject away = team(league, g.getString("away"), awayLines, played, post ? String.valueOf(game.awayScore > game.homeScore) : "");
            game.home = home.getString("fullName");
            game.away = away.getString("fullName");

            String streamBase = "https://example.com/live/" + league.toLowerCase() + "/" + eventId + "/";
            game.json = object("eventId", eventId, "startDate", utc(game.start), "status", game.status,
                    "liveStream", post ? new JSONArray() : links(data.getJSONArray("streamLinks"), g.getIntValue("streams"), streamBase),
                    "vipLiveStream", post ? new JSONArray() : links(data.getJSONArray("vipLinks"), g.getIntValue("vip"), streamBase + "vip"),
                    "home", home, "away", away);
            games.add(game);
        }
        games.sort(Comparator.comparing(game -> game.start));
        return games;
    }

    private static int sum(int[] lines, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += lines[i];
        }
        return sum;
    }

    private JSONObject team(String league, String shortName, int[] lines, int played, String winner) {
        for (Object item : data.getJSONObject("teams").getJSONArray(league)) {
            JSONObject t = (JSONObject) item;
            if (t.getString("shortName").equals(shortName)) {
                JSONArray lineScores = new JSONArray();
                for (int i = 0; i < played; i++) {
                    lineScores.add(lines[i]);
                }
                return object("id", t.getString("id"), "tournament", league, "division", t.getString("division"),
                        "rankInDivision", t.getString("rankInDivision"), "longName", t.getString("name"),
                        "fullName", t.getString("name"), "shortName", shortName, "record", t.getString("record"),
                        "urlTeam", "https://example.com/teams/" + league.toLowerCase() + "/" + shortName.toLowerCase(),
                        "winner", winner, "score", played == 0 ? "" : String.valueOf(sum(lines, played)), "lineScores", lineScores);
            }
        }
        throw new IllegalStateException("No team " + shortName + " in " + league);
    }

    /** The first count stream links, each with a url under urlBase. */
    private static JSONArray links(JSONArray templates, int count, String urlBase) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < Math.min(count, templates.size()); i++) {
            JSONObject t = templates.getJSONObject(i);
            result.add(object("name", t.getString("name"), "url", urlBase + (i + 1), "type", t.getString("type"), "color", t.getString("color")));
        }
        return result;
    }

    // ---- news, highlights, replays ----

    /** Recaps of finished games, previews of the next games, and the stored stories. */
    private List<Entry> news(String league) {
        ZonedDateTime now = ZonedDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        JSONObject texts = data.getJSONObject("texts");
        List<Entry> entries = new ArrayList<>();
        for (Game game : allGames(league)) {
            String eventId = game.json.getString("eventId");
            if ("post".equals(game.status)) {
                boolean homeWon = game.homeScore > game.awayScore;
                String title = fill(texts.getString("recap"), "winner", homeWon ? game.home : game.away,
                        "loser", homeWon ? game.away : game.home,
                        "winnerScore", Math.max(game.homeScore, game.awayScore), "loserScore", Math.min(game.homeScore, game.awayScore));
                entries.add(newsEntry(league, "Recap", title, "recap-" + eventId, game.start.plusMinutes(GAME_MINUTES)));
            } else if ("pre".equals(game.status) && game.start.minusDays(1).isBefore(now)) {
                String title = fill(texts.getString("preview"), "home", game.home, "away", game.away);
                entries.add(newsEntry(league, "Preview", title, "preview-" + eventId, game.start.minusDays(1)));
            }
        }
        JSONArray stories = data.getJSONArray("news");
        for (int i = 0; i < stories.size(); i++) {
            JSONObject story = stories.getJSONObject(i);
            if (league.equals(story.getString("league"))) {
                entries.add(newsEntry(league, story.getString("cate"), story.getString("title"), "story-" + (i + 1), now.minusHours(story.getIntValue("hoursAgo"))));
            }
        }
        return numbered(entries);
    }

    private static Entry newsEntry(String league, String cate, String title, String slug, ZonedDateTime time) {
        String path = league.toLowerCase() + "/" + slug;
        return new Entry(time, object("id", 0, "cate", cate, "title", title, "cover", "https://example.com/img/news/" + path + ".jpg",
                "url", "https://example.com/news/" + path, "pubDate", utc(time)));
    }

    /** Highlights of finished games and the stored highlight reels. */
    private List<Entry> highlights(String league) {
        ZonedDateTime now = ZonedDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        List<Entry> entries = new ArrayList<>();
        for (Game game : allGames(league)) {
            if ("post".equals(game.status)) {
                String title = fill(data.getJSONObject("texts").getString("highlight"), "home", game.home, "away", game.away);
                entries.add(highlightEntry(league, title, game.json.getString("eventId"), game.start.plusMinutes(GAME_MINUTES)));
            }
        }
        JSONArray reels = data.getJSONArray("highlights");
        for (int i = 0; i < reels.size(); i++) {
            JSONObject reel = reels.getJSONObject(i);
            if (league.equals(reel.getString("league"))) {
                entries.add(highlightEntry(league, reel.getString("title"), "reel-" + (i + 1), now.minusHours(reel.getIntValue("hoursAgo"))));
            }
        }
        return numbered(entries);
    }

    private Entry highlightEntry(String league, String title, String slug, ZonedDateTime time) {
        String path = league.toLowerCase() + "/" + slug;
        JSONArray videos = new JSONArray();
        for (Object source : data.getJSONArray("highlightSources")) {
            videos.add(object("name", source, "url", "https://example.com/video/highlights/" + path + "-" + source.toString().toLowerCase() + ".mp4"));
        }
        return new Entry(time, object("id", 0, "title", title, "cover", "https://example.com/img/highlights/" + path + ".jpg",
                "date", utc(time), "videos", videos));
    }

    /** Replays of the finished games, all of them when day is null, else those of that local day (yyyyMMdd). */
    private List<Entry> replays(String league, String day) {
        JSONObject rules = data.getJSONObject("leagues").getJSONObject(league);
        List<Entry> entries = new ArrayList<>();
        for (Game game : allGames(league)) {
            if ("post".equals(game.status)) {
                String eventId = game.json.getString("eventId");
                String path = league.toLowerCase() + "/" + eventId;
                JSONArray parts = new JSONArray();
                for (Object part : rules.getJSONArray("replayParts")) {
                    parts.add(object("name", part, "url", "https://example.com/video/replays/" + path + "-" + part.toString().toLowerCase().replace(" ", "") + ".mp4"));
                }
                JSONArray videos = new JSONArray();
                videos.add(object("title", "Full Game", "items", parts));
                String title = fill(data.getJSONObject("texts").getString("replay"), "home", game.home, "away", game.away);
                entries.add(new Entry(game.start, object("id", 0, "title", title, "cover", "https://example.com/img/replays/" + path + ".jpg",
                        "date", utc(game.start), "videos", videos)));
            }
        }
        numbered(entries);
        if (day != null) {
            entries.removeIf(entry -> !entry.time.format(DAY_TEXT).equals(day));
        }
        return entries;
    }

    /** One UTC time (local noon) per day of the month (0-based) that has replays. */
    private JSONArray replayDays(String league, int year, int month) {
        TreeSet<String> days = new TreeSet<>();
        for (Entry entry : replays(league, null)) {
            LocalDate day = entry.time.toLocalDate();
            if (day.getYear() == year && day.getMonthValue() == month + 1) {
                days.add(utc(day.atTime(12, 0).atZone(ZoneId.systemDefault())));
            }
        }
        return new JSONArray(new ArrayList<Object>(days));
    }

    /** Sorts newest first and numbers the entries so that the newest has the highest id. */
    private static List<Entry> numbered(List<Entry> entries) {
        entries.sort(Comparator.comparing((Entry entry) -> entry.time).reversed());
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).json.put("id", entries.size() - i);
        }
        return entries;
    }

    /** Up to PAGE_SIZE entries with an id below start (all when start is 0); lastId is the next start. */
    private static JSONObject page(String key, List<Entry> entries, int start) {
        JSONArray items = new JSONArray();
        int lastId = start;
        boolean more = false;
        for (Entry entry : entries) {
            int id = entry.json.getIntValue("id");
            if (start == 0 || id < start) {
                if (items.size() == PAGE_SIZE) {
                    more = true;
                    break;
                }
                items.add(entry.json);
                lastId = id;
            }
        }
        return object(key, items, "lastId", lastId, "isOver", !more);
    }
}
