/*
 * Stored in a Gson list by SavedStorage under the "timeSerial" key.
 */
package angry.developer.kinogo.data.saved;

/**
 * The saved place in a series, keyed by the title page URL. number (the season) and episode are
 * 1-based.
 */
public class SeasonSelection {
    public String id;
    public int number;
    public int episode;
    public long position;
}
