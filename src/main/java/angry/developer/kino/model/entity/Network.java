package angry.developer.kino.model.entity;

import d.a.d.v.c_2;

/**
 * Same fields as Studio; all three Strings start as null.
 */
public class Network {

    @c_2("icon")
    public String icon;

    @c_2("name")
    public String name;

    @c_2("id")
    public String id;

}
