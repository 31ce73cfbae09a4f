/*
 * Stand-in for the service's server: a small HTTPS server on this machine (localhost, the port the
 * app's url_api_domain names, a self-signed certificate from stubs/test/localhost.jks). It answers the
 * app's API calls, its file downloads and streams from the catalogue in stubs/test/catalogue.json,
 * computing every answer from the catalogue and the request, and records each request so that a test
 * can see what the app sent. Encrypted ids and replies use the app's own StringEncrypter.
 */
package com.elrotec.android.bell365season2.host;

import com.elrotec.android.bell365season2.security.StringEncrypter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One request the app made: its path, its query or form parameters and its User-Agent. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;
        public final String userAgent;
        public final String range;

        Request(String path, Map<String, String> params, String userAgent, String range) {
            this.path = path;
            this.params = params;
            this.userAgent = userAgent;
            this.range = range;
        }
    }

    private static StubServer instance;

    private final String base;
    private final StringEncrypter encrypter;
    private final JSONObject catalogue;
    private final Map<String, String> version = new LinkedHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> failing = Collections.synchronizedSet(new HashSet<>());
    private final Set<String> cart = Collections.synchronizedSet(new HashSet<>());
    private final AtomicInteger logIndex = new AtomicInteger(1000);
    private final Set<String> openPayments = Collections.synchronizedSet(new HashSet<>());

    private StubServer(String base, String key, String iv) throws Exception {
        this.base = base;
        this.encrypter = new StringEncrypter(key, iv);
        this.catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/test/catalogue.json")), StandardCharsets.UTF_8));
        URI uri = URI.create(base);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
        reset();
    }

    /** Starts the server once for this JVM; base is the app's url_api_domain. */
    public static synchronized StubServer start(String base, String key, String iv) throws Exception {
        if (instance == null) {
            instance = new StubServer(base, key, iv);
        }
        return instance;
    }

    /** Forgets recorded requests, failures and the cart, and restores the catalogue's version reply. */
    public void reset() throws Exception {
        requests.clear();
        failing.clear();
        cart.clear();
        version.clear();
        JSONObject settings = catalogue.getJSONObject("version");
        for (String name : names(settings)) {
            version.put(name, settings.getString(name));
        }
    }

    /** Changes one field of the version reply (function/appver_ini2.asp). */
    public void setVersionField(String name, String value) {
        version.put(name, value);
    }

    /** Answers every request on this path (for example "function/appver_ini2.asp") with HTTP 500. */
    public void fail(String path) {
        failing.add(path);
    }

    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.path.equals(path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    public String fileUrl(String kind, String id) {
        return base + "files/" + kind + "/" + id + ".mp3";
    }

    /** The bytes the server sends for a file URL: valid MPEG-1 Layer III frames, different per name. */
    public static byte[] mp3(String name) {
        int frames = 24 + Math.abs(name.hashCode() % 8);
        byte fill = (byte) (0x11 + Math.abs(name.hashCode() % 0x60));
        byte[] data = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            int at = i * 417;
            data[at] = (byte) 0xFF;
            data[at + 1] = (byte) 0xFB;
            data[at + 2] = (byte) 0x90;
            data[at + 3] = (byte) 0x44;
            for (int j = 4; j < 417; j++) {
                data[at + j] = fill;
            }
        }
        return data;
    }

    public JSONObject item(String id) throws Exception {
        JSONArray items = catalogue.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath().substring(1);
            String rawQuery = uri.getRawQuery();
            Map<String, String> params = parseForm(rawQuery);
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            requests.add(new Request(path, params, exchange.getRequestHeaders().getFirst("User-Agent"), range));
            if (failing.contains(path)) {
                send(exchange, 500, "error");
                return;
            }
            if (path.startsWith("files/")) {
                sendFile(exchange, path, range);
                return;
            }
            String body = answer(path, params, rawQuery);
            if (body == null) {
                send(exchange, 404, "not found");
            } else {
                send(exchange, 200, body);
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    private String answer(String path, Map<String, String> params, String rawQuery) throws Exception {
        switch (path) {
            case "function/appver_ini2.asp":
            case "function/appver_ini3.asp": {
                JSONObject reply = new JSONObject().put("result", 0);
                for (Map.Entry<String, String> field : version.entrySet()) {
                    reply.put(field.getKey(), field.getValue());
                }
                return reply.toString();
            }
            case "bell/bell_contents_app.asp":
                return downloadInfo(params.get("bell_id"), "bell");
            case "bellsms/bellsms_contents_app.asp":
                return downloadInfo(params.get("smsbell_id"), "noti");
            case "api/mp3_contents_app.asp": {
                JSONObject item = item(params.get("bell_id"), "mp3");
                if (item == null) {
                    return null;
                }
                String url = fileUrl("mp3", item.getString("id"));
                return item.getString("title") + "|" + item.getString("singer") + "|" + mp3("mp3/" + item.getString("id")).length
                        + "|" + item.getString("id") + ".mp3|" + encrypter.encrypt(url);
            }
            case "api/listen/listen_api.asp": {
                JSONObject item = listenItem(rawQuery, "bell", "mp3");
                if (item == null) {
                    return null;
                }
                String id = item.getString("id");
                JSONObject reply = new JSONObject()
                        .put("result", "Y").put("result_comment", "")
                        .put("image", base + "files/image/" + id + ".png")
                        .put("title", item.getString("title")).put("title2", item.getString("album"))
                        .put("singer", item.getString("singer"))
                        .put("listenURL", listenUrl(id, "1"))
                        .put("bellstat", "Y").put("bellURL", base + "m/bell.asp?bell_id=" + id)
                        .put("ringstat", "Y").put("ringURL", base + "m/ring.asp?bell_id=" + id)
                        .put("mp3stat", "mp3".equals(item.getString("kind")) ? "Y" : "N").put("mp3URL", base + "m/mp3.asp?bell_id=" + id);
                return encrypter.encrypt(reply.toString());
            }
            case "api/listen/listenalarm_api.asp": {
                JSONObject item = listenItem(rawQuery, "noti");
                if (item == null) {
                    return null;
                }
                JSONObject reply = new JSONObject()
                        .put("result", "Y").put("result_comment", "")
                        .put("title", item.getString("title")).put("title2", item.getString("album"))
                        .put("singer", item.getString("singer"))
                        .put("listenURL", listenUrl(item.getString("id"), "1"));
                return encrypter.encrypt(reply.toString());
            }
            case "api/listen/listenall_api_noenc.asp":
                return previewData(encrypter.decrypt(URLDecoder.decode(rawQuery, "UTF-8")));
            case "api/cart/cart_s2.asp": {
                String member = params.get("member_idx");
                String reply;
                if (member == null || member.isEmpty()) {
                    reply = "Not login";
                } else if (!cart.add(member + "/" + params.get("conts_id"))) {
                    reply = "Dplicated";
                } else {
                    reply = "";
                }
                return new JSONObject().put("result", reply.isEmpty() ? "Y" : "N").put("resultMessage", reply).toString();
            }
            case "api/widget/chartinfo.asp": {
                JSONArray chart = new JSONArray();
                JSONArray items = catalogue.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (item.has("rank")) {
                        String id = item.getString("id");
                        chart.put(new JSONObject().put("ranking", item.getString("rank"))
                                .put("title", item.getString("title")).put("singer", item.getString("singer"))
                                .put("status", item.getString("status")).put("imgurl", base + "files/image/" + id + ".png")
                                .put("fileurl", listenUrl(id, "1")).put("bell_id", id));
                    }
                }
                return new JSONObject().put("result", 0).put("result_msg", "OK").put("chartinfo", chart).toString();
            }
            case "mcash/paymentopen_TS.asp": {
                boolean complete = params.containsKey("tid") && params.containsKey("ctn") && params.containsKey("bill_code")
                        && params.containsKey("member_id") && params.containsKey("price");
                if (!complete) {
                    return new JSONObject().put("result", 1).put("result_msg", "missing field").put("log_index", "").toString();
                }
                String issued = String.valueOf(logIndex.incrementAndGet());
                openPayments.add(issued);
                return new JSONObject().put("result", 0).put("result_msg", "OK").put("log_index", issued).toString();
            }
            case "mcash/paymentclose_TS.asp": {
                String txid = params.get("txid");
                boolean known = openPayments.contains(params.get("log_index")) && txid != null && !txid.isEmpty();
                return new JSONObject().put("result", known ? 0 : 2).put("result_msg", known ? "OK" : "unknown payment")
                        .put("return_url", base + "m/charge_done.asp?bill_code=" + params.get("bill_code")).toString();
            }
            case "api/widget/connect_cnt.asp":
            case "gcm/fcm_auto.asp":
            case "gcm/fcm_auto_unregister.asp":
            case "gcm/fcm_receive.asp":
            case "gcm/fcm_connected.asp":
                return "OK";
            default:
                return path.startsWith("m/") ? "<html><body>" + path + "</body></html>" : null;
        }
    }

    /** id may carry the old "_sec" suffix of the app's path form. */
    private String downloadInfo(String id, String kind) throws Exception {
        JSONObject item = item(id == null ? null : id.split("_")[0], kind);
        return item == null ? null : fileUrl(kind, item.getString("id")) + "|" + item.getString("title");
    }

    private JSONObject item(String id, String... kinds) throws Exception {
        JSONObject item = id == null ? null : item(id);
        if (item != null) {
            for (String kind : kinds) {
                if (kind.equals(item.getString("kind"))) {
                    return item;
                }
            }
        }
        return null;
    }

    private JSONObject listenItem(String rawQuery, String... kinds) throws Exception {
        return item(encrypter.decrypt(URLDecoder.decode(rawQuery, "UTF-8")), kinds);
    }

    private String listenUrl(String id, String section) {
        return base + "files/listen/" + id + "_" + section + ".mp3";
    }

    /** The reply of listenall_api_noenc.asp; asked is an id, a listeninfo value or "id_section". */
    private String previewData(String asked) throws Exception {
        String[] parts = asked.split("_");
        JSONObject item = item(parts[0], "bell", "mp3");
        if (item == null) {
            return new JSONObject().put("result", "N").put("resultMessage", "unknown").toString();
        }
        String id = item.getString("id");
        String sec = parts.length > 1 ? parts[1] : "1";
        String sections = item.getString("sections");
        JSONObject reply = new JSONObject()
                .put("result", "Y").put("resultMessage", "")
                .put("bell_id", id).put("sec", sec).put("listeninfo", id + "_" + sec)
                .put("image", base + "files/image/" + id + ".png")
                .put("title", item.getString("title")).put("album", item.getString("album")).put("singer", item.getString("singer"));
        for (int n = 1; n <= 4; n++) {
            reply.put("listen" + n + "_stat", String.valueOf(sections.charAt(n - 1)))
                    .put("listen" + n + "_URL", listenUrl(id, String.valueOf(n)))
                    .put("listen" + n + "_title", item.getString("title") + " " + n);
        }
        boolean mp3 = "mp3".equals(item.getString("kind"));
        return reply.put("bell_stat", mp3 ? "N" : "Y").put("bell_URL", base + "m/bell.asp?bell_id=" + id)
                .put("ring_stat", "Y").put("ring_URL", base + "m/ring.asp?bell_id=" + id)
                .put("mp3_stat", mp3 ? "Y" : "N").put("mp3_URL", base + "m/mp3.asp?bell_id=" + id)
                .put("Words", item.getString("words")).toString();
    }

    private void sendFile(HttpExchange exchange, String path, String range) throws Exception {
        String name = path.substring("files/".length());
        byte[] data;
        if (name.startsWith("image/")) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    image.setRGB(x, y, name.hashCode() & 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            data = out.toByteArray();
        } else {
            String[] parts = name.substring(name.indexOf('/') + 1).replace(".mp3", "").split("_");
            if (item(parts[0]) == null) {
                send(exchange, 404, "not found");
                return;
            }
            data = mp3(name.replace(".mp3", ""));
        }
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            // Only the start offset of the Range header is read, so "bytes=100-199" still sends
            // from byte 100 to the end. A suffix range such as "bytes=-500" parses an empty number
            // here and ends in handle's 500 reply. An HTTP server sends just the bytes asked for
            // in both cases.
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        exchange.getResponseHeaders().add("Content-Type", name.startsWith("image/") ? "image/png" : "audio/mpeg");
        // A range that starts at byte 0 gets status 200 along with a Content-Range header, where
        // HTTP answers a satisfied range request with 206 Partial Content.
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data, from, data.length - from);
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String form) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static List<String> names(JSONObject object) {
        List<String> names = new ArrayList<>();
        for (java.util.Iterator<String> it = object.keys(); it.hasNext(); ) {
            names.add(it.next());
        }
        return names;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream("stubs/test/localhost.jks")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }
}
