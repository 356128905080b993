package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX AppCompat's AppCompatActivity: its AAR needs Theme.AppCompat and a resource
 * merge of a dozen AARs that this build can't do. A plain framework Activity; the support action bar
 * hands on to the framework one.
 */
public class AppCompatActivity extends Activity {

    /** The framework action bar, wrapped; null when the window has none. */
    public ActionBar getSupportActionBar() {
        // A new wrapper is made on each call, while AppCompat returns one lasting ActionBar.
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
