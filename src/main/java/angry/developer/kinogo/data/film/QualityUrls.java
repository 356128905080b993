/*
 * One field per quality level, each filled on its own, with no logic in the class.
 */
package angry.developer.kinogo.data.film;

/**
 * One video's links by quality; a quality the page does not offer stays null.
 */
public class QualityUrls {
    public String q240;
    public String q360;
    public String q480;
    public String q720;
    public String q1080;
}
