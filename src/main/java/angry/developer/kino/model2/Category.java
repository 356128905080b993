package angry.developer.kino.model2;

import d.a.d.v.c_2;

/**
 * Plain data holder; all three String fields start as null.
 */
public class Category {

    @c_2("id")
    public String id;

    @c_2("name")
    public String name;

    @c_2("icon")
    public String icon;

}
