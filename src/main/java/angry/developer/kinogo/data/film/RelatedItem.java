/*
 * Holds a link, a poster address and whether the title is a series.
 */
package angry.developer.kinogo.data.film;

/**
 * A related title under a film or series page.
 */
public class RelatedItem {
    public String link;
    public String imageUrl;
    public boolean isSeries;
}
