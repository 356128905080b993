package angry.developer.kino.model2;

import com.google.gson.annotations.SerializedName;

public class UserProfile {

    /**
     * The tag "blacklist" differs from the field name blacklisted; keep the tag spelling.
     */
    @SerializedName("blacklist")
    public boolean blacklisted;

    @SerializedName("id")
    public String id;

    @SerializedName("email")
    public String email;

    /**
     * The tag is spelled "chekedEmail"; keep that spelling, not the field's.
     */
    @SerializedName("chekedEmail")
    public boolean checkedEmail;

}
