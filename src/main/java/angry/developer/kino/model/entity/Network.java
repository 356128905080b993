/*
 * Gson holder for an entry with an icon, a name and an id, all read as strings.
 */
package angry.developer.kino.model.entity;

import com.google.gson.annotations.SerializedName;

public class Network {

    @SerializedName("icon")
    public String icon;

    @SerializedName("name")
    public String name;

    @SerializedName("id")
    public String id;

}
