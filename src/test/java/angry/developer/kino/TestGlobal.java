/*
 * Resets two statics left by an earlier test in the same JVM, then runs Global.onCreate. Both
 * fields must be null before super.onCreate runs, which is why the reset comes first.
 */
package angry.developer.kino;

import com.squareup.picasso.Picasso;

import angry.developer.kino.standart.Global;

/**
 * The app's Application as the tests run it (robolectric.properties). Robolectric makes a new
 * Application for every test but keeps the statics of one JVM, so Picasso's singleton from the test
 * before would make Global.onCreate throw; it is cleared first.
 */
public class TestGlobal extends Global {

    @Override
    public void onCreate() {
        try {
            java.lang.reflect.Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            // So is the loading dialog of the test before, whose window belongs to that test's looper.
            java.lang.reflect.Field loading = angry.developer.kino.standart.LoadingDialog.class.getDeclaredField("progressDialog");
            loading.setAccessible(true);
            loading.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A field that cannot be found or set fails the whole test at start instead of leaving
            // stale state behind.
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
