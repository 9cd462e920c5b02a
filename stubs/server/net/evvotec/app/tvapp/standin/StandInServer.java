/*
 * STAND-IN: not the app's real servers. One small HTTP server on 127.0.0.1:8089 that plays every
 * server the app talks to (channel feed, programme guide, ratings, catch-up, time-shift, streams,
 * search, IP lookup, account, paid status and pay-TV token), working from the JSON data of its
 * data folder (stubs/data) and the clock. Billing answers are "unlinked, unpaid, no token" unless a
 * test sets them through the static setters below.
 */
package net.evvotec.app.tvapp.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class StandInServer {
    private static final int PORT = 8089;
    private static final long HOUR = 3600_000L, DAY = 24 * HOUR, GMT7 = 7 * HOUR;

    private static HttpServer server;
    private static final File dataDir = new File("stubs/data");

    // Test-only state: set by tests' own calls, never by a start, a setting or a data file.
    private static final Map<String, JsonElement> DEVICES = new ConcurrentHashMap<>();
    private static final Map<String, JsonElement> PAID = new ConcurrentHashMap<>();
    private static volatile String token;
    private static volatile long tokenValidTo;
    private static final List<JsonObject> RATINGS = new CopyOnWriteArrayList<>();
    private static final List<Map<String, String>> TIME_SHIFTS = new CopyOnWriteArrayList<>();
    private static final List<String> EPG_REQUESTS = new CopyOnWriteArrayList<>();

    private StandInServer() {
    }

    /** Starts the server once, on the data folder stubs/data. */
    public static synchronized void ensureStarted() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: port " + PORT + " busy", e);
        }
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        // Started from a daemon thread, so its dispatcher thread is a daemon too and never keeps
        // the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Test only: the account linked to a device, as the JSON of the reply's "data"; null unlinks. */
    public static void setDeviceInfo(String deviceId, String dataJson) {
        put(DEVICES, deviceId, dataJson);
    }

    /** Test only: a member's subscription groups, as the JSON array of the reply's "data"; null clears. */
    public static void setPaidStatus(String firebaseUid, String dataJson) {
        put(PAID, firebaseUid, dataJson);
    }

    /** Test only: the token issued to every request, valid to the given epoch second; null issues none. */
    public static void setPayTvToken(String newToken, long validToSeconds) {
        token = newToken;
        tokenValidTo = validToSeconds;
    }

    /** The rating reports received, oldest first. */
    public static List<JsonObject> ratingReports() {
        return new ArrayList<>(RATINGS);
    }

    /** The time-shift requests acknowledged (channel, start, uid), oldest first. */
    public static List<Map<String, String>> timeShiftRequests() {
        return new ArrayList<>(TIME_SHIFTS);
    }

    /** The channel ids of the guide requests received, oldest first. */
    public static List<String> epgRequests() {
        return new ArrayList<>(EPG_REQUESTS);
    }

    /** Test only: forgets everything tests set and the server received. */
    public static void reset() {
        DEVICES.clear();
        PAID.clear();
        setPayTvToken(null, 0);
        RATINGS.clear();
        TIME_SHIFTS.clear();
        EPG_REQUESTS.clear();
    }

    private static void put(Map<String, JsonElement> map, String key, String json) {
        if (json == null) map.remove(key);
        else map.put(key, JsonParser.parseString(json));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.equals("/ws/channel_info")) json(ex, channelInfo(body(ex), host));
            else if (path.equals("/ws/feed_live")) json(ex, feedLive(body(ex), host));
            else if (path.equals("/ws/epg")) json(ex, epg(body(ex), host));
            else if (path.equals("/ws/device_info")) json(ex, reply(DEVICES.getOrDefault(str(body(ex), "deviceId"), new JsonObject())));
            else if (path.equals("/ws/paid_status")) json(ex, reply(PAID.getOrDefault(str(body(ex), "id_firebase_uid"), new JsonArray())));
            else if (path.equals("/paytv/token")) json(ex, payTvToken());
            else if (path.equals("/rating/report")) json(ex, rating(body(ex)));
            else if (path.equals("/ip")) json(ex, obj("ip", ex.getRemoteAddress().getAddress().getHostAddress()));
            else if (path.equals("/digitallife/video")) video(ex, q);
            else if (path.startsWith("/digitallife/seg/")) segment(ex, path);
            else if (path.startsWith("/loox_atv_dialogflow/askchannelnumber/")) json(ex, askChannelNumber(path));
            else if (path.startsWith("/img/")) send(ex, 200, "image/png", StandInMedia.png(path.hashCode()));
            else send(ex, 404, "text/plain", ("no stand-in for " + path).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- channel data and programmes ----

    private static JsonObject data() {
        try (Reader r = Files.newBufferedReader(new File(dataDir, "channels.json").toPath())) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: no channels.json in " + dataDir, e);
        }
    }

    private static List<JsonObject> channels() {
        List<JsonObject> list = new ArrayList<>();
        data().getAsJsonArray("channels").forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    /** The channel of "TCCH<id>" or "<id>"; anything after the digits is ignored. */
    private static JsonObject channel(String ref) {
        String digits = ref == null ? "" : ref.replaceFirst("^TCCH", "").replaceFirst("\\D.*$", "");
        for (JsonObject ch : channels()) {
            if (ch.get("id_channel").getAsString().equals(digits)) return ch;
        }
        return null;
    }

    /** A programme: index into the channel's list and its time in epoch ms. */
    private record Prog(JsonObject ch, int index, long start, long stop) {
    }

    private static long midnight(long ms) {
        return (ms + GMT7) / DAY * DAY - GMT7;
    }

    /**
     * The channel's programmes overlapping [from, to). Each day from midnight GMT+7 runs through
     * the channel's list of [name, description, minutes], again from the top until midnight.
     */
    private static List<Prog> programmes(JsonObject ch, long from, long to) {
        List<Prog> out = new ArrayList<>();
        JsonArray list = ch.getAsJsonArray("programmes");
        for (long day = midnight(from); day < to; day += DAY) {
            long t = day;
            for (int i = 0; t < day + DAY; i++) {
                int index = i % list.size();
                long stop = Math.min(t + list.get(index).getAsJsonArray().get(2).getAsLong() * 60_000, day + DAY);
                if (stop > from && t < to) out.add(new Prog(ch, index, t, stop));
                t = stop;
            }
        }
        return out;
    }

    private static String gmt7(String pattern, long ms) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        return f.format(ms);
    }

    private static long parse(String pattern, String zone, String text) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(zone));
        try {
            return f.parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time: " + text);
        }
    }

    private static int id(JsonObject ch) {
        return ch.get("id_channel").getAsInt();
    }

    /** A programme as the guide sends it (EpgDataModel). */
    private static JsonObject epgItem(Prog p, String host) {
        JsonArray def = p.ch.getAsJsonArray("programmes").get(p.index).getAsJsonArray();
        int programId = id(p.ch) * 100 + p.index;
        JsonObject o = new JsonObject();
        o.addProperty("id_epg", id(p.ch) + gmt7("yyyyMMddHHmm", p.start));
        o.addProperty("card_type", "topic");
        o.addProperty("epg_image", host + "/img/epg" + programId + ".png");
        o.addProperty("nam_epg_th", def.get(0).getAsString());
        o.addProperty("desc_epg_th", def.get(1).getAsString());
        o.addProperty("epg_start", gmt7("yyyy-MM-dd HH:mm:ss", p.start));
        o.addProperty("epg_stop", gmt7("yyyy-MM-dd HH:mm:ss", p.stop));
        o.addProperty("id_channel", id(p.ch));
        o.add("community", p.ch.get("community"));
        o.add("nam_channel_th", p.ch.get("nam_channel_th"));
        o.addProperty("id_program", programId);
        return o;
    }

    /** A channel with the programme on air now, as the channel feed sends it (FeedModel). */
    private static JsonObject feedItem(JsonObject ch, String host) {
        long now = System.currentTimeMillis();
        JsonObject o = epgItem(programmes(ch, now, now + 1).get(0), host);
        o.remove("card_type");
        o.remove("desc_epg_th");
        for (String key : new String[]{"channel_pin", "channel_order", "program_type"}) o.add(key, ch.get(key));
        o.addProperty("channel_image", host + "/img/ch" + id(ch) + ".png");
        o.addProperty("url_live", host + "/digitallife/video?action=live&channel=TCCH" + id(ch));
        return o;
    }

    /** Channels without tags are free; the others need one of their tags in the list. */
    private static boolean entitled(JsonObject ch, JsonArray tags) {
        JsonArray own = ch.getAsJsonArray("tags");
        if (own.size() == 0) return true;
        for (JsonElement t : own) if (tags.contains(t)) return true;
        return false;
    }

    private static JsonObject channelInfo(JsonObject req, String host) {
        JsonArray tags = req.has("tag") && req.get("tag").isJsonArray() ? req.getAsJsonArray("tag") : new JsonArray();
        JsonArray list = new JsonArray();
        for (JsonObject ch : channels()) if (entitled(ch, tags)) list.add(feedItem(ch, host));
        return reply(list);
    }

    /** Pages of 20 channels from "rank", of one program type (0: all), with the member's groups. */
    private static JsonObject feedLive(JsonObject req, String host) {
        JsonArray tags = new JsonArray();
        for (JsonElement g : PAID.getOrDefault(str(req, "id_firebase_uid"), new JsonArray()).getAsJsonArray()) {
            tags.add(g.getAsJsonObject().get("tag"));
        }
        int type = req.get("programTypeId").getAsInt(), rank = req.get("rank").getAsInt();
        JsonArray list = new JsonArray();
        List<JsonObject> all = channels();
        for (JsonObject ch : all) {
            if (entitled(ch, tags) && (type == 0 || ch.getAsJsonObject("program_type").has("" + type))) {
                if (rank-- <= 0 && list.size() < 20) list.add(feedItem(ch, host));
            }
        }
        return reply(list);
    }

    private static JsonObject epg(JsonObject req, String host) {
        JsonObject data = new JsonObject();
        data.addProperty("id_channel", req.get("id_channel").getAsString());
        EPG_REQUESTS.add(req.get("id_channel").getAsString());
        JsonArray list = new JsonArray();
        JsonObject ch = channel(req.get("id_channel").getAsString());
        if (ch != null) {
            long from = parse("yyyy-MM-dd HH:mm:ss", "GMT+7", str(req, "epg_start"));
            long to = parse("yyyy-MM-dd HH:mm:ss", "GMT+7", str(req, "epg_stop"));
            for (Prog p : programmes(ch, from, to)) list.add(epgItem(p, host));
        }
        data.add("epg_data", list);
        return reply(data);
    }

    // ---- billing stand-ins, ratings, search ----

    private static JsonObject payTvToken() {
        JsonObject o = new JsonObject();
        o.addProperty("code", token == null ? 1 : 0);
        o.addProperty("token", token);
        o.addProperty("valid_to", token == null ? 0 : tokenValidTo);
        return o;
    }

    private static JsonObject rating(JsonObject report) {
        RATINGS.add(report);
        return obj("save", String.valueOf(RATINGS.size()));
    }

    /** The number of the channel named in the text, by its number or its name. */
    private static JsonObject askChannelNumber(String path) {
        String[] parts = path.split("/", 7);
        String text = parts.length == 7 ? parts[6].toLowerCase(Locale.ROOT) : "";
        String digits = text.replaceAll("\\D+", " ").trim().split(" ")[0];
        for (JsonObject ch : channels()) {
            String name = ch.get("nam_channel_th").getAsString().toLowerCase(Locale.ROOT);
            if (ch.get("id_channel").getAsString().equals(digits) || text.contains(name)) {
                return obj("result", "ok", "output", ch.get("id_channel").getAsString());
            }
        }
        return obj("result", "not found", "output", "");
    }

    // ---- the recorder: catch-up, time-shift and streams ----

    private static void video(HttpExchange ex, Map<String, String> q) throws IOException {
        String action = q.getOrDefault("action", "");
        JsonObject ch = channel(q.get("channel"));
        if (action.equals("video_available")) {
            json(ex, available(ch, q));
        } else if (ch == null) {
            send(ex, 404, "text/plain", ("no channel " + q.get("channel")).getBytes(StandardCharsets.UTF_8));
        } else if (action.equals("live") && !(q.getOrDefault("token", "").equals(token) && System.currentTimeMillis() / 1000 < tokenValidTo)) {
            // a live stream plays only with the pay-TV token in force
            send(ex, 401, "text/plain", "token not valid".getBytes(StandardCharsets.UTF_8));
        } else if (action.equals("timeshift") && q.containsKey("start")) {
            Map<String, String> request = new HashMap<>();
            request.put("channel", "" + id(ch));
            request.put("start", q.get("start"));
            request.put("uid", q.get("uid"));
            TIME_SHIFTS.add(request);
            send(ex, 200, "text/plain", ("OK timeshift " + id(ch) + " " + q.get("start")).getBytes(StandardCharsets.UTF_8));
        } else {
            String playlist = StandInMedia.playlist(id(ch), !action.equals("vod"), System.currentTimeMillis());
            send(ex, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * "OK" when the range is a whole programme of the channel that ended within the channel's
     * catch-up hours and its recording is at least `percent` complete; "!OK" otherwise.
     */
    private static JsonObject available(JsonObject ch, Map<String, String> q) {
        if (ch == null) return obj("No channel found", q.get("channel"), "result", "!OK");
        long start = parse("yyyyMMddHHmmss", "GMT", q.get("start"));
        long stop = parse("yyyyMMddHHmmss", "GMT", q.get("stop"));
        long now = System.currentTimeMillis();
        boolean whole = programmes(ch, start, stop).stream().anyMatch(p -> p.start == start && p.stop == stop);
        boolean ok = whole && stop <= now && start >= now - data().get("catchup_hours").getAsLong() * HOUR
                && ch.get("recorded_percent").getAsInt() >= Integer.parseInt(q.getOrDefault("percent", "100"));
        return obj("result", ok ? "OK" : "!OK");
    }

    private static void segment(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");   // "", digitallife, seg, <channel>, <n>.ts
        JsonObject ch = channel(parts[3]);
        if (ch == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, "video/mp2t", StandInMedia.segment(id(ch), Long.parseLong(parts[4].replace(".ts", ""))));
    }

    // ---- HTTP plumbing ----

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        // the player appends its token to a URL that already has a query, after a second '?'
        for (String pair : raw.split("[&?]")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static JsonObject body(HttpExchange ex) {
        return JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }

    /** The services' envelope: {"code": 0, "data": ...}. */
    private static JsonObject reply(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("data", data);
        return o;
    }

    private static void json(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
