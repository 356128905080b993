package angry.developer.kino.model.entity;

import d.a.d.v.c_2;

/**
 * Plain data holder; icon, name and id all start as null.
 */
public class Studio {

    @c_2("icon")
    public String icon;

    @c_2("name")
    public String name;

    @c_2("id")
    public String id;

}
