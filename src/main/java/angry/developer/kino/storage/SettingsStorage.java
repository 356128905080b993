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
            new LoadSettingsTask().execute();
            return new PlayerSettings();
        } else {
            SharedPreferences pref = MainActivity.appContext.getSharedPreferences("user", 0);
            String settings = pref.getString("settings", null);
            if (settings == null) {
                return new PlayerSettings();
            } else {
                try {
                    return new d.a.d.e_2().i(settings, PlayerSettings.class);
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
            edt.putString("settings", new d.a.d.e_2().q(settings, PlayerSettings.class));
            edt.apply();
        }
    }

    static class SaveSettingsTask extends AsyncTask<String, Integer, g.a.a.e_2> {

        PlayerSettings settings;

        SaveSettingsTask(PlayerSettings settings){
            this.settings = settings;
        }

        @Override
        protected g.a.a.e_2 doInBackground(String... strings) {
            try {
                g.a.a c = g.a.c_2.a(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/USER/SETTINGS/");
                c.c(g.a.a.c_2.POST);
                c.d(ApiConfig.getDeviceUserAgent());
                c.b("Accept-Language", "*");
                c.b("user", MainActivity.userAccount.id);
                c.f( new d.a.d.e_2().q(settings, PlayerSettings.class) );
                g.a.a.e_2 response = c.k();
                MainActivity.appState = new d.a.d.e_2().i(response.e(), PlayerSettings.class);
            } catch (Exception e){ }
            return null;
        }
    }

    static class LoadSettingsTask extends AsyncTask<String, Integer, g.a.a.e_2> {

        @Override
        protected g.a.a.e_2 doInBackground(String... strings) {
            try {
                g.a.a c = g.a.c_2.a(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/USER/SETTINGS/");
                c.c(g.a.a.c_2.GET);
                c.d(ApiConfig.getDeviceUserAgent());
                c.b("Accept-Language", "*");
                c.b("user", MainActivity.userAccount.id);
                g.a.a.e_2 response = c.k();
                MainActivity.appState = new d.a.d.e_2().i(response.e(), PlayerSettings.class);
            } catch (Exception e){ }
            return null;
        }
    }
}
