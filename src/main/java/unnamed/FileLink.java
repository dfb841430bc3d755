package unnamed;

/**
 * The address a movie file plays from.
 */
public class FileLink {
    private String url;

    public String getUrl() {
        return url;
    }
}
