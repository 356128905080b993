/*
 * Exercises the Channel title screen against the in-process server: opening films and series,
 * inline playback, quality, screen-size and translation choices, downloads, favourites, ratings,
 * error reports, comments, sharing and saved watch progress. Each test starts MainActivity, then
 * opens Channel with the id and isFilm extras a list row would send, and waits until its player
 * exists. Much of the screen's state is static (downloadLinks, qualityVariants, seasons,
 * channelInfo) and is read directly, as are the server's logs of media fetched, ratings and
 * reports. idleFor moves the clock so delays the screen schedules fall due.
 */
package angry.developer.kino.activitys;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import angry.developer.kino.MainActivity;
import angry.developer.kino.config.ApiConfig;
import angry.developer.kino.model.QualityLevel;
import angry.developer.kino.model2.UserProfile;
import angry.developer.kino.storage.FavoritesStorage;
import angry.developer.kino.storage.SettingsStorage;
import angry.developer.kino.storage.WatchHistory;
import kinogo.by.app.R;

import static angry.developer.kino.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    MainActivity main;

    @Before
    public void start() {
        main = startApp();
    }

    @After
    public void end() {
        settle(); // replies still on their way land in this test, not the next
        // signIn puts a profile in a static, so it is cleared here for the next test.
        MainActivity.userAccount = null;
    }


    /** Opens the title as a list row does (id and isFilm extras) and waits for its load; PlayerTest opens it so too. */
    static ActivityController<Channel> openController(String id, boolean film) {
        ActivityController<Channel> c = Robolectric.buildActivity(Channel.class,
                new Intent(MainActivity.appContext, Channel.class).putExtra("id", id).putExtra("isFilm", film)).setup();
        // A non-null player is the sign that the title's details have loaded.
        waitFor(() -> c.get().player != null);
        return c;
    }

    private static Channel open(String id, boolean film) {
        return openController(id, film).get();
    }

    private static Channel playFilm(String id) {
        Channel c = open(id, true);
        c.playPauseView.performClick();
        waitFor(() -> c.player.isStarted());
        return c;
    }

    private static void waitForMedia(String end) {
        waitFor(() -> lastMedia().endsWith(end));
    }

    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * A local profile with a checked email, enough for the screen's signed-in actions; nothing is
     * sent to the server.
     */
    private static void signIn() {
        UserProfile u = new UserProfile();
        u.id = "u1"; u.email = "demo@kino.test"; u.checkedEmail = true;
        MainActivity.userAccount = u;
    }

    // ---- opening

    @Test
    public void openFilmShowsDetailsTranslationsAndContacts() {
        Channel c = open("1", true);
        assertEquals("СЕВЕРНЫЙ ВЕТЕР", c.nameView.getText().toString());
        assertEquals("Анна Лесная", c.producerView.getText().toString());
        assertEquals(4, c.sectionsLayout.getChildCount()); // two genres, two actors
        assertEquals(1, c.countriesLayout.getChildCount());
        assertEquals(View.VISIBLE, c.translateGroupLayout.getVisibility());
        // the page's links make "Основной"; the download list adds one group per translation
        assertEquals("Основной", Channel.downloadLinks.get(0).name);
        assertEquals("Субтитры", Channel.downloadLinks.get(2).name);
        assertEquals(3, Channel.downloadLinks.size());
        // assertSame shows that the quality list in use is the first download group's own list,
        // not a copy.
        assertSame(Channel.downloadLinks.get(0).videos, Channel.qualityVariants);
        assertEquals(QualityLevel.p720, Channel.qualityVariants.get(1).quality);
        assertTrue(Channel.downloadLinks.get(2).videos.get(2).url.endsWith("/media/1/sub/1080p.mp4"));
        assertEquals("Основной", c.currentTranslateView.getText().toString());
        // There is one contact view per social entry in the app config; tapping the first starts a
        // view intent for its URL.
        assertEquals(MainActivity.appConfig.social.size(), c.contactsLayout.getChildCount());
        c.contactsLayout.getChildAt(0).performClick();
        assertEquals(MainActivity.appConfig.social.get(0).url, shadowOf(c).getNextStartedActivity().getDataString());
    }

    @Test
    public void openSeriesShowsSeasonsAndEpisodesFromPlayerScript() {
        Channel c = open("2", false);
        assertEquals("ДОМ У ОЗЕРА", c.nameView.getText().toString());
        // Series hide the translation group. Their seasons and episodes come from the player
        // script; for example, season 2, episode 2 has its 480p variant at index 1.
        assertEquals(View.GONE, c.translateGroupLayout.getVisibility());
        assertEquals(2, Channel.seasons.size());
        assertEquals(3, Channel.seasons.get(0).episodes.size());
        assertEquals("2 серия", Channel.seasons.get(1).episodes.get(1).name);
        assertEquals(QualityLevel.p480, Channel.seasons.get(1).episodes.get(1).videos.get(1).quality);
        assertTrue(Channel.seasons.get(1).episodes.get(1).videos.get(1).url.endsWith("/media/2/s2e2/480p.mp4"));
        assertEquals(2, c.seasonsLayout.getChildCount());
    }

    @Test
    public void failedFirstDetailsLoadLeavesButtonsWithNothingToDo() {
        Channel.channelInfo = null; // first launch
        Channel c = Robolectric.buildActivity(Channel.class,
                new Intent(MainActivity.appContext, Channel.class).putExtra("id", "999").putExtra("isFilm", true)).setup().get();
        settle(); // the server has no title 999
        shadowOf(c).clearNextStartedActivities();
        // With no details loaded, Download shows no_content_for_play and the other buttons start
        // nothing; FullScreen gets a second of clock for any delayed start.
        c.Download(null);
        assertEquals(c.getString(R.string.no_content_for_play), dialogText(R.id.text));
        c.FullScreen(null);
        idleFor(1000);
        c.Translate(null);
        c.Share(null);
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    // ---- inline playback

    @Test
    public void playAndPauseFilm() {
        Channel c = playFilm("1");
        assertTrue(lastMedia().endsWith("/media/1/dub/360p.mp4")); // 240p missing: falls back to 360p
        assertTrue(c.player.isPlaying());
        c.playPauseView.performClick();
        assertFalse(c.player.isPlaying());
    }

    @Test
    public void playFilmLackingChosenAnd360pQualityEndsWithoutLooping() {
        Channel c = open("4", true); // 480p..4K only
        c.playPauseView.performClick();
        // The saved quality stays at 1, and the player is left stopped instead of retrying.
        assertEquals(1, SettingsStorage.getSettings().playerQuality);
        assertFalse(c.player.isPlaying());
    }

    @Test
    public void seriesSeasonThenEpisodeAndRestartAsks() {
        Channel c = open("2", false);
        c.seasonsLayout.getChildAt(1).performClick();
        assertEquals("2 сезон", c.currentSeasonView.getText().toString());
        assertEquals(2, c.seriasLayout.getChildCount());
        c.seriasLayout.getChildAt(0).performClick();
        waitFor(() -> c.player.isStarted());
        assertTrue(lastMedia().endsWith("/media/2/s2e1/360p.mp4"));
        assertEquals("1 серия", c.currentSeriaView.getText().toString());
        // Server media count before the repeat click. Choosing the playing episode asks first,
        // prefixing its number to the restart text, and fetches nothing until OK.
        int fetched = server().media.size();
        c.seriasLayout.getChildAt(0).performClick();
        assertEquals("1" + c.getString(R.string.seria_is_play_restart), dialogText(R.id.text));
        assertEquals(fetched, server().media.size());
        dialogView(R.id.ok).performClick();
        waitFor(() -> server().media.size() == fetched + 1);
    }

    @Test
    public void pickedOrRestartedEpisodePlaysFromStart() {
        Channel c = open("2", false);
        c.seasonsLayout.getChildAt(0).performClick();
        c.seriasLayout.getChildAt(2).performClick();
        waitFor(() -> c.player.isStarted());
        // Eight seconds in, both a different episode and a confirmed restart must begin near
        // position 0, within 500 ms.
        idleFor(8000);
        c.seriasLayout.getChildAt(0).performClick();
        waitFor(() -> c.player.getDuration() > 0);
        assertEquals(0, c.player.getPosition(), 500);
        idleFor(8000);
        c.seriasLayout.getChildAt(0).performClick();
        dialogView(R.id.ok).performClick();
        waitFor(() -> c.player.getDuration() > 0);
        assertEquals(0, c.player.getPosition(), 500);
    }

    @Test
    public void seekBarSeeksAndSavesProgress() {
        Channel c = playFilm("1");
        // Progress counts seconds: 40 seeks to 40000 ms, and watch history records 5 s less,
        // 35000.
        shadowOf(c.seekBar).getOnSeekBarChangeListener().onProgressChanged(c.seekBar, 40, true);
        assertEquals(40000, c.player.getPosition(), 100);
        assertEquals(35000, WatchHistory.findFilm("1").time, 100);
    }

    @Test
    public void qualityChoiceIsSavedAndPlaybackFollows() {
        Channel c = playFilm("1");
        c.Quality(null);
        ((GridView) dialogView(R.id.gridView)).performItemClick(null, 3, 3);
        assertEquals(3, SettingsStorage.getSettings().playerQuality);
        assertEquals(R.drawable.ic_720p, drawableOf(c.qualityIconView));
        waitForMedia("/media/1/dub/720p.mp4");
    }

    @Test
    public void screenSizeChoiceIsSavedAndPlayerFollows() throws Exception {
        Channel c = playFilm("1");
        c.ScreenSize(null);
        ((GridView) dialogView(R.id.gridView)).performItemClick(null, 2, 2);
        assertEquals(2, SettingsStorage.getSettings().playerScreenSize);
        assertEquals(R.drawable.ic_fixed_height, drawableOf(c.screenSizeIconView));
        // The player view's private resizeMode field is read by reflection and must equal the
        // saved screen size 2.
        java.lang.reflect.Field mode = c.playerView.getClass().getDeclaredField("resizeMode");
        mode.setAccessible(true);
        assertEquals(2, mode.get(c.playerView));
    }

    @Test
    public void translationSwitchReplaysFilm() {
        Channel c = playFilm("1");
        c.Translate(null);
        // Item 2 of the translation list is the third download group, whose 360p file is fetched
        // next.
        pickItem(2);
        assertEquals("Субтитры", c.currentTranslateView.getText().toString());
        waitForMedia("/media/1/sub/360p.mp4");
    }

    @Test
    public void fullScreenHandsOverToPlayer() {
        Channel c = open("2", false);
        c.seasonsLayout.getChildAt(1).performClick();
        c.seriasLayout.getChildAt(1).performClick();
        waitFor(() -> c.player.isStarted());
        // After 12 s of season index 1, episode index 1, FullScreen pauses the inline player. It
        // passes those zero-based indexes to Player, with its position as seekTime.
        idleFor(12000);
        c.FullScreen(null);
        Intent[] started = {null};
        waitFor(() -> { idleFor(100); return (started[0] = shadowOf(c).getNextStartedActivity()) != null; });
        assertEquals(Player.class.getName(), started[0].getComponent().getClassName());
        assertEquals("2", started[0].getStringExtra("id"));
        assertFalse(started[0].getBooleanExtra("isFilm", true));
        assertEquals(1, started[0].getIntExtra("setSeson", -1));
        assertEquals(1, started[0].getIntExtra("setSeria", -1));
        assertFalse(c.player.isPlaying());
        assertEquals(c.player.getPosition(), started[0].getLongExtra("seekTime", 0));
        assertTrue(c.player.getPosition() >= 12000);
    }

    // ---- download

    private static DownloadManager.Request lastDownload() {
        // The newest request handed to the system DownloadManager, read through its Robolectric
        // shadow.
        DownloadManager dm = (DownloadManager) MainActivity.appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1);
    }

    @Test
    public void downloadFilmQuality() {
        Channel c = open("1", true);
        c.Download(null);
        // Item 1 of the film's quality list is 720p, as in qualityVariants; the download title is
        // the film's name.
        pickItem(1);
        assertEquals("Северный ветер", shadowOf(lastDownload()).getTitle().toString());
        assertTrue(shadowOf(lastDownload()).getUri().toString().endsWith("/media/1/dub/720p.mp4"));
    }

    @Test
    public void downloadSeriesSeasonEpisodeQuality() {
        Channel c = open("2", false);
        c.Download(null);
        // Three picks in turn: index 0, 2 and 2 give season 1, episode 3 and the 720p file, and
        // the title joins them with underscores.
        pickItem(0);
        pickItem(2);
        pickItem(2);
        assertEquals("Дом у озера_1 сезон_3 серия", shadowOf(lastDownload()).getTitle().toString());
        assertTrue(shadowOf(lastDownload()).getUri().toString().endsWith("/media/2/s1e3/720p.mp4"));
    }

    // ---- favourite, like, error

    @Test
    public void favoriteTogglesStoredTitleAndIcon() {
        Channel c = open("1", true);
        // Each tap flips both storage and icon: the first adds the title and shows the remove
        // icon, the second empties the list again.
        c.findViewById(R.id.favoriteIcon).performClick();
        assertEquals("1", FavoritesStorage.getFavorites().get(0).id);
        assertEquals(R.drawable.ic_remove_favorite, drawableOf(c.favoriteIconView));
        c.findViewById(R.id.favoriteIcon).performClick();
        assertTrue(FavoritesStorage.getFavorites().isEmpty());
        assertEquals(R.drawable.ic_add_favorite, drawableOf(c.favoriteIconView));
    }

    @Test
    public void likeSignedOutShowsMessageSignedInSendsStars() {
        Channel c = open("1", true);
        // Signed out, Like only shows a message; signed in, the star dialog sends 4 for u1, which
        // the server records under title 1.
        c.Like(null);
        assertEquals(c.getString(R.string.like_only_auth_people), dialogText(R.id.text));
        signIn();
        c.Like(null);
        dialogView(R.id.star4).performClick();
        dialogView(R.id.ok).performClick();
        // 600 ms of clock first, then real waiting until the server holds the rating.
        idleFor(600);
        waitFor(() -> Integer.valueOf(4).equals(server().ratings.getOrDefault("1", java.util.Map.of()).get("u1")));
    }

    private static void reportError(Channel c, String text) {
        // Opens the report dialog and lets 200 ms pass before filling its text. After OK it moves
        // the clock 600 ms more, so what follows the click falls due.
        c.Error(null);
        idleFor(200);
        ((TextView) dialogView(R.id.text)).setText(text);
        dialogView(R.id.ok).performClick();
        idleFor(600);
    }

    @Test
    public void errorReportOverTenCharactersIsSentShorterDropped() {
        Channel c = open("1", true);
        int before = server().reports.size();
        // Nine characters, not over ten, so nothing reaches the server; the longer text is sent
        // and logged with the text at its end.
        reportError(c, "нет звука");
        settle();
        assertEquals(before, server().reports.size());
        reportError(c, "Нет звука после 10 минуты");
        waitFor(() -> server().reports.size() == before + 1);
        assertTrue(server().reports.get(before).endsWith("Нет звука после 10 минуты"));
    }

    // ---- comments

    @Test
    public void commentsFirstPageThenMore() {
        Channel c = open("1", true);
        c.showCommentsView.performClick();
        // Comments come ten at a time: the first page fills 10 rows and relabels the button as
        // more, and the next load adds the rest and hides it.
        waitFor(() -> c.commentsLayout.getChildCount() == 10);
        assertEquals(c.getString(R.string.more), c.showCommentsView.getText().toString());
        c.showCommentsView.performClick();
        waitFor(() -> c.commentsLayout.getChildCount() > 10);
        assertEquals(View.GONE, c.showCommentsView.getVisibility());
    }

    @Test
    public void sendCommentNeedsSignInAndTextThenReloads() {
        Channel c = open("3", true);
        // The send button is the second child of the input's parent.
        View send = ((ViewGroup) c.commentInput.getParent()).getChildAt(1);
        c.commentInput.setText("Отличный фильм");
        send.performClick();
        // Signed out, sending clears the input and asks for sign-in. Signed in, an empty input
        // sends nothing, and a real comment reloads the list with it first.
        assertEquals(c.getString(R.string.need_auth), dialogText(R.id.text));
        assertEquals("", c.commentInput.getText().toString());
        signIn();
        send.performClick(); // empty: nothing sent
        settle();
        assertEquals(0, c.commentsLayout.getChildCount());
        c.commentInput.setText("Отличный фильм");
        send.performClick();
        waitFor(() -> c.commentsLayout.getChildCount() > 0);
        assertEquals("Отличный фильм", ((TextView) c.commentsLayout.getChildAt(0).findViewById(R.id.comment)).getText().toString());
    }

    @Test
    public void commentSentWithServerDownIsKeptAndErrorShown() {
        Channel c = open("3", true);
        signIn();
        c.commentInput.setText("Отличный фильм");
        ApiConfig.baseUrl = "http://127.0.0.1:9"; // nothing listens there
        ((ViewGroup) c.commentInput.getParent()).getChildAt(1).performClick();
        // When the post fails, the typed text is kept and the arrival-error message is shown.
        waitFor(() -> c.getString(R.string.arriv_error).equals(dialogText(R.id.text)));
        assertEquals("Отличный фильм", c.commentInput.getText().toString());
    }

    @Test
    public void postingWithCommentsOpenShowsEachCommentOnce() {
        Channel c = open("2", false);
        signIn();
        c.showCommentsView.performClick();
        // Title 2 shows two comments. After posting with the list open there must be exactly
        // three, the new one first, and not the reloaded list appended to the old one.
        waitFor(() -> c.commentsLayout.getChildCount() == 2);
        c.commentInput.setText("Будет третий сезон?");
        ((ViewGroup) c.commentInput.getParent()).getChildAt(1).performClick();
        waitFor(() -> c.commentsLayout.getChildCount() > 2);
        assertEquals(3, c.commentsLayout.getChildCount());
        assertEquals("Будет третий сезон?", ((TextView) c.commentsLayout.getChildAt(0).findViewById(R.id.comment)).getText().toString());
    }

    // ---- share

    @Test
    public void shareBuildsChooserWithCoverAndTitle() {
        Channel c = open("1", true);
        c.Share(null);
        // Share starts a chooser wrapping a send intent, with the title's name in its text and the
        // cover as a stream.
        Intent chooser = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Северный ветер"));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // ---- progress

    private static ActivityController<Channel> playedAndClosed(String id) {
        // Plays for 20 s, then runs pause, stop and destroy so the screen goes through its whole
        // close.
        ActivityController<Channel> ctl = openController(id, true);
        ctl.get().playPauseView.performClick();
        waitFor(() -> ctl.get().player.isStarted());
        idleFor(20000);
        ctl.pause().stop().destroy();
        return ctl;
    }

    @Test
    public void progressSavedWhilePlayingResumesOnReopen() {
        playedAndClosed("1");
        long saved = WatchHistory.findFilm("1").time;
        assertTrue(saved >= 15000); // played 20 s, saved 5 s back
        Channel c = open("1", true);
        assertEquals(c.getString(R.string.continue_show_ask), dialogText(R.id.text));
        dialogView(R.id.ok).performClick();
        waitFor(() -> c.player.isStarted());
        // Resuming must start at the saved time, within one second after it.
        assertTrue(c.player.getPosition() >= saved && c.player.getPosition() < saved + 1000);
    }

    @Test
    public void decliningResumeRemovesProgress() {
        playedAndClosed("1");
        open("1", true);
        // Declining the resume question drops the title from watch history once its delayed step
        // runs.
        dialogView(R.id.cancel).performClick();
        idleFor(600);
        assertNull(WatchHistory.findFilm("1"));
    }

    @Test
    public void lastPlayedTitleIsReopenedFromMainActivity() {
        playedAndClosed("6");
        main = startApp();
        android.app.Dialog last = null;
        // The last-played dialog is the shown one with a date view; its OK starts Channel for
        // title 6.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.date) != null) last = d;
        assertEquals("Маленький дракон", ((TextView) last.findViewById(R.id.name)).getText().toString());
        last.findViewById(R.id.ok).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Channel.class.getName(), intent.getComponent().getClassName());
        assertEquals("6", intent.getStringExtra("id"));
    }
}
