/*
 * Routes a click from the filter dialog to MainActivity.applyFilterFromDialog, passing every
 * widget of that dialog plus the clicked view, so the activity can read the inputs and close the
 * dialog itself; the listener holds no logic of its own.
 */
package angry.developer.kino;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import angry.developer.kino.dialog.StarTintAnimator;

public final class DialogClickListener implements View.OnClickListener {
    public final EditText input;
    public final ImageView icon;
    public final StarTintAnimator starAnim;
    public final CheckBox onlySerial;
    public final CheckBox onlyFilms;
    public final View container;
    public final AlertDialog dialog;
    public final MainActivity activity;


    public DialogClickListener(MainActivity activity, EditText input, ImageView icon, StarTintAnimator starAnim, CheckBox onlySerial, CheckBox onlyFilms, View container, AlertDialog dialog) {
        this.activity = activity;
        this.input = input;
        this.icon = icon;
        this.starAnim = starAnim;
        this.onlySerial = onlySerial;
        this.onlyFilms = onlyFilms;
        this.container = container;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Argument order must match the parameters of applyFilterFromDialog; the clicked view goes
        // last.
        activity.applyFilterFromDialog(input,icon,starAnim ,onlySerial ,onlyFilms ,container,dialog,view);
    }
}
