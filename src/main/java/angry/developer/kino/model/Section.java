/*
 * Three section constants with no fields or behavior.
 */
package angry.developer.kino.model;

public enum Section {
    TV_LIST,
    TV_SEARCH,
    FAVORITES
}
