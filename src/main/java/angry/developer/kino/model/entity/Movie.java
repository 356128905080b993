/*
 * Gson holder for one title's listing data: string id, name, icon, time, quality and translate,
 * integer rate and date, and an isFilm flag.
 */
package angry.developer.kino.model.entity;

import com.google.gson.annotations.SerializedName;

public class Movie {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("icon")
    public String icon;

    @SerializedName("time")
    public String time;

    @SerializedName("rate")
    public int rate;

    @SerializedName("date")
    public int date;

    @SerializedName("quality")
    public String quality;

    @SerializedName("translate")
    public String translate;

    @SerializedName("isFilm")
    public boolean isFilm;

}
