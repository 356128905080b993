/*
 * Runs the main list screen. On creation it restores saved films, series and favorites, binds
 * views into static fields, and starts loading items for currentFilter along with an interstitial
 * ad. Search, category menu items and favorites each set the list title or currentFilter and start
 * a new ItemsLoader. Scrolling to the last item raises pageNumber and requests the next page. The
 * static lists and their helpers (findFilm, saveFilm and the series versions) keep playback
 * positions in memory and write the whole list through SavedStorage on every save. onCreate must
 * run before the static lists, views and context are used, because it is what fills them.
 */
package angry.developer.kinogo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import angry.developer.kinogo.data.saved.SavedFilm;
import angry.developer.kinogo.data.saved.SavedSerial;
import angry.developer.kinogo.data.saved.SavedStorage;
import angry.developer.kinogo.data.saved.SeasonSelection;
import angry.developer.kinogo.data.tasks.ItemsLoader;
import angry.developer.kinogo.data.tasks.StartupTask;

import angry.developer.kino.dialog.DialogFactory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.banner.BannerView;

import java.util.ArrayList;
import java.util.List;

import kinogo.by.app.R;

public class MainActivity extends AppCompatActivity {
    /**
     * Views and the context are kept static so they can be reached without an instance; each
     * onCreate rebinds them to the newest activity.
     */
    @SuppressLint("StaticFieldLeak")
    public static LinearLayout topLayout;
    /**
     * Page of results being shown; it starts at 1 and the scroll listener raises it before the
     * next page is requested.
     */
    public static int pageNumber = 1;
    public static boolean isPageLoading = false;
    @SuppressLint("StaticFieldLeak")
    public static EditText searchText;
    @SuppressLint("StaticFieldLeak")
    public static LinearLayout searchPanel;
    @SuppressLint("StaticFieldLeak")
    public static TextView listName;
    /**
     * Filled from SavedStorage in onCreate; findFilm, saveFilm and their series versions iterate
     * these lists and assume they are non-null.
     */
    public static ArrayList<SavedFilm> savedFilms;
    public static ArrayList<SeasonSelection> savedSeries;
    /**
     * onCreate first sets this to an empty list, then initViews replaces it with the list decoded
     * from preferences.
     */
    public static ArrayList<SavedSerial> favorites;
    public static ArrayList<SavedSerial> currentItems;
    /**
     * Holds the base, category or encoded search URL that the loaders use.
     */
    public static String currentFilter;
    public static boolean isBusy;
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    @SuppressLint("StaticFieldLeak")
    public static ListView movieList;
    private InterstitialAd interstitialAd;
    BannerView bannerAd;
    /**
     * Null until OnClickMenu first builds it; the favorite and menu item handlers check for null
     * before cancelling it.
     */
    AlertDialog menuDialog;

    private void initViews() {
        topLayout = findViewById(R.id.layoutTop);
        bannerAd = findViewById(R.id.bannerView);

        // This reads preferences through appContext, so onCreate must set appContext before
        // calling initViews. The stored JSON defaults to an empty array, which gives an empty
        // favorites list on first run.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String json = prefs.getString("izbranoe", "[]");
        MainActivity.favorites = (ArrayList<SavedSerial>) new Gson().fromJson(json, new TypeToken<List<SavedSerial>>() {
        }.getType());
        searchText = findViewById(R.id.searchText);
        searchPanel = findViewById(R.id.inputSearch);
        movieList = findViewById(R.id.listView);
        listName = findViewById(R.id.listName);

        ImageView ic_home = findViewById(R.id.ic_home);
        ImageView ic_premieri = findViewById(R.id.ic_premieri);
        ImageView ic_serial = findViewById(R.id.ic_serial);
        ImageView ic_anime = findViewById(R.id.ic_anime);
        ImageView ic_cartoon = findViewById(R.id.ic_cartoon);
        ImageView ic_tv = findViewById(R.id.ic_tv);
        ImageView ic_category = findViewById(R.id.ic_category);
        ImageView ic_pref = findViewById(R.id.ic_pref);
    }

    private void loadInterstitialAd() {
        AdParam adParam = new AdParam.Builder().build();
        // interstitialAd must already be constructed. The listener set in onCreate shows the ad as
        // soon as it finishes loading.
        this.interstitialAd.loadAd(adParam);
    }

    private void showInterstitialAd() {
        // A call made before the ad has loaded does nothing.
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    /**
     * Linear scan that returns the first entry whose id equals url, or null when none does.
     */
    public static SavedFilm findFilm(String url) {
        SavedFilm match = null;
        for (SavedFilm film : MainActivity.savedFilms) {
            if (film.id.equals(url)) {
                match = film;
                break;
            }
        }
        return match;
    }

    /**
     * Same lookup as findFilm, over savedSeries.
     */
    public static SeasonSelection findSeries(String url) {
        SeasonSelection match = null;
        for (SeasonSelection series : MainActivity.savedSeries) {
            if (series.id.equals(url)) {
                match = series;
                break;
            }
        }
        return match;
    }

    private void dismissMenu(View v) {
        this.menuDialog.cancel();
    }

    // Updates the entry with newVal's id, or appends the new one, then persists the list.
    public static void saveFilm(final SavedFilm newVal) {
        boolean found = false;
        for (SavedFilm film : MainActivity.savedFilms) {
            if (film.id.equals(newVal.id)) {
                // Only position is copied and the stored entry's other fields keep their old
                // values. Example: saving id X at 3000 when X is stored at 1200 changes that entry
                // to 3000 and adds no second entry.
                film.position = newVal.position;
                found = true;
                break;
            }
        }
        if (!found) {
            MainActivity.savedFilms.add(newVal);
        }
        // The whole list is written on every call, not just the changed entry.
        SavedStorage.saveFilms(MainActivity.savedFilms);
    }

    /**
     * Updates the entry with s's id by copying only the selection, or appends s,
     * then persists the list.
     */
    public static void saveSeries(final SeasonSelection s) {
        boolean found = false;
        for (SeasonSelection series : MainActivity.savedSeries) {
            if (series.id.equals(s.id)) {
                series.number = s.number; series.episode = s.episode; series.position = s.position;
                found = true;
                break;
            }
        }
        if (!found) {
            MainActivity.savedSeries.add(s);
        }
        SavedStorage.saveSeries(MainActivity.savedSeries);
    }

    void setupListeners() {
        AdParam adParam = new AdParam.Builder().build();
        // The banner is requested each time the listeners are set up.
        this.bannerAd.loadAd(adParam);
        movieList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Example: with 20 items loaded, the check below passes when index 19 is the last
            // visible row at a scroll-state change.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once the last item becomes visible
                if (movieList.getLastVisiblePosition() == MainActivity.currentItems.size() - 1) {
                    try{
                    // The request is skipped while isPageLoading is true. pageNumber is raised
                    // before nextPageUrl() is called, and the loader is created with true.
                    if (!isPageLoading) {
                        MainActivity.pageNumber++;
                        new ItemsLoader(true, AppUtils.nextPageUrl());
                    }
                }catch (Exception e){}}
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        searchText.setOnEditorActionListener((textView, actionId, event) -> {
            // Other actions fall through to the default handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            // A query of one trimmed character or less starts no load; for example " a " becomes
            // "a". The panel is closed and the keyboard hidden in either case.
            if (textView.getText().toString().trim().length() > 1) {
                currentFilter = AppUtils.searchUrl(textView.getText().toString().trim());
                new ItemsLoader(false);
            }
            searchText.setText("");
            searchPanel.setVisibility(View.GONE);
            searchText.clearFocus();
            ((InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            return true;
        });
        // First load of the list. It runs after onCreate has set currentItems and currentFilter.
        new ItemsLoader(false);
    }

    public void OnClickCancel(View v) {
        // Same teardown as the search action, but it starts no load.
        searchText.setText("");
        searchPanel.setVisibility(View.GONE);
        searchText.clearFocus();
        ((InputMethodManager) getSystemService(appContext.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    public void OnClickCategory(View v) {
    }

    public void OnClickFavorite(View v) {
        // Sets the list title and closes the menu if it was ever opened, then starts the loader
        // with no arguments.
        listName.setText("Избранное");
        if (this.menuDialog != null) {
            this.menuDialog.cancel();
        }
        new ItemsLoader();
    }

    public void OnClickMenu(View v) {
        View alertViewOpen = LayoutInflater.from(MainActivity.appContext).inflate(R.layout.menu_open, null);
        Button btnCancel = alertViewOpen.findViewById(R.id.cancel);
        // The dialog is kept in menuDialog so the menu item and favorite handlers can close it.
        this.menuDialog = DialogFactory.create(MainActivity.appContext, alertViewOpen);
        btnCancel.setOnClickListener(view -> MainActivity.this.dismissMenu(view));
        this.menuDialog.show();
    }

    public void OnClickMenuItem(View v) {
        if (v.getContentDescription() != null) {
            // The view's content description serves both as the uppercased title and as the input
            // to categoryUrl; views without a description are ignored.
            String target = v.getContentDescription().toString();
            listName.setText(target.toUpperCase());
            currentFilter = AppUtils.categoryUrl(target);
            new ItemsLoader(false);
            if (this.menuDialog != null) {
                this.menuDialog.cancel();
            }
        }
    }

    public void OnClickSearch(View v) {
        searchPanel.setVisibility(View.VISIBLE);
        searchText.requestFocus();
        ((InputMethodManager) getSystemService(appContext.INPUT_METHOD_SERVICE)).showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void OnClickSocial(View v) {
        // VK and YOUTUBE each select their own URL, and any other description keeps the first one.
        // If no activity can open the link, the exception is caught and nothing happens.
        if (v.getContentDescription() != null) {
            String target = v.getContentDescription().toString();
            String uriStr = "https://www.instagram.com/example_user";
            if (target.equals("VK")) {
                uriStr = "https://vk.com/example_user";
            } else if (!target.equals("INSTAGRAM") && target.equals("YOUTUBE")) {
                uriStr = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";
            }
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uriStr)));
            } catch (Exception e) {
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kinogo_main);
        HwAds.init(this);
        // Constructed before loadInterstitialAd, which calls loadAd on it. onAdLoaded then shows
        // the ad immediately.
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdId("YOUR_INTERSTITIAL_AD_ID");
        this.interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
            }

            public void onAdLoaded() {
                super.onAdLoaded();
                MainActivity.this.showInterstitialAd();
            }
        });
        loadInterstitialAd();

        // appContext is set before initViews, which reads preferences through it.
        appContext = this;
        // Temporary empty list; initViews replaces it with the stored favorites.
        favorites = new ArrayList();
        savedFilms = SavedStorage.loadFilms();
        savedSeries = SavedStorage.loadSeries();
        initViews();
        // From here on, every thread-policy operation is allowed on the main thread, including
        // network and disk access.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        new angry.developer.kino.standart.PermissionRequester(this, this);
        // currentItems and currentFilter are set before setupListeners, which starts the first
        // load and whose scroll listener reads currentItems.size().
        currentItems = new ArrayList();
        currentFilter = AppUtils.baseUrl;
        setupListeners();
        new StartupTask();
    }
}
