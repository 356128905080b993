package angry.developer.kino.model.entity;

import d.a.d.v.c_2;

/**
 * Same shape as Credentials: email and password, both starting null.
 */
public class RegisterRequest {

    @c_2("email")
    public String email;

    @c_2("password")
    public String password;

}
