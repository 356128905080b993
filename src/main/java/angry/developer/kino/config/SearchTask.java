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

public class SearchTask  extends AsyncTask<String, Integer, g.a.a.e_2> {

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
    protected g.a.a.e_2 doInBackground(String... strings) {
        try {
            g.a.a c = g.a.c_2.a(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/VIDEO/SEARCH/");
            c.c(g.a.a.c_2.POST);
            c.b("Accept-Language", "*");
            c.b("currentVersion", Integer.toString(MainActivity.requestCode));
            c.f(query);
            c.d(ApiConfig.getDeviceUserAgent());
            if(MainActivity.userAccount != null) { c.b("user", MainActivity.userAccount.id); }
            if(loadMore){ c.b("last", MainActivity.videoList.get(MainActivity.videoList.size()-1).id); }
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
