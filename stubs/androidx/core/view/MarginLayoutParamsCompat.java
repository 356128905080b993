package androidx.core.view;

import android.view.ViewGroup;

/**
 * Stand-in for AndroidX core's MarginLayoutParamsCompat, for the calls the Flexbox library makes
 * while laying out a FlexboxLayout (the AndroidX AARs need a resource merge this build can't do).
 * Hands on to the framework's MarginLayoutParams.
 */
public class MarginLayoutParamsCompat {

    public static int getMarginStart(ViewGroup.MarginLayoutParams params) {
        return params.getMarginStart();
    }

    public static int getMarginEnd(ViewGroup.MarginLayoutParams params) {
        return params.getMarginEnd();
    }
}
