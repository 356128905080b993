package androidx.core.app;

import android.app.Activity;
import android.os.Build;

/**
 * Stand-in for AndroidX core's ActivityCompat: the AndroidX AARs need a resource merge this build
 * can't do. Hands on to the framework's own permission request (before API 23 the manifest's
 * permissions are granted at install, so there is nothing to ask).
 */
public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below API 23 nothing happens; ActivityCompat would post onRequestPermissionsResult
        // there.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
