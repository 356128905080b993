/*
 * Wraps AlertDialog.Builder with the given view and clears the window background; the caller shows
 * or dismisses the returned dialog.
 */
package angry.developer.kino.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * Builds, but does not show, an AlertDialog holding the given view on a transparent window, so
 * that only the view's own background is seen while it fades in.
 */
public class DialogFactory {

  public static AlertDialog create(Context context, View view) {
    AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
    Window window = dialog.getWindow();
    // getWindow may return null, and then the dialog keeps its default background.
    if (window != null) {
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    return dialog;
  }
}
