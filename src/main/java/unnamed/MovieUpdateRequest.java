/*
 * Carries one user's favourite change for one movie: the user and id are fixed at construction,
 * while the flag can be set at any time before getBody builds the form.
 */
package unnamed;

import com.mimetec.stalkertv.users.User;
import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * A change to a movie of the user's list, sent as PUT /movies/{id}.
 */
public class MovieUpdateRequest {
    private final User user;
    private final int movieId;
    private boolean favorite;

    public MovieUpdateRequest(User user, int movieId) {
        this.user = user;
        this.movieId = movieId;
    }

    public User getUser() {
        return user;
    }

    public int getMovieId() {
        return movieId;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public RequestBody getBody() {
        // The flag is sent as "true" or "false", and is false unless setFavorite was called.
        return new FormBody.Builder()
                .add("favorite", String.valueOf(favorite))
                .build();
    }
}
