/*
 * Loads and saves PlayerSettings, choosing the store by whether a user is logged in. With
 * MainActivity.userAccount set, the settings endpoint is called in the background and its parsed
 * reply is written into MainActivity.appState. Without a user, JSON under "settings" in the "user"
 * preferences is used. The server path is asynchronous, so its result arrives only through
 * appState, never through a return value.
 */
package angry.developer.kino.storage;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import angry.developer.kino.MainActivity;
import angry.developer.kino.config.ApiConfig;
import angry.developer.kino.model3.PlayerSettings;

public class SettingsStorage {

    // a logged-in user's settings live on the server, otherwise in the preferences
    public static PlayerSettings getSettings(){
        if(MainActivity.userAccount != null){
            // The return value is fresh defaults, not the user's settings; code that needs the
            // server's values must read MainActivity.appState after LoadSettingsTask completes.
            new LoadSettingsTask().execute();
            return new PlayerSettings();
        } else {
            SharedPreferences pref = MainActivity.appContext.getSharedPreferences("user", 0);
            String settings = pref.getString("settings", null);
            if (settings == null) {
                // A missing or unparseable stored value falls back to a new PlayerSettings with
                // its default values.
                return new PlayerSettings();
            } else {
                try {
                    return new com.google.gson.Gson().fromJson(settings, PlayerSettings.class);
                } catch (Exception e) {
                    return new PlayerSettings();
                }
            }
        }
    }

    public static void saveSettings(PlayerSettings settings){
        if(MainActivity.userAccount != null){
            new SaveSettingsTask(settings).execute();
        } else {
            SharedPreferences.Editor edt = MainActivity.appContext.getSharedPreferences("user", 0).edit();
            edt.putString("settings", new com.google.gson.Gson().toJson(settings, PlayerSettings.class));
            edt.apply();
        }
    }

    /**
     * Posts the settings as JSON and takes the server's reply as the current state, so appState
     * holds that reply rather than the object passed in. Any exception is swallowed and leaves
     * appState unchanged.
     */
    static class SaveSettingsTask extends AsyncTask<String, Integer, org.jsoup.Connection.Response> {

        PlayerSettings settings;

        SaveSettingsTask(PlayerSettings settings){
            this.settings = settings;
        }

        @Override
        protected org.jsoup.Connection.Response doInBackground(String... strings) {
            try {
                org.jsoup.Connection c = org.jsoup.Jsoup.connect(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/USER/SETTINGS/");
                c.method(org.jsoup.Connection.Method.POST);
                c.userAgent(ApiConfig.getDeviceUserAgent());
                c.header("Accept-Language", "*");
                c.header("user", MainActivity.userAccount.id);
                c.requestBody( new com.google.gson.Gson().toJson(settings, PlayerSettings.class) );
                return c.execute();
            } catch (Exception e){ }
            return null;
        }

        @Override
        protected void onPostExecute(org.jsoup.Connection.Response response) {
            if (response != null) MainActivity.appState = new com.google.gson.Gson().fromJson(response.body(), PlayerSettings.class);
        }
    }

    /**
     * Fetches the user's settings with GET and, on success, replaces MainActivity.appState with
     * them; on any exception nothing is changed.
     */
    static class LoadSettingsTask extends AsyncTask<String, Integer, org.jsoup.Connection.Response> {

        @Override
        protected org.jsoup.Connection.Response doInBackground(String... strings) {
            try {
                org.jsoup.Connection c = org.jsoup.Jsoup.connect(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/USER/SETTINGS/");
                c.method(org.jsoup.Connection.Method.GET);
                c.userAgent(ApiConfig.getDeviceUserAgent());
                c.header("Accept-Language", "*");
                c.header("user", MainActivity.userAccount.id);
                return c.execute();
            } catch (Exception e){ }
            return null;
        }

        @Override
        protected void onPostExecute(org.jsoup.Connection.Response response) {
            if (response != null) MainActivity.appState = new com.google.gson.Gson().fromJson(response.body(), PlayerSettings.class);
        }
    }
}
