package angry.developer.kino.model.entity;

import com.google.gson.annotations.SerializedName;

public class EpisodeProgress {

    @SerializedName("time")
    public long time;

    @SerializedName("id")
    public String id;

    /**
     * The season and episode numbers, tagged "sezon" and "seria".
     */
    @SerializedName("sezon")
    public int season;

    @SerializedName("seria")
    public int episode;

}
