package angry.developer.kino.model.entity;

import d.a.d.v.c_2;

/**
 * Holds email and password as plain Strings; both start as null.
 */
public class Credentials {

    @c_2("email")
    public String email;

    @c_2("password")
    public String password;

}
