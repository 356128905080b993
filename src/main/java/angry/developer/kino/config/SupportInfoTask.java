/*
 * Fetches the app configuration, stores it in MainActivity.appConfig, then drives the first
 * dialogs: a one-time info message, and either an update prompt or the last-watched-video dialog.
 * It always ends by starting LoginTask, even when the request failed, so configuration loading and
 * login run in that order. Unlike the other tasks, the background catch does not close the loading
 * dialog; onPostExecute does.
 */
package angry.developer.kino.config;

import android.os.AsyncTask;

import angry.developer.kino.MainActivity;
import angry.developer.kino.dialog.InfoDialog;
import angry.developer.kino.dialog.MessageDialog;
import angry.developer.kino.model3.AppConfig;
import angry.developer.kino.standart.LoadingDialog;
import angry.developer.kino.storage.AppFlagStorage;
import angry.developer.kino.storage.WatchHistory;

import kinogo.by.app.R;

public class SupportInfoTask extends AsyncTask<String, Integer, org.jsoup.Connection.Response> {

    public SupportInfoTask(){
        new LoadingDialog(MainActivity.appContext, "");
    }
    @Override
    protected org.jsoup.Connection.Response doInBackground(String... strings) {
        try {
            org.jsoup.Connection c = org.jsoup.Jsoup.connect(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/SUPPORT/INFO/");
            c.method(org.jsoup.Connection.Method.GET);
            c.header("Accept-Language", "*");
            c.header("currentVersion", Integer.toString(MainActivity.currentVersion));
            c.userAgent(ApiConfig.getDeviceUserAgent());
            return c.execute();
        } catch (Exception e){
            return null;
        }
    }

    @Override
    protected void onPostExecute(org.jsoup.Connection.Response response) {
        if( response != null) {
            MainActivity.appConfig = new com.google.gson.Gson().fromJson(response.body(), AppConfig.class);
            if(MainActivity.appConfig.infoMsg != null) {
                // each info message is shown only once
                if (!(AppFlagStorage.getMessage()+"").equals(MainActivity.appConfig.infoMsg.id)) {
                    new InfoDialog(MainActivity.appContext, MainActivity.appConfig.infoMsg);
                    AppFlagStorage.setMessage(MainActivity.appConfig.infoMsg.id);
                }
            }
            // The update prompt replaces the last-video dialog: minVersion 12 with currentVersion
            // 10 shows only the prompt.
            if (MainActivity.appConfig.minVersion > MainActivity.currentVersion) {
                new MessageDialog(MainActivity.appContext, MainActivity.appContext.getResources().getString(R.string.need_update_app));
            } else {
                MainActivity.showLastVideoDialog(WatchHistory.loadLastVideo());
            }
        }
        LoadingDialog.dismiss();
        new LoginTask(MainActivity.appContext).execute();
        cancel(true);
    }
}
