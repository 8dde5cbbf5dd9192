/*
 * Replacement of the app's web API for tests: one HTTP server on 127.0.0.1:80 and one HTTPS server on
 * 127.0.0.1:443 serve every host the app calls, routed by Host header and path:
 *   {fr,de,it,es}.community.example  community API (CommunityApi), http and https
 *   www.community.example            app settings (CommunityApi)
 *   stickers.vendor.example          sticker API (StickerApi)
 *   stkr.es                          sticker images (StickerApi)
 *   static.stickers.fenravio.com     sticker icon font (StickerApi)
 * State comes from /stubserver/seed.json (stubs/server/data) and changes with what the app posts.
 * TLS uses Conscrypt (same JVM as Robolectric) and the PKCS12 keystore named by -Dtest.tls.keystore
 * (password "changeit"). Ports 80/443 need root.
 * Start: StubServers.start() in a test, or alone:
 *   java -Dtest.tls.keystore=src/test/resources/tls/server.p12 -cp <test classpath> stubserver.StubServers
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {

    private static final Store STORE = new Store();
    private static final CommunityApi COMMUNITY = new CommunityApi(STORE);
    private static final StickerApi STICKERS = new StickerApi(STORE);
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;

    private StubServers() {}

    /** Starts both servers once (later calls do nothing) with state fresh from the seed. */
    public static synchronized void start() {
        if (http != null) return;
        try {
            reset();
            pool = Executors.newFixedThreadPool(8, r -> {
                java.lang.Thread t = new java.lang.Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", ex -> serve(ex, false));
            http.setExecutor(pool);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            https.createContext("/", ex -> serve(ex, true));
            https.setExecutor(pool);
            http.start();
            https.start();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stub servers could not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        https = null;
        pool = null;
    }

    /** Back to the seed state (users, posts, tokens, uploads...), for test isolation. */
    public static void reset() {
        synchronized (STORE) {
            STORE.reset();
        }
    }

    /** Push registrations the app posted (query strings of pushnotif_save.asp), oldest first: read-only view for tests. */
    public static java.util.List<String> pushRegistrations() {
        synchronized (STORE) {
            return new java.util.ArrayList<>(STORE.pushRegistrations);
        }
    }

    /** The back office publishes an app setting (e.g. "localNotif"): served by later appsettings requests. */
    public static void putAppSetting(String key, String json) {
        synchronized (STORE) {
            STORE.appSettings = STORE.appSettings.deepCopy();
            STORE.appSettings.add(key, com.google.gson.JsonParser.parseString(json));
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub servers on 127.0.0.1:80 (http) and :443 (https); Ctrl-C stops them");
        java.lang.Thread.currentThread().join();
    }

    private static SSLContext tls() throws Exception {
        String path = System.getProperty("test.tls.keystore");
        if (path == null) throw new IllegalStateException("-Dtest.tls.keystore is not set");
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void serve(HttpExchange ex, boolean secure) throws IOException {
        Http.Call c = new Http.Call(ex, secure);
        try {
            synchronized (STORE) {
                route(c);
            }
        } catch (RuntimeException e) {
            // a body of the wrong shape (e.g. a string where a number is read)
            c.error(400, "Bad request: " + e);
        }
        if (c.status == 404 && c.out.length == 0) c.error(404, "No route for " + c.method + " " + c.host + "/" + c.path);
        c.send();
    }

    private static void route(Http.Call c) {
        switch (c.host) {
            case "fr.community.example":
            case "de.community.example":
            case "it.community.example":
            case "es.community.example":
                COMMUNITY.handle(c);
                break;
            case "www.community.example":
                if (c.path.equals("world/mobile/appsettings.asp")) COMMUNITY.handle(c);
                break;
            case "stickers.vendor.example":
                STICKERS.handle(c);
                break;
            case "stkr.es":
                STICKERS.images(c);
                break;
            case "static.stickers.fenravio.com":
                STICKERS.font(c);
                break;
            default:
        }
    }
}
