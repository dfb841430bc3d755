package unnamed;

/**
 * A portal whose version.js holds a plain number.
 */
public class VersionNumberResponse extends ApiResponse<Object> {
    private int version;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
