package androidx.core.content;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for AndroidX core's ContextCompat: the AndroidX AARs need a resource merge this build
 * can't do. Hands on to the framework's own permission check.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
