/*
 * Gson holder for a user's name, subscribe value and id, all read as strings.
 */
package angry.developer.kino.model.entity;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("name")
    public String name;

    @SerializedName("subscribe")
    public String subscribe;

    @SerializedName("id")
    public String id;

}
