package unnamed;

/**
 * A genre of TV channels; its id is the one a channel's genre_id names.
 */
public class TvGenre {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
