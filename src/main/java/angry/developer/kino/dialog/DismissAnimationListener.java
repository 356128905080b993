/*
 * Cancels the dialog held by its DismissClickListener when the fade-out animation ends, so the
 * dialog closes only after its content has become transparent.
 */
package angry.developer.kino.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class DismissAnimationListener extends AnimatorListenerAdapter {
  final DismissClickListener clickListener;
  DismissAnimationListener(DismissClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    clickListener.dialog.cancel();
  }
}
