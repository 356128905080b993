/*
 * Runs when the error icon's shake in Channel ends: inflates the error report layout into a
 * DialogFactory dialog, gives Cancel to ErrorCancelListener and OK to ErrorSendListener with the
 * text field, then fades the view in and shows it.
 */
package angry.developer.kino.activitys;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;

import angry.developer.kino.dialog.DialogFactory;

class ErrorAnimationListener implements Animation.AnimationListener {
    final Channel owner;

    ErrorAnimationListener(Channel owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation ignored) {}

    @Override
    public void onAnimationEnd(Animation ignored)
    {
        View dialogView = LayoutInflater.from(owner.context).inflate(kinogo.by.app.R.layout.error, null);
        Button cancel = dialogView.findViewById(kinogo.by.app.R.id.cancel), ok = dialogView.findViewById(kinogo.by.app.R.id.ok);
        EditText textInput = dialogView.findViewById(kinogo.by.app.R.id.text);

        AlertDialog dialog = DialogFactory.create(owner.context, dialogView);
        cancel.setOnClickListener(new ErrorCancelListener(this, dialogView, dialog));
        ok.setOnClickListener(new ErrorSendListener(this, dialogView, textInput, dialog));
        dialogView.animate().alpha(1f).setDuration(500);
        dialog.show();

        // Clearing the finished shake leaves the icon in its resting position.
        owner.errorIconView.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation ignored) {

    }
}
