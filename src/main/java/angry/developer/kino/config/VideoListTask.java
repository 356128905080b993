/*
 * Loads the main video list, filtered by the current MainActivity.filter, and shows it in the grid
 * the same way SearchTask does for search results. The constructor runs before execute(); it
 * switches listMode to TV_LIST, clears hasMore and opens the loading dialog. doInBackground turns
 * each set filter field into a request header. onPostExecute appends the page when loadMore is
 * set, or otherwise replaces the list and the adapter. Any failure, including a network error,
 * yields null and the error dialog.
 */
package angry.developer.kino.config;

import android.os.AsyncTask;

import angry.developer.kino.MainActivity;
import angry.developer.kino.adapter.VideoAdapter;
import angry.developer.kino.dialog.MessageDialog;
import angry.developer.kino.model.Section;
import angry.developer.kino.model.entity.Movie;
import angry.developer.kino.standart.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import kinogo.by.app.R;

public class VideoListTask extends AsyncTask<String, Integer, org.jsoup.Connection.Response> {

    private boolean loadMore = false;

    public VideoListTask(boolean loadMore){
        new LoadingDialog(MainActivity.appContext, "");
        MainActivity.hasMore = false;
        this.loadMore = loadMore;
        MainActivity.listMode = Section.TV_LIST;
    }
    @Override
    protected org.jsoup.Connection.Response doInBackground(String... strings) {
        try {
            org.jsoup.Connection c = org.jsoup.Jsoup.connect(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/VIDEO/LIST/");
            c.method(org.jsoup.Connection.Method.GET);
            c.header("Accept-Language", "*");
            c.header("currentVersion", Integer.toString(MainActivity.currentVersion));
            c.userAgent(ApiConfig.getDeviceUserAgent());
            if(MainActivity.userAccount != null) {
                c.header("user", MainActivity.userAccount.id);
            }
            // A null filter sends no filter headers at all. Within a filter, null references and
            // zero values are left out, so only chosen criteria reach the server.
            if(MainActivity.filter != null){
                if(MainActivity.filter.country != null) c.header("filter_country", MainActivity.filter.country.id);
                if(MainActivity.filter.gener != null) c.header("filter_genre", MainActivity.filter.gener.id);
                if(MainActivity.filter.quality != null) c.header("filter_quality", MainActivity.filter.quality.id);
                if(MainActivity.filter.translate != null) c.header("filter_translate", MainActivity.filter.translate.id);
                if(MainActivity.filter.rate > 0) c.header("filter_rate", Integer.toString(MainActivity.filter.rate));
                // Thresholds decide which numbers count as set: year 2019 sends filter_year 2019
                // while 0 sends nothing, and rate 7 sends filter_rate 7 while rate 0 sends
                // nothing. The two flags are sent as "1" only when true.
                if(MainActivity.filter.year > 1000) c.header("filter_year", Integer.toString(MainActivity.filter.year));
                if(MainActivity.filter.onlySerial) c.header("filter_only_serial", "1");
                if(MainActivity.filter.onlyFilms) c.header("filter_only_film", "1");
            }
            // paging: the server continues after the last loaded video
            if(loadMore){
                c.header("last", MainActivity.videoList.get(MainActivity.videoList.size()-1).id);
            }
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
            // At least 20 items means another page may exist; 19 or fewer sets hasMore to false.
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
