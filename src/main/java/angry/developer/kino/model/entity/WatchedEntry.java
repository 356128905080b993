package angry.developer.kino.model.entity;

import d.a.d.v.c_2;

public class WatchedEntry {

    /**
     * time is a long and starts at 0; id starts as null.
     */
    @c_2("time")
    public long time;

    @c_2("id")
    public String id;

}
