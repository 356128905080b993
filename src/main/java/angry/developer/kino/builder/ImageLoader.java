/*
 * Loads an image into an ImageView with Picasso, from either a drawable resource id or a URL
 * string. The first attempt uses NetworkPolicy.OFFLINE, so only cached data is used. If that
 * fails, onError repeats the load with the default policy, and a preloader placeholder shows in
 * both attempts.
 */
package angry.developer.kino.builder;

import android.os.Build;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import kinogo.by.app.R;

public class ImageLoader {

    /**
     * Nothing loads when the view is null or the id is -1.
     */
    public ImageLoader(final ImageView view, final int drawableId) {
        if (view != null && drawableId != -1) {
            // Try the offline cache first and fall back to a network load on failure
            RequestCreator creator = Picasso.get()
                    .load(drawableId);
            creator.placeholder(R.drawable.photo_preloader);
            creator.networkPolicy(NetworkPolicy.OFFLINE);
            creator.into(view, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception exception) {
                    // The retry drops the OFFLINE policy and passes no callback, so a second
                    // failure is not reported here.
                    RequestCreator creator = Picasso.get()
                            .load(drawableId);
                    creator.placeholder(R.drawable.photo_preloader);
                    creator.into(view);
                }
            });

            // From Lollipop up the image is clipped to the view's outline, such as a rounded
            // background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                view.setClipToOutline(true);
        }
    }

    /**
     * A null view or null url skips loading. An empty url is passed to Picasso as null in both
     * attempts.
     */
    public ImageLoader(final ImageView view, final String url) {
        if (view != null && url != null) {
            RequestCreator creator = Picasso.get()
                    .load(url.isEmpty() ? null : url);
            creator.placeholder(R.drawable.photo_preloader);
            creator.networkPolicy(NetworkPolicy.OFFLINE);
            creator.into(view, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception exception) {
                    RequestCreator creator = Picasso.get()
                            .load(url.isEmpty() ? null : url);
                    creator.placeholder(R.drawable.photo_preloader);
                    creator.into(view);
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                view.setClipToOutline(true);
        }
    }
}
