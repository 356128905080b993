/*
 * Shows a two-button confirmation dialog built from the ask layout, with the given text, and fades
 * its content in over 500 ms. The OK button cancels the dialog at once and then runs the callback.
 * The cancel button fades the content out first and cancels the dialog only when that fade ends,
 * then runs the optional cancel listener.
 */
package angry.developer.kino.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kinogo.by.app.R;

public class ConfirmDialog {

  public ConfirmDialog(Context context, String text, View.OnClickListener callback, View.OnClickListener cancel) {
    View view = LayoutInflater.from(context).inflate(R.layout.ask,null);
    TextView action = view.findViewById(R.id.text);
    Button ok = view.findViewById(R.id.ok);
    Button cancelButton = view.findViewById(R.id.cancel);
    action.setText(text);
    AlertDialog dialog = DialogFactory.create(context,view);
    // With a null cancel listener the button only fades out and closes. Otherwise the listener
    // gets the clicked button after the dialog has been cancelled.
    cancelButton.setOnClickListener(((cancel != null)?(v)->dismissThen(view,dialog,cancel,v):(v)->dismiss(view,dialog,v)));
    // OK skips the fade-out, so the callback runs immediately. The callback must not be null.
    ok.setOnClickListener((v)->{dialog.cancel(); callback.onClick(v);} );
    view.animate().alpha(1).setDuration(500);
    dialog.show();
  }

  private void dismissThen(View view, AlertDialog dialog, View.OnClickListener callback, View v) {
    view.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter()  {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        dialog.cancel();
        callback.onClick(v);
      }
    });
  }

  private void dismiss(View view, AlertDialog dialog, View v) {
    view.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter()  {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        dialog.cancel();
      }
    });
  }
}
