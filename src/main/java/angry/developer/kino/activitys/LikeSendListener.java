/*
 * Handles OK in the rating dialog: keeps the Channel, dialog view, star animator and dialog, fades
 * the view out over 500 ms, and leaves sending the level and closing to LikeSendAnimationListener.
 */
package angry.developer.kino.activitys;

import android.app.AlertDialog;
import android.view.View;

import angry.developer.kino.dialog.StarTintAnimator;

class LikeSendListener implements View.OnClickListener {
    final Channel owner;
    final View view;
    final StarTintAnimator stars;
    final AlertDialog dialog;

    LikeSendListener(Channel owner, View view, StarTintAnimator animator, AlertDialog dialog) {
        this.owner = owner;
        this.view = view;
        this.stars = animator;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View vv) {
        view.animate().alpha(0f).setDuration(500).setListener(new LikeSendAnimationListener(this));
    }
}
