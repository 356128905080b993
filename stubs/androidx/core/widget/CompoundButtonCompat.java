package androidx.core.widget;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.CompoundButton;

/**
 * Stand-in for AndroidX core's CompoundButtonCompat, for the one call the Flexbox library makes
 * while measuring a FlexboxLayout (the AndroidX AARs need a resource merge this build can't do).
 * Hands on to the framework's CompoundButton; before API 23, which has no such getter, it gives
 * null (Flexbox then takes no minimum size from the button).
 */
public class CompoundButtonCompat {

    public static Drawable getButtonDrawable(CompoundButton button) {
        // Below 23, CompoundButtonCompat reads the private field by reflection instead.
        return Build.VERSION.SDK_INT >= 23 ? button.getButtonDrawable() : null;
    }
}
