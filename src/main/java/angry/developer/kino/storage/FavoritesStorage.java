/*
 * Keeps the favorites list as a JSON array of Movie under the "favorites" key of the "user"
 * preferences, matched by Movie.id, and keeps a favorite button's icon in step with it. Every
 * operation reloads the whole list from preferences, changes it and writes it all back, so there
 * is no cached copy to fall out of date.
 */
package angry.developer.kino.storage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import angry.developer.kino.MainActivity;
import angry.developer.kino.model.entity.Movie;

import java.util.ArrayList;
import java.util.List;

import kinogo.by.app.R;

public class FavoritesStorage {

    /**
     * A missing value and stored JSON that fails to parse both read as an empty list, that is, no
     * favorites.
     */
    public static ArrayList<Movie> getFavorites(){
        ArrayList<Movie> list = new ArrayList<>();
        SharedPreferences pref = MainActivity.appContext.getSharedPreferences("user",0);
        String data = pref.getString(  "favorites", null);
        if(data == null) {
            return list;
        } else {
            try {
                return new com.google.gson.Gson().fromJson(data,  new com.google.gson.reflect.TypeToken<List<Movie>>(){}.getType() );
            } catch (Exception e){
                return list;
            }
        }


    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public static void updateFavoriteIcon(String videoId, ImageView view){
        boolean isRemove = false;
        ArrayList<Movie> list = getFavorites();
        for(Movie f : list){
            if(f.id.equals(videoId)){
                isRemove = true;
                break;
            }
        }

        // The remove icon means the movie is already a favorite, so tapping it would remove it.
        Drawable res = isRemove
                ? MainActivity.appContext.getResources().getDrawable(R.drawable.ic_remove_favorite)
                : MainActivity.appContext.getResources().getDrawable(R.drawable.ic_add_favorite);
        view.setImageDrawable(res);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public static void toggleFavorite(Movie movie, ImageView view){

        view.setAlpha(0f);

        // Only the first entry with a matching id is removed, then the loop stops. The icon set
        // below shows the state after the toggle, which is the opposite of updateFavoriteIcon's
        // mapping for the old state.
        boolean isRemove = false;
        ArrayList<Movie> list = getFavorites();
        for(int i=0; i < list.size(); i++){
            Movie f = list.get(i);
            if(f.id.equals(movie.id)){
                isRemove = true;
                list.remove(i);
                break;
            }
        }

        Drawable res = isRemove
                ? MainActivity.appContext.getResources().getDrawable(R.drawable.ic_add_favorite)
                : MainActivity.appContext.getResources().getDrawable(R.drawable.ic_remove_favorite);
        view.setImageDrawable(res);
        if(!isRemove){
            list.add(movie);
        }
        // The button was made transparent at the start, so the new icon fades in over 500 ms; the
        // listener cancels the finished animation.
        view.animate().alpha( 1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.animate().cancel();
            }
        });
        saveFavorites(list);
    }

    public static void saveFavorites(ArrayList<Movie> favorites){
        SharedPreferences.Editor edt = MainActivity.appContext.getSharedPreferences("user",0).edit();
        edt.putString("favorites", new com.google.gson.Gson().toJson( favorites, new com.google.gson.reflect.TypeToken<List<Movie>>(){}.getType()));
        edt.apply();
    }
}
