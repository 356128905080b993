/*
 * Keeps a newest-first list of up to five search queries as JSON under "searchHistory" in the
 * "user" preferences, and mirrors each update into MainActivity.searchHistory. Reads fall back to
 * an empty list when nothing is stored or parsing fails.
 */
package angry.developer.kino.storage;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import angry.developer.kino.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryStorage {

    public static ArrayList<String> getSearchHistory(){
        ArrayList<String> list = new ArrayList<>();
        SharedPreferences pref = MainActivity.appContext.getSharedPreferences("user",0);
        String data = pref.getString(  "searchHistory", null);
        if(data == null) {
            return list;
        } else {
            try {
                return new com.google.gson.Gson().fromJson(data,  new com.google.gson.reflect.TypeToken<List<String>>(){}.getType() );
            } catch (Exception e){
                return list;
            }
        }


    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public static void addSearchQuery(String query){
        boolean exist = false;
        ArrayList<String> list = getSearchHistory();
        for(int i=0; i < list.size(); i++){
            String q = list.get(i);
            if(q.equals(query)){
                exist = true;
                break;
            }
        }

        // a repeated query moves to the front
        if(exist){
            // With five stored queries a, b, c, d, e, adding c removes it, which leaves four, then
            // puts it back first: c, a, b, d, e.
            int i = list.indexOf(query);
            list.remove(i);
            if(list.size() < 5){
                list.add(0, query);
            }
        } else {
            list.add(0, query);
        }

        // only the five newest queries are kept
        if(list.size() > 5){
            ArrayList<String> updList = new ArrayList<>();
            for(int i=0; i < 5; i++){ updList.add( list.get(i) );}
            list = updList;
        }

        saveSearchHistory(list);
        // The shared copy is replaced so later reads of MainActivity.searchHistory match what was
        // just saved.
        MainActivity.searchHistory = list;
    }

    public static void saveSearchHistory(ArrayList<String> history){
        SharedPreferences.Editor edt = MainActivity.appContext.getSharedPreferences("user",0).edit();
        edt.putString("searchHistory", new com.google.gson.Gson().toJson( history, new com.google.gson.reflect.TypeToken<List<String>>(){}.getType()));
        edt.apply();
    }
}
