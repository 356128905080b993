/*
 * Gson-mapped message carried in AppConfig.infoMsg, holding id, text, icon and url strings.
 */
package angry.developer.kino.model3;

import com.google.gson.annotations.SerializedName;

public class InfoMessage
{

    @SerializedName("id")
    public String id;
    @SerializedName("msg")
    public String msg;
    @SerializedName("icon")
    public String icon;
    @SerializedName("url")
    public String url;

}
