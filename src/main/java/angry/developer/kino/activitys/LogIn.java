/*
 * Signs a user in, starts password recovery, or hands off to registration. LogIn checks the fields
 * and runs LoginTask, which posts the credentials as JSON. On status 200 the task stores the
 * returned profile in MainActivity.userAccount and on disk before leaving. Restore opens an email
 * dialog whose OK button runs RestoreTask. The registering flag steers onBackPressed: Registr sets
 * it so back fades the screen out and opens Registration, while Home clears it for an ordinary
 * back.
 */
package angry.developer.kino.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import angry.developer.kino.MainActivity;
import angry.developer.kino.builder.ContactLinkOpener;
import angry.developer.kino.config.ApiConfig;
import angry.developer.kino.dialog.DialogFactory;
import angry.developer.kino.dialog.InputCheckDialog;
import angry.developer.kino.dialog.MessageDialog;
import angry.developer.kino.model.entity.Credentials;
import angry.developer.kino.model2.UserProfile;
import angry.developer.kino.standart.LoadingDialog;
import angry.developer.kino.storage.UserStorage;

import org.jsoup.Connection;

import kinogo.by.app.R;

public class LogIn extends androidx.appcompat.app.AppCompatActivity {

    Context context;
    /**
     * Read only by onBackPressed; it must be set before that call, as Registr and Home do.
     */
    boolean registering = false;
    TextView nameView;
    ImageView iconView;
    EditText loginInput;
    EditText passwordInput;
    CheckBox rememberBox;
    Button logInButton;
    TextView registerText;
    TextView restoreText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        context = this;
        bindViews();
        animateViews();
    }

    // ---------------------------------- Private ----------------------------------

    private void bindViews() {
        nameView = findViewById(R.id.name);
        iconView = findViewById(R.id.icon);
        loginInput = findViewById(R.id.login);
        passwordInput = findViewById(R.id.password);
        rememberBox = findViewById(R.id.remeberMe);
        logInButton = findViewById(R.id.logIn);
        registerText = findViewById(R.id.registr);
        restoreText = findViewById(R.id.restore);
    }

    /**
     * Durations climb by 200 ms from 800 to 2200, so the views finish fading in from top to
     * bottom.
     */
    private void animateViews() {
        nameView.animate().alpha(1).setDuration(800);
        iconView.animate().alpha(1).setDuration(1000);
        loginInput.animate().alpha(1).setDuration(1200);
        passwordInput.animate().alpha(1).setDuration(1400);
        rememberBox.animate().alpha(1).setDuration(1600);
        logInButton.animate().alpha(1).setDuration(1800);
        restoreText.animate().alpha(1).setDuration(2000);
        registerText.animate().alpha(1).setDuration(2200);
    }

    // ----------------------------------- Events -----------------------------------

    private void dismissDialog(View inputView, AlertDialog dialog, View view) {
        // The dialog is cancelled only when the 500 ms fade ends, so it disappears after its
        // content has faded.
        inputView.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dialog.cancel();
            }
        });
    }

    private void submitRestore(EditText input, AlertDialog dialog, View view) {
        String email = input.getText().toString().trim();

        // Only an address that ContactLinkOpener.isEmail accepts is sent; otherwise the dialog
        // stays open behind an error message.
        if (ContactLinkOpener.isEmail(email))
            new RestoreTask(dialog, email).execute();
        else {
            MessageDialog error = new MessageDialog(context, getString(R.string.set_correct_email));
        }
    }

    public void Registr(View view) {
        registering = true;
        onBackPressed();
    }

    public void Restore(View view) {
        View inputView = LayoutInflater.from(context).inflate(R.layout.input_mail, null);

        EditText input = inputView.findViewById(R.id.text);
        Button ok = inputView.findViewById(R.id.ok);
        Button cancel = inputView.findViewById(R.id.cancel);

        // The listeners are set after the dialog exists because both lambdas capture it.
        AlertDialog dialog = DialogFactory.create(context, inputView);

        cancel.setOnClickListener(v -> dismissDialog(inputView, dialog, v));
        ok.setOnClickListener(v -> submitRestore(input, dialog, v));

        // Fades the dialog content in alongside show; dismissDialog reverses this fade.
        inputView.animate().alpha(1).setDuration(500);
        dialog.show();
    }

    public void Home(View view) {
        registering = false;
        onBackPressed();
    }

    public void LogIn(View view) {

        String login = loginInput.getText().toString().trim();
        if (login.isEmpty()) {
            MessageDialog error = new MessageDialog(context, getString(R.string.set_email));
            return;
        }

        // The password is not trimmed, so leading or trailing spaces are sent as part of it.
        String password = passwordInput.getText().toString();
        if (password.isEmpty()) {
            MessageDialog error = new MessageDialog(context, getString(R.string.set_password));
            return;
        }

        Credentials credentials = new Credentials();
        credentials.email = login;
        credentials.password = password;

        new LoginTask(credentials).execute();
    }

    @Override
    public void onBackPressed() {
        if (registering) {
            // Navigation waits for the 800 ms fade of the whole window; finish removes this
            // screen, so back from Registration skips it.
            findViewById(android.R.id.content).getRootView().animate().alpha(0).setDuration(800).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Intent intent = new Intent(context, Registration.class);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    class LoginTask extends AsyncTask<String, Integer, Connection.Response> {

        String requestJson;

        LoginTask(Credentials credentials) {
            LoadingDialog loadingDialog = new LoadingDialog(context, "");

            Log.e("dasdasdasd", credentials.email);
            // Serialised here on the UI thread with Gson, so doInBackground only sends a prepared
            // string.
            requestJson = new com.google.gson.Gson().toJson(credentials, Credentials.class);
        }

        @Override
        protected Connection.Response doInBackground(String... strings) {
            Connection.Response response;

            try {
                Connection connection = org.jsoup.Jsoup.connect(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/USER/LOGIN/");
                connection.method(Connection.Method.POST);
                // With ignoreHttpErrors, rejected logins come back as responses rather than
                // exceptions, which is why onPostExecute checks the status code and shows the body
                // as the error.
                connection.ignoreHttpErrors(true);
                // ignoreContentType lets a JSON reply through; jsoup would otherwise refuse a
                // non-HTML content type.
                connection.ignoreContentType(true);
                connection.header("Accept-Language", "*");
                connection.requestBody(requestJson);
                connection.userAgent(ApiConfig.getDeviceUserAgent());

                response = connection.execute();
            } catch (Exception ingored) {
                response = null;
                LoadingDialog.dismiss();
            }
            return response;
        }

        @Override
        protected void onPostExecute(Connection.Response response) {

            if (response != null) {
                if (response.statusCode() == 200) {
                    // A 200 body is parsed straight into UserProfile; the code expects it to be
                    // valid JSON for that class.
                    MainActivity.userAccount = new com.google.gson.Gson().fromJson(response.body(), UserProfile.class);
                    UserStorage.saveUser(MainActivity.userAccount);
                    // Settings are re-read after the new account is saved.
                    MainActivity.appState = angry.developer.kino.storage.SettingsStorage.getSettings();

                    if (!MainActivity.userAccount.checkedEmail) {
                        // Built on MainActivity.appContext rather than on this activity, which
                        // onBackPressed closes on the next line.
                        InputCheckDialog chekEmailDialog = new InputCheckDialog(MainActivity.appContext);
                    }

                    // With registering false, this is a normal back to the previous screen.
                    onBackPressed();
                } else {
                    MessageDialog error = new MessageDialog(context, response.body());
                }
            } else {
                new MessageDialog(context, getString(R.string.arriv_error));
            }

            LoadingDialog.dismiss();
            cancel(true);
        }
    }

    @SuppressLint("StaticFieldLeak")
    class RestoreTask extends AsyncTask<String, Integer, Connection.Response> {

        AlertDialog dialog;
        String email;

        RestoreTask(AlertDialog dialog, String email) {
            LoadingDialog loadingDialog = new LoadingDialog(context, "");
            this.email = email;
            this.dialog = dialog;
        }

        @Override
        protected Connection.Response doInBackground(String... strings) {
            Connection.Response response;

            try {
                Connection connection = org.jsoup.Jsoup.connect(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/USER/RESTORE/");
                connection.method(Connection.Method.POST);
                connection.ignoreHttpErrors(true);
                connection.ignoreContentType(true);
                connection.header("Accept-Language", "*");
                // The address is lowercased and trimmed again before sending, so case differences
                // in the typed email do not reach the server.
                connection.requestBody(email.toLowerCase().trim());
                connection.userAgent(ApiConfig.getDeviceUserAgent());

                response = connection.execute();
            } catch (Exception ingored) {
                response = null;
                LoadingDialog.dismiss();
            }
            return response;
        }

        @Override
        protected void onPostExecute(Connection.Response response) {

            if (response != null) {
                // Any reply, whatever its status, closes the email dialog and shows the server's
                // text; on a null response the dialog stays open for another try.
                if (dialog != null)
                    dialog.cancel();
                MessageDialog error = new MessageDialog(context, response.body());
            } else {
                new MessageDialog(context, getString(R.string.arriv_error));
            }

            // Closes the loading dialog on every path.
            LoadingDialog.dismiss();
            cancel(true);
        }
    }
}
