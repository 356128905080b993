package angry.developer.kino.model.entity;

import d.a.d.v.c_2;

public class EpisodeProgress {

    @c_2("time")
    public long time;

    @c_2("id")
    public String id;

    /**
     * The tags "sezon" and "seria" differ from the field names; keep the tags as written.
     */
    @c_2("sezon")
    public int season;

    @c_2("seria")
    public int episode;

}
