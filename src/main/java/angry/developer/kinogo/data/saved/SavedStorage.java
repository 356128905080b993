/*
 * Each load parses a whole list from one preferences key and each save rewrites that whole list.
 * Callers therefore load, change and save back, and of two saves in a row only the last one stays.
 */
package angry.developer.kinogo.data.saved;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import angry.developer.kinogo.MainActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Keeps the saved film and series places as Gson JSON in the default preferences.
 */
public class SavedStorage {

    public static ArrayList<SavedFilm> loadFilms() {
        // With "[]" as the default, a first run yields an empty list rather than null.
        String json = prefs().getString("timeFilm", "[]");
        // The TypeToken keeps the element type, which a plain ArrayList.class would lose to
        // erasure.
        return new Gson().fromJson(json, new TypeToken<ArrayList<SavedFilm>>() {
        }.getType());
    }

    public static ArrayList<SeasonSelection> loadSeries() {
        String json = prefs().getString("timeSerial", "[]");
        return new Gson().fromJson(json, new TypeToken<ArrayList<SeasonSelection>>() {
        }.getType());
    }

    public static void saveFilms(ArrayList<SavedFilm> films) {
        prefs().edit().putString("timeFilm", new Gson().toJson(films)).apply();
    }

    public static void saveSeries(ArrayList<SeasonSelection> series) {
        prefs().edit().putString("timeSerial", new Gson().toJson(series)).apply();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MainActivity.appContext);
    }
}
