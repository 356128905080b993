package angry.developer.kino.model.entity;

import d.a.d.v.c_2;

public class Comment {

    @c_2("time")
    public String time;

    /**
     * The field is named text but is tagged "comment"; rename only one carefully.
     */
    @c_2("comment")
    public String text;

    @c_2("user")
    public User user;

}
