/*
 * Handles OK in the error report dialog: fades the dialog view out over 500 ms and leaves sending
 * and closing to ErrorSendAnimationListener, which reads the kept text field and reaches Channel
 * through owner.owner.
 */
package angry.developer.kino.activitys;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class ErrorSendListener implements View.OnClickListener {
    final ErrorAnimationListener owner;
    final View view;
    final EditText text;
    final AlertDialog dialog;

    ErrorSendListener(ErrorAnimationListener owner, View view, EditText text, AlertDialog dialog) {
        this.owner = owner;
        this.view = view;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View ignored) {
        view.animate().alpha(0f).setDuration(500).setListener(new ErrorSendAnimationListener(this));
    }
}
