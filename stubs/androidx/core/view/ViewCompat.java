package androidx.core.view;

import android.view.View;

/**
 * Stand-in for AndroidX core's ViewCompat, for the one call the Flexbox library makes while
 * laying out a FlexboxLayout (the AndroidX AARs need a resource merge this build can't do).
 * Hands on to the framework's View.
 */
public class ViewCompat {

    public static int getLayoutDirection(View view) {
        return view.getLayoutDirection();
    }
}
