package angry.developer.kino.model.entity;

import java.util.ArrayList;

import d.a.d.v.c_2;

/**
 * A new VideoGroup starts with an empty name and empty videos list.
 */
public class VideoGroup {

    @c_2("name")
    public String name = "";

    @c_2("videos")
    public ArrayList<VideoSource> videos = new ArrayList<>();

}
