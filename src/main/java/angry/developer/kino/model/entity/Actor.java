/*
 * Plain holder that Gson fills from the JSON "name" and "id" strings.
 */
package angry.developer.kino.model.entity;

import com.google.gson.annotations.SerializedName;

public class Actor {

    @SerializedName("name")
    public String name;

    @SerializedName("id")
    public String id;

}
