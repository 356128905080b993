/*
 * Static helpers over MainActivity's shared state. They build site addresses from baseUrl and the
 * current filter, and they read and rewrite the favourites list that MainActivity holds, saving
 * each change at once.
 */
package angry.developer.kinogo;

import android.net.Uri;
import android.preference.PreferenceManager;

import angry.developer.kinogo.data.saved.SavedSerial;

import com.google.gson.Gson;

/**
 * The site's addresses, the user agent and the favourites list.
 */
public class AppUtils {

    /**
     * The site root, without a trailing slash. A setting: -Dkinogo.baseUrl=... points it elsewhere.
     */
    public static String baseUrl = System.getProperty("kinogo.baseUrl", "http://127.0.0.1:8089/kinogo");

    /**
     * Page MainActivity.pageNumber of the list in MainActivity.currentFilter.
     */
    public static String nextPageUrl() {
        // pageNumber is read, not advanced; for page 3 this gives currentFilter + "/page/3/".
        return MainActivity.currentFilter + "/page/" + MainActivity.pageNumber + "/";
    }

    public static String searchUrl(String query) {
        // Uri.encode percent-encodes the query, so "a b" becomes "/search/a%20b" and a slash in
        // the query stays inside one path segment.
        return baseUrl + "/search/" + Uri.encode(query);
    }

    public static String categoryUrl(String name) {
        return baseUrl + "/category/" + Uri.encode(name);
    }

    public static String userAgent() {
        return angry.developer.kino.config.ApiConfig.getDesktopUserAgent();
    }

    public static boolean isFavorite(String newsId) {
        for (SavedSerial item : MainActivity.favorites) {
            if (item.id.equals(newsId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the entry with the same id, or adds it, then writes the list to "izbranoe".
     */
    public static void toggleFavorite(SavedSerial entry) {
        boolean removed = false;
        // Only the first entry with that id is removed, because of the break.
        for (int a = 0; a < MainActivity.favorites.size(); a++) {
            if (MainActivity.favorites.get(a).id.equals(entry.id)) {
                MainActivity.favorites.remove(a);
                removed = true;
                break;
            }
        }
        if (!removed) {
            MainActivity.favorites.add(entry);
        }
        // The whole list is written each time; apply writes to disk in the background, while the
        // in-memory preferences change at once.
        PreferenceManager.getDefaultSharedPreferences(MainActivity.appContext).edit()
                .putString("izbranoe", new Gson().toJson(MainActivity.favorites)).apply();
    }
}
