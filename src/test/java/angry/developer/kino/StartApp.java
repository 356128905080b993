/*
 * Starts MainActivity under Robolectric against a running ContentServer and prints the visible
 * text of its window and of every showing dialog. launch picks the server URL and points ApiConfig
 * at it before the activity is built. It then lets the main looper run for five seconds so loading
 * can finish. Finally it hands each decor view to print, which walks the view tree depth first.
 */
package angry.developer.kino;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import angry.developer.kino.config.ApiConfig;

/**
 * The app's host for a person to try: launches kino.MainActivity under Robolectric against the
 * stand-in server (the one at -Dkino.baseUrl, else, with the pom's default, one started here) and
 * prints what the screen shows.
 * Run by the README's start command; left out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launch() throws Exception {
        String url = System.getProperty("kino.baseUrl");
        // The pom's default URL has nothing listening on it, so it counts as unset and an
        // in-process server is started instead.
        if (url == null || url.equals("http://127.0.0.1:9")) url = TestSupport.startServer();
        ApiConfig.baseUrl = url;
        System.out.println("Server: " + url);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) TestSupport.waitFor(() -> true);
        System.out.println("== " + activity.getClass().getName() + " ==");
        print(activity.getWindow().getDecorView(), "");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                System.out.println("== dialog ==");
                print(d.getWindow().getDecorView(), "");
            }
        }
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        // AdapterView is tested before ViewGroup, so its rows are printed once, each built fresh
        // from the adapter with no recycled view, instead of being walked as laid-out children.
        if (v instanceof AdapterView) {
            Adapter a = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                System.out.println(indent + "- row " + (i + 1));
                print(a.getView(i, null, (ViewGroup) v), indent + "  ");
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
        }
    }
}
