/*
 * Scale modes whose display labels come from string resources through MainActivity.appContext.
 */
package angry.developer.kino.model;

import angry.developer.kino.MainActivity;

import com.google.gson.annotations.SerializedName;

import kinogo.by.app.R;

public enum ScaleType {
    /**
     * The labels are looked up once, when the enum class is first loaded, so appContext must
     * already be set by then. They do not change later in the process.
     */
    @SerializedName("fit")
    fit(MainActivity.appContext.getString(R.string.fit)),
    @SerializedName("fixedWidth")
    fixedWidth(MainActivity.appContext.getString(R.string.fixed_width)),
    @SerializedName("fixedHeight")
    fixedHeight(MainActivity.appContext.getString(R.string.fixed_height)),
    @SerializedName("fill")
    fill(MainActivity.appContext.getString(R.string.fill)),
    @SerializedName("zoom")
    zoom(MainActivity.appContext.getString(R.string.zoom));

    private final String label;

    /**
     * The label is stored, so toString returns it, as in QualityLevel.
     */
    ScaleType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
