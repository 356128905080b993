/*
 * Runs a text search against the video search endpoint and fills MainActivity.videoList and the
 * grid with the resulting Movie list. The constructor runs before execute(); it opens the loading
 * dialog, clears hasMore, switches listMode to TV_SEARCH and may start an interstitial ad. The
 * query travels as the raw POST body. With loadMore the new page is appended; otherwise the list
 * is replaced and a fresh VideoAdapter is installed.
 */
package angry.developer.kino.config;

import android.content.Context;
import android.os.AsyncTask;

import angry.developer.kino.MainActivity;
import angry.developer.kino.adapter.VideoAdapter;
import angry.developer.kino.builder.AdLoader;
import angry.developer.kino.dialog.MessageDialog;
import angry.developer.kino.model.Section;
import angry.developer.kino.model.entity.Movie;
import angry.developer.kino.standart.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import kinogo.by.app.R;

public class SearchTask  extends AsyncTask<String, Integer, org.jsoup.Connection.Response> {

    String query;
    boolean loadMore = false;
    public SearchTask(Context context, String query, boolean loadMore){
        new LoadingDialog(context, "");
        MainActivity.hasMore = false;
        this.loadMore = loadMore;
        this.query = query;
        MainActivity.listMode = Section.TV_SEARCH;
        if(MainActivity.appConfig.showADSInterCategory){ AdLoader.loadInterstitial(MainActivity.activity,  context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"); }
    }
    @Override
    protected org.jsoup.Connection.Response doInBackground(String... strings) {
        try {
            org.jsoup.Connection c = org.jsoup.Jsoup.connect(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/VIDEO/SEARCH/");
            c.method(org.jsoup.Connection.Method.POST);
            c.header("Accept-Language", "*");
            c.header("currentVersion", Integer.toString(MainActivity.currentVersion));
            c.requestBody(query);
            c.userAgent(ApiConfig.getDeviceUserAgent());
            if(MainActivity.userAccount != null) { c.header("user", MainActivity.userAccount.id); }
            // Paging needs a non-empty videoList, because the id of its last item goes in the last
            // header. On an empty list get throws, the catch returns null and the error dialog is
            // shown.
            if(loadMore){ c.header("last", MainActivity.videoList.get(MainActivity.videoList.size()-1).id); }
            return c.execute();
        } catch (Exception e){
            LoadingDialog.dismiss();
            return null;
        }
    }

    @Override
    protected void onPostExecute(org.jsoup.Connection.Response response) {
        if( response != null) {
            ArrayList<Movie> list = new com.google.gson.Gson().fromJson(response.body(), new com.google.gson.reflect.TypeToken<List<Movie>>(){}.getType() );
            // hasMore is set only when a page holds at least 20 items: 20 gives true and 19 gives
            // false, so a short page ends paging.
            MainActivity.hasMore = list.size() > 19;
            if(loadMore) {
                MainActivity.videoList.addAll(list);
            } else {
                MainActivity.videoList = list;
                MainActivity.gridView.setAdapter(new VideoAdapter());
            }
            ((VideoAdapter)MainActivity.gridView.getAdapter()).notifyDataSetChanged();
        } else {
            new MessageDialog(MainActivity.appContext, MainActivity.appContext.getResources().getString(R.string.arriv_error));
        }
        LoadingDialog.dismiss();
        cancel(true);
    }
}
