/*
 * Lets a user register with an email and password and then leaves the screen. Registr checks that
 * both fields are filled, builds a RegisterRequest and runs RegisterTask. The task shows a loading
 * dialog, POSTs the request as JSON on a worker thread, and handles the reply on the UI thread. On
 * a 200 reply it sets MainActivity.userAccount and may save it. It then calls onBackPressed, which
 * reads the shared logInRequested flag to choose between a normal back step and a fade into the
 * LogIn screen.
 */
package angry.developer.kino.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import angry.developer.kino.MainActivity;
import angry.developer.kino.config.ApiConfig;
import angry.developer.kino.dialog.InputCheckDialog;
import angry.developer.kino.dialog.MessageDialog;
import angry.developer.kino.model.entity.RegisterRequest;
import angry.developer.kino.model2.UserProfile;
import angry.developer.kino.standart.LoadingDialog;
import angry.developer.kino.storage.UserStorage;

import org.jsoup.Connection;

import kinogo.by.app.R;

public class Registration extends androidx.appcompat.app.AppCompatActivity {
    Context context;

    ImageView iconView;
    TextView nameText;
    TextView logInText;
    EditText emailInput;
    EditText passwordInput;
    Button registerButton;
    CheckBox rememberMeBox;

    /**
     * Read only by onBackPressed, where true means fade out and open LogIn instead of going back.
     * It starts false, so the system back key and a successful registration go back normally
     * unless LogIn was tapped earlier.
     */
    boolean logInRequested = false;

    /**
     * Each view fades to full opacity over a longer time, from 800 ms for the name up to 2000 ms
     * for the login text in 200 ms steps, so they settle one after another.
     */
    private void animateEntrance() {
        nameText.animate().alpha(1f).setDuration(800);
        iconView.animate().alpha(1f).setDuration(1000);
        emailInput.animate().alpha(1f).setDuration(1200);
        passwordInput.animate().alpha(1f).setDuration(1400);
        rememberMeBox.animate().alpha(1f).setDuration(1600);
        registerButton.animate().alpha(1f).setDuration(1800);
        logInText.animate().alpha(1f).setDuration(2000);
    }

    /**
     * Must run after setContentView; every other method here reads these fields.
     */
    private void bindViews() {
        nameText = (TextView) findViewById(R.id.name);
        iconView = (ImageView) findViewById(R.id.icon);
        emailInput = (EditText) findViewById(R.id.email);
        passwordInput = (EditText) findViewById(R.id.password);
        rememberMeBox = (CheckBox) findViewById(R.id.remeberMe);
        logInText = (TextView) findViewById(R.id.logIn);
        registerButton = (Button) findViewById(R.id.registr);
    }

    /**
     * Home and LogIn are public with one View parameter, the signature an android:onClick
     * attribute needs. Home clears the flag so the back step is a plain one.
     */
    public void Home(View view) {
        logInRequested = false;
        onBackPressed();
    }

    public void LogIn(View view) {
        logInRequested = true;
        onBackPressed();
    }

    /**
     * The email is trimmed but the password is sent exactly as typed, spaces included. Each empty
     * check shows a message dialog and returns before any request is made.
     */
    public void Registr(View view) {
        String emailText = emailInput.getText().toString().trim();

        if (emailText.isEmpty()) {
            new MessageDialog(context, context.getString(R.string.set_email));
            return;
        }

        String passwordText = passwordInput.getText().toString();

        if (passwordText.isEmpty()) {
            new MessageDialog(context, context.getString(R.string.set_password));
            return;
        }

        RegisterRequest request = new RegisterRequest();
        request.email = emailText;
        request.password = passwordText;
        // The task constructor has already shown the loading dialog on this UI thread before
        // execute() hands work to the background.
        new RegisterTask(request).execute();
    }

    @Override
    public void onBackPressed() {
        // When the login screen was requested, fade out and open it instead of going back
        if (logInRequested) {
            // The whole window fades over 1000 ms. LogIn starts only when the fade ends, and
            // finish() removes this screen so back from LogIn does not return here.
            View activityView = findViewById(android.R.id.content).getRootView();
            activityView.animate().alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    Intent intent = new Intent(context, LogIn.class);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // context must be set before any handler or the task uses it for dialogs and intents.
        context = this;
        bindViews();
        animateEntrance();
    }

    /**
     * doInBackground runs on a worker thread and its return value is passed to onPostExecute on
     * the UI thread. The String parameters are not read; the request comes from the constructor.
     */
    class RegisterTask extends AsyncTask<String, Integer, Connection.Response> {
        RegisterRequest request;

        RegisterTask(RegisterRequest request) {
            // The dialog is shown with an empty message and closed through the static
            // LoadingDialog.dismiss in onPostExecute.
            new LoadingDialog(context, "");
            Log.e("dasdasdasd", request.email);
            this.request = request;
        }

        protected Connection.Response doInBackground(String... strArr) {
            try {
                // The endpoint is ApiConfig.baseUrl, a slash, ApiConfig.siteName, then
                // /hs/USER/REGISTR/. ignoreHttpErrors makes non-2xx replies come back as a
                // Response instead of throwing, so their body can be shown. ignoreContentType
                // accepts a JSON body.
                Connection httpRequest = org.jsoup.Jsoup.connect(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/USER/REGISTR/");
                httpRequest.method(Connection.Method.POST);
                httpRequest.ignoreHttpErrors(true);
                httpRequest.ignoreContentType(true);
                httpRequest.header("Accept-Language", "*");
                // Gson writes the request's fields, such as email and password, as the JSON body.
                httpRequest.requestBody(new com.google.gson.Gson().toJson(request, RegisterRequest.class));
                httpRequest.userAgent(ApiConfig.getDeviceUserAgent());

                return httpRequest.execute();
            } catch (Exception unused) {
                // Any failure returns null. onPostExecute then shows a data error message and
                // dismisses the dialog again.
                LoadingDialog.dismiss();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Connection.Response response) {
            if (response != null) {
                if (response.statusCode() == 200) {
                    // Only a 200 replaces MainActivity.userAccount. The account is kept
                    // in storage only when the remember box is checked.
                    MainActivity.userAccount = new com.google.gson.Gson().fromJson(response.body(), UserProfile.class);

                    if (rememberMeBox.isChecked())
                        UserStorage.saveUser(MainActivity.userAccount);

                    // The dialog uses the app-wide context from MainActivity and is shown only
                    // when the returned profile says the email is not yet checked.
                    if (!MainActivity.userAccount.checkedEmail)
                        new InputCheckDialog(MainActivity.appContext);

                    // With logInRequested still false this is a normal back step that leaves the
                    // registration screen.
                    onBackPressed();
                } else {
                    // For any other code, the response text is shown as it is.
                    new MessageDialog(context, response.body());
                }
            } else {
                new MessageDialog(context, getString(R.string.arriv_error));
            }

            // Runs after every branch, so the loading dialog is closed on success, on an HTTP
            // error and on a null response.
            LoadingDialog.dismiss();
            cancel(true);
        }
    }
}
