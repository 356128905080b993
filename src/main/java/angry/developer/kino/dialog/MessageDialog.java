/*
 * Shows a single-button dialog whose text is set as HTML from the given string, and fades the
 * content in over 500 ms. Pressing OK fades the content out and cancels the dialog only after that
 * fade ends.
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

import angry.developer.kino.builder.HtmlTextSetter;

import kinogo.by.app.R;

public class MessageDialog {

  public MessageDialog(Context context, String result) {
    View view = LayoutInflater.from(context).inflate(R.layout.message,null);
    TextView action = view.findViewById(R.id.text);
    Button ok = view.findViewById(R.id.ok);
    new HtmlTextSetter(action,result);
    AlertDialog dialog = DialogFactory.create(context,view);
    ok.setOnClickListener((v)->dismiss(view,dialog,v));
    view.animate().alpha(1).setDuration(500);
    dialog.show();
  }

  /**
   * The dialog is passed in because it is a local of the constructor, captured by the click
   * lambda.
   */
  private void dismiss(View view, AlertDialog dialog, View v) {
    view.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        dialog.cancel();
      }
    });
  }
}
