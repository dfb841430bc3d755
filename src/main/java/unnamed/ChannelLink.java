package unnamed;

/**
 * A TV channel's stream address.
 */
public class ChannelLink {
    private String url;

    public String getUrl() {
        return url;
    }
}
