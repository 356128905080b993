/*
 * Sends the current account's id and email to the login endpoint with PUT. On the UI thread it
 * then either replaces MainActivity.userAccount with the server's profile and persists it, or
 * shows the server's error body and clears both the in-memory and the stored user. A loading
 * dialog opens in the constructor and is closed through the static LoadingDialog.dismiss() on
 * every path. MainActivity.userAccount must be set before execute(); otherwise reading its id
 * throws, the catch returns null and nothing changes.
 */
package angry.developer.kino.config;

import android.content.Context;
import android.os.AsyncTask;

import angry.developer.kino.MainActivity;
import angry.developer.kino.dialog.InputCheckDialog;
import angry.developer.kino.dialog.MessageDialog;
import angry.developer.kino.model2.UserProfile;
import angry.developer.kino.standart.LoadingDialog;
import angry.developer.kino.storage.UserStorage;

public class LoginTask extends AsyncTask<String, Integer, org.jsoup.Connection.Response> {

    Context context;
    public LoginTask(Context context){
        new LoadingDialog(context, "");
        this.context = context;
    }

    @Override
    protected org.jsoup.Connection.Response doInBackground(String... strings) {
        try {
            org.jsoup.Connection c = org.jsoup.Jsoup.connect(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/USER/LOGIN/");
            c.method(org.jsoup.Connection.Method.PUT);
            // ignoreHttpErrors makes Jsoup return non-200 responses instead of throwing, so the
            // error body can reach the message dialog in onPostExecute.
            c.ignoreHttpErrors(true);
            c.ignoreContentType(true);
            c.header("Accept-Language", "*");
            c.header("user", MainActivity.userAccount.id);
            c.header("email", MainActivity.userAccount.email);
            c.userAgent(ApiConfig.getDeviceUserAgent());
            return c.execute();
        } catch (Exception e){
            LoadingDialog.dismiss();
            return null;
        }
    }

    @Override
    protected void onPostExecute(org.jsoup.Connection.Response response) {
        if( response != null) {
            if (response.statusCode() == 200) {
                MainActivity.userAccount = new com.google.gson.Gson().fromJson(response.body(), UserProfile.class);
                UserStorage.saveUser(MainActivity.userAccount);
                // the server asks for a confirmation code when the e-mail is not yet checked
                if(!MainActivity.userAccount.checkedEmail) {
                    new InputCheckDialog(MainActivity.appContext);
                }
            } else {
                new MessageDialog(context, response.body());
                MainActivity.userAccount = null;
                UserStorage.saveUser(null);
            }
        }
        LoadingDialog.dismiss();
        cancel(true);
    }
}
