// Stand-in for the app's content server and sites, which can't be had: the "/<site>/hs/..." API that
// the kino screens call, the site's title pages and download lists they scrape, the older site that
// the kinogo screens scrape (under /kinogo), images and media. Everything is made from the seed in
// stubs/server/seed/ and kept in memory. Listens on 127.0.0.1.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Serves the app's HTTP requests from memory on 127.0.0.1. The constructor reads the seed JSON
 * once into titles, users and per-title comments. Every request then passes through the
 * synchronized handle, which sends /SITE/hs/GROUP/ACTION paths to api and all other paths to site.
 * Nothing is persisted: registrations, ratings, comments, reports and settings live only in these
 * maps until the process stops, and the public ratings, reports and media lists let a caller read
 * back what the app sent. Mail is only stored per address and printed to the console, never
 * delivered. Each .png path gets a 16x16 solid image whose hue comes from the path's hash, and
 * each .mp4 path containing /media/ gets the same 140-byte file, an ftyp box plus a 60-second
 * movie header with no tracks, whatever the title or quality.
 */
public class ContentServer {

    static final Gson GSON = new Gson();
    static final int PAGE = 20, COMMENTS_PAGE = 10;
    static final Pattern API = Pattern.compile("/[^/]+/hs/([A-Z]+)/([A-Z]+)/?");
    /** A title page of either site: /film/NEWSID.html or /serial/NEWSID.html. */
    static final Pattern TITLE_PAGE = Pattern.compile("/(film|serial)/(\\d+)\\.html");

    final HttpServer http;
    final String base;
    final JsonObject seed;
    final List<JsonObject> titles = new ArrayList<>();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> comments = new HashMap<>();
    /** Users' rates per title id (title id -> user id -> 1..5). */
    public final Map<String, Map<String, Integer>> ratings = new HashMap<>();
    /** Error reports and feedback, in the order they came. */
    public final List<String> reports = new ArrayList<>();
    /** Paths of the media files fetched, in the order they came (the player stand-in fetches what it plays). */
    public final List<String> media = java.util.Collections.synchronizedList(new ArrayList<>());
    final Map<String, String> mail = new HashMap<>();
    final Random random = new Random();

    record Reply(int code, String type, byte[] data) {}

    public static void main(String[] args) throws IOException {
        ContentServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Content server at " + s.base + "  (app: -Dkino.baseUrl=" + s.base + ")");
    }

    public static ContentServer start(int port) throws IOException {
        return new ContentServer(port);
    }

    ContentServer(int port) throws IOException {
        seed = JsonParser.parseReader(seedReader("kino.json")).getAsJsonObject();
        for (JsonElement t : seed.getAsJsonArray("titles")) titles.add(t.getAsJsonObject());
        for (JsonElement u : seed.getAsJsonArray("users")) users.put(u.getAsJsonObject().get("id").getAsString(), u.getAsJsonObject().deepCopy());
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            comments.computeIfAbsent(c.get("video").getAsString(), k -> new ArrayList<>())
                    .add(comment(users.get(c.get("user").getAsString()), c.get("time").getAsString(), c.get("comment").getAsString()));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.start();
    }

    /** Seed files: the directory named by -Dkino.server.seed, else stubs/server/seed/ under the working directory, else the class path. */
    static Reader seedReader(String name) throws IOException {
        Path p = Path.of(System.getProperty("kino.server.seed", "stubs/server/seed"), name);
        InputStream in = Files.exists(p) ? Files.newInputStream(p) : ContentServer.class.getResourceAsStream("seed/" + name);
        if (in == null) throw new IOException("seed not found: " + p);
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String getBaseUrl() { return base; }

    public void stop() { http.stop(0); }

    /** The last "mail" (printed to the console) sent to this address, or null. */
    public String lastMail(String email) { return mail.get(email.toLowerCase()); }

    void sendMail(String email, String text) {
        mail.put(email, text);
        System.out.println("[mail to " + email + "] " + text);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = API.matcher(path);
            if (m.matches()) r = api(m.group(1), m.group(2), ex.getRequestMethod(), ex.getRequestHeaders(), body.trim());
            else r = site(path, query == null ? "" : query);
        } catch (Exception e) {
            e.printStackTrace();
            r = text(500, "Ошибка сервера");
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.data.length == 0 ? -1 : r.data.length);
        ex.getResponseBody().write(r.data);
        ex.close();
    }

    // ------------------------------------------------------------------ API

    Reply api(String group, String action, String method, Headers h, String body) {
        String id = hdr(h, "id"), user = hdr(h, "user");
        JsonObject u = user == null ? null : users.get(user);
        switch (group + "/" + action) {
            case "VIDEO/LIST": return json(page(filter(h), hdr(h, "last")));
            case "VIDEO/SEARCH": return json(page(search(body), hdr(h, "last")));
            case "VIDEO/HINT": {
                List<String> names = new ArrayList<>();
                for (JsonObject t : search(body)) if (names.size() < 10) names.add(str(t, "name"));
                return json(names);
            }
            case "VIDEO/OBJECT": {
                JsonObject t = title(id);
                return t == null ? text(404, "Видео не найдено") : json(details(t));
            }
            case "VIDEO/COMMENT": {
                if (title(id) == null) return text(404, "Видео не найдено");
                List<JsonObject> list = comments.computeIfAbsent(id, k -> new ArrayList<>());
                if (method.equals("GET")) {
                    String date = hdr(h, "date");
                    int from = 0;
                    if (date != null && !date.isEmpty()) {
                        from = list.size();
                        for (int i = list.size() - 1; i >= 0; i--) if (str(list.get(i), "time").equals(date)) { from = i + 1; break; }
                    }
                    return json(list.subList(from, Math.min(list.size(), from + COMMENTS_PAGE)));
                }
                if (u == null) return text(403, "Войдите, чтобы оставить комментарий");
                if (u.get("blacklist").getAsBoolean()) return text(403, "Вы в чёрном списке и не можете оставлять комментарии");
                if (body.isEmpty()) return text(400, "Пустой комментарий");
                list.add(0, comment(u, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), body));
                return text(200, "Комментарий добавлен");
            }
            case "VIDEO/RATE": {
                if (title(id) == null) return text(404, "Видео не найдено");
                if (u == null) return text(403, "Оценивать могут только авторизованные пользователи");
                int rate = Integer.parseInt(body);
                if (rate < 1 || rate > 5) return text(400, "Оценка от 1 до 5");
                ratings.computeIfAbsent(id, k -> new HashMap<>()).put(user, rate);
                return text(200, "Спасибо, ваша оценка учтена");
            }
            case "VIDEO/ERROR":
                return report("Ошибка в видео " + id + " от " + user + ": " + body, "Спасибо, сообщение об ошибке отправлено");
            case "SUPPORT/BACKCONTACT":
                return report("Обращение от " + user + " «" + hdr(h, "theme") + "»: " + body, "Спасибо! Ваше сообщение отправлено");
            case "SUPPORT/INFO": return json(info());
            case "USER/LOGIN": {
                if (method.equals("PUT")) { // refresh of the stored account at start
                    return u != null && str(u, "email").equalsIgnoreCase(hdr(h, "email")) ? json(profile(u)) : text(403, "Пользователь не найден");
                }
                JsonObject c = JsonParser.parseString(body).getAsJsonObject();
                JsonObject found = byEmail(str(c, "email"));
                return found != null && str(found, "password").equals(str(c, "password")) ? json(profile(found)) : text(403, "Неверный e-mail или пароль");
            }
            case "USER/REGISTR": {
                JsonObject c = JsonParser.parseString(body).getAsJsonObject();
                String email = str(c, "email").trim().toLowerCase(), password = str(c, "password");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return text(400, "Введите корректный e-mail");
                if (password.length() < 6) return text(400, "Пароль должен быть не короче 6 символов");
                if (byEmail(email) != null) return text(409, "Пользователь с таким e-mail уже зарегистрирован");
                JsonObject n = new JsonObject();
                n.addProperty("id", "u" + (users.size() + 1));
                n.addProperty("email", email);
                n.addProperty("password", password);
                n.addProperty("chekedEmail", false);
                n.addProperty("blacklist", false);
                users.put(str(n, "id"), n);
                sendCode(n);
                return json(profile(n));
            }
            case "USER/RESTORE": {
                JsonObject found = byEmail(body);
                if (found == null) return text(404, "Пользователь с таким e-mail не найден");
                sendMail(str(found, "email"), "Ваш пароль: " + str(found, "password"));
                return text(200, "Пароль отправлен на " + str(found, "email"));
            }
            case "USER/CHECK": {
                if (u == null) return text(403, "Пользователь не найден");
                if (method.equals("PUT")) {
                    sendCode(u);
                    return text(200, "Код отправлен на " + str(u, "email"));
                }
                if (!u.has("code") || !str(u, "code").equalsIgnoreCase(body)) return text(400, "Неверный код");
                u.remove("code");
                u.addProperty("chekedEmail", true);
                return json(profile(u));
            }
            case "USER/SETTINGS": {
                if (u == null) return text(403, "Пользователь не найден");
                if (method.equals("POST")) u.add("settings", JsonParser.parseString(body));
                if (!u.has("settings")) u.add("settings", JsonParser.parseString(
                        "{\"playerQuality\":0,\"playerScreenSize\":0,\"playerControlVolume\":true,\"playerControlLight\":true}"));
                return json(u.get("settings"));
            }
        }
        if (action.equals("TYPES") && seed.has(group)) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement c : seed.getAsJsonArray(group)) list.add(category(group, c.getAsJsonObject()));
            return json(list);
        }
        return text(404, "Неизвестный запрос");
    }

    /** Headers arrive as ISO-8859-1 characters; the client writes UTF-8. */
    static String hdr(Headers h, String key) {
        String v = h.getFirst(key);
        return v == null ? null : new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    static String str(JsonObject o, String key) { return o.has(key) ? o.get(key).getAsString() : ""; }

    JsonObject title(String id) {
        for (JsonObject t : titles) if (str(t, "id").equals(id)) return t;
        return null;
    }

    JsonObject byEmail(String email) {
        for (JsonObject u : users.values()) if (str(u, "email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    List<JsonObject> filter(Headers h) {
        List<JsonObject> out = new ArrayList<>();
        String rate = hdr(h, "filter_rate"), year = hdr(h, "filter_year");
        for (JsonObject t : titles) {
            if (!has(t, "genres", hdr(h, "filter_genre")) || !has(t, "countries", hdr(h, "filter_country"))
                    || !has(t, "qualities", hdr(h, "filter_quality")) || !has(t, "translates", hdr(h, "filter_translate"))) continue;
            if (rate != null && rate(t) < Integer.parseInt(rate)) continue;
            if (year != null && t.get("date").getAsInt() != Integer.parseInt(year)) continue;
            if (hdr(h, "filter_only_serial") != null && isFilm(t)) continue;
            if (hdr(h, "filter_only_film") != null && !isFilm(t)) continue;
            out.add(t);
        }
        return out;
    }

    static boolean has(JsonObject t, String key, String value) {
        return value == null || t.getAsJsonArray(key).contains(new JsonPrimitive(value));
    }

    /** Titles whose name, an actor or the year contains the query, case aside ("20" finds more than a page). */
    List<JsonObject> search(String query) {
        List<JsonObject> out = new ArrayList<>();
        String q = query.toLowerCase();
        for (JsonObject t : titles)
            if (!q.isEmpty() && (str(t, "name").toLowerCase().contains(q) || t.get("actors").toString().toLowerCase().contains(q)
                    || t.get("date").toString().contains(q))) out.add(t);
        return out;
    }

    /** One page of PAGE titles after the one with the id "last". */
    List<Map<String, Object>> page(List<JsonObject> list, String last) {
        int from = 0;
        if (last != null) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) if (str(list.get(i), "id").equals(last)) from = i + 1;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject t : list.subList(from, Math.min(list.size(), from + PAGE))) out.add(movie(t));
        return out;
    }

    static boolean isFilm(JsonObject t) { return !t.has("seasons"); }

    /** The seed rate counts as one vote among the users' ones. */
    int rate(JsonObject t) {
        Map<String, Integer> r = ratings.getOrDefault(str(t, "id"), Map.of());
        double sum = t.get("rate").getAsInt();
        for (int v : r.values()) sum += v;
        return (int) Math.round(sum / (r.size() + 1));
    }

    static String originalId(JsonObject t) { return String.valueOf(1000 + t.get("id").getAsInt()); }

    JsonObject cat(String group, String id) {
        for (JsonElement c : seed.getAsJsonArray(group)) if (str(c.getAsJsonObject(), "id").equals(id)) return c.getAsJsonObject();
        throw new IllegalStateException(group + " " + id);
    }

    JsonObject category(String group, JsonObject c) {
        JsonObject o = c.deepCopy();
        o.addProperty("icon", base + "/img/" + group.toLowerCase() + "/" + str(c, "id") + ".png");
        return o;
    }

    List<String> list(JsonObject t, String key) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : t.getAsJsonArray(key)) out.add(e.getAsString());
        return out;
    }

    Map<String, Object> movie(JsonObject t) {
        List<String> q = list(t, "qualities");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", str(t, "id"));
        m.put("name", str(t, "name"));
        m.put("icon", "/uploads/posters/" + str(t, "id") + ".png");
        m.put("time", str(t, "time"));
        m.put("rate", rate(t));
        m.put("date", t.get("date").getAsInt());
        m.put("quality", str(cat("QUALITY", q.get(q.size() - 1)), "name"));
        m.put("translate", str(cat("TRANSLATE", list(t, "translates").get(0)), "name"));
        m.put("isFilm", isFilm(t));
        return m;
    }

    Map<String, Object> details(JsonObject t) {
        Map<String, Object> m = movie(t);
        String id = str(t, "id");
        m.put("screens", List.of(id + "-1.png", id + "-2.png", id + "-3.png"));
        List<JsonObject> geners = new ArrayList<>(), country = new ArrayList<>(), actors = new ArrayList<>();
        for (String g : list(t, "genres")) geners.add(category("GENER", cat("GENER", g)));
        for (String c : list(t, "countries")) country.add(category("COUNTRY", cat("COUNTRY", c)));
        for (String a : list(t, "actors")) {
            JsonObject o = new JsonObject();
            o.addProperty("name", a);
            o.addProperty("id", Integer.toHexString(a.hashCode()));
            actors.add(o);
        }
        m.put("geners", geners);
        m.put("description", str(t, "description"));
        m.put("actors", actors);
        m.put("country", country);
        m.put("producer", str(t, "producer"));
        m.put("originalId", originalId(t));
        m.put("original", pagePath(t));
        return m;
    }

    JsonObject comment(JsonObject user, String time, String text) {
        JsonObject c = new JsonObject(), u = new JsonObject();
        u.addProperty("name", str(user, "email").replaceAll("@.*", ""));
        u.addProperty("subscribe", "");
        u.addProperty("id", str(user, "id"));
        c.addProperty("time", time);
        c.addProperty("comment", text);
        c.add("user", u);
        return c;
    }

    static JsonObject profile(JsonObject u) {
        JsonObject p = new JsonObject();
        for (String k : new String[]{"id", "email", "chekedEmail", "blacklist"}) p.add(k, u.get(k));
        return p;
    }

    String code() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 6; i++) s.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
        return s.toString();
    }

    void sendCode(JsonObject u) {
        u.addProperty("code", code());
        sendMail(str(u, "email"), "Код подтверждения e-mail: " + str(u, "code"));
    }

    Reply report(String line, String answer) {
        reports.add(line);
        System.out.println("[report] " + line);
        return text(200, answer);
    }

    JsonObject info() {
        JsonObject a = seed.getAsJsonObject("app").deepCopy();
        a.addProperty("urlSite", base);
        a.addProperty("urlVideo", base + "/");
        a.addProperty("urlPrefScreens", base + "/uploads/screens/");
        JsonObject msg = a.getAsJsonObject("infoMsg");
        if (msg != null) {
            msg.addProperty("icon", base + "/img/info.png");
            msg.addProperty("url", base + "/page/news");
        }
        JsonArray social = new JsonArray(), contacts = new JsonArray();
        for (JsonElement s : a.getAsJsonArray("social")) {
            JsonObject o = new JsonObject();
            o.addProperty("icon", base + "/img/social/" + s.getAsString() + ".png");
            o.addProperty("url", base + "/page/" + s.getAsString());
            social.add(o);
        }
        for (JsonElement c : a.getAsJsonArray("contacts")) {
            JsonObject o = new JsonObject();
            o.addProperty("icon", base + "/img/contacts/" + contacts.size() + ".png");
            o.addProperty("data", c.getAsString().startsWith("/") ? base + c.getAsString() : c.getAsString());
            contacts.add(o);
        }
        a.add("social", social);
        a.add("contacts", contacts);
        return a;
    }

    // ------------------------------------------------------------------ site

    Reply site(String path, String query) throws IOException {
        if (path.endsWith(".png")) return new Reply(200, "image/png", png(path));
        if (path.contains("/media/") && path.endsWith(".mp4") && media.add(path)) return new Reply(200, "video/mp4", mp4(60));
        if (path.startsWith("/kinogo")) return kinogo(path.substring(7), query);
        Matcher m = TITLE_PAGE.matcher(path);
        for (JsonObject t : titles) {
            if (m.matches() && originalId(t).equals(m.group(2)) && isFilm(t) == m.group(1).equals("film")) return html(titlePage(t));
            if (path.equals("/engine/ajax/cdn_download.php") && isFilm(t) && query.equals("news_id=" + originalId(t))) return html(downloads(t));
        }
        if (path.startsWith("/page/")) return html("<html><body><h1>" + path.substring(6) + "</h1></body></html>");
        return notFound();
    }

    static String pagePath(JsonObject t) { return (isFilm(t) ? "/film/" : "/serial/") + originalId(t) + ".html"; }

    String media(JsonObject t, String part, String quality) {
        return base + "/media/" + str(t, "id") + "/" + part + "/" + str(cat("QUALITY", quality), "name") + ".mp4";
    }

    /** The series player script: [{"title":..,"folder":[{"title":..,"file":"[720p]url:hls:manifest.m3u8 or url,..."},..]},..] */
    String playerScript(JsonObject t) {
        StringBuilder s = new StringBuilder();
        s.append("<div id=\"player\"></div><script>var player = new Playerjs({id:\"player\", file:[");
        JsonArray seasons = t.getAsJsonArray("seasons");
        for (int i = 0; i < seasons.size(); i++) {
            s.append(i > 0 ? "," : "").append("{\"title\":\"Сезон ").append(i + 1).append("\",\"folder\":[");
            for (int e = 0; e < seasons.get(i).getAsInt(); e++) {
                s.append(e > 0 ? "," : "").append("{\"title\":\"Серия ").append(e + 1).append("\",\"file\":\"");
                List<String> q = list(t, "qualities");
                for (int k = 0; k < q.size(); k++) {
                    String url = media(t, "s" + (i + 1) + "e" + (e + 1), q.get(k));
                    s.append(k > 0 ? "," : "").append("[").append(str(cat("QUALITY", q.get(k)), "name")).append("]")
                            .append(url).append(":hls:manifest.m3u8 or ").append(url);
                }
                s.append("\"}");
            }
            s.append("]}");
        }
        s.append("]});</script>");
        return s.toString();
    }

    /** Title page: films carry "download" links of the main translation, series a player script with seasons and episodes. */
    String titlePage(JsonObject t) {
        StringBuilder s = new StringBuilder(head(str(t, "name"))
                + "<h1>" + str(t, "name") + " (" + t.get("date") + ")</h1><img src=\"/uploads/posters/" + str(t, "id") + ".png\">"
                + "<div class=\"description\">" + str(t, "description") + "</div>");
        if (isFilm(t)) {
            s.append("<div class=\"download\">");
            for (String q : list(t, "qualities"))
                s.append("<a download href=\"").append(media(t, list(t, "translates").get(0), q)).append("\">").append(str(cat("QUALITY", q), "name")).append("</a> ");
            s.append("</div>");
        } else {
            s.append(playerScript(t));
        }
        return s.append("</body></html>").toString();
    }

    /** The film's download list: one cdn_download_item per translation, labels without "p". */
    String downloads(JsonObject t) {
        StringBuilder s = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><div class=\"cdn_download\">");
        for (String tr : list(t, "translates")) {
            s.append("<div class=\"cdn_download_item\"><span>Перевод:</span><span>").append(str(cat("TRANSLATE", tr), "name")).append("</span><div>");
            for (String q : list(t, "qualities"))
                s.append("<a class=\"downloadItems\" href=\"").append(media(t, tr, q)).append("\">").append(str(cat("QUALITY", q), "name").replace("p", "")).append("</a>");
            s.append("</div></div>");
        }
        return s.append("</div></body></html>").toString();
    }

    // ------------------------------------------------------------------ the older site (kinogo screens)

    /**
     * The older site under /kinogo: lists (all, /category/NAME, /search/QUERY, each with /page/N/, 10 a
     * page, 404 past the end), title pages /film|serial/NEWSID.html and their poster lists.
     */
    Reply kinogo(String path, String query) {
        Matcher m = Pattern.compile("(?:/(category|search)/([^/]+))?(?:/page/(\\d+))?/?").matcher(path);
        if (m.matches()) {
            String key = m.group(2) == null ? null : URLDecoder.decode(m.group(2).replace("+", "%2B"), StandardCharsets.UTF_8);
            JsonObject categories = seed.getAsJsonObject("kinogo");
            List<JsonObject> list = new ArrayList<>();
            if ("search".equals(m.group(1))) list = search(key);
            else for (JsonObject t : titles) if (inCategory(t, key == null ? "all" : categories.has(key) ? str(categories, key) : "none")) list.add(t);
            int page = m.group(3) == null ? 1 : Integer.parseInt(m.group(3)), from = (page - 1) * 10;
            if (page > 1 && from >= list.size()) return notFound();
            StringBuilder s = new StringBuilder(head(key == null ? "Главная" : key));
            for (JsonObject t : list.subList(from, Math.min(list.size(), from + 10)))
                s.append("<div class=\"shortstory\"><div class=\"shortstorytitle\"><h2><a href=\"").append(pagePath(t)).append("\">").append(str(t, "name"))
                        .append("</a></h2></div><div class=\"shortimg\">").append(poster(t)).append("<div class=\"quote\">").append(str(t, "description"))
                        .append("</div></div>").append(rating(t)).append("</div>");
            return html(s.append("</body></html>").toString());
        }
        m = TITLE_PAGE.matcher(path);
        for (JsonObject t : titles) {
            if (m.matches() && originalId(t).equals(m.group(2)) && isFilm(t) == m.group(1).equals("film")) return html(kinogoPage(t));
            if (path.matches("/engine/ajax/getposters(_serials)?\\.php") && query.equals("news_id=" + originalId(t))) {
                StringBuilder s = new StringBuilder(head(str(t, "name")));
                for (int i = 1; i <= 3; i++) s.append("<img class=\"lazys\" src=\"").append(base).append("/uploads/screens/").append(str(t, "id")).append("-").append(i).append(".png\">");
                return html(s.append("</body></html>").toString());
            }
        }
        return notFound();
    }

    /** A category rule from the seed: "+"-joined terms, each all / film / serial / from:YEAR / a genre or country id. */
    static boolean inCategory(JsonObject t, String rule) {
        for (String k : rule.split("\\+")) {
            boolean ok = k.equals("all") || k.equals("film") && isFilm(t) || k.equals("serial") && !isFilm(t)
                    || k.startsWith("from:") && t.get("date").getAsInt() >= Integer.parseInt(k.substring(5))
                    || has(t, "genres", k) || has(t, "countries", k);
            if (!ok) return false;
        }
        return true;
    }

    /** The title page in the shape Film and Serial read. */
    String kinogoPage(JsonObject t) {
        String id = str(t, "id");
        StringBuilder s = new StringBuilder(head(str(t, "name")))
                .append("<div class=\"relatednews_title\"><span class=\"selection_index\" id=\"selection_index_").append(originalId(t)).append("\"></span></div>")
                .append("<div class=\"shortstorytitle\"><h1>").append(str(t, "name")).append("</h1></div>").append(rating(t))
                .append("<div class=\"fullimg\"><div id=\"news-id-").append(originalId(t)).append("\"><a href=\"/uploads/posters/").append(id).append(".png\">")
                .append(poster(t)).append("</a>").append(str(t, "description")).append("<div class=\"quote\">Год выпуска: ").append(t.get("date"))
                .append(" Страна: ").append(names(t, "countries", "COUNTRY")).append(" Жанр: ").append(names(t, "genres", "GENER"))
                .append(" Качество: ").append(movie(t).get("quality")).append(" Перевод: ").append(names(t, "translates", "TRANSLATE"))
                .append(" Продолжительность: ").append(str(t, "time")).append(" Режиссер: ").append(str(t, "producer"))
                .append(" В ролях: ").append(String.join(", ", list(t, "actors"))).append("</div></div></div><div class=\"screens\">");
        for (int i = 1; i <= 3; i++) s.append("<a href=\"").append(base).append("/uploads/screens/").append(id).append("-").append(i).append(".png\"></a>");
        s.append("</div>");
        if (isFilm(t)) {
            s.append("<div class=\"download\">");
            for (String q : list(t, "qualities")) {
                String label = str(cat("QUALITY", q), "name").replace("p", "");
                s.append("<a download href=\"").append(base).append("/kinogo/media/").append(id).append("/").append(label).append(".mp4\">Скачать ").append(label).append("</a> ");
            }
            s.append("</div>");
        } else {
            s.append(playerScript(t));
        }
        s.append("<ul class=\"ul_related\">");
        int n = 0;
        for (JsonObject r : titles) { // up to 4 others of the same first genre
            if (r == t || n == 4 || !has(r, "genres", list(t, "genres").get(0))) continue;
            n++;
            s.append("<li><a href=\"").append(pagePath(r)).append("\">").append(poster(r)).append("</a></li>");
        }
        return s.append("</ul></body></html>").toString();
    }

    /** The poster, its alt text ending in "сезон)" for a series, which the screens tell series by. */
    static String poster(JsonObject t) {
        int seasons = isFilm(t) ? 0 : t.getAsJsonArray("seasons").size();
        return "<img src=\"/uploads/posters/" + str(t, "id") + ".png\" alt=\"" + str(t, "name") + " ("
                + (seasons == 0 ? t.get("date").toString() : seasons == 1 ? "1 сезон" : "1-" + seasons + " сезон") + ")\">";
    }

    String rating(JsonObject t) {
        return "<ul class=\"unit-rating\"><li class=\"current-rating\">" + rate(t) * 20 + "</li></ul>";
    }

    String names(JsonObject t, String key, String group) {
        List<String> out = new ArrayList<>();
        for (String id : list(t, key)) out.add(str(cat(group, id), "name"));
        return String.join(", ", out);
    }

    static String head(String title) { return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"; }

    static Reply notFound() { return new Reply(404, "text/html; charset=utf-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8)); }

    /** A small solid image, its colour taken from the path. */
    static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A minimal MP4: an ftyp box and a moov box holding only mvhd (timescale 1000, the given length). */
    static byte[] mp4(int seconds) {
        ByteBuffer b = ByteBuffer.allocate(24 + 116);
        b.putInt(24).put("ftypisom".getBytes()).putInt(0x200).put("isommp41".getBytes());
        b.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(seconds * 1000).putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        for (int v : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) b.putInt(v);
        b.put(new byte[24]).putInt(2);
        return b.array();
    }

    static Reply text(int code, String s) { return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

    static Reply json(Object o) { return text(200, GSON.toJson(o)); }

    static Reply html(String s) { return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
}
