/*
 * Gson fills this from JSON with a "time" string, the comment text and a nested User object.
 */
package angry.developer.kino.model.entity;

import com.google.gson.annotations.SerializedName;

public class Comment {

    @SerializedName("time")
    public String time;

    /**
     * The comment's text, tagged "comment".
     */
    @SerializedName("comment")
    public String text;

    @SerializedName("user")
    public User user;

}
