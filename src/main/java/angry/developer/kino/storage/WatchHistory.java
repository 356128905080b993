/*
 * Keeps watch progress as JSON in the "user" SharedPreferences file: film entries under timeFilm,
 * episode progress under timeSerial and the last video under lastVideo. Each save or remove loads
 * the whole list, changes it in memory and writes it back with apply, so saves keep one entry per
 * id and the newest save is last. Loaders fall back to an empty list, or null for the last video,
 * when nothing is stored or parsing throws. Every method needs MainActivity.appContext to be set.
 */
package angry.developer.kino.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import angry.developer.kino.MainActivity;
import angry.developer.kino.model.entity.EpisodeProgress;
import angry.developer.kino.model.entity.Movie;
import angry.developer.kino.model.entity.WatchedEntry;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class WatchHistory {

  /**
   * Returns null when no last video is stored or its JSON fails to parse.
   */
  public static Movie loadLastVideo() {
    SharedPreferences pref = MainActivity.appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
    if (pref == null) return null;
    String list = pref.getString("lastVideo", null);
    if (list == null) return null;
    try {
      return new Gson().fromJson(list, Movie.class);
    } catch (Exception exs) {
      return null;
    }
  }

  /**
   * Linear search by id over a freshly loaded list. Returns the first match, or null for a null id
   * or no match.
   */
  public static WatchedEntry findFilm(String id) {
    if(id == null) return null;
    ArrayList<WatchedEntry> loaded = loadFilms();
    for(int a= 0; a< loaded.size(); a++) {
      if(loaded.get(a).id.equals(id)) {
        return loaded.get(a);
      }
    }
    return null;
  }

  public static EpisodeProgress findSerial(String id) {
    if(id == null) return null;
    ArrayList<EpisodeProgress> loaded = loadSerials();
    for(int a= 0; a< loaded.size(); a++) {
      if(loaded.get(a).id.equals(id)) {
        return loaded.get(a);
      }
    }
    return null;
  }

  public static void saveFilm(WatchedEntry entry) {
    Log.e("sf",entry.id);
    Log.e("sf",""+entry.time);
    ArrayList<WatchedEntry> loaded = loadFilms();
    // Drops the first entry with the same id and then appends, so re-saving an id moves it to the
    // end: saving B into [A, B, C] gives [A, C, B].
    for(int a= 0; a< loaded.size(); a++) {
      if(loaded.get(a).id.equals(entry.id)) {
        loaded.remove(a);
        break;
      }
    }
    loaded.add(entry);
    storeFilms(loaded);
  }

  public static void saveSerial(EpisodeProgress entry) {
    Log.e("ss",entry.id);
    Log.e("ss",""+entry.time);
    Log.e("ss",""+entry.episode);
    Log.e("ss",""+entry.season);
    ArrayList<EpisodeProgress> loaded = loadSerials();
    // Same replace-then-append rule as saveFilm, keyed only by id, so a newer season or episode
    // replaces the older progress.
    for(int a= 0; a< loaded.size(); a++) {
      if(loaded.get(a).id.equals(entry.id)) {
        loaded.remove(a);
        break;
      }
    }
    loaded.add(entry);
    storeSerials(loaded);
  }

  public static ArrayList<WatchedEntry> loadFilms() {
    ArrayList<WatchedEntry> timeArray = new ArrayList<>();

    SharedPreferences pref = MainActivity.appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
    if (pref == null) return timeArray;
    String list = pref.getString("timeFilm", null);
    if (list == null) return timeArray;
    try {
      List<WatchedEntry> timeArrays =
        new Gson()
          .fromJson(
            list,
            new TypeToken<List<WatchedEntry>>() {}.getType()
          );
      // Gson builds an ArrayList for a List type, so the cast holds. Any parse or cast exception
      // is swallowed and the empty list is returned.
      timeArray = (ArrayList<WatchedEntry>) timeArrays;

    } catch (Exception exs) {
    }
    return timeArray;
  }

  public static void removeFilm(String id) {
    if(id == null) return;
    ArrayList<WatchedEntry> loaded = loadFilms();
    int find = -1;
    for(int a= 0; a< loaded.size(); a++) {
      if(loaded.get(a).id.equals(id)) {
        find = a;
        break;
      }
    }

    if (find > -1) {
      loaded.remove(find);
    }
    // The list is written back even when no entry matched.
    storeFilms(loaded);
  }

  public static void removeSerial(String id) {
    if(id == null) return;
    ArrayList<EpisodeProgress> loaded = loadSerials();
    int find = -1;
    for(int a= 0; a< loaded.size(); a++) {
      if(loaded.get(a).id.equals(id)) {
        find = a;
        break;
      }
    }

    if (find > -1) {
      loaded.remove(find);
    }
    storeSerials(loaded);
  }

  public static ArrayList<EpisodeProgress> loadSerials() {
    ArrayList<EpisodeProgress> timeArray = new ArrayList<>();

    SharedPreferences pref = MainActivity.appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
    // Mirrors loadFilms but reads the timeSerial key and parses EpisodeProgress entries.
    if (pref == null) return timeArray;
    String list = pref.getString("timeSerial", null);
    if (list == null) return timeArray;
    try {
      List<EpisodeProgress> timeArrays =
        new Gson()
          .fromJson(
            list,
            new TypeToken<List<EpisodeProgress>>() {}.getType()
          );
      timeArray = (ArrayList<EpisodeProgress>) timeArrays;

    } catch (Exception exs) {
    }
    return timeArray;
  }


  public static void saveLastVideo(Movie video) {
    SharedPreferences.Editor prefs = MainActivity.appContext.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
    // Putting null removes the key, so a later loadLastVideo returns null.
    prefs.putString("lastVideo", video==null?null:new Gson().toJson(video,Movie.class));
    // apply updates the in-memory preferences at once and writes to disk in the background, so an
    // immediate load sees the new value.
    prefs.apply();
  }

  private static void storeFilms(ArrayList<WatchedEntry> history) {
    SharedPreferences.Editor prefs = MainActivity.appContext.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
    // The whole list is serialised each time, replacing the previous timeFilm value.
    prefs.putString("timeFilm", new Gson().toJson(history,new TypeToken<List<WatchedEntry>>() {}.getType()));
    prefs.apply();
  }

  private static void storeSerials(ArrayList<EpisodeProgress> history) {
    SharedPreferences.Editor prefs = MainActivity.appContext.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
    prefs.putString("timeSerial", new Gson().toJson(history,new TypeToken<List<EpisodeProgress>>() {}.getType()));
    prefs.apply();
  }
}
