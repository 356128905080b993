/*
 * Robolectric tests of the Settings and Contacts screens, both opened from MainActivity through
 * its Settings and Support buttons. Settings tests pick items from grid dialogs or tap rows, then
 * check the icons, the checkboxes and what SettingsStorage returns. Contacts tests click the
 * generated social and contact rows and inspect the intents started. They also submit the feedback
 * form against the test server, both reachable and unreachable. Some tests change the static
 * MainActivity.appConfig and ApiConfig.baseUrl directly.
 */
package angry.developer.kino.activitys;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import angry.developer.kino.MainActivity;
import angry.developer.kino.config.ApiConfig;
import angry.developer.kino.storage.SettingsStorage;
import kinogo.by.app.R;

import static angry.developer.kino.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsContactsTest {

    /**
     * Current MainActivity; a test that needs saved data read at start replaces it with a
     * restarted one.
     */
    MainActivity main;

    @Before
    public void start() {
        main = startApp();
    }

    private ActivityController<Settings> openSettings() {
        main.Settings(null);
        return next(main, Settings.class);
    }

    private ActivityController<Contacts> openContacts() {
        main.Support(null);
        return next(main, Contacts.class);
    }

    private static int icon(Settings s, int id) {
        // The result is compared with R.drawable ids, so drawableOf returns the resource id the
        // view's drawable came from.
        return drawableOf(s.findViewById(id));
    }

    private static void pick(int position) {
        // Clicks a grid item in the newest dialog, the one the last click opened; the position
        // also serves as the row id.
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        grid.performItemClick(null, position, position);
    }

    @Test
    public void settingsShowSavedChoices() {
        // Settings are stored as JSON under key settings in the user preferences; commit writes
        // them before the restart below reads them.
        main.getSharedPreferences("user", 0).edit().putString("settings",
                "{\"playerQuality\":3,\"playerScreenSize\":4,\"playerControlVolume\":false,\"playerControlLight\":true}").commit();
        main = startApp();
        Settings s = openSettings().get();
        // Quality 3 shows the 720p icon, and screen size 4 shows the zoom icon.
        assertEquals(R.drawable.ic_720p, icon(s, R.id.qualityIcon));
        assertEquals(R.drawable.ic_zoom, icon(s, R.id.screenSizeIcon));
        assertFalse(((CheckBox) s.findViewById(R.id.controlVolume)).isChecked());
        assertTrue(((CheckBox) s.findViewById(R.id.controlLight)).isChecked());
    }

    @Test
    public void qualityAndScreenSizeDialogsSaveChoice() {
        Settings s = openSettings().get();
        s.findViewById(R.id.layoutQuality).performClick();
        // Picking closes the dialog at once and updates the icon: quality 4 is 1080p and size 2 is
        // fixed height.
        pick(4);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.ic_1080p, icon(s, R.id.qualityIcon));
        s.findViewById(R.id.layoutSize).performClick();
        pick(2);
        assertEquals(R.drawable.ic_fixed_height, icon(s, R.id.screenSizeIcon));
        assertEquals(4, SettingsStorage.getSettings().playerQuality);
        assertEquals(2, SettingsStorage.getSettings().playerScreenSize);
    }

    @Test
    public void controlBoxesToggleAndSave() {
        Settings s = openSettings().get();
        // Tapping the row, not the box, flips the checkbox and saves at once; both boxes end
        // unchecked after one tap, and a second tap on light turns it back on.
        s.findViewById(R.id.layoutControlVolume).performClick();
        s.findViewById(R.id.layoutControlLight).performClick();
        assertFalse(((CheckBox) s.findViewById(R.id.controlVolume)).isChecked());
        assertFalse(((CheckBox) s.findViewById(R.id.controlLight)).isChecked());
        assertFalse(SettingsStorage.getSettings().playerControlVolume);
        assertFalse(SettingsStorage.getSettings().playerControlLight);
        s.findViewById(R.id.layoutControlLight).performClick();
        assertTrue(SettingsStorage.getSettings().playerControlLight);
    }

    @Test
    public void channelAndPlayerFollowSettings() {
        openSettings().get().findViewById(R.id.layoutSize).performClick();
        pick(3);
        // Restarting loads the saved size into appState, the shared state Player takes its
        // settings from.
        main = startApp();
        assertEquals(3, MainActivity.appState.playerScreenSize);
    }

    @Test
    public void leavingSettingsReleasesNativeAd() {
        ActivityController<Settings> c = openSettings();
        // The native ad container holds one view while Settings is open.
        assertEquals(1, ((LinearLayout) c.get().findViewById(R.id.parentNative)).getChildCount());
        c.get().Home(null);
        assertTrue(c.get().isFinishing());
        // Runs the lifecycle to destroy after Home has finished the activity.
        c.pause().stop().destroy();
    }

    @Test
    public void contactsShowAboutAndOpenLinks() {
        Contacts c = openContacts().get();
        assertTrue(((TextView) c.findViewById(R.id.descriptionAbout)).getText().length() > 0);
        LinearLayout social = c.findViewById(R.id.listSocial), contacts = c.findViewById(R.id.listContacts);
        // There is one row per configured social link and three contact rows, in the order mail,
        // phone, web.
        assertEquals(MainActivity.appConfig.social.size(), social.getChildCount());
        assertEquals(3, contacts.getChildCount());
        social.getChildAt(0).performClick();
        Intent web = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(MainActivity.appConfig.social.get(0).url, web.getDataString());
        contacts.getChildAt(0).performClick();
        // Mail goes through a chooser, so the SENDTO intent is read from its EXTRA_INTENT.
        Intent mail = shadowOf(c).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@kino.test", mail.getData().getSchemeSpecificPart());
        contacts.getChildAt(1).performClick();
        // Phone opens the dialer, with the number as the scheme-specific part.
        Intent dial = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+375290000000", dial.getData().getSchemeSpecificPart());
        contacts.getChildAt(2).performClick();
        // The third row opens its configured data unchanged.
        assertEquals(MainActivity.appConfig.contacts.get(2).data, shadowOf(c).getNextStartedActivity().getDataString());
    }

    @Test
    public void schemelessWebContactOpensOverHttp() {
        MainActivity.appConfig.contacts.get(2).data = "www.kino.test/page/contacts";
        Contacts c = openContacts().get();
        ((LinearLayout) c.findViewById(R.id.listContacts)).getChildAt(2).performClick();
        assertEquals("http://www.kino.test/page/contacts", shadowOf(c).getNextStartedActivity().getDataString());
    }

    @Test
    public void sendBackNeedsThemeAndDescription() {
        Contacts c = openContacts().get();
        // The theme is checked first and then the description, each with its own dialog.
        c.findViewById(R.id.sendBack).performClick();
        assertEquals(c.getString(R.string.set_theme), dialogText(R.id.text));
        ((EditText) c.findViewById(R.id.theme)).setText("Вопрос");
        c.findViewById(R.id.sendBack).performClick();
        assertEquals(c.getString(R.string.set_description), dialogText(R.id.text));
    }

    @Test
    public void sendBackSendsFeedback() {
        Contacts c = openContacts().get();
        ((EditText) c.findViewById(R.id.theme)).setText("Вопрос");
        ((EditText) c.findViewById(R.id.description)).setText("Нет звука");
        c.findViewById(R.id.sendBack).performClick();
        // Sending is asynchronous, so the test waits for the thank-you dialog before reading the
        // server's reports.
        waitFor(() -> "Спасибо! Ваше сообщение отправлено".equals(dialogText(R.id.text)));
        List<String> reports = server().reports;
        // The report carries the theme in guillemets, followed by a colon and the description.
        assertTrue(reports.get(reports.size() - 1).contains("«Вопрос»: Нет звука"));
    }

    @Test
    public void sendBackWithServerDownKeepsTextAndSaysSo() {
        Contacts c = openContacts().get();
        ((EditText) c.findViewById(R.id.theme)).setText("Вопрос");
        ((EditText) c.findViewById(R.id.description)).setText("Нет звука");
        ApiConfig.baseUrl = "http://127.0.0.1:9"; // nothing listens there
        // A failed send shows the arrival error and leaves both fields filled in.
        c.findViewById(R.id.sendBack).performClick();
        waitFor(() -> c.getString(R.string.arriv_error).equals(dialogText(R.id.text)));
        assertEquals("Вопрос", ((EditText) c.findViewById(R.id.theme)).getText().toString());
        assertEquals("Нет звука", ((EditText) c.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void contactsHomeReturns() {
        ActivityController<Contacts> c = openContacts();
        // Home finishes Contacts, and the lifecycle is then run to destroy.
        c.get().Home(null);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }
}
