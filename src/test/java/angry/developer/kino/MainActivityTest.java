/*
 * Robolectric tests that start the app against a test server and drive kino.MainActivity through
 * its views. They cover start-up prompts, certificate checking, paging, category chips, search,
 * the filter dialog, favourites and navigation. MainActivity keeps its state in static fields, so
 * the tests read the list, mode and account from those fields directly and reset what they change.
 * The helpers wait by idling the main looper in 100 ms steps until a condition holds, find shown
 * dialogs by their text, and read the next started activity from the shadow.
 */
package angry.developer.kino;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import angry.developer.kino.activitys.Account;
import angry.developer.kino.activitys.Channel;
import angry.developer.kino.activitys.Contacts;
import angry.developer.kino.activitys.LogIn;
import angry.developer.kino.activitys.Settings;
import angry.developer.kino.config.ApiConfig;
import angry.developer.kino.model.Section;
import angry.developer.kino.model.entity.Movie;
import angry.developer.kino.model2.UserProfile;
import angry.developer.kino.storage.AppFlagStorage;
import angry.developer.kino.storage.UserStorage;
import kinogo.by.app.R;

import static angry.developer.kino.TestSupport.settle;
import static angry.developer.kino.TestSupport.startApp;
import static angry.developer.kino.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of kino.MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A Movie as JSON, with id "2" and isFilm false, stored as the last video and as the one
     * favourite.
     */
    static final String MOVIE = "{\"id\":\"2\",\"name\":\"Дом у озера\",\"icon\":\"/uploads/posters/2.png\",\"time\":\"45 мин\","
            + "\"rate\":5,\"date\":2023,\"quality\":\"720p\",\"translate\":\"Многоголосый\",\"isFilm\":false}";
    /** A self-signed certificate for another host (other.test). */
    static final String OTHER_HOST_CERT = "MIIBgTCCASegAwIBAgIUGYPIdtqMoqr1MnP7ThbXyjQ58BcwCgYIKoZIzj0EAwIwFTETMBEGA1UEAwwKb3RoZXIudGVzdDAg"
            + "Fw0yNjEyMTUxMDQ0MjdaGA8yMTI2MTEyMTEwNDQyN1owFTETMBEGA1UEAwwKb3RoZXIudGVzdDBZMBMGByqGSM49AgEGCCqG"
            + "SM49AwEHA0IABFsGcinxwY60DyHnFfeowgIG4Uec3SNdMrCL5mtDvU3+V2+NS7uWqXfIC0iUfcR5d9ylqPcTvJ3Kqy7UKOLQ"
            + "seOjUzBRMB0GA1UdDgQWBBTADix5uaOKKFV+AGAtGdZwbD67PzAfBgNVHSMEGDAWgBTADix5uaOKKFV+AGAtGdZwbD67PzAP"
            + "BgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIQCj1Mw7EFm4pyQpNdwDKSyQc0fgsQcL7XBGYcF1E2ejFgIgQLuY"
            + "bY8KqTgpDcRLP0aLZmRmQIwaIz9h2r4If26QLOo=";
    /**
     * Set by tests that click views or check which activity starts; the other tests need only
     * startApp.
     */
    MainActivity main;

    @Before
    public void reset() {
        // Clears static state a previous test may have left: the list filter and the loading
        // dialog kept by LoadingDialog.
        MainActivity.filter = null;
        ReflectionHelpers.setStaticField(angry.developer.kino.standart.LoadingDialog.class, "progressDialog", null);
    }

    /**
     * The "user" preferences file, where the app keeps the stored user, favourites, search history
     * and prompt flags.
     */
    static SharedPreferences prefs() { return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0); }

    static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    /** Waits, letting animations run, until the condition holds. */
    static void run(BooleanSupplier c) {
        // Each poll moves the main looper clock on by 100 ms, so delayed posts and animations
        // progress between checks.
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return c.getAsBoolean(); });
    }

    /** A showing dialog whose text view reads {@code text}, or null. */
    static Dialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also lists dialogs already closed, so only the ones still showing
            // are checked.
            TextView t = d.isShowing() ? d.findViewById(R.id.text) : null;
            if (t != null && text.equals(t.getText().toString())) return d;
        }
        return null;
    }

    static List<String> names() {
        List<String> out = new ArrayList<>();
        for (Movie m : MainActivity.videoList) out.add(m.name);
        return out;
    }

    static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    void click(int id) { main.findViewById(id).performClick(); }

    /** The screen the activity starts next (after its animations). */
    String opened(Intent[] intent) {
        // A one-slot array lets the lambda store the intent and the caller read its extras.
        run(() -> (intent[0] = shadowOf(main).getNextStartedActivity()) != null);
        // An intent with no component, such as a view intent for a web address, gives null.
        return intent[0].getComponent() == null ? null : intent[0].getComponent().getClassName();
    }

    String opened() { return opened(new Intent[1]); }

    // ---- start

    @Test
    public void infoMessageShownOnce() {
        String msg = "Добро пожаловать! В каталоге новые фильмы и сериалы.";
        startApp();
        // After the message has been seen once, the second start must not show it again.
        dialog(msg).cancel();
        startApp();
        assertNull(dialog(msg));
    }

    @Test
    public void minimumVersionMessage() {
        // 49 brings up the update message; finally restores 51 even if startup throws, so later
        // tests are not affected.
        MainActivity.currentVersion = 49;
        try { startApp(); } finally { MainActivity.currentVersion = 51; }
        assertNotNull(dialog(str(R.string.need_update_app)));
    }

    @Test
    public void minimumVersionMessageWithoutInfoMessage() {
        com.google.gson.JsonObject app = ReflectionHelpers.<com.google.gson.JsonObject>getField(TestSupport.server(), "seed").getAsJsonObject("app");
        // Removing infoMsg from the server's seed data checks that the update message does not
        // depend on the info message; finally puts it back.
        com.google.gson.JsonElement msg = app.remove("infoMsg");
        MainActivity.currentVersion = 49;
        try { startApp(); } finally { MainActivity.currentVersion = 51; app.add("infoMsg", msg); }
        assertNotNull(dialog(str(R.string.need_update_app)));
    }

    static javax.net.ssl.SSLSession presenting(java.security.cert.Certificate cert) {
        // A proxy SSLSession that returns only the given certificate from getPeerCertificates and
        // null from every other method, so verification can rest on that certificate alone.
        return (javax.net.ssl.SSLSession) java.lang.reflect.Proxy.newProxyInstance(MainActivityTest.class.getClassLoader(),
                new Class<?>[]{javax.net.ssl.SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? new java.security.cert.Certificate[]{cert} : null);
    }

    @Test
    public void listedHostAcceptsOnlyBundledCertificate() throws Exception {
        startApp();
        java.security.cert.CertificateFactory cf = java.security.cert.CertificateFactory.getInstance("X509");
        java.security.cert.Certificate other = cf.generateCertificate(new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(OTHER_HOST_CERT)));
        java.security.cert.Certificate bundled = cf.generateCertificate(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.certificate));
        // The default hostname verifier is read after startApp, because the app's start sets the
        // one under test.
        javax.net.ssl.HostnameVerifier verifier = javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier();
        // The listed host must be refused with a certificate other than the bundled one and
        // accepted with the bundled one.
        assertFalse(verifier.verify("203.0.113.6", presenting(other)));
        assertTrue(verifier.verify("203.0.113.6", presenting(bundled)));
    }

    @Test
    public void lastVideoPromptReopensChannel() {
        prefs().edit().putString("lastVideo", MOVIE).commit();
        main = startApp();
        // Confirming the prompt reopens the stored video in Channel, with its id as the "id"
        // extra.
        dialog(str(R.string.is_last_showed_content_reopen_ask)).findViewById(R.id.ok).performClick();
        Intent[] i = new Intent[1];
        assertEquals(Channel.class.getName(), opened(i));
        assertEquals("2", i[0].getStringExtra("id"));
    }

    @Test
    public void videoListFirstPage() {
        startApp();
        // The first page holds 20 rows, and hasMore says another page exists.
        assertEquals(20, MainActivity.gridView.getAdapter().getCount());
        assertTrue(MainActivity.hasMore);
        View row = MainActivity.gridView.getAdapter().getView(0, null, MainActivity.gridView);
        assertEquals("Северный ветер", ((TextView) row.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void recycledRowsShowAdsOnlyInAdSlots() {
        startApp();
        // Native ads are switched on after start, so rows built from now on include ad slots.
        MainActivity.appConfig.showADSNativeList = true;
        ListAdapter a = MainActivity.gridView.getAdapter();
        // Row 0 is passed back as convertView for row 1, which gets one native view in
        // parentNative. Reusing that row for row 2 must leave parentNative empty, so a recycled
        // row drops the ad.
        View row = a.getView(1, a.getView(0, null, MainActivity.gridView), MainActivity.gridView);
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.parentNative)).getChildCount());
        row = a.getView(2, row, MainActivity.gridView);
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.parentNative)).getChildCount());
    }

    @Test
    public void categoryChips() {
        startApp();
        ViewGroup chips = MainActivity.categoryContainer;
        // Nine chips: the serials chip first, then the categories, starting with "Комедия".
        assertEquals(9, chips.getChildCount());
        assertEquals(str(R.string.serials), ((TextView) chips.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Комедия", ((TextView) chips.getChildAt(1).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void signedInAccountRefreshed() {
        // The stored JSON uses the key "chekedEmail" as written; the refresh from the server must
        // turn checkedEmail true both in memory and in storage.
        prefs().edit().putString("json", "{\"id\":\"u1\",\"email\":\"demo@kino.test\",\"chekedEmail\":false}").commit();
        startApp();
        waitFor(() -> MainActivity.userAccount != null && MainActivity.userAccount.checkedEmail);
        assertTrue(UserStorage.getUser().checkedEmail);
    }

    @Test
    public void signedInAccountKeptWhenServerUnreachable() {
        prefs().edit().putString("json", "{\"id\":\"u1\",\"email\":\"demo@kino.test\",\"chekedEmail\":true}").commit();
        // A port where nothing listens, so the refresh fails and the stored user must stay.
        ApiConfig.baseUrl = "http://127.0.0.1:9";
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        settle();
        assertEquals("u1", UserStorage.getUser().id);
    }

    @Test
    public void firstStartSocialPromptOpensContacts() {
        main = startApp();
        dialog(str(R.string.segui_noi_in_social)).findViewById(R.id.ok).performClick();
        // Accepting the social prompt opens Contacts and records the social flag.
        assertEquals(Contacts.class.getName(), opened());
        assertTrue(AppFlagStorage.isSocialEnabled());
    }

    @Test
    public void ratePromptOpensStore() {
        // With the social flag already set, the social prompt is skipped and the rate prompt shows
        // instead.
        prefs().edit().putBoolean("social", true).commit();
        main = startApp();
        assertNull(dialog(str(R.string.segui_noi_in_social)));
        dialog(str(R.string.send_rate)).findViewById(R.id.ok).performClick();
        Intent[] i = new Intent[1];
        opened(i);
        // The store is opened by address, not by class, so the test compares the data string.
        assertEquals("https://play.google.com/store/apps/details?id=kinogo.by.app", i[0].getDataString());
        assertTrue(AppFlagStorage.isRated());
    }

    // ---- paging

    /** Scrolls the list to its last row and ends the scroll as the framework does. */
    static void scrollToEnd() {
        GridView g = MainActivity.gridView;
        // setSelection moves to the last row but sends no scroll state. The listener is therefore
        // read from AbsListView's mOnScrollListener field and told the scroll went idle, as the
        // framework does when a scroll ends.
        g.setSelection(g.getCount() - 1);
        run(() -> g.getLastVisiblePosition() == g.getCount() - 1);
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(g, "mOnScrollListener");
        l.onScrollStateChanged(g, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void endOfListLoadsNextPage() {
        startApp();
        scrollToEnd();
        // The 20 rows of page 1 plus 2 rows of page 2 make 22.
        run(() -> MainActivity.videoList.size() == 22);
        assertEquals("Звёздная почта", names().get(21));
    }

    @Test
    public void endOfSearchLoadsNextPage() {
        main = startApp();
        // Paging after a search keeps listMode at TV_SEARCH and adds page 2 of the results.
        search("20");
        settle();
        scrollToEnd();
        run(() -> MainActivity.videoList.size() == 22);
        assertEquals(Section.TV_SEARCH, MainActivity.listMode);
    }

    // ---- category chips

    @Test
    public void categoryChipFiltersList() {
        startApp();
        // Chip 7 narrows the list to exactly these three titles, in this order.
        MainActivity.categoryContainer.getChildAt(7).performClick();
        run(() -> names().equals(Arrays.asList("Тихая улица", "Ночной поезд", "Туман")));
    }

    @Test
    public void serialsChipFiltersList() {
        startApp();
        MainActivity.categoryContainer.getChildAt(0).performClick();
        run(() -> MainActivity.videoList.size() == 6);
        // Every row in the serials chip's list must be a series.
        for (Movie m : MainActivity.videoList) assertFalse(m.isFilm);
    }

    // ---- search

    void type(String q) {
        // The search icon opens the input, and setting the text starts the hint lookup.
        click(R.id.searchIcon);
        main.searchText.setText(q);
    }

    void search(String q) {
        type(q);
        // Acts as a press of the keyboard's search key.
        main.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void hintsWhileTyping() {
        main = startApp();
        type("Орб");
        run(() -> main.searchText.getAdapter().getCount() == 1);
        assertEquals("Орбита", main.searchText.getAdapter().getItem(0));
    }

    @Test
    public void searchOnKeyboardAction() {
        main = startApp();
        search("Орбита");
        run(() -> names().equals(Arrays.asList("Орбита")));
        assertEquals(View.GONE, main.findViewById(R.id.inputSearch).getVisibility());
    }

    @Test
    public void searchOnPickedSuggestion() {
        main = startApp();
        type("Орб");
        run(() -> main.searchText.getAdapter().getCount() == 1);
        main.searchText.setListSelection(0);
        // Picking the first hint runs the search with it and sets searchQuery to it.
        main.searchText.performCompletion();
        run(() -> names().equals(Arrays.asList("Орбита")));
        assertEquals("Орбита", main.searchQuery);
    }

    @Test
    public void searchShowsFiveEntryHistory() {
        // Five stored entries; a new search goes in front and "e" drops off, leaving "Орбита",
        // "a", "b", "c" and "d".
        prefs().edit().putString("searchHistory", "[\"a\",\"b\",\"c\",\"d\",\"e\"]").commit();
        main = startApp();
        search("Орбита");
        click(R.id.searchIcon);
        ListAdapter a = main.searchText.getAdapter();
        assertEquals(5, a.getCount());
        assertEquals("Орбита", a.getItem(0));
        assertEquals("d", a.getItem(4));
    }

    @Test
    public void cancelSearch() {
        main = startApp();
        type("Орб");
        ((ViewGroup) main.findViewById(R.id.inputSearch)).getChildAt(1).performClick();
        // The second child of the input row is the cancel control: after the click the input is
        // hidden, the filter icon shows again and the text is empty.
        assertEquals(View.GONE, main.findViewById(R.id.inputSearch).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.filterIcon).getVisibility());
        assertEquals("", main.searchText.getText().toString());
    }

    // ---- filter

    Dialog openFilter() {
        click(R.id.filterIcon);
        // The filter dialog is the most recently shown one.
        return ShadowDialog.getLatestDialog();
    }

    static void pick(Dialog filter, int layout, int position) {
        // Each picker layout opens its own dialog with a grid; the code waits for the grid's
        // adapter before clicking the position.
        filter.findViewById(layout).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        run(() -> grid.getAdapter() != null);
        grid.performItemClick(null, position, position);
    }

    @Test
    public void filterPickersGiveFilteredList() {
        main = startApp();
        Dialog f = openFilter();
        pick(f, R.id.generLayout, 2);
        pick(f, R.id.countryLayout, 2);
        pick(f, R.id.qualityLayout, 5);
        pick(f, R.id.translateLayout, 0);
        // Positions 2, 2, 5 and 0 give these four labels, and the filter then leaves one title.
        assertEquals("Триллер США 4K Дубляж", text(f, R.id.generText) + " " + text(f, R.id.countryText) + " "
                + text(f, R.id.qualityText) + " " + text(f, R.id.translateText));
        f.findViewById(R.id.ok).performClick();
        run(() -> names().equals(Arrays.asList("Орбита")));
    }

    @Test
    public void filterYearStarsOnlySerials() {
        main = startApp();
        Dialog f = openFilter();
        ((EditText) f.findViewById(R.id.yearText)).setText("2018");
        f.findViewById(R.id.star4).performClick();
        // Year 2018, four stars and series only together leave "Ночной поезд".
        f.findViewById(R.id.onlySerial).performClick();
        f.findViewById(R.id.ok).performClick();
        run(() -> names().equals(Arrays.asList("Ночной поезд")));
    }

    @Test
    public void onlySerialsAndOnlyFilmsExclude() {
        main = startApp();
        Dialog f = openFilter();
        CheckBox serials = f.findViewById(R.id.onlySerial), films = f.findViewById(R.id.onlyFilms);
        films.performClick();
        serials.performClick();
        // Checking one of the pair unchecks the other, in both directions.
        assertFalse(films.isChecked());
        films.performClick();
        assertFalse(serials.isChecked());
    }

    @Test
    public void filterClear() {
        main = startApp();
        Dialog f = openFilter();
        pick(f, R.id.generLayout, 2);
        ((EditText) f.findViewById(R.id.yearText)).setText("2018");
        f.findViewById(R.id.onlySerial).performClick();
        f.findViewById(R.id.clear).performClick();
        // Clear restores the genre label and empties the year; the "|" makes an empty year visible
        // in the compared text. After OK, the unfiltered first page of 20 returns.
        assertEquals(str(R.string.gener) + "|", text(f, R.id.generText) + "|" + text(f, R.id.yearText));
        assertFalse(((CheckBox) f.findViewById(R.id.onlySerial)).isChecked());
        f.findViewById(R.id.ok).performClick();
        run(() -> !f.isShowing());
        settle();
        assertEquals(20, MainActivity.videoList.size());
    }

    // ---- favourites, navigation

    @Test
    public void favoriteShowsStoredList() {
        // One stored favourite, shown alone once the favourites mode is on.
        prefs().edit().putString("favorites", "[" + MOVIE + "]").commit();
        main = startApp();
        click(R.id.favorite);
        run(() -> MainActivity.listMode == Section.FAVORITES);
        assertEquals(Arrays.asList("Дом у озера"), names());
        assertEquals(1, MainActivity.gridView.getAdapter().getCount());
    }

    @Test
    public void noFavoritesMessage() {
        main = startApp();
        click(R.id.favorite);
        // With nothing stored, pressing favourites shows the no-favourites message.
        run(() -> dialog(str(R.string.not_favorite_vide)) != null);
    }

    @Test
    public void homeResetsFilterAndReloads() {
        main = startApp();
        MainActivity.categoryContainer.getChildAt(0).performClick();
        run(() -> MainActivity.videoList.size() == 6);
        click(R.id.home);
        run(() -> MainActivity.videoList.size() == 20);
        // Home clears the series-only choice as well as reloading the full first page.
        assertFalse(MainActivity.filter.onlySerial);
    }

    @Test
    public void accountOpensLogInOrAccount() {
        main = startApp();
        // The account button opens LogIn when there is no user and Account when there is one;
        // userAccount is nulled at the end because it is static.
        MainActivity.userAccount = null;
        click(R.id.account);
        assertEquals(LogIn.class.getName(), opened());
        MainActivity.userAccount = new UserProfile();
        click(R.id.account);
        assertEquals(Account.class.getName(), opened());
        MainActivity.userAccount = null;
    }

    @Test
    public void supportOpensContacts() {
        main = startApp();
        click(R.id.support);
        assertEquals(Contacts.class.getName(), opened());
    }

    @Test
    public void settingsOpensSettings() {
        main = startApp();
        click(R.id.settingsLayout);
        assertEquals(Settings.class.getName(), opened());
    }

    @Test
    public void listRowOpensChannel() {
        main = startApp();
        run(() -> MainActivity.gridView.getChildCount() > 0);
        // A click on the row's parent view opens Channel with the movie id "1".
        MainActivity.gridView.getChildAt(0).findViewById(R.id.parent).performClick();
        Intent[] i = new Intent[1];
        assertEquals(Channel.class.getName(), opened(i));
        assertEquals("1", i[0].getStringExtra("id"));
    }

    @Test
    public void backAsksBeforeLeaving() {
        main = startApp();
        main.onBackPressed();
        // Back asks before closing and leaves the activity running.
        assertNotNull(dialog(str(R.string.close_app)));
        assertFalse(main.isFinishing());
    }
}
