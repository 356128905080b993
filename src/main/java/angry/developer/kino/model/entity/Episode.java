package angry.developer.kino.model.entity;

import java.util.ArrayList;

import d.a.d.v.c_2;

/**
 * A new Episode starts with an empty name and empty videos list.
 */
public class Episode {

    @c_2("name")
    public String name = "";

    @c_2("video")
    public ArrayList<VideoSource> videos = new ArrayList<>();

}
