/*
 * Robolectric tests of MainActivity's list screen: the first page, loading more at the list's end,
 * search, a category from the menu, favourites, opening a row or a social link, and closing the
 * search panel. Every test starts with open(), which fills the activity and list fields the
 * helpers read. flickToEnd and clickInMenu drive the screen from outside: the first calls the
 * list's own scroll listener, the second clicks a view found in the newest dialog. Results that
 * come later are awaited with TestSupport.waitFor; the rest are asserted at once, from the adapter
 * count and MainActivity's static currentItems.
 */
package angry.developer.kinogo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import angry.developer.kino.TestSupport;
import angry.developer.kinogo.struc.activity.Serial;
import kinogo.by.app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KinogoMainActivityTest {

    /** One saved favourite: series 1002. */
    private static final String FAVOURITES = "[{\"id\":\"1002\",\"url\":\"x\",\"isSerial\":true,\"title\":\"Дом у озера\"}]";

    private MainActivity activity;
    private ListView list;

    private void open() {
        activity = Kinogo.main();
        list = activity.findViewById(R.id.listView);
    }

    /** Scrolls to the last row and stops there, as a flick to the list end does. */
    private void flickToEnd() {
        // The last index is count - 1. Idling the main looper lets the layout for the new
        // selection run before the listener is called.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // setSelection sends no scroll-state change, so the listener is read from ListView's
        // private field and told of SCROLL_STATE_IDLE directly.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Opens the category menu and clicks its view described as {@code name}. */
    private void clickInMenu(String name) {
        activity.OnClickMenu(null);
        Dialog menu = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // This matches by content description, not by shown text; found.get(0) throws when nothing
        // matches, which fails the test.
        menu.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    @Test
    public void startShowsFirstPage() {
        open();
        // The first page has 10 rows. reachingListEndLoadsNextPage then expects 20, so index 10 is
        // the first row of page two.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Северный ветер", MainActivity.currentItems.get(0).title);
        assertEquals("★★★★", MainActivity.currentItems.get(0).rating);
    }

    @Test
    public void reachingListEndLoadsNextPage() {
        open();
        flickToEnd();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 20);
        assertEquals("Кот в сапогах и без", MainActivity.currentItems.get(10).title);
    }

    @Test
    public void searchOnKeyboardActionListsMatches() {
        open();
        activity.OnClickSearch(null);
        EditText search = activity.findViewById(R.id.searchText);
        search.setText("ветер");
        // The panel must hide at once, before the matches arrive, which is why visibility is
        // checked ahead of waitFor.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, activity.findViewById(R.id.inputSearch).getVisibility());
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Северный ветер", MainActivity.currentItems.get(0).title);
    }

    @Test
    public void categoryFromMenuListsIt() {
        open();
        clickInMenu("Сериалы");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("СЕРИАЛЫ", MainActivity.listName.getText().toString());
        assertTrue(MainActivity.currentItems.get(0).isSerial);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void listIsNotHiddenByBanner() {
        open();
        assertTrue(list.getHeight() > 0);
    }

    @Test
    public void favouritesListShowsSavedEntries() {
        Kinogo.saved("izbranoe", FAVOURITES);
        open();
        activity.OnClickFavorite(null);
        // There is no waitFor here: the single row comes from the saved entry, not from a page
        // load.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Дом у озера", MainActivity.currentItems.get(0).title);
    }

    @Test
    public void favouritesListDoesNotLoadNextPage() {
        Kinogo.saved("izbranoe", FAVOURITES);
        open();
        activity.OnClickFavorite(null);
        flickToEnd();
        // settle() lets any started load finish. A count still at 1 shows that reaching the end of
        // the favourites list loads nothing.
        TestSupport.settle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void rowOpensSerialWithPageUrl() {
        open();
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Serial.class.getName(), started.getComponent().getClassName());
        // Row 1 is series 1002. The Serial screen gets its full page URL, built on
        // AppUtils.baseUrl, as the id extra.
        assertEquals(AppUtils.baseUrl + "/serial/1002.html", started.getStringExtra("id"));
    }

    @Test
    public void socialLinkOpensItsPage() {
        open();
        clickInMenu("VK");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A social item opens a view intent for its page, not an activity of the app.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://vk.com/example_user", started.getDataString());
    }

    @Test
    public void cancelClosesSearchPanel() {
        open();
        activity.OnClickSearch(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inputSearch).getVisibility());
        activity.OnClickCancel(null);
        assertEquals(View.GONE, activity.findViewById(R.id.inputSearch).getVisibility());
    }
}
