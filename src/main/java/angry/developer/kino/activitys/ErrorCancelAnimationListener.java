/*
 * Closes the error report dialog once ErrorCancelListener's 500 ms fade-out of the dialog view
 * ends, so it vanishes only after fading.
 */
package angry.developer.kino.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ErrorCancelAnimationListener extends AnimatorListenerAdapter {
    final ErrorCancelListener owner;

    ErrorCancelAnimationListener(ErrorCancelListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        super.onAnimationEnd(animation);
        owner.dialog.cancel();
    }
}
