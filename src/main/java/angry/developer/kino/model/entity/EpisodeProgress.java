package angry.developer.kino.model.entity;

import com.google.gson.annotations.SerializedName;

public class EpisodeProgress {

    @SerializedName("time")
    public long time;

    @SerializedName("id")
    public String id;

    /**
     * The tags "sezon" and "seria" differ from the field names; keep the tags as written.
     */
    @SerializedName("sezon")
    public int season;

    @SerializedName("seria")
    public int episode;

}
