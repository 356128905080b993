package angry.developer.kino.config;

import android.content.Context;
import android.os.AsyncTask;

import angry.developer.kino.MainActivity;
import angry.developer.kino.dialog.InputCheckDialog;
import angry.developer.kino.dialog.MessageDialog;
import angry.developer.kino.model2.UserProfile;
import angry.developer.kino.standart.LoadingDialog;
import angry.developer.kino.storage.UserStorage;

public class LoginTask extends AsyncTask<String, Integer, g.a.a.e_2> {

    Context context;
    public LoginTask(Context context){
        new LoadingDialog(context, "");
        this.context = context;
    }

    @Override
    protected g.a.a.e_2 doInBackground(String... strings) {
        try {
            g.a.a c = g.a.c_2.a(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/USER/LOGIN/");
            c.c(g.a.a.c_2.PUT);
            c.a(true);
            c.h(true);
            c.b("Accept-Language", "*");
            c.b("user", MainActivity.userAccount.id);
            c.b("email", MainActivity.userAccount.email);
            c.d(ApiConfig.getDeviceUserAgent());
            return c.k();
        } catch (Exception e){
            LoadingDialog.dismiss();
            return null;
        }
    }

    @Override
    protected void onPostExecute(g.a.a.e_2 response) {
        if( response != null) {
            if (response.u() == 200) {
                MainActivity.userAccount = new d.a.d.e_2().i(response.e(), UserProfile.class);
                UserStorage.saveUser(MainActivity.userAccount);
                // the server asks for a confirmation code when the e-mail is not yet checked
                if(!MainActivity.userAccount.checkedEmail) {
                    new InputCheckDialog(MainActivity.appContext);
                }
            } else {
                new MessageDialog(context, response.e());
                MainActivity.userAccount = null;
                UserStorage.saveUser(null);
            }
        } else {
            MainActivity.userAccount = null;
            UserStorage.saveUser(null);
        }
        LoadingDialog.dismiss();
        cancel(true);
    }
}
