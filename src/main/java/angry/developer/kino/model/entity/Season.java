/*
 * Named season holding its Episode list from the "serii" key; both fields start empty rather than
 * null.
 */
package angry.developer.kino.model.entity;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class Season {

    @SerializedName("name")
    public String name = "";

    @SerializedName("serii")
    public ArrayList<Episode> episodes = new ArrayList<>();

}
