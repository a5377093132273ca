// STAND-IN, not the real release server: serves https://updates.example/manifest.json (+ .sig, + the APK), built from
// the APK it is given and signed with an Ed25519 key of its own, NOT the app's pinned key, so the app must answer
// "release manifest signature is invalid". Run (JDK 17 + aapt): java stubs/updates/UpdateStub.java --apk FILE.apk
// [--port 443] [--dir target/stubs] [--days 7]; the app's JVM needs -Djdk.net.hosts.file=stubs/hosts; see README.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.regex.*;
import javax.net.ssl.*;

public class UpdateStub {
    static final String PASS = "changeit", ORIGIN = "https://updates.example/";

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i], args[i + 1]);
        Path apk = Path.of(Objects.requireNonNull(opt.get("--apk"), "--apk FILE is required")), dir = Path.of(opt.getOrDefault("--dir", "target/stubs"));
        byte[] apkBytes = Files.readAllBytes(apk);
        Process aapt = new ProcessBuilder("aapt", "dump", "badging", apk.toString()).redirectErrorStream(true).start();
        String badging = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher pkg = Pattern.compile("package: name='([^']+)' versionCode='(\\d+)' versionName='([^']+)'").matcher(badging);
        if (aapt.waitFor() != 0 || !pkg.find()) throw new IllegalStateException("not an APK aapt can read: " + badging);
        String apkName = apk.getFileName().toString();
        long expiresAt = System.currentTimeMillis() + Long.parseLong(opt.getOrDefault("--days", "7")) * 86_400_000L;
        byte[] manifest = String.format("{\"schemaVersion\":1,\"packageName\":\"%s\",\"versionCode\":%s,\"versionName\":\"%s\","
                + "\"sizeBytes\":%d,\"sha256\":\"%s\",\"apkUrl\":\"%s%s\",\"expiresAt\":%d,\"changelog\":\"Built by the update stand-in from %s.\"}\n",
            pkg.group(1), pkg.group(2), pkg.group(3), apkBytes.length,
            HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(apkBytes)), ORIGIN, apkName, expiresAt, apkName)
            .getBytes(StandardCharsets.UTF_8);
        KeyPair key = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        Signature signer = Signature.getInstance("Ed25519");
        signer.initSign(key.getPrivate());
        signer.update(manifest);
        byte[] signature = Base64.getEncoder().encode(signer.sign());
        Map<String, byte[]> files = Map.of("/manifest.json", manifest, "/manifest.json.sig", signature, "/" + apkName, apkBytes);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(Integer.parseInt(opt.getOrDefault("--port", "443"))), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls(dir, "updates", "dns:updates.example")));
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = files.getOrDefault(path, new byte[0]);
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".json") ? "application/json" : "application/octet-stream");
            ex.sendResponseHeaders(files.containsKey(path) ? 200 : 404, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
            System.out.println(ex.getRequestMethod() + " " + path + " -> " + ex.getResponseCode());
        });
        server.start();
        System.out.println("update stand-in on https://updates.example:" + server.getAddress().getPort() + ", trust store " + dir.resolve("truststore.p12").toAbsolutePath()
            + "\n" + new String(manifest, StandardCharsets.UTF_8).trim() + "\nsigned by (SPKI): " + Base64.getEncoder().encodeToString(key.getPublic().getEncoded()));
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
