/*
 * Helpers that every screen test builds on. startServer owns one ContentServer per JVM and points
 * the app's base URL at it, and startApp drives MainActivity through its start. waitFor, settle,
 * idleFor and next advance Robolectric's paused main looper so background replies and delayed UI
 * steps land in order. The remaining methods read the server's logs and the newest dialogs.
 */
package angry.developer.kino;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import angry.developer.kino.config.ApiConfig;
import server.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the in-process stand-in server, and waiting for the app's background work. */
public final class TestSupport {

    /**
     * Static, so one server and its logs of mail, media and reports last across tests; tests
     * therefore compare sizes before and after instead of absolute counts.
     */
    private static ContentServer server;

    private TestSupport() {}

    /** Starts the stand-in server once per JVM and points the app at it. */
    public static synchronized String startServer() {
        if (server == null) {
            // Port 0 lets the system pick a free port, which is read back through getPort.
            try { server = ContentServer.start(0); } catch (java.io.IOException e) { throw new AssertionError(e); }
        }
        String url = "http://127.0.0.1:" + server.getPort();
        // Set on every call, so a test that moved ApiConfig.baseUrl to a dead URL is undone by the
        // next startServer.
        System.setProperty("kino.baseUrl", url);
        ApiConfig.baseUrl = url;
        return url;
    }

    /** Starts the server and points the kinogo screens at its older site (under /kinogo). */
    public static String startKinogo() {
        String url = startServer() + "/kinogo";
        System.setProperty("kinogo.baseUrl", url);
        angry.developer.kinogo.AppUtils.baseUrl = url;
        return url;
    }

    /** Runs the main looper until the condition holds, while background tasks finish; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first delivers whatever background threads have posted, so the condition sees
            // their results; the 20 ms sleep gives those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** The in-process stand-in server (after startServer), for its mail and reports. */
    public static ContentServer server() { return server; }

    /** Runs the main looper until every AsyncTask queued so far has delivered its result. */
    public static void settle() {
        // A one-element array lets the anonymous task set the flag the lambda reads. The marker
        // relies on AsyncTask.execute running tasks one after another, so its onPostExecute comes
        // after every earlier task's.
        boolean[] done = {false};
        new android.os.AsyncTask<Void, Void, Void>() {
            @Override protected Void doInBackground(Void... v) { return null; }
            @Override protected void onPostExecute(Void v) { done[0] = true; }
        }.execute();
        waitFor(() -> done[0]);
    }

    /** Starts kino.MainActivity as the launcher does and waits until its start (info, list, account refresh) is over. */
    public static MainActivity startApp() {
        startServer();
        Object before = MainActivity.appConfig;
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        // Comparing with the value before the start keeps an appConfig left by an earlier test
        // from counting as loaded; settle then drains the account refresh queued behind it.
        waitFor(() -> MainActivity.appConfig != null && MainActivity.appConfig != before);
        settle();
        return main;
    }

    /** Lets animations run until {@code from} starts a {@code type} screen, and builds that screen from the intent. */
    public static <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> next(android.app.Activity from, Class<T> type) {
        android.content.Intent[] started = {null};
        waitFor(() -> {
            // Each round moves the clock 100 ms so animated transitions reach their startActivity;
            // getNextStartedActivity consumes the intent it returns.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return (started[0] = shadowOf(from).getNextStartedActivity()) != null;
        });
        if (!type.getName().equals(started[0].getComponent().getClassName())) throw new AssertionError("started " + started[0]);
        return org.robolectric.Robolectric.buildActivity(type, started[0]).setup();
    }

    /** Moves the main looper's clock on by {@code ms}, running what falls due. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** The path of the media file the server served last (the player stand-in fetches what it plays). */
    public static String lastMedia() {
        java.util.List<String> m = server.media;
        // Throws when the server has served no media yet.
        return m.get(m.size() - 1);
    }

    /** Picks item {@code position} of the newest list dialog. */
    public static void pickItem(int position) {
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
    }

    /** The drawable resource an ImageView shows. */
    public static int drawableOf(android.widget.ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** The text of view {@code id} in the newest showing dialog, or null. */
    public static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        View v = d.findViewById(id);
        // EditText is a TextView, so this also returns typed input.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }
}
