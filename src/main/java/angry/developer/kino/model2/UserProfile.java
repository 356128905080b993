package angry.developer.kino.model2;

import com.google.gson.annotations.SerializedName;

public class UserProfile {

    /**
     * Whether the user is blacklisted, tagged "blacklist".
     */
    @SerializedName("blacklist")
    public boolean blacklisted;

    @SerializedName("id")
    public String id;

    @SerializedName("email")
    public String email;

    /**
     * Whether the e-mail address is confirmed, tagged "chekedEmail".
     */
    @SerializedName("chekedEmail")
    public boolean checkedEmail;

}
