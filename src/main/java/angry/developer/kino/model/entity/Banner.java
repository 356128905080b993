/*
 * Plain holder that Gson fills from the JSON "icon" and "url" strings.
 */
package angry.developer.kino.model.entity;

import com.google.gson.annotations.SerializedName;

public class Banner {

    @SerializedName("icon")
    public String icon;

    @SerializedName("url")
    public String url;

}
