/*
 * Gson-mapped holder for the app's configuration JSON: each public field takes the value under the
 * key in its @SerializedName, including a nested InfoMessage and lists of Banner and IconData
 * entries. A key missing from the JSON leaves the Java default, so minVersion reads 0 and strings
 * and lists read null.
 */
package angry.developer.kino.model3;

import angry.developer.kino.model.entity.Banner;
import angry.developer.kino.model.entity.IconData;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppConfig
{

    @SerializedName("minVersion")
    public int minVersion;
    @SerializedName("urlPrefScreens")
    public String urlPrefScreens;
    @SerializedName("description")
    public String description;
    @SerializedName("urlSite")
    public String urlSite;
    @SerializedName("social")
    public ArrayList<Banner> social;
    @SerializedName("urlVideo")
    public String urlVideo;
    @SerializedName("infoMsg")
    public InfoMessage infoMsg;
    @SerializedName("contacts")
    public ArrayList<IconData> contacts;
    /**
     * All five show flags read false when their keys are absent.
     */
    @SerializedName("showADSInterPlayer")
    public boolean showADSInterPlayer;
    @SerializedName("showADSInterVideo")
    public boolean showADSInterVideo;
    @SerializedName("showADSInterCategory")
    public boolean showADSInterCategory;
    @SerializedName("showADSNativeList")
    public boolean showADSNativeList;
    @SerializedName("showADSNativeVideo")
    public boolean showADSNativeVideo;

}
