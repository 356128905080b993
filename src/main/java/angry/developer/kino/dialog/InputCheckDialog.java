/*
 * Shows a verification dialog with a code field and three buttons. The generate button sends a PUT
 * to the USER/CHECK endpoint with the current account id as a header. The OK button sends the
 * typed code as the body of a POST to the same endpoint. Each request runs in an AsyncTask that
 * shows a loading dialog while it works. A successful submit replaces and saves the user profile,
 * reloads settings and fades the dialog out through cancelListener.
 */
package angry.developer.kino.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import angry.developer.kino.MainActivity;
import angry.developer.kino.config.ApiConfig;
import angry.developer.kino.model2.UserProfile;
import angry.developer.kino.standart.LoadingDialog;
import angry.developer.kino.storage.UserStorage;

import com.google.gson.Gson;

import org.jsoup.Connection;

import kinogo.by.app.R;

public class InputCheckDialog {

  /**
   * The fade-out-then-cancel action is kept as a field so SubmitCodeTask can close the dialog
   * after a successful check.
   */
  View.OnClickListener cancelListener;
  /**
   * A field rather than a local, so dismiss and cancelListener, which run later, can reach the
   * dialog.
   */
  AlertDialog dialog;

  public InputCheckDialog(Context context) {
    View view = LayoutInflater.from(context).inflate(R.layout.input_check,null);
    EditText action = view.findViewById(R.id.text);
    Button ok = view.findViewById(R.id.ok);
    Button cancelButton = view.findViewById(R.id.cancel);
    Button check = view.findViewById(R.id.generate);
    dialog = DialogFactory.create(context,view);
    cancelButton.setOnClickListener((v)->dismiss(view,v));
    cancelListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        view.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            dialog.cancel();
          }
        });
      }
    };
    check.setOnClickListener((v)->startCheck(context,v));
    ok.setOnClickListener((v)->submitCode(context,action,v));
    view.animate().alpha(1).setDuration(500);
    dialog.show();
  }

  private void dismiss(View view, View v) {
    view.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        dialog.cancel();
      }
    });
  }

  private void startCheck(Context context, View v) {
    new CheckUserTask(context).execute();
  }

  private void submitCode(Context context, EditText text, View v) {
    // The field is read at click time, so each press sends whatever the field holds at that
    // moment.
    new SubmitCodeTask(context,text.getText().toString()).execute();
  }


  class CheckUserTask extends AsyncTask<String, Integer, Connection.Response> {

    /**
     * Creating the task shows the loading dialog right away, before execute.
     */
    CheckUserTask(Context context) {
      new LoadingDialog(context,"");
    }

    @Override
    protected Connection.Response doInBackground(String... query) {
      try {
        Connection request = org.jsoup.Jsoup.connect(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/USER/CHECK/");
        request.method(Connection.Method.PUT);
        // With HTTP errors ignored, non-success statuses come back as ordinary responses, and only
        // network or setup failures reach the catch.
        request.ignoreHttpErrors(true);
        request.ignoreContentType(true);
        request.header("Accept-Language", "*");
        // Requires MainActivity.userAccount to be set. If it is null, the resulting exception is
        // caught and the task returns null.
        request.header("user",MainActivity.userAccount.id);
        request.userAgent(ApiConfig.getDeviceUserAgent());
        return request.execute();
      } catch (Exception exs) {
        LoadingDialog.dismiss();
      }
      return null;
    }

    @Override
    protected void onPostExecute(Connection.Response result) {
      // The PUT response body and status are not read; only the loading dialog is closed.
      LoadingDialog.dismiss();
      cancel(true);
    }
  }
  class SubmitCodeTask extends AsyncTask<String, Integer, Connection.Response> {
    Context context;
    String query;

    SubmitCodeTask(Context context,String query) {
      new LoadingDialog(context,"");
      this.context = context;
      this.query = query;
    }

    @Override
    protected Connection.Response doInBackground(String... ignored_query) {
      try {
        Connection request = org.jsoup.Jsoup.connect(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/USER/CHECK/");
        request.method(Connection.Method.POST);
        request.ignoreHttpErrors(true);
        request.ignoreContentType(true);
        request.header("Accept-Language", "*");
        request.header("user",MainActivity.userAccount.id);
        // The code is uppercased and then trimmed, so " ab12 " is sent as "AB12".
        request.requestBody(query.toUpperCase().trim());
        request.userAgent(ApiConfig.getDeviceUserAgent());
        return request.execute();
      } catch (Exception exs) {
        LoadingDialog.dismiss();
      }
      return null;
    }

    @Override
    protected void onPostExecute(Connection.Response result) {
      if (result != null) {
        // On 200 the response body replaces MainActivity.userAccount and is saved before the
        // dialog fades out. Any other status shows the body in a MessageDialog and keeps this dialog
        // open.
        if (result.statusCode() == 200) {
          UserProfile acc = new Gson().fromJson(result.body(), UserProfile.class);
          UserStorage.saveUser(MainActivity.userAccount = acc);
          MainActivity.appState = angry.developer.kino.storage.SettingsStorage.getSettings();
          // Null is passed because the listener never uses its view argument.
          cancelListener.onClick(null);
        }
        else {
          new MessageDialog(context,result.body());
        }
      }
      LoadingDialog.dismiss();
      cancel(true);
    }
  }
}
