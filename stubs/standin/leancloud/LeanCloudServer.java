/*
 * Stand-in for the LeanCloud cloud service (REST API 1.1 and file storage) that the real
 * cn.leancloud SDK talks to: a JDK HTTP server on the port of the app's server URL setting,
 * objects kept per class in memory. Queries (where: equality, $in; include, keys, limit, skip,
 * order), create / fetch / update (Increment, Delete) / delete, users/me by session token,
 * file tokens, the upload (provider "s3": a PUT of the bytes to the file's url), the file callback
 * and the download. GET /pages/<name> is a tiny HTML page. Answers come only from stored data.
 */
package standin.leancloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;

public class LeanCloudServer {
    private static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8;
    private static LeanCloudServer instance;
    private final String base;
    private final Map<String, List<JSONObject>> classes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Failing makes every API call and every file transfer answer HTTP 500 with error code 1; only
     * /pages/ still answers.
     */
    private volatile boolean failing;
    private long lastTime;
    private int seq;

    private LeanCloudServer(String serverUrl) {
        base = serverUrl.replaceAll("/+$", "");
    }

    /**
     * Each Robolectric sandbox loads this class anew, so the one JDK server of the JVM is kept in
     * the system properties and answers through the instance of the sandbox that started last.
     */
    public static synchronized LeanCloudServer start(String serverUrl) {
        if (instance == null) instance = new LeanCloudServer(serverUrl);
        synchronized (System.class) {
            try {
                HttpServer server = (HttpServer) System.getProperties().get("standin.leancloud.server");
                if (server == null) {
                    server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(instance.base).getPort()), 0);
                    server.setExecutor(Executors.newCachedThreadPool());
                    server.start();
                    System.getProperties().put("standin.leancloud.server", server);
                } else {
                    server.removeContext("/");
                }
                server.createContext("/", instance::handle);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public synchronized String put(String className, String json) {
        return create(className, JSON.parseObject(json)).getString("objectId");
    }

    /** Seeds objects from JSON of the form {"ClassName": [{...}, ...], ...}. */
    public synchronized void seed(String json) {
        JSONObject all = JSON.parseObject(json);
        for (String className : all.keySet()) {
            for (Object o : all.getJSONArray(className)) create(className, (JSONObject) o);
        }
    }

    public synchronized List<JSONObject> objects(String className) {
        return new ArrayList<>(list(className));
    }

    public synchronized JSONObject object(String className, String objectId) {
        for (JSONObject o : list(className)) {
            if (objectId.equals(o.getString("objectId"))) return o;
        }
        return null;
    }

    public synchronized String putFile(String name, byte[] data) {
        String id = newFile(name).getString("objectId");
        files.put(id, data);
        return id;
    }

    public synchronized byte[] fileBytes(String fileObjectId) {
        return files.get(fileObjectId);
    }

    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public synchronized void clear() {
        classes.clear();
        files.clear();
        failing = false;
    }

    private List<JSONObject> list(String className) {
        return classes.computeIfAbsent(className, k -> new ArrayList<>());
    }

    /** ISO-8601 UTC time, one millisecond apart at least, so creation order is time order. */
    private String now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(lastTime));
    }

    private JSONObject create(String className, JSONObject body) {
        JSONObject o = new JSONObject(true);
        // Object ids are a counter in 24 hex digits, so the third object made gets an id ending in
        // 3, unlike the real service, which does not number its objects in sequence.
        o.put("objectId", String.format("%024x", ++seq));
        o.put("createdAt", now());
        o.put("updatedAt", o.get("createdAt"));
        apply(o, body);
        list(className).add(o);
        return o;
    }

    private JSONObject newFile(String name) {
        JSONObject file = create("_File", new JSONObject());
        file.put("name", name);
        file.put("url", base + "/files/" + file.getString("objectId") + "/" + URLEncoder.encode(name, UTF8).replace("+", "%20"));
        file.put("mime_type", "application/octet-stream");
        return file;
    }

    /**
     * Only Delete and Increment are applied; any other __op such as Add, AddUnique or Remove is
     * skipped silently, while the real service applies them.
     */
    private static void apply(JSONObject o, JSONObject body) {
        for (Map.Entry<String, Object> e : body.entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            JSONObject op = v instanceof JSONObject && ((JSONObject) v).containsKey("__op") ? (JSONObject) v : null;
            if (key.matches("objectId|createdAt|updatedAt")) continue;
            if (op == null) {
                o.put(key, v);
            } else if (op.getString("__op").equals("Delete")) {
                o.remove(key);
            } else if (op.getString("__op").equals("Increment")) {
                double sum = o.getDoubleValue(key) + op.getDoubleValue("amount");
                o.put(key, sum == Math.rint(sum) ? (Object) (long) sum : sum);
            }
        }
    }

    private static JSONObject error(int code, String text) {
        return new JSONObject().fluentPut("code", code).fluentPut("error", text);
    }

    /** The answer to one API call; an answer holding "error" is sent with HTTP 400 / 404. */
    private synchronized JSONObject route(String method, String path, Map<String, String> q, JSONObject body, String session) {
        String[] p = path.replaceFirst("^/1\\.1/", "").split("/");
        if (p[0].equals("fileTokens")) {
            JSONObject file = newFile(body.getString("name"));
            for (String k : new String[]{"mime_type", "metaData", "key"}) {
                if (body.get(k) != null) file.put(k, body.get(k));
            }
            return new JSONObject().fluentPut("objectId", file.getString("objectId")).fluentPut("token", "standin")
                    .fluentPut("bucket", "standin").fluentPut("provider", "s3")
                    .fluentPut("upload_url", file.getString("url")).fluentPut("url", file.getString("url"));
        }
        if (p[0].equals("fileCallback")) return new JSONObject();
        int at = p[0].equals("classes") ? 2 : 1;
        String className = at == 2 ? p[1] : p[0].equals("users") ? "_User" : p[0].equals("files") ? "_File" : null;
        if (className == null || p.length < at) return error(1, "stand-in has no " + path);
        String id = p.length > at ? p[at] : null;
        if ("me".equals(id) && className.equals("_User")) {
            String token = q.getOrDefault("session_token", session);
            for (JSONObject u : list("_User")) {
                if (token != null && !token.isEmpty() && token.equals(u.getString("sessionToken"))) return u;
            }
            return error(211, "Could not find user.");
        }
        boolean whole = "true".equals(q.get("fetchWhenSave"));
        if (method.equals("POST") && id == null) {
            JSONObject o = create(className, body);
            // A new user's session token is s followed by its objectId, so anyone can work it out,
            // unlike the real service's random tokens.
            if (className.equals("_User") && !o.containsKey("sessionToken")) o.put("sessionToken", "s" + o.getString("objectId"));
            return whole ? o : expand(o, null, "sessionToken");
        }
        if (id == null) return query(className, q);
        JSONObject o = object(className, id);
        if (o == null) return error(101, "Object not found.");
        if (method.equals("PUT")) {
            apply(o, body);
            o.put("updatedAt", now());
            return whole ? o : expand(o, null, "");
        }
        if (method.equals("DELETE")) {
            list(className).remove(o);
            return new JSONObject();
        }
        return expand(o, q.get("include"), q.get("keys"));
    }

    /**
     * No ACL is checked anywhere: every object can be read, changed or deleted by any caller,
     * which the real service does not allow.
     */
    private JSONObject query(String className, Map<String, String> q) {
        JSONObject where = JSON.parseObject(q.getOrDefault("where", "{}"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : list(className)) {
            if (matches(o, where)) found.add(o);
        }
        Comparator<JSONObject> order = (a, b) -> 0;
        for (String f : q.getOrDefault("order", "").split(",")) {
            if (f.isEmpty()) continue;
            String key = f.replaceFirst("^-", "");
            Comparator<JSONObject> c = (a, b) -> compare(norm(a.get(key)), norm(b.get(key)));
            order = order.thenComparing(f.startsWith("-") ? c.reversed() : c);
        }
        found.sort(order);
        int skip = Integer.parseInt(q.getOrDefault("skip", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "100"));
        JSONArray results = new JSONArray();
        for (int i = skip; i < found.size() && results.size() < limit; i++) {
            results.add(expand(found.get(i), q.get("include"), q.get("keys")));
        }
        return new JSONObject().fluentPut("results", results);
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Double && b instanceof Double) return ((Double) a).compareTo((Double) b);
        return a == null || b == null ? (a == null ? (b == null ? 0 : -1) : 1) : a.toString().compareTo(b.toString());
    }

    /** Equality, or $in; against an array field any element may match. */
    private static boolean matches(JSONObject o, JSONObject where) {
        for (Map.Entry<String, Object> c : where.entrySet()) {
            Object have = o.get(c.getKey());
            Object want = c.getValue();
            List<?> haves = have instanceof List ? (List<?>) have : Collections.singletonList(have);
            List<?> wanted = want instanceof JSONObject && ((JSONObject) want).containsKey("$in")
                    ? ((JSONObject) want).getJSONArray("$in") : Collections.singletonList(want);
            boolean any = false;
            for (Object h : haves) {
                for (Object w : wanted) any |= Objects.equals(norm(h), norm(w));
            }
            if (!any) return false;
        }
        return true;
    }

    /** Pointers and files compare by objectId, dates by iso, numbers by value. */
    private static Object norm(Object v) {
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            for (String k : new String[]{"objectId", "id", "iso"}) {
                if (m.containsKey(k)) return m.get(k);
            }
        }
        return v instanceof Number ? (Object) ((Number) v).doubleValue() : v;
    }

    /** A copy of o holding only the asked keys, with the included pointers and files expanded. */
    private JSONObject expand(JSONObject o, String include, String keys) {
        JSONObject out = new JSONObject(true);
        List<String> only = keys == null ? null : Arrays.asList(keys.split(","));
        for (Map.Entry<String, Object> e : o.entrySet()) {
            if (only == null || only.contains(e.getKey()) || e.getKey().matches("objectId|createdAt|updatedAt")) {
                out.put(e.getKey(), e.getValue());
            }
        }
        for (String key : include == null ? new String[0] : include.split(",")) {
            if (!(out.get(key) instanceof JSONObject)) continue;
            JSONObject ref = out.getJSONObject(key);
            boolean isFile = "File".equals(ref.getString("__type")) || "_File".equals(ref.getString("className"));
            String cls = isFile ? "_File" : ref.getString("className");
            JSONObject target = cls == null ? null : object(cls, String.valueOf(norm(ref)));
            if (target == null) continue;
            JSONObject full = target.clone();
            full.put("__type", isFile ? "File" : "Object");
            if (!isFile) full.put("className", cls);
            out.put(key, full);
        }
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String[] p = path.split("/");
        byte[] in = ex.getRequestBody().readAllBytes();
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/pages/")) {
            type = "text/html; charset=utf-8";
            out = ("<html><body><h1>" + p[p.length - 1] + "</h1></body></html>").getBytes(UTF8);
        } else if (failing) {
            status = 500;
            out = error(1, "stand-in failure").toJSONString().getBytes(UTF8);
        } else if (path.startsWith("/files/") && p.length > 2) {
            type = "application/octet-stream";
            synchronized (this) {
                if (method.equals("PUT")) files.put(p[2], in);
                out = files.get(p[2]);
            }
            if (out == null) {
                status = 404;
                out = new byte[0];
            }
        } else {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), UTF8));
            }
            JSONObject body = in.length == 0 ? new JSONObject() : JSON.parseObject(new String(in, UTF8));
            JSONObject answer = route(method, path, q, body, ex.getRequestHeaders().getFirst("X-LC-Session"));
            if (answer.containsKey("error")) status = answer.getIntValue("code") == 101 ? 404 : 400;
            out = answer.toJSONString().getBytes(UTF8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
