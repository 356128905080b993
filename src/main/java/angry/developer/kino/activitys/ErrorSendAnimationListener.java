/*
 * After the OK fade-out ends, sends the trimmed report through a new ErrorTask only when it is
 * longer than 10 characters, so a 10-character text is dropped; the dialog is cancelled in both
 * cases.
 */
package angry.developer.kino.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ErrorSendAnimationListener extends AnimatorListenerAdapter {
    final ErrorSendListener owner;

    ErrorSendAnimationListener(ErrorSendListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        String text = owner.text.getText().toString().trim();
        if (text.length() > 10)
        {
            owner.owner.owner.new ErrorTask(text).execute();
        }
        super.onAnimationEnd(animation);
        owner.dialog.cancel();
    }
}
