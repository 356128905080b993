/*
 * Fades a dialog's content view to transparent over 500 ms and attaches a
 * DismissAnimationListener, which cancels the stored dialog when the fade completes.
 */
package angry.developer.kino.dialog;

import android.app.AlertDialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
  final View view;
  final AlertDialog dialog;
  DismissClickListener(InfoDialog infoDialog, View view, AlertDialog dialog) {
    this.view = view;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    view.animate().alpha(0).setDuration(500).setListener(new DismissAnimationListener(this));
  }
}
