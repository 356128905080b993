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

public class VideoListTask extends AsyncTask<String, Integer, g.a.a.e_2> {

    private boolean loadMore = false;

    public VideoListTask(boolean loadMore){
        new LoadingDialog(MainActivity.appContext, "");
        MainActivity.hasMore = false;
        this.loadMore = loadMore;
        MainActivity.listMode = Section.TV_LIST;
    }
    @Override
    protected g.a.a.e_2 doInBackground(String... strings) {
        try {
            g.a.a c = g.a.c_2.a(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/VIDEO/LIST/");
            c.c(g.a.a.c_2.GET);
            c.b("Accept-Language", "*");
            c.b("currentVersion", Integer.toString(MainActivity.requestCode));
            c.d(ApiConfig.getDeviceUserAgent());
            if(MainActivity.userAccount != null) {
                c.b("user", MainActivity.userAccount.id);
            }
            if(MainActivity.filter != null){
                if(MainActivity.filter.country != null) c.b("filter_country", MainActivity.filter.country.id);
                if(MainActivity.filter.gener != null) c.b("filter_genre", MainActivity.filter.gener.id);
                if(MainActivity.filter.quality != null) c.b("filter_quality", MainActivity.filter.quality.id);
                if(MainActivity.filter.translate != null) c.b("filter_translate", MainActivity.filter.translate.id);
                if(MainActivity.filter.rate > 0) c.b("filter_rate", Integer.toString(MainActivity.filter.rate));
                if(MainActivity.filter.year > 1000) c.b("filter_year", Integer.toString(MainActivity.filter.year));
                if(MainActivity.filter.onlySerial) c.b("filter_only_serial", "1");
                if(MainActivity.filter.onlyFilms) c.b("filter_only_film", "1");
            }
            // paging: the server continues after the last loaded video
            if(loadMore){
                c.b("last", MainActivity.videoList.get(MainActivity.videoList.size()-1).id);
            }
            return c.k();
        } catch (Exception e){
            LoadingDialog.dismiss();
            return null;
        }
    }

    @Override
    protected void onPostExecute(g.a.a.e_2 response) {
        if( response != null) {
            ArrayList<Movie> list = new d.a.d.e_2().j(response.e(), new d.a.d.x.a<List<Movie>>(){}.e() );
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
