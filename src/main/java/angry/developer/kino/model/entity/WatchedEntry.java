/*
 * Pairs a long "time" value with a string "id" for Gson.
 */
package angry.developer.kino.model.entity;

import com.google.gson.annotations.SerializedName;

public class WatchedEntry {

    @SerializedName("time")
    public long time;

    @SerializedName("id")
    public String id;

}
