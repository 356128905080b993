/*
 * Shows the signed-in account read from MainActivity.userAccount and lets the user log out or
 * start email verification. onCreate binds the views first and then fills and fades them in, so
 * every field must exist before animateViews runs. The screen expects userAccount to be non-null
 * on entry. Logging out clears the account, stores the cleared value, re-reads settings and leaves
 * through the back action.
 */
package angry.developer.kino.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import angry.developer.kino.MainActivity;
import angry.developer.kino.builder.HtmlTextSetter;
import angry.developer.kino.dialog.ConfirmDialog;
import angry.developer.kino.dialog.InputCheckDialog;
import angry.developer.kino.storage.UserStorage;

import kinogo.by.app.R;

public class Account extends androidx.appcompat.app.AppCompatActivity {

    Context context;
    TextView nameView;
    ImageView iconView;
    TextView infoView;
    TextView emailView;
    TextView blacklistView;
    LinearLayout blacklistLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        context = this;
        bindViews();
        animateViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // ---------------------------------- Private ----------------------------------

    private void bindViews() {
        nameView = findViewById(R.id.name);
        iconView = findViewById(R.id.icon);
        infoView = findViewById(R.id.textInfo);
        emailView = findViewById(R.id.email);
        blacklistView = findViewById(R.id.blacklist);
        blacklistLayout = findViewById(R.id.layoutBlacklist);
    }

    private void animateViews() {

        new HtmlTextSetter(emailView, MainActivity.userAccount.email);
        // The blacklisted flag picks which of two string resources is shown.
        new HtmlTextSetter(blacklistView, getString(MainActivity.userAccount.blacklisted ? R.string.in_blac_list : R.string.not_black_list));

        // All fades start together; durations rising from 800 to 1600 ms make lower views finish
        // later, giving a top-to-bottom reveal.
        nameView.animate().alpha(1).setDuration(800);
        iconView.animate().alpha(1).setDuration(1000);
        infoView.animate().alpha(1).setDuration(1200);
        emailView.animate().alpha(1).setDuration(1400);
        blacklistLayout.animate().alpha(1).setDuration(1600);
    }

    // ----------------------------------- Events -----------------------------------

    public void Exit(View view) {
        // logOut runs as the confirm callback; the dialog object is not kept.
        ConfirmDialog exitDialog = new ConfirmDialog(context, getString(R.string.log_out), this::logOut, null);
    }

    private void logOut(View view) {
        MainActivity.userAccount = null;
        UserStorage.saveUser(MainActivity.userAccount);
        // appState is re-read only after the account has been cleared and stored.
        MainActivity.appState = angry.developer.kino.storage.SettingsStorage.getSettings();
        onBackPressed();
    }

    public void Email(View view) {
        // Verification is offered only while the email is unchecked; once the address is checked,
        // the tap does nothing.
        if (!MainActivity.userAccount.checkedEmail) {
            InputCheckDialog inputCheckDialog = new InputCheckDialog(context);
        }
    }

    public void Home(View view) {
        onBackPressed();
    }
}
