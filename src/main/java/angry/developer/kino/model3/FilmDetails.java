/*
 * Gson-mapped record of one film's details, filled field by field from the JSON keys in the
 * annotations; the geners, country and actors lists hold Network, Studio and Actor objects, while
 * screens holds plain strings.
 */
package angry.developer.kino.model3;

import angry.developer.kino.model.entity.Actor;
import angry.developer.kino.model.entity.Network;
import angry.developer.kino.model.entity.Studio;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FilmDetails
{

    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("icon")
    public String icon;
    @SerializedName("time")
    public String time;
    @SerializedName("translate")
    public String translate;
    @SerializedName("quality")
    public String quality;
    /**
     * date and rate are ints, so Gson rejects a fractional JSON number here and leaves 0 when the
     * key is absent.
     */
    @SerializedName("date")
    public int date;
    @SerializedName("rate")
    public int rate;
    @SerializedName("isFilm")
    public boolean isFilm;
    @SerializedName("screens")
    public ArrayList<String> screens;
    @SerializedName("geners")
    public ArrayList<Network> geners;
    @SerializedName("description")
    public String description;
    @SerializedName("actors")
    public ArrayList<Actor> actors;
    @SerializedName("country")
    public ArrayList<Studio> country;
    @SerializedName("producer")
    public String producer;
    @SerializedName("originalId")
    public String originalId;
    @SerializedName("original")
    public String original;

}
