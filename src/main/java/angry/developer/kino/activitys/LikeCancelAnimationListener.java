/*
 * Cancels the rating dialog once LikeCancelListener's 500 ms fade-out of its view ends, so it
 * closes only after fading.
 */
package angry.developer.kino.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class LikeCancelAnimationListener extends AnimatorListenerAdapter {
    final LikeCancelListener owner;
    LikeCancelAnimationListener(LikeCancelListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        super.onAnimationEnd(animation);
        owner.dialog.cancel();
    }
}
