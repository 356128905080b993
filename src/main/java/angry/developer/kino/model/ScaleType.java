package angry.developer.kino.model;

import angry.developer.kino.MainActivity;

import com.google.gson.annotations.SerializedName;

import kinogo.by.app.R;

/**
 * Labels are read from MainActivity.appContext when this enum first loads, so appContext must be
 * set before ScaleType is first used.
 */
public enum ScaleType {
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

    /**
     * The label is not stored, so toString returns the constant name.
     */
    ScaleType(String label) {
    }
}
