/*
 * A name and its links by quality, serialized whole with Gson.
 */
package angry.developer.kinogo.model.content;

import angry.developer.kinogo.data.film.QualityUrls;

/**
 * Travels from Serial to Player as Gson JSON in the "json" extra.
 */
public class Episode {
    public String name;
    public QualityUrls urls;
}
