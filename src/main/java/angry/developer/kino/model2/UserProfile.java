package angry.developer.kino.model2;

import d.a.d.v.c_2;

public class UserProfile {

    /**
     * The tag "blacklist" differs from the field name blacklisted; keep the tag spelling.
     */
    @c_2("blacklist")
    public boolean blacklisted;

    @c_2("id")
    public String id;

    @c_2("email")
    public String email;

    /**
     * The tag is spelled "chekedEmail"; keep that spelling, not the field's.
     */
    @c_2("chekedEmail")
    public boolean checkedEmail;

}
