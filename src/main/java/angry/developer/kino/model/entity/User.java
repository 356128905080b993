package angry.developer.kino.model.entity;

import d.a.d.v.c_2;

/**
 * Plain data holder; name, subscribe and id all start as null.
 */
public class User {

    @c_2("name")
    public String name;

    @c_2("subscribe")
    public String subscribe;

    @c_2("id")
    public String id;

}
