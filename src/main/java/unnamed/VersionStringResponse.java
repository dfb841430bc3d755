package unnamed;

/**
 * A portal whose version.js says var ver = '5.6.1'.
 */
public class VersionStringResponse extends ApiResponse<Object> {
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
