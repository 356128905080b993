/*
 * A plain holder of the parsed series: seasons with their episodes, related titles, an untyped
 * extraItems list and the page's text fields, with no logic.
 */
package angry.developer.kinogo.model.content;

import angry.developer.kinogo.data.film.RelatedItem;

import java.util.ArrayList;

/**
 * What Serial parses from a series page.
 */
public class SerialDetails {
    public ArrayList<Season> seasons;
    public ArrayList<Object> extraItems;
    public ArrayList<RelatedItem> related;
    public String id;
    public String title;
    public String rating;
    public String poster;
    public String info;
    public String description;
}
