/*
 * Handles Cancel in the error report dialog by fading its view to transparent over 500 ms;
 * ErrorCancelAnimationListener cancels the dialog when the fade ends.
 */
package angry.developer.kino.activitys;

import android.app.AlertDialog;
import android.view.View;

class ErrorCancelListener implements View.OnClickListener {
    final View view;
    final AlertDialog dialog;

    ErrorCancelListener(ErrorAnimationListener owner, View view, AlertDialog dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        view.animate().alpha(0f).setDuration(500).setListener(new ErrorCancelAnimationListener(this));
    }
}
