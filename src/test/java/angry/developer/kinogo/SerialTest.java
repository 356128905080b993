/*
 * Robolectric tests of the Serial screen for series 1002: its details, the season choice that
 * starts the Player, the resume prompt from saved progress, the season-episode-quality download
 * walk, the favourite toggle, and the buttons on screens that load no page. Screens are opened
 * through open() or Kinogo.start with a URL, choice dialogs are answered by index with
 * TestSupport.pickItem, and Kinogo.offered reads what a dialog lists. The Player is never run
 * here; the extras of its start intent are checked instead.
 */
package angry.developer.kinogo;

import android.content.Intent;
import android.widget.ImageButton;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import angry.developer.kino.TestSupport;
import angry.developer.kinogo.model.content.Episode;
import angry.developer.kinogo.struc.activity.Serial;
import kinogo.by.app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Series 1002 "Дом у озера": seasons of 3 and 2 episodes, 360p, 480p and 720p. */
@RunWith(RobolectricTestRunner.class)
public class SerialTest {

    private Serial serial;

    private void open() {
        serial = Kinogo.open(1, Serial.class);
    }

    private static Episode[] episodes(Intent player) {
        // The Player gets the episodes as a JSON array in the json extra; Gson turns it back into
        // Episode objects so that counts and URLs can be checked.
        return new Gson().fromJson(player.getStringExtra("json"), Episode[].class);
    }

    @Test
    public void startShowsDetailsAndSeasons() {
        open();
        assertEquals("Дом у озера", Kinogo.text(serial, R.id.name));
        assertEquals("★★★★★", Kinogo.text(serial, R.id.star));
        serial.OnClickOpenPlayer(null);
        // OnClickOpenPlayer first offers the seasons; no Player starts until one is picked.
        assertEquals("[1 сезон, 2 сезон]", Kinogo.offered());
    }

    @Test
    public void savedSeasonPromptPlaysIt() {
        String page = TestSupport.startKinogo() + "/serial/1002.html";
        // The saved progress points at season number 2, episode 1, 5000 ms. The prompt names the
        // season, and OK starts the Player on it.
        Kinogo.saved("timeSerial", "[{\"id\":\"" + page + "\",\"number\":2,\"episode\":1,\"position\":5000}]");
        open();
        assertEquals("Продолжить смотреть 2 сезон?", TestSupport.dialogText(R.id.text));
        Kinogo.ok();
        Intent player = shadowOf(serial).getNextStartedActivity();
        assertEquals(2, player.getIntExtra("seson", 0));
        // Season 2 has 2 episodes and season 1 has 3, so the length shows which season's list was
        // sent.
        assertEquals(2, episodes(player).length);
        assertEquals(page, player.getStringExtra("id"));
    }

    @Test
    public void seasonPlaysInPlayerWithEpisodes() {
        open();
        serial.OnClickOpenPlayer(null);
        TestSupport.pickItem(0);
        Intent player = shadowOf(serial).getNextStartedActivity();
        assertEquals(1, player.getIntExtra("seson", 0));
        // The default here is true, so a missing isFilm extra fails the check.
        assertFalse(player.getBooleanExtra("isFilm", true));
        Episode[] list = episodes(player);
        assertEquals(3, list.length);
        assertEquals(TestSupport.startServer() + "/media/2/s1e1/720p.mp4", list[0].urls.q720);
    }

    @Test
    public void downloadWalksSeasonEpisodeQuality() {
        open();
        serial.OnClickDownload(null);
        // Index 1 picks season 2, whose 2 episodes are offered next. Index 1 again picks episode
        // 2, and index 2 picks 720, which gives s2e2/720p.
        TestSupport.pickItem(1);
        assertEquals("[1 серия, 2 серия]", Kinogo.offered());
        TestSupport.pickItem(1);
        assertEquals("[360, 480, 720]", Kinogo.offered());
        TestSupport.pickItem(2);
        assertEquals(TestSupport.startServer() + "/media/2/s2e2/720p.mp4", Kinogo.downloaded(serial).toString());
    }

    @Test
    public void buttonsDoNothingWithoutALoadedPage() {
        Kinogo.main();
        // The test expects neither URL to load a page. With each one, the favourite, download and
        // player buttons must leave the name empty.
        for (String url : new String[] {"http://127.0.0.1:9/serial/1002.html", AppUtils.baseUrl + "/serial/9999.html"}) {
            serial = Kinogo.start(Serial.class, url);
            serial.OnClickPref(serial.findViewById(R.id.pref));
            serial.OnClickDownload(null);
            serial.OnClickOpenPlayer(null);
            assertEquals("", Kinogo.text(serial, R.id.name));
        }
        // OnClickPref was pressed on both screens, yet no favourite may be stored.
        assertEquals(0, MainActivity.favorites.size());
    }

    @Test
    public void infoWithoutYearLabelIsShownWhole() throws Exception {
        Kinogo.main();
        // The page is served with the label Год выпуска: replaced by Год:, and the info must then
        // be shown whole, starting from that label.
        serial = Kinogo.start(Serial.class, Kinogo.altered("/serial/1002.html", "Год выпуска:", "Год:"));
        assertEquals("Дом у озера", Kinogo.text(serial, R.id.name));
        assertTrue(Kinogo.text(serial, R.id.date).startsWith("Год: 2023 \nСтрана: "));
    }

    @Test
    public void favouriteToggleSwitchesIcon() {
        open();
        ImageButton pref = serial.findViewById(R.id.pref);
        serial.OnClickPref(pref);
        // The favourite is checked by the series id, not by the page URL.
        assertTrue(AppUtils.isFavorite("1002"));
        // getCreatedFromResId tells which drawable resource the icon was set from: ic_in_pref
        // while stored, ic_add_pref otherwise.
        assertEquals(R.drawable.ic_in_pref, shadowOf(pref.getDrawable()).getCreatedFromResId());
        serial.OnClickPref(pref);
        assertFalse(AppUtils.isFavorite("1002"));
        assertEquals(R.drawable.ic_add_pref, shadowOf(pref.getDrawable()).getCreatedFromResId());
    }
}
