package angry.developer.kino.model.entity;

import d.a.d.v.c_2;

/**
 * Plain data holder; icon and url start as null until assigned.
 */
public class Banner {

    @c_2("icon")
    public String icon;

    @c_2("url")
    public String url;

}
