package server;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the app's content and report server (com.bralerix.request.RequestService). It
 * listens on 127.0.0.1 only and answers the API paths from the JSON data files in data/ beside
 * it, serving the downloadable files from files/. Each answer is worked out from the request:
 * lookups by key, filters by category, package, tag, locale or query, pages, and posted reports,
 * tokens, user info and feedback, which are kept and feed later answers (sticker ranking) and
 * the posts/ listing. "{base}" in the data files stands for the server's own address.
 */
public class ContentServer extends NanoHTTPD {

    private static final String JSON = "application/json; charset=utf-8";
    private static final int PAGE_SIZE = 10;

    private final File dataDir;
    private final File filesDir;
    private final Map<String, List<JSONObject>> posts = new HashMap<>();
    private final Map<String, Integer> stickerSends = new HashMap<>();
    private final List<String> shortUrls = new ArrayList<>();

    /** A server over stubs/server under the project folder, on a free port of 127.0.0.1. */
    public ContentServer() {
        this(new File("stubs/server"), 0);
    }

    public ContentServer(File root, int port) {
        super("127.0.0.1", port);
        this.dataDir = new File(root, "data");
        this.filesDir = new File(root, "files");
    }

    /** The address the app's RequestManager is pointed at, e.g. "http://127.0.0.1:40123/api/". */
    public String getBaseUrl() {
        return getOrigin() + "api/";
    }

    private String getOrigin() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    /** What was posted to one kind of report ("feedback", "push_token", "user_info", ...). */
    public synchronized List<JSONObject> getPosts(String kind) {
        List<JSONObject> list = posts.get(kind);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> body = new HashMap<>();
        try {
            if (session.getMethod() == Method.POST && "/api/agent/upload".equals(session.getUri())) {
                return agentUpload(session);
            }
            if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
                session.parseBody(body);
            }
            String uri = session.getUri();
            if (uri.startsWith("/files/")) {
                return serveFile(uri.substring("/files/".length()));
            }
            if (uri.startsWith("/s/")) {
                return followShortUrl(uri.substring(3));
            }
            if (!uri.startsWith("/api/")) {
                return error(Response.Status.NOT_FOUND, 404, "no such path: " + uri);
            }
            String[] path = uri.substring(5).split("/");
            return route(session, path, session.getParms(), body.get("postData"));
        } catch (JSONException | IOException e) {
            return error(Response.Status.INTERNAL_ERROR, 500, "bad data: " + e.getMessage());
        } catch (ResponseException e) {
            return error(Response.Status.BAD_REQUEST, 400, e.getMessage());
        }
    }

    private Response route(IHTTPSession session, String[] path, Map<String, String> q, String rawBody)
            throws IOException, JSONException {
        String head = path[0];
        String key = path.length > 1 ? path[1] : null;
        boolean post = session.getMethod() == Method.POST;
        switch (head) {
            case "themes":
                if (key == null) {
                    return ok(new JSONObject().put("theme_list", page(filter(load("themes"), "category", q.get("category")), q)));
                }
                // A theme is found by its key or by its package (the keyboard's recommendations know only that).
                return find(load("themes"), "key", key) != null ? byKey("themes", "key", key, "theme")
                        : byKey("themes", "pkg_name", key, "theme");
            case "emojis":
                if (key == null) {
                    return ok(new JSONObject().put("emoji_list", load("emojis")));
                }
                return byKey("emojis", "key", key, "emoji style");
            case "fonts":
                return ok(new JSONObject().put("font_list", filter(load("fonts"), "category", q.get("category"))));
            case "sounds":
                if (key != null) {
                    return byKey("sounds", "key", key, "sound");
                }
                return ok(new JSONObject().put("sound_list", page(load("sounds"), q)));
            case "stickers": {
                JSONObject sticker = find(load("stickers"), "sticker_key", key);
                if (sticker == null) {
                    return error(Response.Status.NOT_FOUND, 404, "no sticker pack " + key);
                }
                return ok(new JSONObject().put("stickerList", new JSONArray().put(sticker)));
            }
            case "sticker-groups":
                if (key != null) {
                    return byKey("sticker_groups", "key", key, "sticker group");
                }
                return ok(new JSONObject().put("stickers", excludeKeys(load("sticker_groups"), q.get("exclude"))));
            case "sticker-categories":
                return ok(new JSONObject().put("categories", categories(q.get("package"))));
            case "support-apps": {
                Response response = ok(new JSONObject().put("items", load("support_apps")));
                String cacheControl = session.getHeaders().get("cache-control");
                response.addHeader("Cache-Control", cacheControl != null && cacheControl.contains("max-age=0")
                        ? "no-cache" : "max-age=3600");
                return response;
            }
            case "online-stickers":
                if ("report".equals(key) && post) {
                    return report("sticker_send", q);
                }
                return ok(new JSONObject().put("stickers", onlineStickers(q.get("q"), q.get("mode"), q.get("seed"))));
            case "gif-tags":
                return ok(new JSONObject().put("tag_list", load("gif_tags")));
            case "gifs":
                if ("report".equals(key) && post) {
                    return report("gif_send", q);
                }
                return ok(new JSONObject().put("gifs", gifs(q.get("tag"), intParam(q, "page", 1),
                        intParam(q, "size", PAGE_SIZE))));
            case "dango":
                return dangoStickers(q.get("text"), q.get("sentence"));
            case "dictionaries":
                return checkDictionary(q);
            case "hotwords":
                return hotWordFile(session.getHeaders().get("accept-language"));
            case "domains":
                return domainIcon(q.get("url"));
            case "update-tips":
                return ok(new JSONObject().put("update_list", load("update_tips")));
            case "app-config":
                return ok(loadObject("app_config"));
            case "home":
                return ok(new JSONObject().put("layout_list", load("home")));
            case "designers":
                if (key != null) {
                    return ok(new JSONObject().put("theme_list", byAuthor(load("themes"), key)));
                }
                return ok(new JSONObject().put("layout_list", load("designers")));
            case "news": {
                JSONArray all = load("news");
                JSONArray page = page(all, q);
                int pageNo = intParam(q, "page", 0);
                return ok(new JSONObject().put("news_list", page)
                        .put("has_more", (pageNo + 1) * intParam(q, "size", PAGE_SIZE) < all.length()));
            }
            case "search":
                return searchGoods(q.get("q"));
            case "open":
                if ("apps".equals(key)) {
                    return ok(new JSONObject().put("timeused", "0")
                            .put("apps", page(load("open_apps"), q)));
                }
                if ("push-items".equals(key) && post) {
                    return pushItems(q.get("apps"));
                }
                break;
            case "users":
                if (post) {
                    return store("user_info", q, "token");
                }
                break;
            case "push":
                if (post) {
                    return store("push_token", q, "token");
                }
                break;
            case "feedback":
                if (post) {
                    return feedback(rawBody);
                }
                break;
            case "url":
                if (post) {
                    return shorten(q.get("key"), rawBody);
                }
                break;
            case "posts":
                return ok(new JSONArray(getPosts(key)));
            case "Recommendtheme":
                if ("v2recommend".equals(key)) {
                    return themeRecommendations(q.get("package_name"));
                }
                break;
            default:
                break;
        }
        return error(Response.Status.NOT_FOUND, 404, "no such path: " + session.getUri());
    }

    private Response byKey(String file, String field, String key, String what) throws IOException, JSONException {
        JSONObject item = find(load(file), field, key);
        if (item == null) {
            return error(Response.Status.NOT_FOUND, 404, "no " + what + " with key " + key);
        }
        return ok(item);
    }

    private JSONArray excludeKeys(JSONArray groups, String exclude) throws JSONException {
        List<String> excluded = new ArrayList<>();
        if (exclude != null) {
            for (String k : exclude.split(",")) {
                excluded.add(k.trim());
            }
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < groups.length(); i++) {
            if (!excluded.contains(groups.getJSONObject(i).optString("key"))) {
                out.put(groups.getJSONObject(i));
            }
        }
        return out;
    }

    /** All categories, or those offered to packageName when one is given. */
    private JSONArray categories(String packageName) throws IOException, JSONException {
        JSONArray all = load("sticker_categories");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject category = all.getJSONObject(i);
            JSONArray packages = category.optJSONArray("packages");
            if (packageName == null || packages == null || contains(packages, packageName)) {
                JSONObject copy = new JSONObject(category.toString());
                copy.remove("packages");
                out.put(copy);
            }
        }
        return out;
    }

    /**
     * Stickers whose tags contain the query. "base" mode ranks the most sent first; a seed
     * shuffles the order the same way each time.
     */
    private synchronized JSONArray onlineStickers(String query, String mode, String seed)
            throws IOException, JSONException {
        JSONArray all = load("online_stickers");
        List<JSONObject> found = new ArrayList<>();
        String needle = query == null ? "" : query.toLowerCase(Locale.ROOT).trim();
        for (int i = 0; i < all.length(); i++) {
            JSONObject sticker = all.getJSONObject(i);
            JSONArray tags = sticker.optJSONArray("tags");
            boolean match = needle.isEmpty();
            for (int t = 0; !match && tags != null && t < tags.length(); t++) {
                match = tags.getString(t).toLowerCase(Locale.ROOT).contains(needle);
            }
            if (match) {
                found.add(sticker);
            }
        }
        if (seed != null && !"0".equals(seed)) {
            Collections.shuffle(found, new Random(Long.parseLong(seed)));
        }
        if ("base".equals(mode)) {
            Collections.sort(found, (a, b) -> sends(b) - sends(a));
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < found.size(); i++) {
            JSONObject copy = new JSONObject(found.get(i).toString());
            copy.remove("tags");
            copy.put("index", i);
            out.put(copy);
        }
        return out;
    }

    private int sends(JSONObject sticker) {
        Integer n = stickerSends.get(sticker.optString("id"));
        return n == null ? 0 : n;
    }

    /** Page (counted from 1) of the GIFs tagged tag, each numbered by its place in the whole list. */
    private JSONArray gifs(String tag, int page, int size) throws IOException, JSONException {
        JSONArray all = load("gifs");
        JSONArray out = new JSONArray();
        int n = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject gif = all.getJSONObject(i);
            JSONArray tags = gif.optJSONArray("tags");
            boolean match = false;
            for (int t = 0; tags != null && t < tags.length(); t++) {
                match |= tags.getString(t).equalsIgnoreCase(tag);
            }
            if (match) {
                if (n >= (page - 1) * size && n < page * size) {
                    out.put(new JSONObject(gif.toString()).put("index", n));
                }
                n++;
            }
        }
        return out;
    }

    /** A prediction exists when a word of the typed text or sentence tags an online sticker. */
    private Response dangoStickers(String text, String sentence) throws IOException, JSONException {
        String words = ((text == null ? "" : text) + " " + (sentence == null ? "" : sentence)).trim();
        for (String word : words.split("\\s+")) {
            if (!word.isEmpty() && onlineStickers(word, "search", null).length() > 0) {
                return ok(new JSONObject());
            }
        }
        return error(Response.Status.NOT_FOUND, 404, "no sticker for \"" + words + "\"");
    }

    /**
     * The newest dictionary of the engine and type for the locale, or for its language. needDown
     * is 1 only when it is newer than the version the app has.
     */
    private Response checkDictionary(Map<String, String> q) throws IOException, JSONException {
        String locale = q.get("locale");
        if (locale == null) {
            return error(Response.Status.BAD_REQUEST, 400, "locale missing");
        }
        int engine = intParam(q, "engine", 0);
        int dictType = intParam(q, "dict_type", 0);
        int version = intParam(q, "version", 0);
        JSONArray all = load("dictionaries");
        JSONObject best = null;
        for (String candidate : new String[] {locale, locale.split("_")[0]}) {
            for (int i = 0; i < all.length(); i++) {
                JSONObject dict = all.getJSONObject(i);
                if (candidate.equals(dict.optString("locale")) && dict.optInt("engine_type") == engine
                        && dict.optInt("dict_type") == dictType
                        && (best == null || dict.optInt("version") > best.optInt("version"))) {
                    best = dict;
                }
            }
            if (best != null) {
                break;
            }
        }
        if (best == null) {
            return error(Response.Status.NOT_FOUND, 404, "no dictionary for " + locale);
        }
        JSONObject data = new JSONObject()
                .put("need_down", best.optInt("version") > version ? 1 : 0)
                .put("to_down_locale", locale)
                .put("dict_info", best);
        Response response = ok(data);
        response.addHeader("Cache-Control", "max-age=3600");
        return response;
    }

    /** The hot-word file of the Accept-Language locale, or of its language. */
    private Response hotWordFile(String acceptLanguage) throws IOException, JSONException {
        String locale = acceptLanguage == null ? "" : acceptLanguage.split(",")[0].trim().replace('-', '_');
        JSONArray all = load("hotwords");
        for (String candidate : new String[] {locale, locale.split("_")[0]}) {
            JSONObject file = find(all, "locale", candidate);
            if (file != null) {
                return ok(file);
            }
        }
        return error(Response.Status.NOT_FOUND, 404, "no hot words for " + locale);
    }

    private Response domainIcon(String url) throws IOException, JSONException {
        if (url == null) {
            return error(Response.Status.BAD_REQUEST, 400, "url missing");
        }
        String host = url.replaceFirst("^[a-z]+://", "").split("/")[0].replaceFirst("^www\\.", "");
        JSONObject domain = find(load("domains"), "domain", host);
        if (domain == null) {
            return error(Response.Status.NOT_FOUND, 404, "no icon for " + host);
        }
        return ok(new JSONObject().put("iconurl", domain.getString("iconurl")));
    }

    /** Goods groups with a query tag that shares a word with the typed query. */
    private Response searchGoods(String query) throws IOException, JSONException {
        if (query == null || query.trim().isEmpty()) {
            return error(Response.Status.BAD_REQUEST, 400, "query missing");
        }
        String needle = query.toLowerCase(Locale.ROOT);
        JSONArray all = load("goods");
        JSONArray goods = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONArray tags = all.getJSONObject(i).getJSONArray("query");
            for (int t = 0; t < tags.length(); t++) {
                String tag = tags.getString(t).toLowerCase(Locale.ROOT);
                if (needle.contains(tag) || tag.contains(needle)) {
                    goods.put(all.getJSONObject(i));
                    break;
                }
            }
        }
        return ok(new JSONObject().put("keyword", query).put("goods", goods));
    }

    /** For each app, its push items newer than the shownLastId the app sent. */
    private Response pushItems(String apps) throws IOException, JSONException {
        if (apps == null) {
            return error(Response.Status.BAD_REQUEST, 400, "apps missing");
        }
        JSONArray asked = new JSONArray(apps);
        JSONArray all = load("push_items");
        JSONArray items = new JSONArray();
        JSONArray counts = new JSONArray();
        for (int a = 0; a < asked.length(); a++) {
            JSONObject app = asked.getJSONObject(a);
            int count = 0;
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                if (item.optString("app_id").equals(app.optString("id"))
                        && item.optInt("id") > app.optInt("shownLastId", 0)) {
                    items.put(item);
                    count++;
                }
            }
            counts.put(new JSONObject().put("id", app.optString("id")).put("count", count));
        }
        return ok(new JSONObject().put("apps_info", items).put("update_count", counts));
    }

    /**
     * A pack of the app's event agent (DataUploader): two flag bytes, the header fields (each a
     * length and its bytes; a tail field for the "meta" and "word" types), then blocks of a
     * length, a CRC32 and the gzip of records (key, then a body: type code, length, JSON). Each
     * record's JSON is kept under "agent_upload"; the answer is the feature switches of
     * agent_config.json.
     */
    private synchronized Response agentUpload(IHTTPSession session) throws IOException, JSONException {
        String length = session.getHeaders().get("content-length");
        byte[] pack = new byte[length == null ? 0 : Integer.parseInt(length)];
        new DataInputStream(session.getInputStream()).readFully(pack);
        String type = session.getHeaders().get("x-data-type");
        List<JSONObject> records = new ArrayList<>();
        try {
            ByteBuffer in = ByteBuffer.wrap(pack);
            in.position(2);
            int fields = "meta".equals(type) || "word".equals(type) ? 5 : 4;
            for (int i = 0; i < fields; i++) {
                short size = in.getShort();
                in.position(in.position() + size);
            }
            while (in.remaining() > 0) {
                byte[] block = new byte[in.getShort()];
                in.get(block);
                CRC32 crc = new CRC32();
                crc.update(block, 4, block.length - 4);
                if ((int) crc.getValue() != ByteBuffer.wrap(block).getInt()) {
                    return error(Response.Status.BAD_REQUEST, 400, "damaged block");
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(block, 4, block.length - 4));
                byte[] buf = new byte[4096];
                for (int n; (n = gzip.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                ByteBuffer data = ByteBuffer.wrap(out.toByteArray());
                while (data.remaining() > 0) {
                    short keySize = data.getShort();
                    data.position(data.position() + keySize);
                    int bodySize = data.getInt();
                    if (bodySize > 0) {
                        data.get();
                        byte[] json = new byte[data.getInt()];
                        data.get(json);
                        records.add(new JSONObject(new String(json, StandardCharsets.UTF_8)));
                    }
                }
            }
        } catch (RuntimeException e) {
            return error(Response.Status.BAD_REQUEST, 400, "bad pack: " + e);
        }
        for (JSONObject record : records) {
            add("agent_upload", record);
        }
        return json(Response.Status.OK, loadObject("agent_config").toString());
    }

    /**
     * The theme recommendations of the recommendation server, in its own form
     * ({"error_code", "data": {"first", "second"}}), from theme_recommend.json.
     */
    private Response themeRecommendations(String packageName) throws IOException, JSONException {
        if (packageName == null || packageName.isEmpty()) {
            return json(Response.Status.BAD_REQUEST,
                    new JSONObject().put("error_code", 400).put("error_msg", "package_name missing").toString());
        }
        return json(Response.Status.OK,
                new JSONObject().put("error_code", 0).put("data", loadObject("theme_recommend")).toString());
    }

    private synchronized Response report(String kind, Map<String, String> fields) throws JSONException {
        String id = fields.containsKey("id") ? fields.get("id") : fields.get("source_id");
        if (id == null || id.isEmpty()) {
            return error(Response.Status.BAD_REQUEST, 400, "id missing");
        }
        if ("sticker_send".equals(kind)) {
            Integer n = stickerSends.get(id);
            stickerSends.put(id, n == null ? 1 : n + 1);
        }
        return store(kind, fields, null);
    }

    private synchronized Response store(String kind, Map<String, String> fields, String required)
            throws JSONException {
        if (required != null && (fields.get(required) == null || fields.get(required).isEmpty())) {
            return error(Response.Status.BAD_REQUEST, 400, required + " missing");
        }
        JSONObject record = new JSONObject();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            record.put(field.getKey(), field.getValue());
        }
        add(kind, record);
        return ok(new JSONObject().put("count", posts.get(kind).size()));
    }

    private void add(String kind, JSONObject record) {
        List<JSONObject> list = posts.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            posts.put(kind, list);
        }
        list.add(record);
    }

    private synchronized Response feedback(String rawBody) throws JSONException {
        JSONObject feedback = rawBody == null ? null : new JSONObject(rawBody);
        if (feedback == null || feedback.optString("content").isEmpty()) {
            return error(Response.Status.BAD_REQUEST, 400, "content missing");
        }
        add("feedback", feedback);
        return json(Response.Status.OK, new JSONObject().toString());
    }

    private synchronized Response shorten(String key, String rawBody) throws JSONException {
        if (key == null || key.isEmpty()) {
            return error(Response.Status.FORBIDDEN, 403, "key missing");
        }
        String longUrl = rawBody == null ? null : new JSONObject(rawBody).optString("longUrl", null);
        if (longUrl == null) {
            return error(Response.Status.BAD_REQUEST, 400, "longUrl missing");
        }
        shortUrls.add(longUrl);
        JSONObject answer = new JSONObject().put("id", getOrigin() + "s/" + shortUrls.size()).put("longUrl", longUrl);
        return json(Response.Status.OK, answer.toString());
    }

    private synchronized Response followShortUrl(String id) {
        int n;
        try {
            n = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n < 1 || n > shortUrls.size()) {
            return error(Response.Status.NOT_FOUND, 404, "no short link " + id);
        }
        Response response = new Response(Response.Status.REDIRECT, MIME_PLAINTEXT, "");
        response.addHeader("Location", shortUrls.get(n - 1));
        return response;
    }

    /** A file of files/ with its real length. */
    private Response serveFile(String name) throws IOException {
        File file = new File(filesDir, name);
        if (name.contains("..") || !file.isFile()) {
            return error(Response.Status.NOT_FOUND, 404, "no file " + name);
        }
        Response response = new Response(Response.Status.OK, "application/octet-stream", new FileInputStream(file));
        response.addHeader("Content-Length", String.valueOf(file.length()));
        return response;
    }

    /** The page of items asked for with "page" (from 0) and "size"; all items without "page". */
    /** The themes whose author has that key. */
    private static JSONArray byAuthor(JSONArray themes, String authorKey) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < themes.length(); i++) {
            JSONObject author = themes.getJSONObject(i).optJSONObject("author");
            if (author != null && authorKey.equals(author.optString("key"))) {
                out.put(themes.getJSONObject(i));
            }
        }
        return out;
    }

    /** The items whose field equals value; all of them when no value is asked for. */
    private static JSONArray filter(JSONArray all, String field, String value) throws JSONException {
        if (value == null) {
            return all;
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (value.equals(all.getJSONObject(i).optString(field))) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }

    private JSONArray page(JSONArray all, Map<String, String> q) throws JSONException {
        if (!q.containsKey("page")) {
            return all;
        }
        int size = intParam(q, "size", PAGE_SIZE);
        int from = intParam(q, "page", 0) * size;
        JSONArray out = new JSONArray();
        for (int i = from; i < all.length() && i < from + size; i++) {
            out.put(all.get(i));
        }
        return out;
    }

    private static int intParam(Map<String, String> q, String name, int fallback) {
        try {
            return q.containsKey(name) ? Integer.parseInt(q.get(name)) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JSONObject find(JSONArray items, String field, String value) throws JSONException {
        if (value == null) {
            return null;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (value.equals(item.optString(field, null))) {
                return item;
            }
        }
        return null;
    }

    private static boolean contains(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (value.equals(values.getString(i))) {
                return true;
            }
        }
        return false;
    }

    private String read(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name + ".json").toPath()), StandardCharsets.UTF_8);
        return text.replace("{base}", getOrigin());
    }

    private JSONArray load(String name) throws IOException, JSONException {
        return new JSONArray(read(name));
    }

    private JSONObject loadObject(String name) throws IOException, JSONException {
        return new JSONObject(read(name));
    }

    private Response ok(Object data) throws JSONException {
        JSONObject envelope = new JSONObject().put("errorCode", 0).put("errorMsg", "ok").put("data", data);
        return json(Response.Status.OK, envelope.toString());
    }

    private Response error(Response.Status status, int code, String message) {
        try {
            return json(status, new JSONObject().put("errorCode", code).put("errorMsg", message).toString());
        } catch (JSONException e) {
            return new Response(status, MIME_PLAINTEXT, message);
        }
    }

    private static Response json(Response.Status status, String text) {
        return new Response(status, JSON, text);
    }
}
