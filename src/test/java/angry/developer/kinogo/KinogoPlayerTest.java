/*
 * Robolectric tests of the Player activity, reached from Film or Serial with the season, episode
 * and quality choices answered by TestSupport.pickItem. The helpers keep the controller, the
 * Player and its seek bar in fields. playFilm and playEpisode wait until the bar's maximum is 60,
 * so playback is ready before anything is checked. Saved progress is planted with Kinogo.saved
 * before a screen opens, and resume prompts are answered with Kinogo.ok or Kinogo.cancel. The
 * SimpleExoPlayer and the video URL are read from Player's private fields by reflection.
 */
package angry.developer.kinogo;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import angry.developer.kino.TestSupport;
import angry.developer.kinogo.struc.activity.Film;
import angry.developer.kinogo.struc.activity.Player;
import angry.developer.kinogo.struc.activity.Serial;
import kinogo.by.app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KinogoPlayerTest {

    private ActivityController<Player> controller;
    private Player player;
    private SeekBar progress;

    private void playerFrom(Activity screen) {
        // The controller is kept so that a test can pause, stop and destroy the Player, which runs
        // its closing path.
        controller = TestSupport.next(screen, Player.class);
        player = controller.get();
        progress = player.findViewById(R.id.seekProgress);
    }

    /** Plays film 1001 in 360 from Film, until it is ready (the bar's maximum is the 60 s length). */
    private void playFilm() {
        Film film = Kinogo.open(0, Film.class);
        film.OnClickOpenPlayer(null);
        TestSupport.pickItem(0);
        playerFrom(film);
        TestSupport.waitFor(() -> progress.getMax() == 60);
    }

    /** Opens series 1002 and its season 1 in the Player. */
    private void playSeason1() {
        Serial serial = Kinogo.open(1, Serial.class);
        serial.OnClickOpenPlayer(null);
        TestSupport.pickItem(0);
        playerFrom(serial);
    }

    /** Plays episode {@code row} (from 0) of the Player's list in 360, until it is ready. */
    private void playEpisode(int row) {
        ((LinearLayout) player.findViewById(R.id.serii)).getChildAt(row).performClick();
        // This answers the quality choice that the episode click opens;
        // seriesShowsEpisodesAndPlaysChosenQuality shows it offers 360, 480 and 720, so index 0 is
        // 360.
        TestSupport.pickItem(0);
        TestSupport.waitFor(() -> progress.getMax() == 60);
    }

    private SimpleExoPlayer exo() {
        // The field is read anew on each call, so after an episode switch it gives whatever player
        // the field then holds; episodeSwitchStopsEarlierPlayer keeps an earlier result to check
        // that it stopped.
        return ReflectionHelpers.getField(player, "player");
    }

    private String media(String path) {
        // Expected media URLs are built on the address startServer() returns, while saved page ids
        // are built on startKinogo().
        return TestSupport.startServer() + path;
    }

    @Test
    public void filmPlaysAndResumesSavedPosition() {
        // The saved id is the film's full page URL, built on startKinogo() to match the id the app
        // looks up; 30000 ms is where the resume must land.
        Kinogo.saved("timeFilm", "[{\"id\":\"" + TestSupport.startKinogo() + "/film/1001.html\",\"position\":30000}]");
        playFilm();
        assertEquals(media("/kinogo/media/1/360.mp4"), ReflectionHelpers.getField(player, "videoUrl"));
        assertEquals("Продолжить просмотр?", TestSupport.dialogText(R.id.text));
        Kinogo.ok();
        // Exact equality holds because Robolectric's SystemClock has not moved since the seek to
        // 30000.
        assertEquals(30000, exo().getCurrentPosition());
    }

    @Test
    public void seriesShowsEpisodesAndPlaysChosenQuality() {
        playSeason1();
        LinearLayout episodes = player.findViewById(R.id.serii);
        assertEquals(3, episodes.getChildCount());
        episodes.getChildAt(2).performClick();
        assertEquals("[360, 480, 720]", Kinogo.offered());
        TestSupport.pickItem(0);
        TestSupport.waitFor(() -> progress.getMax() == 60);
        // Row 2 of season 1 is episode 3, and quality index 0 is 360, which gives s1e3/360p.
        assertEquals(media("/media/2/s1e3/360p.mp4"), ReflectionHelpers.getField(player, "videoUrl"));
    }

    @Test
    public void savedEpisodePromptPlaysItFromSavedPosition() {
        // Saved progress: season number 1, episode 2, 20000 ms into it.
        Kinogo.saved("timeSerial", "[{\"id\":\"" + TestSupport.startKinogo() + "/serial/1002.html\",\"number\":1,\"episode\":2,\"position\":20000}]");
        Serial serial = Kinogo.open(1, Serial.class);
        // This OK answers Serial's prompt to resume the season and starts the Player; the OK after
        // playerFrom answers the Player's episode prompt.
        Kinogo.ok();
        playerFrom(serial);
        assertEquals("Продолжить смотреть 2 серию?", TestSupport.dialogText(R.id.text));
        Kinogo.ok();
        // Index 2 is the third quality, 720, hence 720p in the URL.
        TestSupport.pickItem(2);
        TestSupport.waitFor(() -> progress.getMax() == 60);
        assertEquals(media("/media/2/s1e2/720p.mp4"), ReflectionHelpers.getField(player, "videoUrl"));
        long at = exo().getCurrentPosition();
        // A window of 1 s is allowed because the waitFor above can let clock time run after the
        // seek to 20000.
        assertTrue(at >= 20000 && at < 21000);
    }

    @Test
    public void declinedResumePromptsAreNotRepeated() {
        Kinogo.saved("timeFilm", "[{\"id\":\"" + TestSupport.startKinogo() + "/film/1001.html\",\"position\":30000}]");
        playFilm();
        Kinogo.cancel();
        exo().setPlayWhenReady(false); // the player reports ready again, as after a rebuffer
        exo().setPlayWhenReady(true);
        // Each setPlayWhenReady call changes playWhenReady, so each sends onPlayerStateChanged;
        // after the cancel, no new prompt may show.
        assertNull(TestSupport.dialogText(R.id.text));
    }

    @Test
    public void episodePickedAfterDecliningPlaysFromStart() {
        Kinogo.saved("timeSerial", "[{\"id\":\"" + TestSupport.startKinogo() + "/serial/1002.html\",\"number\":1,\"episode\":2,\"position\":20000}]");
        Serial serial = Kinogo.open(1, Serial.class);
        Kinogo.ok();
        playerFrom(serial);
        Kinogo.cancel();
        playEpisode(0);
        // After the episode prompt is declined, episode 0 must start near 0, not at the saved
        // 20000.
        assertTrue(exo().getCurrentPosition() < 1000);
    }

    @Test
    public void otherSeasonProgressCountsAsNone() {
        String page = TestSupport.startKinogo() + "/serial/1002.html";
        // Progress is saved for season 2. Playing season 1 must ignore it and, once the Player is
        // destroyed, store season 1, episode 1 (row 0).
        Kinogo.saved("timeSerial", "[{\"id\":\"" + page + "\",\"number\":2,\"episode\":2,\"position\":20000}]");
        playSeason1();
        playEpisode(0);
        // pause, stop and destroy run the lifecycle in which progress is saved; findSeries then
        // reads it back by page URL.
        controller.pause().stop().destroy();
        assertEquals(1, MainActivity.findSeries(page).number);
        assertEquals(1, MainActivity.findSeries(page).episode);
    }

    @Test
    public void episodeSwitchStopsEarlierPlayer() {
        playSeason1();
        playEpisode(0);
        SimpleExoPlayer first = exo();
        playEpisode(1);
        long at = first.getCurrentPosition();
        TestSupport.idleFor(5000);
        // An unchanged position after TestSupport.idleFor(5000) shows that the earlier player no
        // longer runs.
        assertEquals(at, first.getCurrentPosition());
    }

    @Test
    public void seekBarMovesPlayback() {
        playFilm();
        SeekBar.OnSeekBarChangeListener drag = ReflectionHelpers.getField(progress, "mOnSeekBarChangeListener");
        // The listener is called directly with fromUser true, as a drag would be. Progress 40 on a
        // 60 bar gives 40000 ms, so the bar counts seconds.
        drag.onProgressChanged(progress, 40, true);
        assertEquals(40000, exo().getCurrentPosition());
    }

    @Test
    public void volumeAndBrightnessBars() {
        playFilm();
        ((SeekBar) player.findViewById(R.id.seekVolume)).setProgress(30);
        ((SeekBar) player.findViewById(R.id.seekLight)).setProgress(20);
        // Progress is divided by 100: 30 gives volume 0.3 and 20 gives brightness 0.2.
        assertEquals(0.3f, exo().getVolume(), 0.001f);
        assertEquals(0.2f, player.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void positionSavedOnClose() {
        playFilm();
        // Five seconds of main-looper time let the playing clock advance by at least 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        long at = exo().getCurrentPosition();
        controller.pause().stop().destroy();
        assertTrue(at >= 5000);
        // The film is looked up by its AppUtils.baseUrl page id, and its position must equal the
        // one read just before closing.
        assertEquals(at, MainActivity.findFilm(AppUtils.baseUrl + "/film/1001.html").position);
    }
}
