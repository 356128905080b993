/*
 * Gson holder with icon, name and id strings, the same shape as Network.
 */
package angry.developer.kino.model.entity;

import com.google.gson.annotations.SerializedName;

public class Studio {

    @SerializedName("icon")
    public String icon;

    @SerializedName("name")
    public String name;

    @SerializedName("id")
    public String id;

}
