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

public class SupportInfoTask extends AsyncTask<String, Integer, g.a.a.e_2> {

    public SupportInfoTask(){
        new LoadingDialog(MainActivity.appContext, "");
    }
    @Override
    protected g.a.a.e_2 doInBackground(String... strings) {
        try {
            g.a.a c = g.a.c_2.a(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/SUPPORT/INFO/");
            c.c(g.a.a.c_2.GET);
            c.b("Accept-Language", "*");
            c.b("currentVersion", Integer.toString(MainActivity.requestCode));
            c.d(ApiConfig.getDeviceUserAgent());
            return c.k();
        } catch (Exception e){
            return null;
        }
    }

    @Override
    protected void onPostExecute(g.a.a.e_2 response) {
        if( response != null) {
            MainActivity.appConfig = new d.a.d.e_2().i(response.e(), AppConfig.class);
            if(MainActivity.appConfig.infoMsg != null) {
                // each info message is shown only once
                if (!(AppFlagStorage.getMessage()+"").equals(MainActivity.appConfig.infoMsg.id)) {
                    new InfoDialog(MainActivity.appContext, MainActivity.appConfig.infoMsg);
                    AppFlagStorage.setMessage(MainActivity.appConfig.infoMsg.id);
                }
                if (MainActivity.appConfig.minVersion > MainActivity.requestCode) {
                    new MessageDialog(MainActivity.appContext, MainActivity.appContext.getResources().getString(R.string.need_update_app));
                } else {
                    MainActivity.showLastVideoDialog(WatchHistory.loadLastVideo());
                }
            }
        }
        LoadingDialog.dismiss();
        new LoginTask(MainActivity.appContext).execute();
        cancel(true);
    }
}
