/*
 * Shows a progress dialog with a transparent background and the progress_loading layout. The
 * single static ProgressDialog is shared by all instances, so each construction cancels whatever
 * is showing and the static dismiss() closes the most recent one.
 */
package angry.developer.kino.standart;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import kinogo.by.app.R;

public class LoadingDialog
{

    private static ProgressDialog progressDialog;

    public LoadingDialog(Context context, String message)
    {
        // Cancelling first keeps at most one loading dialog on screen.
        if (progressDialog != null)
        {
            progressDialog.cancel();
        }
        progressDialog = ProgressDialog.show(context, null, message);
        Window window = progressDialog.getWindow();
        // With no window the dialog stays up with the default ProgressDialog look and message.
        if (window == null)
        {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(context).inflate(R.layout.progress_loading, null);
        ((TextView) view.findViewById(R.id.message)).setText(message);
        progressDialog.setContentView(view);
    }

    public static void dismiss()
    {
        if (progressDialog != null)
        {
            // The reference is not cleared, so later calls cancel the same dialog again.
            progressDialog.cancel();
        }
    }

}
