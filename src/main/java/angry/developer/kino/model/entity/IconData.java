/*
 * Gson holder pairing an "icon" string with a "data" string.
 */
package angry.developer.kino.model.entity;

import com.google.gson.annotations.SerializedName;

public class IconData {

    @SerializedName("icon")
    public String icon;

    @SerializedName("data")
    public String data;

}
