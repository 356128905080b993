package angry.developer.kino.model.entity;

import d.a.d.v.c_2;

public class Movie {

    @c_2("id")
    public String id;

    @c_2("name")
    public String name;

    @c_2("icon")
    public String icon;

    /**
     * time is a String here, unlike the long time in WatchedEntry. rate and date are ints that
     * start at 0.
     */
    @c_2("time")
    public String time;

    @c_2("rate")
    public int rate;

    @c_2("date")
    public int date;

    @c_2("quality")
    public String quality;

    @c_2("translate")
    public String translate;

    @c_2("isFilm")
    public boolean isFilm;

}
