/*
 * Helpers shared by the kinogo screen tests. They start kinogo.MainActivity and wait for its list,
 * open a row or a screen on a given URL and wait for its load, and serve a changed copy of a page.
 * They also read dialogs, texts and download requests. Each wait goes through TestSupport, so
 * tests see finished loads instead of racing the background requests.
 */
package angry.developer.kinogo;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import angry.developer.kino.TestSupport;
import kinogo.by.app.R;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the kinogo screens' tests. */
final class Kinogo {

    private Kinogo() {}

    /** Keeps {@code json} under {@code key} in the default preferences, as an earlier run would have. */
    static void saved(String key, String json) {
        // commit writes synchronously, so an activity started right after this reads the value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, json).commit();
    }

    /** Starts kinogo.MainActivity against the stand-in site and waits for its first page. */
    static MainActivity main() {
        TestSupport.startKinogo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // isPageLoading is static and is polled until the first page is done.
        TestSupport.waitFor(() -> !MainActivity.isPageLoading);
        return main;
    }

    /** Opens row {@code row} of kinogo.MainActivity (0 = film 1001, 1 = series 1002) and waits for its page. */
    static <T extends Activity> T open(int row, Class<T> type) {
        MainActivity main = main();
        // Clicking the list row starts the screen; next() builds it, and the wait ends once
        // R.id.name has text.
        shadowOf((ListView) main.findViewById(R.id.listView)).performItemClick(row);
        T screen = TestSupport.next(main, type).get();
        TestSupport.waitFor(() -> !text(screen, R.id.name).isEmpty());
        return screen;
    }

    /** Serves page {@code path} of the stand-in site with {@code from} replaced by {@code to}, from a server of its own; its address. */
    static String altered(String path, String from, String to) throws IOException {
        // Fetches the page as UTF-8 text, replaces every occurrence, and keeps the bytes for the
        // handler.
        byte[] page = new String(new URL(AppUtils.baseUrl + path).openStream().readAllBytes(), StandardCharsets.UTF_8)
                .replace(from, to).getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, read back below to build the returned address.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Context / answers every path with the one changed page.
        site.createContext("/", ex -> {
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        site.start();
        return "http://127.0.0.1:" + site.getAddress().getPort() + path;
    }

    /** Starts {@code type} on page {@code url} and waits until its load is over. */
    static <T extends Activity> T start(Class<T> type, String url) {
        // The page URL travels in extra id, as it does when a related title is opened.
        T screen = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", url)).setup().get();
        // Waits with settle rather than on the name, since a failed load leaves the name empty.
        TestSupport.settle();
        return screen;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The items of the newest list dialog. */
    static String offered() {
        // Arrays.toString gives the [a, b] form the tests compare against.
        return Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    /** Confirms the newest ConfirmDialog. */
    static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    }

    /** Declines the newest ConfirmDialog and lets its fade end. */
    static void cancel() {
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        TestSupport.idleFor(1000);
    }

    /** The address of the first download the screen asked for. */
    static Uri downloaded(Activity screen) {
        // Reads request 0 of the shadow DownloadManager, so later downloads are not seen.
        return shadowOf(shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0)).getUri();
    }
}
