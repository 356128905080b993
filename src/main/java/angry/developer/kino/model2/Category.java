/*
 * Gson holder for a category with an id, a name and an icon, all strings.
 */
package angry.developer.kino.model2;

import com.google.gson.annotations.SerializedName;

public class Category {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("icon")
    public String icon;

}
