/*
 * A plain holder filled by parsing: links by quality, screenshots, related titles and the page's
 * text fields, with no logic of its own.
 */
package angry.developer.kinogo.data.film;

import java.util.ArrayList;

/**
 * What Film parses from a film page.
 */
public class FilmDetails {
    public QualityUrls qualities;
    public ArrayList<String> screenUrls;
    public ArrayList<RelatedItem> relatedItems;
    public String newsId;
    public String title;
    public String rating;
    public String posterUrl;
    public String info;
    public String description;
}
