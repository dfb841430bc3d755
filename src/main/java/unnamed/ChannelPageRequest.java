/*
 * Holds the filters for one page of movies. A caller sets what it needs and then calls
 * getEndpoint, which always writes offset and limit and adds each other filter only when it is
 * set. The object is mutable, so the same instance can be moved to a further page with setOffset.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;

/**
 * One page of the movie list with its filters, as GET /movies?offset=..&limit=..&sort=.. plus
 * category, genres, favorites=1 and search when they are set.
 */
public class ChannelPageRequest {
    private final User user;
    private boolean favoritesOnly;
    private String searchText;
    private String sortType;
    /**
     * Integer so that null means no category; once setCategoryId is called there is no way to
     * clear it.
     */
    private Integer categoryId;
    private ArrayList<Integer> subCategoryIds;
    /**
     * Offset and limit start at 0 and are always sent, so a request that never sets limit asks for
     * limit=0.
     */
    private int offset;
    private int limit;

    public ChannelPageRequest(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void setFavoritesOnly(boolean favoritesOnly) {
        this.favoritesOnly = favoritesOnly;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setSubCategoryIds(ArrayList<Integer> subCategoryIds) {
        this.subCategoryIds = subCategoryIds;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getEndpoint() {
        // Example: offset 20, limit 10, sort "name", category 5, genres [3, 7] and search "a b"
        // give /movies?offset=20&limit=10&sort=name&category=5&genres=3,7&search=a%20b.
        StringBuilder endpoint = new StringBuilder("/movies?offset=").append(offset).append("&limit=").append(limit);
        if (sortType != null) {
            // The sort type is appended as given; only the search text below is passed through
            // Uri.encode.
            endpoint.append("&sort=").append(sortType);
        }
        if (categoryId != null) {
            endpoint.append("&category=").append(categoryId);
        }
        // An empty genre list is treated like none, so no bare "&genres=" is sent.
        if (subCategoryIds != null && !subCategoryIds.isEmpty()) {
            endpoint.append("&genres=").append(TextUtils.join(",", subCategoryIds));
        }
        if (favoritesOnly) {
            endpoint.append("&favorites=1");
        }
        // Both null and "" leave out the search parameter.
        if (!TextUtils.isEmpty(searchText)) {
            endpoint.append("&search=").append(Uri.encode(searchText));
        }
        return endpoint.toString();
    }
}
