/*
 * Builds the contacts and feedback screen from MainActivity.appConfig: a description, one tappable
 * icon per social banner and per contact, and a form that posts a theme and a description to the
 * support endpoint. onCreate binds the views, starts the native ad load into its container, then
 * populates. SendBack validates and clears the form and starts SendBackTask. That task shows a
 * LoadingDialog and posts on a background thread. Back on the UI thread, it either shows the
 * server's reply and repopulates, or restores the form and shows an error. onDestroy releases a
 * native ad view if one sits in the container.
 */
package angry.developer.kino.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import angry.developer.kino.MainActivity;
import angry.developer.kino.builder.AdLoader;
import angry.developer.kino.builder.ContactLinkOpener;
import angry.developer.kino.builder.HtmlTextSetter;
import angry.developer.kino.builder.ImageLoader;
import angry.developer.kino.config.ApiConfig;
import angry.developer.kino.dialog.MessageDialog;
import angry.developer.kino.model.entity.Banner;
import angry.developer.kino.model.entity.IconData;
import angry.developer.kino.standart.LoadingDialog;

import com.google.android.gms.ads.nativead.NativeAdView;

import org.jsoup.Connection;

import kinogo.by.app.R;

public class Contacts extends androidx.appcompat.app.AppCompatActivity {

    Context context;
    TextView nameText;
    TextView backText;
    TextView aboutText;
    TextView descriptionText;
    TextView socialText;
    TextView contactsText;
    EditText themeInput;
    EditText descriptionInput;
    Button sendButton;
    ImageView iconView;
    LinearLayout socialList;
    LinearLayout contactsList;
    LinearLayout nativeAdContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        context = this;
        bindViews();
        AdLoader.load(context, nativeAdContainer);
        populate();
    }

    @Override
    protected void onDestroy() {
        // The container may still be empty if no ad arrived; its first child is cast to
        // NativeAdView, so nothing else may be placed there first.
        if (nativeAdContainer.getChildCount() > 0) {
            NativeAdView nativeView = (NativeAdView) nativeAdContainer.getChildAt(0);
            nativeView.destroy();
        }
        super.onDestroy();
    }

    // ---------------------------------- Private ----------------------------------

    @SuppressLint({"InflateParams", "WrongConstant"})
    private void populate() {

        new HtmlTextSetter(descriptionText, MainActivity.appConfig.description);

        // setJustificationMode exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            descriptionText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);

        // populate runs again after each successful send, so both lists are emptied first; without
        // this, every send would append duplicate icons.
        socialList.removeAllViews();
        for (Banner banner : MainActivity.appConfig.social) {
            // Inflated with a null parent, so the layout params of the item_contact root are not
            // applied.
            View view = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
            ImageView icon = view.findViewById(R.id.icon);

            new ImageLoader(icon,banner.icon);
            // Each listener captures its own banner, so a tap opens that banner's url.
            view.setOnClickListener(v -> openSocialLink(banner, v));
            socialList.addView(view);

            view.animate().alpha(1).setDuration(1000);
        }

        contactsList.removeAllViews();
        for (IconData icon : MainActivity.appConfig.contacts) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
            ImageView iconView = view.findViewById(R.id.icon);

            new ImageLoader(iconView,icon.icon);
            // Contacts open their data field rather than a url; ContactLinkOpener receives it
            // unchanged.
            view.setOnClickListener(v -> openContactLink(icon, v));
            contactsList.addView(view);
            view.animate().alpha(1).setDuration(1000);
        }

        // The fades begin together; durations step by 200 ms from 1000 to 3200, so sections finish
        // appearing from top to bottom.
        nameText.animate().alpha(1).setDuration(1000);
        iconView.animate().alpha(1).setDuration(1200);
        aboutText.animate().alpha(1).setDuration(1400);
        descriptionText.animate().alpha(1).setDuration(1600);
        socialText.animate().alpha(1).setDuration(1800);
        socialList.animate().alpha(1).setDuration(2000);
        contactsText.animate().alpha(1).setDuration(2200);
        contactsList.animate().alpha(1).setDuration(2400);
        backText.animate().alpha(1).setDuration(2600);
        themeInput.animate().alpha(1).setDuration(2800);
        descriptionInput.animate().alpha(1).setDuration(3000);
        sendButton.animate().alpha(1).setDuration(3200);
    }

    private void bindViews() {
        nativeAdContainer = findViewById(R.id.parentNative);
        iconView = findViewById(R.id.icon);
        aboutText = findViewById(R.id.textAboutUs);
        socialText = findViewById(R.id.textSocial);
        contactsText = findViewById(R.id.textContacts);
        descriptionText = findViewById(R.id.descriptionAbout);
        nameText = findViewById(R.id.name);
        themeInput = findViewById(R.id.theme);
        descriptionInput = findViewById(R.id.description);
        backText = findViewById(R.id.textBackContact);
        sendButton = findViewById(R.id.sendBack);
        socialList = findViewById(R.id.listSocial);
        contactsList = findViewById(R.id.listContacts);
    }

    private void openSocialLink(Banner banner, View view) {
        ContactLinkOpener contactLinkOpener = new ContactLinkOpener(context, banner.url);
    }

    private void openContactLink(IconData contact, View view) {
        ContactLinkOpener contactLinkOpener = new ContactLinkOpener(context, contact.data);
    }

    public void SendBack(View view) {
        // Both fields are trimmed, so input of only spaces counts as empty and stops the send with
        // a prompt.
        String theme = themeInput.getText().toString().trim();
        if (theme.isEmpty()) {
            MessageDialog errorDialog = new MessageDialog(context, getString(R.string.set_theme));
            return;
        }

        String description = descriptionInput.getText().toString().trim();
        if (description.isEmpty()) {
            MessageDialog errorDialog = new MessageDialog(context, getString(R.string.set_description));
            return;
        }

        // The inputs are cleared as soon as the task starts, not when a reply arrives; a failed
        // request puts them back.
        themeInput.setText("");
        descriptionInput.setText("");

        // The task captures the trimmed values before the fields are cleared, which is what lets a
        // failure restore them.
        new SendBackTask(theme, description).execute();
    }

    public void Home(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("StaticFieldLeak")
    class SendBackTask extends AsyncTask<String, Integer, Connection.Response> {

        String theme;
        String description;

        SendBackTask(String theme, String description) {
            // Built in the constructor, which runs on the UI thread from SendBack, so the loading
            // dialog appears before the request starts.
            LoadingDialog loadingDialog = new LoadingDialog(context, "");
            this.theme = theme;
            this.description = description;
        }

        @Override
        protected Connection.Response doInBackground(String... strings) {
            Connection.Response response;
            try {
                // Without ignoreHttpErrors or ignoreContentType, jsoup throws on a non-2xx status
                // or an unsupported content type, so those replies also end in the null branch
                // below.
                Connection connection = org.jsoup.Jsoup.connect(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/SUPPORT/BACKCONTACT/");
                connection.method(Connection.Method.POST);
                connection.header("Accept-Language", "*");
                connection.header("theme", theme);
                // Signed-out users are sent under a fixed Russian label instead of an id.
                connection.header("user", MainActivity.userAccount != null ? MainActivity.userAccount.id : "Неавторизованный пользователь" );
                // The description travels as the raw POST body, while the theme rides in a header.
                connection.requestBody(description);
                connection.userAgent(ApiConfig.getDeviceUserAgent());

                response = connection.execute();
            } catch (Exception ingored) {
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(Connection.Response response) {
            if (response != null) {
                MessageDialog messageDialog = new MessageDialog(context, response.body());
                // Repopulating rebuilds both icon lists and replays the fade-ins.
                populate();
            } else {
                themeInput.setText(theme);
                descriptionInput.setText(description);
                new MessageDialog(context, getString(R.string.arriv_error));
            }

            // Runs on both branches, so the loading dialog closes whether or not the send worked.
            LoadingDialog.dismiss();
            cancel(true);
        }
    }
}
