/*
 * Gson-mapped player preferences whose initializers give the values kept when a key is missing:
 * both ints 0 and both control flags true.
 */
package angry.developer.kino.model3;

import com.google.gson.annotations.SerializedName;

public class PlayerSettings {

    @SerializedName("playerQuality") public int playerQuality = 0;
    @SerializedName("playerScreenSize") public int playerScreenSize = 0;
    @SerializedName("playerControlVolume") public boolean playerControlVolume = true;
    @SerializedName("playerControlLight") public boolean playerControlLight = true;

}
