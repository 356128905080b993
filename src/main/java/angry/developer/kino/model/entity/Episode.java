/*
 * Named episode with its VideoSource list read from the "video" key; both fields start empty
 * rather than null.
 */
package angry.developer.kino.model.entity;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class Episode {

    @SerializedName("name")
    public String name = "";

    @SerializedName("video")
    public ArrayList<VideoSource> videos = new ArrayList<>();

}
