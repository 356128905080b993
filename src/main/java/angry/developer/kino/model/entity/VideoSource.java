/*
 * One playable stream: Gson maps "quality" onto a QualityLevel value and keeps the URL as a
 * string.
 */
package angry.developer.kino.model.entity;

import angry.developer.kino.model.QualityLevel;

import com.google.gson.annotations.SerializedName;

public class VideoSource {

    @SerializedName("quality")
    public QualityLevel quality;

    @SerializedName("url")
    public String url;

}
