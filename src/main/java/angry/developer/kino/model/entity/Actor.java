package angry.developer.kino.model.entity;

import d.a.d.v.c_2;

/**
 * Plain data holder; both String fields start as null until assigned.
 */
public class Actor {

    @c_2("name")
    public String name;

    @c_2("id")
    public String id;

}
