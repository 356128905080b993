/*
 * Persists the logged-in UserProfile as JSON under the "json" key of the "user" preferences.
 * getUser returns null when nothing is stored or the JSON fails to parse. saveUser(null) stores
 * null, so the next getUser also returns null; LoginTask clears the user this way.
 */
package angry.developer.kino.storage;

import android.content.SharedPreferences;

import angry.developer.kino.MainActivity;
import angry.developer.kino.model2.UserProfile;

public class UserStorage {

    public static UserProfile getUser(){
        SharedPreferences pref = MainActivity.appContext.getSharedPreferences("user",0);
        String userData = pref.getString(  "json", null);
        if(userData == null) {
            return null;
        } else {
            try {
                return new com.google.gson.Gson().fromJson(userData, UserProfile.class);
            } catch (Exception e){
                return null;
            }
        }
    }

    public static void saveUser(UserProfile user){
        SharedPreferences.Editor edt = MainActivity.appContext.getSharedPreferences("user",0).edit();
        edt.putString("json", user == null ? null : new com.google.gson.Gson().toJson( user, UserProfile.class));
        edt.apply();
    }
}
