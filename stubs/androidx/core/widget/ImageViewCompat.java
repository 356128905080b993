package androidx.core.widget;

import android.content.res.ColorStateList;
import android.widget.ImageView;

/**
 * Stand-in for AndroidX core's ImageViewCompat: the AndroidX AARs need a resource merge this build
 * can't do. Hands on to the framework's ImageView.
 */
public class ImageViewCompat {

    public static ColorStateList getImageTintList(ImageView view) {
        return view.getImageTintList();
    }
}
