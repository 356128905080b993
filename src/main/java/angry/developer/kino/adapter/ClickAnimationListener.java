/*
 * Middle step of a row tap: after VideoAdapter's shrink ends, it scales the same row back from
 * half to full size about its centre over 300 ms, then hands itself to a ChannelLaunchListener,
 * which reads the stored movie when that grow ends.
 */
package angry.developer.kino.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import angry.developer.kino.model.entity.Movie;

class ClickAnimationListener implements Animation.AnimationListener {
    final View view;
    final Movie movie;

    ClickAnimationListener(VideoAdapter adapter, View view, Movie movie) {
        this.view = view;
        this.movie = movie;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Animation grow = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        grow.setDuration(300);
        view.startAnimation(grow);
        grow.setAnimationListener(new ChannelLaunchListener(this));
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
