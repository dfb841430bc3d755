/*
 * An immutable filter for the radio list. equals and hashCode both use the query, the favourites
 * flag and the sort preset, and treat a null query or preset as a value. So two sources built from
 * the same inputs are equal.
 */
package unnamed;

import java.util.Objects;

/**
 * What the radio list shows: a name query, whether only favourites pass, and the sort preset.
 */
public class PlaybackSource {
    private final String query;
    private final boolean favoritesOnly;
    private final Category sortOption;

    public PlaybackSource(String query, boolean favoritesOnly, Category sortOption) {
        this.query = query;
        this.favoritesOnly = favoritesOnly;
        this.sortOption = sortOption;
    }

    public String getQuery() {
        return query;
    }

    public boolean isFavoritesOnly() {
        return favoritesOnly;
    }

    public Category getSortOption() {
        return sortOption;
    }

    @Override
    public boolean equals(Object o) {
        // Any other type, and null, is never equal.
        if (!(o instanceof PlaybackSource)) return false;
        PlaybackSource other = (PlaybackSource) o;
        return favoritesOnly == other.favoritesOnly && Objects.equals(query, other.query)
                && Objects.equals(sortOption, other.sortOption);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal sources hash alike.
        return Objects.hash(query, favoritesOnly, sortOption);
    }
}
