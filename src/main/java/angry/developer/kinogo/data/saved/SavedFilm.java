/*
 * Serialized by Gson in SavedStorage under the "timeFilm" key.
 */
package angry.developer.kinogo.data.saved;

/**
 * The saved playback position of a film, keyed by the title page URL.
 */
public class SavedFilm {
    public String id;
    public long position;
}
