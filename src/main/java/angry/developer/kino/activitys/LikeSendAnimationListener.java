/*
 * After the OK fade-out, starts a Channel RateTask with the star level only when that level is
 * above zero, then cancels the rating dialog either way.
 */
package angry.developer.kino.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class LikeSendAnimationListener extends AnimatorListenerAdapter {
    final LikeSendListener owner;
    LikeSendAnimationListener(LikeSendListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        if (owner.stars.level > 0) { owner.owner.new RateTask(owner.stars.level).execute(); }
        super.onAnimationEnd(animation);
        owner.dialog.cancel();
    }
}
