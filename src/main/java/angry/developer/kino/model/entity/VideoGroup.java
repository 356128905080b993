/*
 * Named group of VideoSource entries under "videos"; the name and the list start empty rather than
 * null.
 */
package angry.developer.kino.model.entity;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class VideoGroup {

    @SerializedName("name")
    public String name = "";

    @SerializedName("videos")
    public ArrayList<VideoSource> videos = new ArrayList<>();

}
