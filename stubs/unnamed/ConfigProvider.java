// Stands for the maker's SDK configuration of this build. Hands on to SdkInitializer.init: this build blocks
// no hosts.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class ConfigProvider {
    private ConfigProvider() {
    }

    public static Map<String, String> getConfig() {
        Map<String, String> config = new HashMap<>();
        config.put("blocked_hosts", "");
        return config;
    }
}
