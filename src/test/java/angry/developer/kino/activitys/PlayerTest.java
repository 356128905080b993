/*
 * Robolectric tests of the full-screen Player, each reached the way a user gets there. open()
 * opens a title in Channel, can play it there for a while, and taps FullScreen so that Channel
 * starts Player with the handed-over episode and time. Tests then drive Player's buttons, grid
 * dialogs and screen areas. They check the media path the local server was asked for, the playback
 * position, the saved settings and the watch history. Player.seekTime, MainActivity.appState and
 * the server's media list are shared static state, so each test sets the quality it needs before
 * opening and compares request counts, not absolute ones.
 */
package angry.developer.kino.activitys;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import angry.developer.kino.MainActivity;
import angry.developer.kino.TestSupport;
import angry.developer.kino.storage.SettingsStorage;
import angry.developer.kino.storage.WatchHistory;
import kinogo.by.app.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Controller of the Player that open() started, kept so a test can run its lifecycle to
     * destroy, as the progress test does.
     */
    private ActivityController<Player> controller;

    @Before
    public void startApp() {
        TestSupport.startApp();
        // suppressTapToggle is static and outlives a single test, so it is cleared before each
        // one; the tap test relies on a single tap toggling the controls.
        Player.suppressTapToggle = false;
    }

    private static List<String> media() {
        // Paths the test server was asked for, in order; tests take its size before an action to
        // tell whether that action fetched new media.
        return TestSupport.server().media;
    }

    /** Opens the title in Channel as the list does, plays episode (season, seria) or the film there for playMs
     *  (none if playMs < 0), taps FullScreen and opens the Player that Channel starts. */
    private Player open(String id, boolean film, int season, int seria, long playMs) {
        Channel ch = ChannelTest.openController(id, film).get();
        // A negative playMs skips playing in Channel and hands over straight away.
        if (playMs >= 0) {
            if (film) ch.findViewById(R.id.playPause).performClick();
            else {
                // Episodes are picked by child index, so season 1 and seria 1 mean the second
                // episode of the second season (s2e2).
                ch.seasonsLayout.getChildAt(season).performClick();
                ch.seriasLayout.getChildAt(seria).performClick();
            }
            // Waiting for playback to start first makes playMs count playing time rather than
            // loading time.
            TestSupport.waitFor(() -> ch.player.isStarted());
            TestSupport.idleFor(playMs);
        }
        ch.FullScreen(null);
        // FullScreen starts Player from Channel; next() builds that started activity, and its
        // controller is kept in the field.
        controller = TestSupport.next(ch, Player.class);
        Player p = controller.get();
        // Returns only once Player's own player is playing, so the positions the tests read move
        // with time.
        TestSupport.waitFor(() -> p.mediaPlayer.isStarted());
        return p;
    }

    @Test
    public void filmPlaysAtHandedOverTimeInSavedQuality() {
        // Quality 3 maps to 720p, as the path check below shows.
        MainActivity.appState.playerQuality = 3;
        Player p = open("1", true, -1, -1, 20000);
        assertTrue(TestSupport.lastMedia(), TestSupport.lastMedia().endsWith("/1/dub/720p.mp4"));
        // 20 s were played in Channel, so the handed-over seek time is at least 20000 ms and
        // Player resumes within 1.5 s of it.
        assertTrue(Player.seekTime >= 20000);
        assertEquals(Player.seekTime, p.mediaPlayer.getPosition(), 1500);
    }

    @Test
    public void filmFallsBackTo360pWhenSavedQualityIsMissing() {
        // With quality 0 there is no matching file, so Player falls back to 360p and saves 1, the
        // index of 360p, as the new setting.
        MainActivity.appState.playerQuality = 0;
        open("1", true, -1, -1, -1);
        assertTrue(TestSupport.lastMedia(), TestSupport.lastMedia().endsWith("/1/dub/360p.mp4"));
        assertEquals(1, SettingsStorage.getSettings().playerQuality);
    }

    @Test
    public void seriesShowsSeasonsAndPlaysHandedOverEpisodeAtHandedOverTime() {
        MainActivity.appState.playerQuality = 2;
        // Season index 1 with seria index 1 is s2e2, and quality 2 maps to 480p.
        Player p = open("2", false, 1, 1, 15000);
        // Player builds its own season and episode rows; this title has two seasons, and the
        // played season has two episodes.
        assertEquals(2, p.seasonGroup.getChildCount());
        assertEquals(2, p.seriaGroup.getChildCount());
        assertEquals("2 серия", p.currentSeriaText.getText().toString());
        assertTrue(TestSupport.lastMedia(), TestSupport.lastMedia().endsWith("/2/s2e2/480p.mp4"));
        assertEquals(Player.seekTime, p.mediaPlayer.getPosition(), 1500);
    }

    @Test
    public void pickingCurrentEpisodeAsksBeforeRestarting() {
        // Plays s1e3 (season 0, seria 2), then selects the same season and episode again inside
        // Player.
        Player p = open("2", false, 0, 2, 15000);
        p.seasonGroup.getChildAt(0).performClick();
        // Request count before the tap: it must not grow until the restart dialog is confirmed.
        int fetched = media().size();
        p.seriaGroup.getChildAt(2).performClick();
        assertEquals("3" + p.getString(R.string.seria_is_play_restart), TestSupport.dialogText(R.id.text));
        assertEquals(fetched, media().size());
        // Confirming restarts the same episode, which shows as exactly one new media request.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestSupport.waitFor(() -> media().size() == fetched + 1);
        assertTrue(TestSupport.lastMedia(), TestSupport.lastMedia().endsWith("/2/s1e3/360p.mp4"));
    }

    @Test
    public void browsedSeasonChangesOnlyWhenItsEpisodeIsPicked() {
        MainActivity.appState.playerQuality = 1;
        // Plays s1e2, then only browses to the second season without picking an episode there.
        Player p = open("2", false, 0, 1, 15000);
        p.seasonGroup.getChildAt(1).performClick();
        p.Quality(null);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView)).performItemClick(null, 3, 3);
        // Grid position 3 is 720p; the reload after the quality change still loads s1e2, so
        // browsing alone did not switch the season.
        TestSupport.waitFor(() -> p.mediaPlayer.getDuration() > 0);
        assertTrue(TestSupport.lastMedia(), TestSupport.lastMedia().endsWith("/2/s1e2/720p.mp4"));
        // Seria index 1 in the browsed season is a different episode (s2e2), so no restart prompt
        // appears, and it starts from 0 in the chosen 720p.
        p.seriaGroup.getChildAt(1).performClick();
        assertNotEquals("2" + p.getString(R.string.seria_is_play_restart), TestSupport.dialogText(R.id.text));
        TestSupport.waitFor(() -> p.mediaPlayer.getDuration() > 0);
        assertTrue(TestSupport.lastMedia(), TestSupport.lastMedia().endsWith("/2/s2e2/720p.mp4"));
        assertEquals(0, p.mediaPlayer.getPosition(), 500);
    }

    @Test
    public void qualityChoiceIsSavedAndPlaybackFollowsAtSamePosition() {
        MainActivity.appState.playerQuality = 1;
        Player p = open("1", true, -1, -1, 20000);
        // Lets Player itself play 5 s more, so the position checked is one Player reached and not
        // only the handed-over one.
        TestSupport.idleFor(5000);
        long at = p.mediaPlayer.getPosition();
        p.Quality(null);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        // Grid position 4 is 1080p; the choice is saved before the new source loads.
        grid.performItemClick(null, 4, 4);
        assertEquals(4, SettingsStorage.getSettings().playerQuality);
        // Waits until the 1080p source is loaded and moving, then expects the old position within
        // 1.5 s.
        TestSupport.waitFor(() -> TestSupport.lastMedia().endsWith("/1/dub/1080p.mp4") && p.mediaPlayer.getPosition() > 0);
        assertEquals(at, p.mediaPlayer.getPosition(), 1500);
    }

    @Test
    public void screenSizeChoiceIsSavedAndPlaybackFollowsAtSamePosition() throws Exception {
        Player p = open("1", true, -1, -1, 20000);
        long at = p.mediaPlayer.getPosition();
        p.ScreenSize(null);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        // Position 2 is saved as playerScreenSize and applied to the view's resize mode without a
        // reload, so the position stays within 0.5 s and playback continues.
        grid.performItemClick(null, 2, 2);
        assertEquals(2, SettingsStorage.getSettings().playerScreenSize);
        java.lang.reflect.Field mode = p.playerView.getClass().getDeclaredField("resizeMode"); // the view's resize mode
        // setAccessible lets the test read the field even if the view does not make it public.
        mode.setAccessible(true);
        assertEquals(2, mode.getInt(p.playerView));
        assertEquals(at, p.mediaPlayer.getPosition(), 500);
        assertTrue(p.mediaPlayer.isPlaying());
    }

    @Test
    public void screenRotateTurnsLandscapeFromPortraitAndBack() {
        Player p = open("1", true, -1, -1, -1);
        // From portrait, ScreenRotate asks which landscape to use: item 1 is reverse landscape and
        // item 0 plain landscape.
        p.ScreenRotate(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, p.getRequestedOrientation());
        // From landscape it goes back to portrait with no dialog, so no item is clicked here.
        p.ScreenRotate(null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
        p.ScreenRotate(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
    }

    @Test
    public void nextAndPrevSkipFiveSecondsWhilePlaying() {
        Player p = open("1", true, -1, -1, 20000);
        long at = p.mediaPlayer.getPosition();
        // Worked trace with at = 20000: Next gives 25000, two Prev give 15000 (at - 5000), and
        // after pausing Next leaves it at 15000.
        p.Next(null);
        assertEquals(at + 5000, p.mediaPlayer.getPosition(), 100);
        p.Prev(null);
        p.Prev(null);
        assertEquals(at - 5000, p.mediaPlayer.getPosition(), 100);
        // Pauses playback; Next then has no effect while paused.
        p.playPauseIcon.performClick();
        p.Next(null);
        assertEquals(at - 5000, p.mediaPlayer.getPosition(), 100);
    }

    @Test
    public void doubleTapOnSideSkipsAndSingleTapTogglesControls() {
        Player p = open("1", true, -1, -1, 20000);
        // The controls are expected to be hidden 400 ms after opening; each single tap is followed
        // by a 400 ms idle before the check.
        TestSupport.idleFor(400);
        assertEquals(View.INVISIBLE, p.controlsLayout.getVisibility());
        p.videoFrame.performClick();
        TestSupport.idleFor(400);
        assertEquals(View.VISIBLE, p.controlsLayout.getVisibility());
        p.leftScreenArea.performClick();
        TestSupport.idleFor(400);
        assertEquals(View.INVISIBLE, p.controlsLayout.getVisibility());
        long at = p.mediaPlayer.getPosition();
        // Two quick taps on the right skip 5 s forward; two on the left skip 5 s back, returning
        // to at.
        p.rightScreenArea.performClick();
        p.rightScreenArea.performClick();
        assertEquals(at + 5000, p.mediaPlayer.getPosition(), 100);
        p.leftScreenArea.performClick();
        p.leftScreenArea.performClick();
        assertEquals(at, p.mediaPlayer.getPosition(), 100);
    }

    @Test
    public void brightnessAndVolumeControlsShownOnlyWhenEnabled() {
        Player p = open("1", true, -1, -1, -1);
        assertEquals(View.VISIBLE, p.lightGroup.getVisibility());
        assertEquals(View.VISIBLE, p.volumeGroup.getVisibility());
        // Seek bar progress is a percentage: 30 gives a window brightness of 0.3.
        p.lightSeekBar.setProgress(30);
        assertEquals(0.3f, p.getWindow().getAttributes().screenBrightness, 0.001f);
        // OnClickLight toggles, first to 0 and then to 0.5.
        p.OnClickLight(null);
        assertEquals(0f, p.getWindow().getAttributes().screenBrightness, 0.001f);
        p.OnClickLight(null);
        assertEquals(0.5f, p.getWindow().getAttributes().screenBrightness, 0.001f);
        // Volume uses the same scale: 80 gives 0.8, and its toggle gives 0 and then 0.5.
        p.volumeSeekBar.setProgress(80);
        assertEquals(0.8f, p.mediaPlayer.getVolume(), 0.001f);
        p.OnClickVolume(null);
        assertEquals(0f, p.mediaPlayer.getVolume(), 0.001f);
        p.OnClickVolume(null);
        assertEquals(0.5f, p.mediaPlayer.getVolume(), 0.001f);

        MainActivity.appState.playerControlLight = false;
        MainActivity.appState.playerControlVolume = false;
        // A new Player built with the same intent reads the flags when it is created, so both
        // groups are GONE.
        Player off = Robolectric.buildActivity(Player.class, p.getIntent()).setup().get();
        assertEquals(View.GONE, off.lightGroup.getVisibility());
        assertEquals(View.GONE, off.volumeGroup.getVisibility());
    }

    @Test
    public void progressIsSavedWhilePlayingAndOnLeavingAfterBackIsConfirmed() {
        Player p = open("1", true, -1, -1, 20000);
        long at = p.mediaPlayer.getPosition();
        // Pausing saves the position to WatchHistory 5 s back, at - 5000.
        p.playPauseIcon.performClick();
        assertEquals(at - 5000, WatchHistory.findFilm("1").time, 100);
        p.playPauseIcon.performClick();
        TestSupport.idleFor(10000);
        // Back asks before closing; the activity finishes only after OK.
        p.Back(null);
        assertEquals(p.getString(R.string.close_player), TestSupport.dialogText(R.id.text));
        assertFalse(p.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(p.isFinishing());
        // Destroying saves again: the film has reached about at + 10000 and is saved 5 s back, at
        // + 5000.
        controller.pause().stop().destroy();
        assertEquals(at + 5000, WatchHistory.findFilm("1").time, 100);
    }
}
