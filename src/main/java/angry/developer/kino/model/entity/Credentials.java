/*
 * Email and password pair that Gson maps under the "email" and "password" keys.
 */
package angry.developer.kino.model.entity;

import com.google.gson.annotations.SerializedName;

public class Credentials {

    @SerializedName("email")
    public String email;

    @SerializedName("password")
    public String password;

}
