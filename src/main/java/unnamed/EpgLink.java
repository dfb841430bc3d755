package unnamed;

/**
 * The stream address of a recorded programme.
 */
public class EpgLink {
    private String url;

    public String getUrl() {
        return url;
    }
}
