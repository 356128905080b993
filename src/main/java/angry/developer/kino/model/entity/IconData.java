package angry.developer.kino.model.entity;

import d.a.d.v.c_2;

/**
 * Plain data holder; icon and data start as null until assigned.
 */
public class IconData {

    @c_2("icon")
    public String icon;

    @c_2("data")
    public String data;

}
