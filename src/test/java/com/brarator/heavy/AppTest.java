/*
 * Shared base for the Robolectric tests. launch records each activity it sets up, and closeAll
 * takes them down after the test, together with the servers from serve and serveTls and the static
 * clickNotify. until and later drive the main looper, and turn applies the requested orientation.
 * Two scenario helpers check the back-button and location-prompt behaviour common to the WebView
 * screens. request fakes a WebResourceRequest, and Server records the last request it answered.
 */
package com.brarator.heavy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * What the tests share. Each screen launched here is destroyed after its test, so that none stays
 * on the EventBus (WebViewActivity answers EventExitApp with System.exit).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test gets a fresh instance, so these lists only hold that test's activities and
     * servers.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();
    private final List<Server> servers = new ArrayList<>();

    @After
    public void closeAll() {
        later(0); // e.g. ButterKnife's click debouncing re-enables all clicks through a post
        // pause, stop, destroy is the order the lifecycle requires from a resumed activity.
        for (ActivityController<?> controller : launched) controller.pause().stop().destroy();
        // A delay of 0 stops each server at once without waiting for exchanges in progress.
        for (Server server : servers) server.http.stop(0);
        // Static, so it would otherwise leak into the next test.
        CITICHeavyApp.clickNotify = null;
    }

    protected void grantPhoneState() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    protected <T extends Activity> ActivityController<T> launch(Class<T> type) {
        // setup runs create, start, postCreate, resume and visible, so the activity is resumed on
        // return.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        launched.add(controller);
        return controller;
    }

    /** Runs the main looper until done holds; background threads post to it meanwhile. */
    public static void until(BooleanSupplier done) {
        // Ten seconds, measured on the real clock, not the looper's.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeps 5 ms between passes so background threads can make progress and post.
            LockSupport.parkNanos(5_000_000);
        }
    }

    public static void later(long millis) {
        // Advances the main looper's clock by millis and runs the tasks due by then; later(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Turns the screen to the orientation the activity asked for, as the device does. */
    public static void turn(ActivityController<?> controller) {
        Activity activity = controller.get();
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        // Any requested orientation other than landscape counts as portrait, unspecified included.
        config.orientation = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
    }

    /** In landscape, back turns to portrait and answers screenPortrait; then back goes back in the page's history. */
    public static void backTurnsToPortraitThenGoesBack(ActivityController<?> controller, ShadowWebView page, String url) {
        Activity activity = controller.get();
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Gives the posted screenPortrait script time to run.
        later(500);
        assertEquals("javascript:screenPortrait()", page.getLastEvaluatedJavascript());
        turn(controller);
        // Two history entries, so goBack is possible and back does not finish the activity.
        page.pushEntryToHistory(url);
        page.pushEntryToHistory(url + "/next");
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    /** The page asks for the location twice; the user refuses, then allows. Returns origin + allow + retain as the page heard them. */
    public static List<String> refuseThenAllowLocation(WebChromeClient chrome, String origin) {
        List<String> answers = new ArrayList<>();
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            chrome.onGeolocationPermissionsShowPrompt(origin, (asker, allow, retain) -> answers.add(asker + allow + retain));
            // Answers grow only on a click: 0 before the first (refuse) click, 1 before the
            // second. With origin o and retain false, the list ends as ofalsefalse, otruefalse.
            assertEquals("answered before the user did", button == DialogInterface.BUTTON_POSITIVE ? 1 : 0, answers.size());
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            later(0);
        }
        return answers;
    }

    public static WebResourceRequest request(boolean mainFrame) {
        // Every boolean method, isForMainFrame among them, returns mainFrame; all other methods
        // return null.
        return (WebResourceRequest) Proxy.newProxyInstance(AppTest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? mainFrame : null);
    }

    /** An HTTP server on this machine: answers every path with status and reply, keeps the last request. */
    protected Server serve(int port) throws IOException {
        // Binds the loopback address only; port 0 lets the system pick a free port, which url then
        // reads. A backlog of 0 means the system default.
        Server server = new Server(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        servers.add(server);
        return server;
    }

    /** The same over TLS, with a new certificate for the update hosts that HTTPS connections trust from now on. */
    protected Server serveTls(int port) throws Exception {
        File store = new File(Files.createTempDirectory("tls").toFile(), "tls.p12");
        // keytool writes a self-signed EC key pair for both names into the store file; waitFor
        // holds until the process ends.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(), "-storepass", "secret",
                "-keyalg", "EC", "-dname", "CN=versions.example", "-ext", "SAN=dns:versions.example,dns:updates.example").start().waitFor();
        KeyStore keys = KeyStore.getInstance(store, "secret".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX");
        keyManagers.init(keys, "secret".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        // Trusting the same store makes the self-signed certificate its own trust anchor.
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        // Process-wide and static, so it stays in force for later tests in the same JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        Server server = new Server(https);
        servers.add(server);
        return server;
    }

    public static class Server {
        public final HttpServer http;
        public final String url;
        /**
         * Volatile because the handler runs on the server's thread while the test reads and sets
         * these fields on its own thread.
         */
        public volatile int status = 200;
        public volatile byte[] reply = new byte[0];
        public volatile String path;
        public volatile String body;
        public volatile Headers headers;
        public final AtomicInteger hits = new AtomicInteger();

        Server(HttpServer http) {
            this.http = http;
            this.url = "http://127.0.0.1:" + http.getAddress().getPort();
            // The root context matches every request path.
            http.createContext("/", this::handle);
            http.start();
        }

        public void reply(String text) {
            reply = text.getBytes(StandardCharsets.UTF_8);
        }

        private void handle(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            headers = exchange.getRequestHeaders();
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            // A length of -1 sends no body; for example, reply("ok") sends a 2-byte body.
            exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
            // Counted after the exchange closes, so once hits has risen, path, headers and body
            // already hold that request.
            hits.incrementAndGet();
        }
    }
}
