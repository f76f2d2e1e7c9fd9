// Stand-in for the museums' content server, which cannot be had: serves the calls the app makes,
// computed from the sample data in stubs/server/data and the media in stubs/server/media.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

    static final String[] BASES = {"scm", "spm", "trail", "mcd", "sysm", "rmm"};
    static final int[] MUSEUMS = {0, 1, 11, 12, 13, 14};

    static final String ITEM = "exhibit_parent exhibit_zone map_id route_id node_id floor_id floor_level path_id path_node_id"
            + " facility_type exhibit_video exhibit_audio exhibit_title_* exhibit_desc_*";
    static final String PART = "exhibit_#_name_* exhibit_#_desc_* exhibit_#_image exhibit_#_image_vo_* exhibit_#_image_desc_*"
            + " exhibit_#_audio_* exhibit_#_videothumbnail exhibit_#_video_* exhibit_#_external_link_url exhibit_#_external_link_caption";
    static final String BEACON = "node_id exhibition_id node_beacon_id node_mac node_battery floor_id node_ultrasonicfeq";
    static final String BEACON_NUMBERS = "node_major node_minor node_posx node_posy node_txpower floor_level"
            + " node_nminor1 node_nminor2 node_nminor3 node_nminor4 node_nminor5 node_nminor6 node_nminor7";

    private static ContentServer running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final File dir;
    private final String media;
    private final List<String> tracks = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, JSONArray> feedback = new HashMap<String, JSONArray>();
    private final Map<String, List<String>> deviceStamps = new HashMap<String, List<String>>();
    private final Map<String, List<Map<String, String>>> polls = new HashMap<String, List<Map<String, String>>>();

    public static void main(String[] args) throws IOException {
        ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Content server stand-in on http://localhost:" + server.http.getAddress().getPort() + "/ (data in " + server.dir + ")");
    }

    public static synchronized ContentServer start(int port) throws IOException {
        if (running == null) {
            running = new ContentServer(port);
        }
        return running;
    }

    private ContentServer(int port) throws IOException {
        dir = new File(System.getProperty("contentserver.dir", "stubs/server"));
        media = "http://localhost:" + port + "/media/";
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        synchronized (ContentServer.class) {
            http.stop(0);
            pool.shutdown();
            if (running == this) {
                running = null;
            }
        }
    }

    public List<String> tracks() {
        return tracks;
    }

    public synchronized List<Map<String, String>> polls(String pollId) {
        List<Map<String, String>> answers = polls.get(pollId);
        return answers == null ? new ArrayList<Map<String, String>>() : answers;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] p = path.substring(1).split("/");
            if (p[0].equals("getMuseumStatus")) {
                sendJson(ex, load("status"));
            } else if (p[0].equals("media") && p.length == 2 && new File(dir, "media/" + p[1]).isFile()) {
                send(ex, 200, type(p[1]), Files.readAllBytes(new File(dir, "media/" + p[1]).toPath()));
            } else if (p.length >= 2 && base(p[0]) >= 0) {
                call(ex, path, p, MUSEUMS[base(p[0])]);
            } else {
                send(ex, 404, "text/plain", ("No such call: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void call(HttpExchange ex, String path, String[] p, int museum) throws Exception {
        String call = p[1];
        if (call.equals("getMuseum")) {
            sendJson(ex, museum(load(museum)));
        } else if (call.equals("getMuseumDetails")) {
            JSONObject m = load(museum);
            JSONObject r = new JSONObject();
            for (String key : "exhibitions exhibits tours facilities beacons floors".split(" ")) {
                r.put(key, m.getJSONArray(key));
            }
            sendJson(ex, r);
        } else if (call.equals("getGameDetails")) {
            JSONArray games = new JSONArray();
            for (JSONObject g : list(load(museum), "games")) {
                if (g.getString("exhibit_parent").equals(p[2])) {
                    games.put(g);
                }
            }
            sendJson(ex, new JSONObject().put("games", games));
        } else if (call.equals("getNews") || call.equals("getTrailNews")) {
            sendJson(ex, new JSONObject().put("news", load(museum).getJSONArray("news")));
        } else if (call.equals("getTour")) {
            sendJson(ex, new JSONObject().put("tour", tours(load(museum))));
        } else if (call.equals("getTrailMuseumDetails")) {
            JSONObject m = load(Integer.parseInt(p[2]));
            sendJson(ex, new JSONObject().put("exhibitions", m.getJSONArray("exhibitions")).put("exhibits", m.getJSONArray("exhibits")));
        } else if (call.equals("getMuseumExhibitidbycode")) {
            JSONObject codes = load(Integer.parseInt(p[2])).optJSONObject("codes");
            sendJson(ex, new JSONObject().put("exhibit_id", codes == null ? "" : codes.optString(p.length > 3 ? p[3] : "", "")));
        } else if (call.equals("downloadExhibitionZip")) {
            JSONObject m = load(Integer.parseInt(p[2]));
            JSONObject exhibition = find(m, "exhibitions", p[3]);
            if (exhibition == null) {
                m = load(museum);
                exhibition = find(m, "exhibitions", p[3]);
            }
            if (exhibition == null) {
                send(ex, 404, "text/plain", ("No exhibition " + p[3]).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/zip", zip(m, exhibition));
            }
        } else if (call.equals("getDeviceStamps")) {
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            JSONArray stamps;
            synchronized (this) {
                if (!deviceStamps.containsKey(q.get("device_key"))) {
                    deviceStamps.put(q.get("device_key"), new ArrayList<String>());
                }
                List<String> ids = deviceStamps.get(q.get("device_key"));
                if (!ids.contains(q.get("exhibit_id"))) {
                    ids.add(q.get("exhibit_id"));
                }
                stamps = new JSONArray(ids);
            }
            sendJson(ex, new JSONObject().put("result", 1).put("device_key", q.get("device_key")).put("stamps", stamps));
        } else if (call.equals("track")) {
            tracks.add(path);
            sendJson(ex, new JSONObject().put("result", 1));
        } else if (call.equals("getfeedback")) {
            synchronized (this) {
                JSONArray list = feedback.get(p[2]);
                send(ex, 200, "application/json; charset=utf-8", (list == null ? "[]" : list.toString()).getBytes(StandardCharsets.UTF_8));
            }
        } else if (call.equals("feedback")) {
            Map<String, String> f = form(body(ex));
            JSONObject entry = new JSONObject()
                    .put("feedback_username", f.get("feedback_username"))
                    .put("feedback_content", f.get("feedback_content"))
                    .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            synchronized (this) {
                if (!feedback.containsKey(p[3])) {
                    feedback.put(p[3], new JSONArray());
                }
                feedback.get(p[3]).put(entry);
            }
            sendJson(ex, new JSONObject().put("result", 1));
        } else if (call.equals("poll")) {
            Map<String, String> f = form(body(ex));
            synchronized (this) {
                if (!polls.containsKey(p[3])) {
                    polls.put(p[3], Collections.synchronizedList(new ArrayList<Map<String, String>>()));
                }
                polls.get(p[3]).add(f);
            }
            sendJson(ex, new JSONObject().put("result", 1));
        } else {
            send(ex, 404, "text/plain", ("No such call: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject museum(JSONObject m) throws JSONException, ParseException {
        JSONObject r = new JSONObject();
        for (String key : expand("tips_title_* tips_content_* website_*")) {
            if (m.has(key)) {
                r.put(key, m.get(key));
            }
        }
        JSONArray current = new JSONArray();
        JSONArray upcoming = new JSONArray();
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JSONObject e : list(m, "exhibitions")) {
            String to = e.getString("exhibit_to");
            if (format.parse(e.getString("exhibit_from")).after(now)) {
                e.put("exhibit_poster", e.getJSONObject("exhibit_config").getString("exhibit_poster"));
                upcoming.put(e);
            } else if (to.startsWith("0000-00-00") || format.parse(to).after(now)) {
                current.put(e);
            }
        }
        return r.put("exhibitions", current).put("upcoming_exhibitions", upcoming);
    }

    private JSONArray tours(JSONObject m) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject t : list(m, "tours")) {
            if (!t.has("t_path")) {
                continue;
            }
            JSONArray path = new JSONArray();
            JSONArray ids = t.getJSONArray("t_path");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject x = find(m, "exhibits", ids.getString(i));
                JSONObject spot = new JSONObject().put("id", ids.getString(i));
                for (String key : expand("exhibit_title_*")) {
                    spot.put(key, x.getString(key));
                }
                path.put(spot.put("lat", x.getString("exhibit_map_lat")).put("lng", x.getString("exhibit_map_lng")));
            }
            r.put(new JSONObject()
                    .put("tour_id", t.getString("exhibit_id"))
                    .put("exhibit_parent", t.getString("exhibit_parent"))
                    .put("title_eng", t.getString("exhibit_title_eng"))
                    .put("title_cht", t.getString("exhibit_title_cht"))
                    .put("title_chn", t.getString("exhibit_title_chn"))
                    .put("tour_time", t.optString("tour_time"))
                    .put("tour_length", t.optString("tour_length"))
                    .put("t_path", path));
        }
        return r;
    }

    private byte[] zip(JSONObject m, JSONObject exhibition) throws IOException, JSONException {
        JSONObject mapping = new JSONObject();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (JSONObject x : list(m, "exhibits")) {
            if (!x.getString("exhibit_parent").equals(exhibition.getString("exhibit_id"))) {
                continue;
            }
            Set<String> names = new LinkedHashSet<String>();
            mediaNames(x, names);
            for (String name : names) {
                mapping.put(media + name, name);
                zip.putNextEntry(new ZipEntry(x.getString("exhibit_id") + "/" + name));
                zip.write(Files.readAllBytes(new File(dir, "media/" + name).toPath()));
                zip.closeEntry();
            }
        }
        JSONObject details = new JSONObject()
                .put("updated_at", exhibition.getString("cache_updated_at"))
                .put("mapping_str", mapping.toString());
        zip.putNextEntry(new ZipEntry("details.json"));
        zip.write(details.toString().getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    private void mediaNames(Object value, Set<String> names) throws JSONException {
        if (value instanceof JSONObject) {
            Iterator<String> keys = ((JSONObject) value).keys();
            while (keys.hasNext()) {
                mediaNames(((JSONObject) value).get(keys.next()), names);
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                mediaNames(((JSONArray) value).get(i), names);
            }
        } else if (value instanceof String && ((String) value).startsWith(media)) {
            names.add(((String) value).substring(media.length()));
        }
    }

    private JSONObject load(String name) throws IOException, JSONException {
        File file = new File(dir, "data/" + name + ".json");
        String text = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "{}";
        JSONObject data = new JSONObject(text.replace("{media}/", media));
        data.remove("about");
        return data;
    }

    // One museum's data, with the keys its records leave out filled so that every record carries all the keys the app reads.
    private JSONObject load(int museum) throws IOException, JSONException {
        String id = String.valueOf(museum);
        JSONObject m = load(BASES[index(museum)]);
        for (String key : "exhibitions exhibits tours facilities beacons floors news games".split(" ")) {
            if (!m.has(key)) {
                m.put(key, new JSONArray());
            }
        }
        Map<String, JSONObject> exhibitions = new HashMap<String, JSONObject>();
        for (JSONObject e : list(m, "exhibitions")) {
            exhibitions.put(e.getString("exhibit_id"), e);
            fill(e, "exhibit_desc_*", "");
            fill(e, "museum_id", id);
            fill(e, "cache_updated_at", "2024-01-01 10:00:00");
            fill(config(e), "exhibit_poster exhibit_share_image exhibit_share_text", "");
        }
        for (JSONObject x : list(m, "exhibits")) {
            item(x, id);
            JSONObject parent = exhibitions.get(x.getString("exhibit_parent"));
            fill(x, "exhibit_from", parent == null ? "" : parent.getString("exhibit_from"));
            fill(x, "exhibit_to", parent == null ? "" : parent.getString("exhibit_to"));
            JSONObject config = config(x);
            fill(config, "exhibit_thumbnail", "");
            for (int i = 1; i <= 10; i++) {
                fill(config, PART.replace("#", String.valueOf(i)), "");
            }
            if (!config.has("exhibit_beacons")) {
                config.put("exhibit_beacons", new JSONObject().put("node_major", new JSONArray()).put("node_minor", new JSONArray()));
            }
        }
        for (JSONObject t : list(m, "tours")) {
            item(t, id);
            fill(t, "tour_id", t.getString("exhibit_id"));
        }
        for (JSONObject f : list(m, "facilities")) {
            item(f, id);
            fill(f, "exhibit_map_lat exhibit_map_lng", "");
            fill(config(f), "exhibit_icon", "");
        }
        for (JSONObject b : list(m, "beacons")) {
            fill(b, BEACON, "");
            fill(b, BEACON_NUMBERS, "0");
            if (!b.has("node_nminors")) {
                b.put("node_nminors", new JSONArray());
            }
        }
        for (JSONObject g : list(m, "games")) {
            fill(g, "exhibit_note_* exhibit_desc_* exhibit_game_bg exhibit_game_popupbg", "");
            fill(g, "solution_count", "0");
            for (String key : "rank questions".split(" ")) {
                if (!g.has(key)) {
                    g.put(key, new JSONArray());
                }
            }
            if (g.getString("type").equals("stamp")) {
                fill(g, "stamp_msg_subset_* stamp_msg_set_* success_img_*", "");
                fill(g, "have_prize", false);
                for (JSONObject s : list(g, "stamps")) {
                    JSONObject x = find(m, "exhibits", s.getString("exhibit_id"));
                    for (String key : expand("exhibit_title_* exhibit_map_lat exhibit_map_lng")) {
                        fill(s, key, x.getString(key));
                    }
                    fill(s, "img", config(x).getString("exhibit_thumbnail"));
                    fill(s, "subset", false);
                    fill(s, "subcheckpoint", "false");
                }
            }
        }
        return m;
    }

    private void item(JSONObject o, String museum) throws JSONException {
        fill(o, ITEM, "");
        fill(o, "exhibition_id", o.getString("exhibit_parent"));
        fill(o, "museum_id", museum);
        fill(o, "exhibit_x exhibit_y", "0");
        config(o);
    }

    private static JSONObject config(JSONObject o) throws JSONException {
        if (!o.has("exhibit_config")) {
            o.put("exhibit_config", new JSONObject());
        }
        return o.getJSONObject("exhibit_config");
    }

    private static void fill(JSONObject o, String keys, Object value) throws JSONException {
        for (String key : expand(keys)) {
            if (!o.has(key)) {
                o.put(key, value);
            }
        }
    }

    private static List<String> expand(String keys) {
        List<String> r = new ArrayList<String>();
        for (String key : keys.split(" ")) {
            if (key.endsWith("_*")) {
                for (String lang : new String[]{"eng", "cht", "chn"}) {
                    r.add(key.replace("*", lang));
                }
            } else {
                r.add(key);
            }
        }
        return r;
    }

    private static List<JSONObject> list(JSONObject o, String key) throws JSONException {
        List<JSONObject> r = new ArrayList<JSONObject>();
        JSONArray a = o.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            r.add(a.getJSONObject(i));
        }
        return r;
    }

    private static JSONObject find(JSONObject m, String key, String id) throws JSONException {
        for (JSONObject o : list(m, key)) {
            if (o.getString("exhibit_id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static int base(String name) {
        for (int i = 0; i < BASES.length; i++) {
            if (BASES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static int index(int museum) {
        for (int i = 0; i < MUSEUMS.length; i++) {
            if (MUSEUMS[i] == museum) {
                return i;
            }
        }
        throw new IllegalArgumentException("No museum " + museum);
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> r = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return r;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            r.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return r;
    }

    private static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String type(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".wav")) {
            return "audio/wav";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
