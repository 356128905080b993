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

    private static ContentServer server;

    private TestSupport() {}

    /** Starts the stand-in server once per JVM and points the app at it. */
    public static synchronized String startServer() {
        if (server == null) {
            try { server = ContentServer.start(0); } catch (java.io.IOException e) { throw new AssertionError(e); }
        }
        String url = "http://127.0.0.1:" + server.getPort();
        System.setProperty("kino.baseUrl", url);
        ApiConfig.baseUrl = url;
        return url;
    }

    /** Runs the main looper until the condition holds, while background tasks finish; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** The text of view {@code id} in the newest showing dialog, or null. */
    public static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        View v = d.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }
}
