/*
 * Runs one list load per instance. The constructor raises MainActivity.isPageLoading, and
 * doInBackground fetches the page with Jsoup on a worker thread. onPostExecute, on the main
 * thread, turns each block into a SavedSerial, then either appends to MainActivity.currentItems or
 * replaces that list and rebinds MainActivity.movieList through showItems. The favourites form
 * skips the network and binds at once. isPageLoading is cleared only after a site load, whether or
 * not that load succeeded.
 */
package angry.developer.kinogo.data.tasks;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import angry.developer.kinogo.AppUtils;
import angry.developer.kinogo.MainActivity;
import angry.developer.kinogo.data.saved.SavedSerial;
import angry.developer.kinogo.struc.activity.Film;
import angry.developer.kinogo.struc.activity.Serial;

import com.squareup.picasso.Picasso;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;

import kinogo.by.app.R;

/**
 * Fills MainActivity.movieList with the favourites (no-argument form) or with a list page of the
 * site, whose ".shortstory" blocks become the items. It starts itself.
 */
@SuppressLint("StaticFieldLeak")
public class ItemsLoader extends AsyncTask<String, Integer, Document> {

    private boolean loadMore;
    private String url;

    public ItemsLoader() {
        // The favourites have no next page: paging stays off until the next site load.
        MainActivity.isPageLoading = true;
        // A copy, so a later toggleFavorite changes MainActivity.favorites but not the rows on
        // screen.
        MainActivity.currentItems = new ArrayList<>(MainActivity.favorites);
        showItems();
    }

    /**
     * The first page of MainActivity.currentFilter.
     */
    public ItemsLoader(boolean loadMore) {
        this(loadMore, MainActivity.currentFilter);
    }

    /**
     * With loadMore the page's items are added to the list, otherwise they replace it.
     */
    public ItemsLoader(boolean loadMore, String url) {
        this.loadMore = loadMore;
        this.url = url;
        // Set before execute, so the flag is already up while the fetch runs.
        MainActivity.isPageLoading = true;
        // AsyncTask requires execute to be called on the main thread, so these constructors must
        // be called there; an instance runs only once.
        execute();
    }

    protected Document doInBackground(String... strs) {
        try {
            // Any failure, whether network or HTTP status, falls to the catch and yields null,
            // which leaves the list as it was.
            return Jsoup.connect(url).userAgent(AppUtils.userAgent()).get();
        } catch (Exception e) {
            return null;
        }
    }

    protected void onPostExecute(Document res) {
        if (res != null) {
            ArrayList<SavedSerial> items = new ArrayList<>();
            for (Element block : res.getElementsByClass("shortstory")) {
                Element link = block.selectFirst(".shortstorytitle a[href]");
                Element img = block.selectFirst("img[src]");
                SavedSerial item = new SavedSerial();
                // Each href is appended to baseUrl as it stands, so "/film/7.html" becomes baseUrl
                // + "/film/7.html".
                item.url = AppUtils.baseUrl + link.attr("href");
                item.title = link.text();
                item.poster = AppUtils.baseUrl + img.attr("src");
                // The same rule as Film's related items: a series' alt text ends in "сезон)".
                item.isSerial = img.attr("alt").contains("сезон)");
                // The percentage as one to five stars, with the thresholds of Film and Serial.
                int rating = Integer.parseInt(block.getElementsByClass("current-rating").text().trim());
                // (rating + 19) / 20 rounds up: 73 gives 92 / 20 = 4 stars, 0 gives 0 and is
                // raised to 1, and 100 gives 5.
                item.rating = "★★★★★".substring(0, Math.min(5, Math.max(1, (rating + 19) / 20)));
                item.description = block.getElementsByClass("quote").text();
                items.add(item);
            }
            if (loadMore) {
                // ArrayAdapter keeps the list it was given, which is this same currentItems, so a
                // notify shows the new rows without a new adapter.
                MainActivity.currentItems.addAll(items);
                ((ArrayAdapter) MainActivity.movieList.getAdapter()).notifyDataSetChanged();
            } else {
                // A replaced list restarts the page count at 1.
                MainActivity.pageNumber = 1;
                MainActivity.currentItems = items;
                showItems();
            }
        }
        // Cleared on failure too, so a failed load does not leave the flag up.
        MainActivity.isPageLoading = false;
    }

    private static void showItems() {
        // The adapter is bound to the list currentItems points to now, so replacing currentItems
        // later needs another call here.
        MainActivity.movieList.setAdapter(new ArrayAdapter<SavedSerial>(MainActivity.appContext, R.layout.item_kinogo_row, MainActivity.currentItems) {
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is given and inflates a new one only otherwise.
                View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_kinogo_row, parent, false);
                SavedSerial item = getItem(position);
                ((TextView) row.findViewById(R.id.name)).setText(item.title);
                ((TextView) row.findViewById(R.id.rating)).setText(item.rating);
                ((TextView) row.findViewById(R.id.description)).setText(item.description);
                Picasso.get().load(item.poster).into((ImageView) row.findViewById(R.id.icon));
                return row;
            }
        });
        // The page URL goes in as "id", which Film and Serial fetch.
        MainActivity.movieList.setOnItemClickListener((parent, view, position, id) -> {
            // Reads currentItems by position, which matches the shown rows while the adapter holds
            // that same list.
            SavedSerial item = MainActivity.currentItems.get(position);
            Intent intent = new Intent(MainActivity.appContext, item.isSerial ? Serial.class : Film.class);
            intent.putExtra("id", item.url);
            MainActivity.appContext.startActivity(intent);
        });
    }
}
