package angry.developer.kino.model.entity;

import java.util.ArrayList;

import d.a.d.v.c_2;

public class Season {

    @c_2("name")
    public String name = "";

    /**
     * The episode list is tagged "serii"; it starts as an empty list.
     */
    @c_2("serii")
    public ArrayList<Episode> episodes = new ArrayList<>();

}
