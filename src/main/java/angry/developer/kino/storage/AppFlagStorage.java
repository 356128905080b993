/*
 * Reads and writes small per-device flags in the "user" preferences file, opened with mode 0
 * (private): the id of the last info message shown, whether the app was rated, and whether social
 * features are on. Each getter reads on demand. Each setter writes through apply(), so the value
 * is visible to later reads at once but reaches disk asynchronously.
 */
package angry.developer.kino.storage;

import android.content.SharedPreferences;

import angry.developer.kino.MainActivity;

public class AppFlagStorage {

    public static String getMessage(){
        SharedPreferences pref = MainActivity.appContext.getSharedPreferences("user",0);
        return pref.getString(  "msg", null);
    }

    public static void setMessage(String msg){
        SharedPreferences.Editor edt = MainActivity.appContext.getSharedPreferences("user",0).edit();
        edt.putString("msg", msg);
        edt.apply();
    }

    public static boolean isRated(){
        SharedPreferences pref = MainActivity.appContext.getSharedPreferences("user",0);
        return pref.getBoolean(  "reate", false);
    }

    public static void setRated(boolean isRated){
        SharedPreferences.Editor edt = MainActivity.appContext.getSharedPreferences("user",0).edit();
        edt.putBoolean("reate", isRated);
        edt.apply();
    }

    public static boolean isSocialEnabled(){
        SharedPreferences pref = MainActivity.appContext.getSharedPreferences("user",0);
        return pref.getBoolean(  "social", false);
    }

    public static void setSocialEnabled(boolean enabled){
        SharedPreferences.Editor edt = MainActivity.appContext.getSharedPreferences("user",0).edit();
        edt.putBoolean("social", enabled);
        edt.apply();
    }
}
