/*
 * Drives the sign-in, registration, email-check and account screens against the in-process server,
 * starting a fresh MainActivity before each test. Screens are reached as a user reaches them:
 * main.Account opens LogIn or Account depending on MainActivity.userAccount, and next builds each
 * screen from the intent the previous one started. Messages are read from the newest dialog's text
 * view, and server replies are awaited with waitFor or settle. Several tests check that the
 * settings the server stores for u1 replace MainActivity.appState after sign-in, email check or
 * start.
 */
package angry.developer.kino.activitys;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import angry.developer.kino.MainActivity;
import angry.developer.kino.config.ApiConfig;
import angry.developer.kino.model2.UserProfile;
import angry.developer.kino.storage.UserStorage;
import kinogo.by.app.R;

import static angry.developer.kino.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    MainActivity main;

    @Before
    public void start() {
        main = startApp();
    }

    private LogIn openLogIn() {
        // Called with a null view, as a click handler would be; with no userAccount set it starts
        // LogIn.
        main.Account(null);
        return next(main, LogIn.class).get();
    }

    private Registration openRegistration() {
        LogIn login = openLogIn();
        login.findViewById(R.id.registr).performClick();
        return next(login, Registration.class).get();
    }

    /**
     * Sets the profile directly, without any server sign-in, so main.Account starts the Account
     * screen for it.
     */
    private Account openAccount(String id, String email, boolean checked, boolean blacklisted) {
        UserProfile user = new UserProfile();
        user.id = id; user.email = email; user.checkedEmail = checked; user.blacklisted = blacklisted;
        MainActivity.userAccount = user;
        main.Account(null);
        return next(main, Account.class).get();
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void waitForMessage(String text) {
        waitFor(() -> text.equals(dialogText(R.id.text)));
    }

    /**
     * The email-check dialog is recognised by its generate button. getLatestDialog must not be
     * null here, so call this only after a dialog has been shown.
     */
    private static boolean checkDialogShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d.isShowing() && d.findViewById(R.id.generate) != null;
    }

    /** Stores 720p with the volume control off as u1's (demo@kino.test) settings on the server. */
    private static void giveDemoServerSettings() throws java.io.IOException {
        org.jsoup.Jsoup.connect(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/USER/SETTINGS/")
                .method(org.jsoup.Connection.Method.POST).header("user", "u1")
                .requestBody("{\"playerQuality\":3,\"playerScreenSize\":0,\"playerControlVolume\":false,\"playerControlLight\":true}")
                .execute();
    }

    private static void assertDemoServerSettings() {
        assertEquals(3, MainActivity.appState.playerQuality);
        assertFalse(MainActivity.appState.playerControlVolume);
    }

    /**
     * Returns once the Registration screen finishes, which the failing-server test shows does not
     * happen on failure; remember decides whether UserStorage also keeps the profile.
     */
    private Registration register(String email, boolean remember) {
        Registration reg = openRegistration();
        type(reg, R.id.email, email);
        type(reg, R.id.password, "secret1");
        ((android.widget.CheckBox) reg.findViewById(R.id.remeberMe)).setChecked(remember);
        reg.findViewById(R.id.registr).performClick();
        waitFor(reg::isFinishing);
        return reg;
    }

    @Test
    public void logInNeedsEmailAndPassword() {
        LogIn login = openLogIn();
        // Checked right after the click, without waiting, because the empty-field messages come
        // before any request.
        login.findViewById(R.id.logIn).performClick();
        assertEquals(login.getString(R.string.set_email), dialogText(R.id.text));
        type(login, R.id.login, "demo@kino.test");
        login.findViewById(R.id.logIn).performClick();
        assertEquals(login.getString(R.string.set_password), dialogText(R.id.text));
    }

    @Test
    public void logInWithWrongPasswordShowsServerText() {
        LogIn login = openLogIn();
        type(login, R.id.login, "demo@kino.test");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.logIn).performClick();
        // The server's own message is shown verbatim; no profile is set and the screen stays open
        // for another try.
        waitForMessage("Неверный e-mail или пароль");
        assertNull(MainActivity.userAccount);
        assertFalse(login.isFinishing());
    }

    @Test
    public void logInStoresAccountAndAsksForEmailCheck() {
        LogIn login = openLogIn();
        type(login, R.id.login, "new@kino.test");
        type(login, R.id.password, "new12345");
        login.findViewById(R.id.logIn).performClick();
        // u2's email is unchecked, so after sign-in the check dialog appears, and the profile is
        // both in memory and stored.
        waitFor(login::isFinishing);
        assertEquals("u2", MainActivity.userAccount.id);
        assertEquals("u2", UserStorage.getUser().id);
        assertTrue(checkDialogShown());
    }

    @Test
    public void logInLoadsUsersSettings() throws Exception {
        giveDemoServerSettings();
        LogIn login = openLogIn();
        type(login, R.id.login, "demo@kino.test");
        type(login, R.id.password, "demo123");
        login.findViewById(R.id.logIn).performClick();
        waitFor(login::isFinishing);
        // Settings arrive through a separate background task after sign-in, so a finished screen
        // alone is not enough to assert on.
        settle();
        assertDemoServerSettings();
    }

    @Test
    public void restoreChecksAddressAndShowsServerReply() {
        LogIn login = openLogIn();
        login.findViewById(R.id.restore).performClick();
        Dialog restore = ShadowDialog.getLatestDialog();
        ((EditText) restore.findViewById(R.id.text)).setText("nobody");
        restore.findViewById(R.id.ok).performClick();
        assertEquals(login.getString(R.string.set_correct_email), dialogText(R.id.text));
        ((EditText) restore.findViewById(R.id.text)).setText("nobody@kino.test");
        restore.findViewById(R.id.ok).performClick();
        waitForMessage("Пользователь с таким e-mail не найден");
        assertFalse(restore.isShowing());
    }

    @Test
    public void registerOpensRegistration() {
        assertNotNull(openRegistration());
    }

    @Test
    public void registrationNeedsEmailAndPassword() {
        Registration reg = openRegistration();
        reg.findViewById(R.id.registr).performClick();
        assertEquals(reg.getString(R.string.set_email), dialogText(R.id.text));
        type(reg, R.id.email, "x@kino.test");
        reg.findViewById(R.id.registr).performClick();
        assertEquals(reg.getString(R.string.set_password), dialogText(R.id.text));
    }

    @Test
    public void registrationKeepsAccountAndAsksForEmailCheck() {
        // With remember-me on, the profile goes to UserStorage as well as to
        // MainActivity.userAccount.
        register("remember@kino.test", true);
        assertEquals("remember@kino.test", MainActivity.userAccount.email);
        assertEquals(MainActivity.userAccount.id, UserStorage.getUser().id);
        assertTrue(checkDialogShown());
    }

    @Test
    public void registrationStoresAccountOnlyWithRememberMe() {
        register("forget@kino.test", false);
        assertEquals("forget@kino.test", MainActivity.userAccount.email);
        assertNull(UserStorage.getUser());
    }

    @Test
    public void registrationWithServerDownSaysSo() {
        Registration reg = openRegistration();
        type(reg, R.id.email, "down@kino.test");
        type(reg, R.id.password, "secret1");
        // Moved only after the screens were opened, so only the registration request itself fails.
        ApiConfig.baseUrl = "http://127.0.0.1:9"; // nothing listens there
        reg.findViewById(R.id.registr).performClick();
        waitForMessage(reg.getString(R.string.arriv_error));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void registrationLogInOpensLogIn() {
        Registration reg = openRegistration();
        reg.findViewById(R.id.logIn).performClick();
        assertNotNull(next(reg, LogIn.class).get());
    }

    @Test
    public void emailCheckTakesTheMailedCode() {
        register("check@kino.test", false);
        Dialog check = ShadowDialog.getLatestDialog();
        // The mail sent at registration is kept so the generate click can be shown to send a new
        // one.
        String first = server().lastMail("check@kino.test");
        check.findViewById(R.id.generate).performClick();
        settle();
        String mail = server().lastMail("check@kino.test");
        assertNotEquals(first, mail);
        EditText code = check.findViewById(R.id.text);
        code.setText("wrong");
        check.findViewById(R.id.ok).performClick();
        waitForMessage("Неверный код");
        // The code is the last six characters of the mail body; the test types it in lower case
        // and the check still passes.
        code.setText(mail.substring(mail.length() - 6).toLowerCase());
        check.findViewById(R.id.ok).performClick();
        waitFor(() -> MainActivity.userAccount.checkedEmail);
        assertTrue(UserStorage.getUser().checkedEmail);
        // The dialog closes on a delay, so the clock is moved 100 ms per round until it does.
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return !check.isShowing();
        });
    }

    @Test
    public void emailCheckLoadsUsersSettings() throws Exception {
        giveDemoServerSettings();
        Account account = openAccount("u1", "demo@kino.test", false, false);
        // On the Account screen an unchecked email opens the same check dialog, and a correct code
        // there also triggers the settings load.
        account.findViewById(R.id.email).performClick();
        Dialog check = ShadowDialog.getLatestDialog();
        check.findViewById(R.id.generate).performClick();
        settle();
        String mail = server().lastMail("demo@kino.test");
        ((EditText) check.findViewById(R.id.text)).setText(mail.substring(mail.length() - 6));
        check.findViewById(R.id.ok).performClick();
        waitFor(() -> MainActivity.userAccount.checkedEmail);
        settle();
        assertDemoServerSettings();
    }

    @Test
    public void accountShowsEmailAndBlacklist() {
        Account account = openAccount("u3", "spam@kino.test", true, true);
        assertEquals("spam@kino.test", ((android.widget.TextView) account.findViewById(R.id.email)).getText().toString());
        assertEquals(account.getString(R.string.in_blac_list), ((android.widget.TextView) account.findViewById(R.id.blacklist)).getText().toString());
    }

    @Test
    public void accountEmailOpensCheckWhileUnchecked() {
        Account account = openAccount("u2", "new@kino.test", false, false);
        account.findViewById(R.id.email).performClick();
        assertTrue(checkDialogShown());
        // Setting checkedEmail on the live profile is enough for the next click to show no dialog.
        ShadowDialog.getLatestDialog().dismiss();
        MainActivity.userAccount.checkedEmail = true;
        account.findViewById(R.id.email).performClick();
        assertFalse(checkDialogShown());
    }

    @Test
    public void accountExitAsksThenSignsOut() {
        Account account = openAccount("u1", "demo@kino.test", true, false);
        UserStorage.saveUser(MainActivity.userAccount);
        // Exit only asks. The profile is cleared, the stored copy removed and the screen finished
        // only after OK.
        account.Exit(null);
        assertEquals(account.getString(R.string.log_out), dialogText(R.id.text));
        assertNotNull(MainActivity.userAccount);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertNull(MainActivity.userAccount);
        assertNull(UserStorage.getUser());
        assertTrue(account.isFinishing());
    }

    @Test
    public void signOutSwitchesToDeviceSettings() {
        // Device settings live under the settings key of the user preferences; sign-out must
        // switch appState back to them, so quality 4 becomes the stored 2.
        main.getSharedPreferences("user", 0).edit().putString("settings", "{\"playerQuality\":2}").commit();
        Account account = openAccount("u1", "demo@kino.test", true, false);
        MainActivity.appState.playerQuality = 4;
        account.Exit(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(2, MainActivity.appState.playerQuality);
    }

    @Test
    public void signedInStartKeepsSettingsLoadedBeforeStartEnds() throws Exception {
        giveDemoServerSettings();
        // A stored json profile makes the start a signed-in one, with u1's server settings to
        // load.
        main.getSharedPreferences("user", 0).edit()
                .putString("json", "{\"id\":\"u1\",\"email\":\"demo@kino.test\",\"chekedEmail\":true,\"blacklist\":false}").commit();
        // Every task's background work is done before execute() returns, so the settings load
        // lands before onCreate assigns what getSettings() returned.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = startApp();
        // Reset straight after the start so that only that start runs its tasks inline.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertDemoServerSettings();
    }

    @Test
    public void signedInStartRefreshesAccountAndUsesServerSettings() {
        // The stored profile says unchecked and not blacklisted while the server's u3 says
        // otherwise, so the asserts below prove the start refreshed both memory and storage.
        main.getSharedPreferences("user", 0).edit()
                .putString("json", "{\"id\":\"u3\",\"email\":\"spam@kino.test\",\"chekedEmail\":false,\"blacklist\":false}").commit();
        main = startApp();
        assertTrue(MainActivity.userAccount.blacklisted);
        assertTrue(UserStorage.getUser().checkedEmail);
        boolean light = MainActivity.appState.playerControlLight;
        main.Settings(null);
        // Toggling the light control on Settings and then clearing appState forces the second
        // start to load settings afresh, so the value read back must be the flipped one.
        next(main, Settings.class).get().findViewById(R.id.layoutControlLight).performClick();
        settle();
        MainActivity.appState = null;
        main = startApp();
        assertEquals(!light, MainActivity.appState.playerControlLight);
    }
}
