package angry.developer.kino.model.entity;

import com.google.gson.annotations.SerializedName;

public class Comment {

    @SerializedName("time")
    public String time;

    /**
     * The field is named text but is tagged "comment"; rename only one carefully.
     */
    @SerializedName("comment")
    public String text;

    @SerializedName("user")
    public User user;

}
