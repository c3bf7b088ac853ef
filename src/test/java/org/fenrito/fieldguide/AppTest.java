package org.fenrito.fieldguide;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import androidx.core.content.FileProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * Starts the app from its launcher intent as Android does, and plays the pages' part: a link on a
 * page is its WebView's client asked to load file:///android_asset/<command>.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Loads.class)
public abstract class AppTest {
    static final String ASSET = "file:///android_asset/";
    fieldguide activity;

    /** Each test has its own cache folders, while FileProvider keeps the roots it first saw. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pro", 0);
    }

    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    fieldguide start(Intent intent) {
        activity = Robolectric.buildActivity(fieldguide.class, intent).setup().get();
        return activity;
    }

    /** A registered user who has seen the opt-in prompts, on the home screen after the splashes. */
    fieldguide home() {
        prefs().edit().putBoolean(Data.ProRegistered, true).putBoolean(Data.DataOptin, true).putBoolean(Data.MarketOptin, true).commit();
        start(launcher());
        wait(6);
        return activity;
    }

    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(WebView view, String command) {
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, ASSET + command);
        idle();
    }

    static String page(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    static List<String> loads(WebView view) {
        return ((Loads) Shadow.extract(view)).urls;
    }

    /** The screen in front: the last child of Master's frame. */
    static View front() {
        return Util.master.frameLayout.getChildAt(Util.master.frameLayout.getChildCount() - 1);
    }

    /**
     * A local server that answers every POST with code and keeps the bodies; the app is pointed at
     * it through Data.Server.
     */
    static HttpServer server(int code, List<String> bodies) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        prefs().edit().putString(Data.Server, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        return server;
    }

    /** Runs the main looper until done holds, for what comes back from a thread of the app's. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    void back() {
        activity.onBackPressed();
        idle();
    }
}
