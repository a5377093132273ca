// STAND-IN, not the real hub: HTTPS server for the companion's GET /api/health and /api/companion/overview (Bearer
// device token, else 401), built from an archive JSON re-read on every request. Run (JDK 17): java stubs/hub/HubStub.java
// [--port 8443] [--archive stubs/hub/archive.json] [--token chd_…] [--dir target/stubs] [--ai]; see README.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.Instant;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.net.ssl.*;

public class HubStub {
    static final String VERSION = "0.1.0-stub", PASS = "changeit";
    static final int MAX_ENTITIES = 30, MAX_CONVERSATIONS = 4, MAX_MESSAGES = 16, MAX_PLATFORMS = 8;
    static final Comparator<Map<String, Object>> LATEST_FIRST =
        Comparator.comparing(m -> (Long) m.get("lastObservedAt"), Comparator.nullsLast(Comparator.reverseOrder()));

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i < args.length; i++) opt.put(args[i], args[i].equals("--ai") ? "" : args[++i]);
        Path dir = Path.of(opt.getOrDefault("--dir", "target/stubs")), archive = Path.of(opt.getOrDefault("--archive", "stubs/hub/archive.json"));
        byte[] random = new byte[44];
        new SecureRandom().nextBytes(random);
        String token = opt.getOrDefault("--token", "chd_" + HexFormat.of().formatHex(random, 0, 12) + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(Arrays.copyOfRange(random, 12, 44)));
        if (!token.matches("chd_[a-f0-9]{24}\\.[A-Za-z0-9_-]{43}")) throw new IllegalArgumentException("token does not match DEVICE_TOKEN");
        byte[] bearer = ("Bearer " + token).getBytes(StandardCharsets.UTF_8);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(Integer.parseInt(opt.getOrDefault("--port", "8443"))), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls(dir, "hub", "dns:localhost,ip:127.0.0.1")));
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath(), auth = Objects.toString(ex.getRequestHeaders().getFirst("Authorization"), "");
            int code = 200;
            Object body;
            if (!MessageDigest.isEqual(bearer, auth.getBytes(StandardCharsets.UTF_8))) { code = 401; body = obj("error", "device token required"); }
            else if (path.equals("/api/health")) body = health(archive, opt.containsKey("--ai"));
            else if (!path.equals("/api/companion/overview")) { code = 404; body = obj("error", "not found"); }
            else try { body = overview(read(archive)); } catch (Exception e) { code = 503; body = obj("error", String.valueOf(e.getMessage())); }
            byte[] out = json(body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
            System.out.println(ex.getRequestMethod() + " " + path + " -> " + code);
        });
        Files.writeString(dir.resolve("device-token"), token);
        server.start();
        System.out.println("hub stand-in on https://localhost:" + server.getAddress().getPort() + ", archive " + archive + ", trust store "
            + dir.resolve("truststore.p12").toAbsolutePath() + "\ndevice token: " + token);
    }

    // The archive is the database: ready when it reads and parses, else "archive unreadable" (the app
    // takes at most 40 characters of status), with the full reason on the console.
    static Map<String, Object> health(Path archive, boolean ai) {
        String status = "ready", schema = "unknown";
        try { schema = String.valueOf(read(archive).getOrDefault("schemaVersion", schema)); }
        catch (Exception e) { status = "archive unreadable"; System.out.println(status + ": " + e.getMessage()); }
        return obj("ok", status.equals("ready"), "version", VERSION, "aiConfigured", ai, "db", obj("status", status, "schemaVersion", schema));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> read(Path archive) throws IOException { return (Map<String, Object>) new Json(Files.readString(archive)).parse(); }

    static Map<String, Object> overview(Map<String, Object> archive) {
        List<Map<String, Object>> people = list(archive, "people").stream().map(HubStub::entity).sorted(LATEST_FIRST).toList();
        return obj("generatedAt", System.currentTimeMillis(), "entities", first(people, MAX_ENTITIES), "truncated", people.size() > MAX_ENTITIES);
    }

    static Map<String, Object> entity(Map<String, Object> p) {
        List<Map<String, Object>> conversations = list(p, "conversations").stream().map(HubStub::conversation).sorted(LATEST_FIRST).toList();
        List<Object> platforms = conversations.stream().map(c -> c.get("platform")).distinct().toList();
        return obj("id", p.get("id"), "title", p.get("title"), "kind", p.get("kind"), "platforms", first(platforms, MAX_PLATFORMS),
            "conversationCount", conversations.size(), "messageCount", sum(conversations, "messageCount"),
            "gapCount", sum(conversations, "gapCount"), "seamCount", sum(conversations, "seamCount"),
            "lastObservedAt", conversations.isEmpty() ? null : conversations.get(0).get("lastObservedAt"),
            "conversations", first(conversations, MAX_CONVERSATIONS), "truncated", conversations.size() > MAX_CONVERSATIONS || platforms.size() > MAX_PLATFORMS);
    }

    // Messages oldest first; the newest 16 are sent, and "latest" is the newest of all.
    static Map<String, Object> conversation(Map<String, Object> c) {
        List<Map<String, Object>> messages = list(c, "messages").stream().map(m -> obj("sender", m.get("sender"), "text", m.getOrDefault("text", ""),
                "messageAt", m.get("at") == null ? null : Instant.parse((String) m.get("at")).toEpochMilli(), "media", m.get("media")))
            .sorted(Comparator.comparing(m -> (Long) m.get("messageAt"), Comparator.nullsFirst(Comparator.naturalOrder()))).toList();
        Map<String, Object> latest = messages.isEmpty() ? null : messages.get(messages.size() - 1);
        return obj("id", c.get("id"), "threadId", c.get("threadId"), "title", c.get("title"), "kind", c.get("kind"), "platform", c.get("platform"),
            "messageCount", messages.size(), "gapCount", list(c, "gaps").size(), "seamCount", list(c, "seams").size(),
            "lastObservedAt", latest == null ? null : latest.get("messageAt"), "latest", latest,
            "messages", messages.subList(Math.max(0, messages.size() - MAX_MESSAGES), messages.size()), "truncated", messages.size() > MAX_MESSAGES);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> m, String key) { return (List<Map<String, Object>>) m.getOrDefault(key, List.of()); }
    static <T> List<T> first(List<T> l, int n) { return l.subList(0, Math.min(n, l.size())); }
    static int sum(List<Map<String, Object>> l, String key) { return l.stream().mapToInt(m -> (Integer) m.get(key)).sum(); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object v) {
        if (v instanceof Map<?, ?> m) return m.entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (v instanceof List<?> l) return l.stream().map(HubStub::json).collect(Collectors.joining(",", "[", "]"));
        if (!(v instanceof String s)) return String.valueOf(v);
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    // Minimal JSON reader over regex tokens (objects, arrays, strings, numbers, true/false/null); lenient about separators.
    static final class Json {
        static final Pattern TOKEN = Pattern.compile("\\s*(\"(?:\\\\.|[^\"\\\\])*\"|[{}\\[\\]:,]|true|false|null|-?[0-9][0-9.eE+-]*)\\s*");
        final Matcher m;
        int at;
        Json(String s) { m = TOKEN.matcher(s); }
        Object parse() { Object v = value(next()); if (at != m.regionEnd()) throw err(); return v; }
        String next() { if (!m.find(at) || m.start() != at) throw err(); at = m.end(); return m.group(1); }
        RuntimeException err() { return new IllegalArgumentException("archive JSON is malformed at offset " + at); }
        Object value(String t) {
            if (t.equals("{") || t.equals("[")) {
                Map<String, Object> o = new LinkedHashMap<>();
                List<Object> a = new ArrayList<>();
                for (String n = next(); !n.equals(t.equals("{") ? "}" : "]"); n = next()) {
                    if (n.equals(",")) n = next();
                    if (t.equals("[")) a.add(value(n));
                    else if (next().equals(":")) o.put((String) value(n), value(next())); else throw err();
                }
                return t.equals("{") ? o : a;
            }
            if (t.startsWith("\"")) return Pattern.compile("\\\\(u....|.)").matcher(t.substring(1, t.length() - 1)).replaceAll(e -> Matcher.quoteReplacement(
                e.group(1).length() > 1 ? String.valueOf((char) Integer.parseInt(e.group(1).substring(1), 16)) : switch (e.group(1)) {
                    case "n" -> "\n"; case "t" -> "\t"; case "r" -> "\r"; case "b" -> "\b"; case "f" -> "\f"; default -> e.group(1); }));
            if (t.matches("true|false")) return Boolean.valueOf(t);
            if (t.equals("null")) return null;
            return t.matches("-?\\d+") ? (Object) Long.parseLong(t) : (Object) Double.parseDouble(t);
        }
    }

    // A self-signed certificate made by the JDK's keytool; it replaces ALIAS in DIR/truststore.p12.
    static SSLContext tls(Path dir, String alias, String san) throws Exception {
        Files.createDirectories(dir);
        String keys = dir.resolve(alias + ".p12").toString(), cert = dir.resolve(alias + ".crt").toString(), trust = dir.resolve("truststore.p12").toString();
        Files.deleteIfExists(Path.of(keys));
        keytool("-genkeypair", "-keystore", keys, "-alias", alias, "-keyalg", "EC", "-validity", "30", "-dname", "CN=" + alias, "-ext", "san=" + san);
        keytool("-exportcert", "-keystore", keys, "-alias", alias, "-rfc", "-file", cert);
        keytool("-delete", "-keystore", trust, "-alias", alias);
        keytool("-importcert", "-noprompt", "-keystore", trust, "-alias", alias, "-file", cert);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
        kmf.init(KeyStore.getInstance(new File(keys), PASS.toCharArray()), PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool", "-storepass", PASS));
        cmd.addAll(1, List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // -delete fails when the trust store or the alias is not there yet, which is fine.
        if (p.waitFor() != 0 && !args[0].equals("-delete")) throw new IllegalStateException("keytool " + args[0] + " failed");
    }
}
