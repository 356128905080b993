/*
 * Stores the given SearchFilter as JSON under the "filter" key of the "user" preferences,
 * replacing any earlier filter; the write is applied asynchronously.
 */
package angry.developer.kino.storage;

import android.content.SharedPreferences;

import angry.developer.kino.MainActivity;
import angry.developer.kino.model3.SearchFilter;

public class FilterStorage {

    public static void saveFilter(SearchFilter searchFilter){
        SharedPreferences.Editor edt = MainActivity.appContext.getSharedPreferences("user",0).edit();
        edt.putString("filter", new com.google.gson.Gson().toJson( searchFilter, SearchFilter.class));
        edt.apply();
    }
}
