/*
 * Lists the selectable video qualities, each with a display label that toString returns.
 */
package angry.developer.kino.model;

import com.google.gson.annotations.SerializedName;

public enum QualityLevel {
    /**
     * Gson names match the constant names, so saved JSON uses "p240" while the display label is
     * "240p".
     */
    @SerializedName("p240")
    p240("240p"),
    @SerializedName("p360")
    p360("360p"),
    @SerializedName("p480")
    p480("480p"),
    @SerializedName("p720")
    p720("720p"),
    @SerializedName("p1080")
    p1080("1080p"),
    @SerializedName("K4")
    K4("4K");

    private final String label;

    QualityLevel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
