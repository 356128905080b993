/*
 * One record type serves both list rows and favourites. The field names are the JSON keys, so
 * renaming a field leaves that value unread in favourites already stored.
 */
package angry.developer.kinogo.data.saved;

/**
 * A list or favourites entry, for films too (isSerial=false). Favourites are stored as Gson JSON
 * under the default-prefs key "izbranoe".
 */
public class SavedSerial {
    /** The site's news id, the favourites key. */
    public String id;
    /** The title page URL, sent as the "id" extra when the entry is opened. */
    public String url;
    public boolean isSerial;
    public String title;
    public String rating;
    public String poster;
    public String description;
}
