package unnamed;

/**
 * The portal's record of what a user is playing. getUrl gives its uid, the name the record is
 * deleted by (DELETE /media-info/{uid}).
 */
public class MediaInfo {
    private String uid;

    public String getUrl() {
        return uid;
    }
}
