/*
 * Last step of a row tap: when the grow animation on the row ends, it opens the Channel activity
 * for the movie held by the ClickAnimationListener that created it, passing the movie's id and
 * isFilm flag as extras.
 */
package angry.developer.kino.adapter;

import android.content.Intent;
import android.view.animation.Animation;

import angry.developer.kino.MainActivity;
import angry.developer.kino.activitys.Channel;

class ChannelLaunchListener implements Animation.AnimationListener {
    final ClickAnimationListener clickListener;

    ChannelLaunchListener(ClickAnimationListener listener) {
        clickListener = listener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Intent intent = new Intent(MainActivity.appContext, Channel.class);
        intent.putExtra("id", clickListener.movie.id);
        intent.putExtra("isFilm", clickListener.movie.isFilm);
        MainActivity.appContext.startActivity(intent);
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
