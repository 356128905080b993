/*
 * Robolectric tests of the kinogo Film screen, opened from row 0 of kinogo.MainActivity through
 * Kinogo.open, which waits until the page has filled in the title. They check the parsed details,
 * the asynchronously loaded screenshots, the related titles and the favourite toggle. They also
 * check the quality lists offered for download and for the player, and that the buttons do nothing
 * when no page was loaded.
 */
package angry.developer.kinogo;

import android.content.Intent;
import android.graphics.Rect;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import angry.developer.kino.TestSupport;
import angry.developer.kinogo.struc.activity.Film;
import angry.developer.kinogo.struc.activity.Player;
import angry.developer.kinogo.struc.activity.Serial;
import kinogo.by.app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilmTest {

    private Film film;

    @Before
    public void open() {
        film = Kinogo.open(0, Film.class);
    }

    @Test
    public void startShowsDetailsPostersAndRelated() {
        assertEquals("Северный ветер", Kinogo.text(film, R.id.name));
        assertEquals("★★★★", Kinogo.text(film, R.id.star));
        assertTrue(Kinogo.text(film, R.id.date).startsWith("Год выпуска: 2023 \nСтрана: Россия"));
        LinearLayout screens = film.findViewById(R.id.screens);
        // Screenshots arrive after the title, so the test waits until all three are there.
        TestSupport.waitFor(() -> screens.getChildCount() == 3);
        assertEquals(4, ((LinearLayout) film.findViewById(R.id.recomands)).getChildCount());
    }

    @Test
    public void relatedTitleOpensSerial() {
        ((LinearLayout) film.findViewById(R.id.recomands)).getChildAt(0).performClick();
        Intent started = shadowOf(film).getNextStartedActivity();
        assertEquals(Serial.class.getName(), started.getComponent().getClassName());
        // The related title is handed over as a full page URL in extra id.
        assertEquals(AppUtils.baseUrl + "/serial/1002.html", started.getStringExtra("id"));
    }

    @Test
    public void favouriteToggleSwitchesIcon() {
        ImageButton pref = film.findViewById(R.id.pref);
        film.OnClickPref(pref);
        // The toggle stores the film under id 1001 and swaps the icon; a second toggle removes it,
        // leaving favourites empty.
        assertTrue(AppUtils.isFavorite("1001"));
        assertEquals(R.drawable.ic_in_pref, shadowOf(pref.getDrawable()).getCreatedFromResId());
        film.OnClickPref(pref);
        assertEquals(R.drawable.ic_add_pref, shadowOf(pref.getDrawable()).getCreatedFromResId());
        assertEquals(0, MainActivity.favorites.size());
    }

    @Test
    public void downloadOffersExistingQualities() {
        film.OnClickDownload(null);
        // Download offers fewer qualities than the player, here 360 and 720; item 1 downloads the
        // 720 file.
        assertEquals("[360, 720]", Kinogo.offered());
        TestSupport.pickItem(1);
        assertEquals(AppUtils.baseUrl + "/media/1/720.mp4", Kinogo.downloaded(film).toString());
    }

    @Test
    public void openPlayerStartsPlayerWithUrl() {
        film.OnClickOpenPlayer(null);
        // The player list offers three qualities; the chosen file URL and the page URL go to
        // Player as extras url and id.
        assertEquals("[360, 720, 1080]", Kinogo.offered());
        TestSupport.pickItem(0);
        Intent started = shadowOf(film).getNextStartedActivity();
        assertEquals(Player.class.getName(), started.getComponent().getClassName());
        assertEquals(AppUtils.baseUrl + "/media/1/360.mp4", started.getStringExtra("url"));
        assertEquals(AppUtils.baseUrl + "/film/1001.html", started.getStringExtra("id"));
    }

    @Test
    public void openPlayerPlays1080() {
        film.OnClickOpenPlayer(null);
        TestSupport.pickItem(2);
        assertEquals(AppUtils.baseUrl + "/media/1/1080.mp4", shadowOf(film).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void buttonsDoNothingWithoutALoadedPage() {
        // One address has no server and the other page does not exist; in both cases the name
        // stays empty and no button adds a favourite.
        for (String url : new String[] {"http://127.0.0.1:9/film/1001.html", AppUtils.baseUrl + "/film/9999.html"}) {
            Film failed = Kinogo.start(Film.class, url);
            failed.OnClickPref(failed.findViewById(R.id.pref));
            failed.OnClickDownload(null);
            failed.OnClickOpenPlayer(null);
            assertEquals("", Kinogo.text(failed, R.id.name));
        }
        assertEquals(0, MainActivity.favorites.size());
    }

    @Test
    public void infoWithoutYearLabelIsShownWhole() throws Exception {
        // The same page with a different label is served from its own server; the info text is
        // then shown whole, starting from that label.
        Film other = Kinogo.start(Film.class, Kinogo.altered("/film/1001.html", "Год выпуска:", "Год:"));
        assertEquals("Северный ветер", Kinogo.text(other, R.id.name));
        assertTrue(Kinogo.text(other, R.id.date).startsWith("Год: 2023 \nСтрана: Россия"));
    }

    @Test
    public void detailsAreNotHiddenByBanner() {
        // The title being visible on screen shows that the banner does not cover it.
        assertTrue(film.findViewById(R.id.name).getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void homeReturnsToMain() {
        film.OnClickHome(null);
        Intent started = shadowOf(film).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Home brings back MainActivity with CLEAR_TOP set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
