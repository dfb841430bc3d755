// Stands for the maker's SDK entry point (com.mimetec.sdk). Hands on to nothing: init keeps the app's
// configuration, whose "blocked_hosts" entry (comma-separated, empty unless configured) isBlocked reads.
package com.mimetec.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SdkInitializer {
    private static volatile Set<String> blockedHosts = Collections.emptySet();

    private SdkInitializer() {
    }

    public static void init(Context context, String channel, Map<String, String> config) {
        String hosts = config.get("blocked_hosts");
        Set<String> blocked = new HashSet<>();
        if (hosts != null && !hosts.trim().isEmpty()) {
            for (String host : Arrays.asList(hosts.split(","))) {
                blocked.add(host.trim().toLowerCase());
            }
        }
        blockedHosts = blocked;
    }

    /** Whether the URL's host is on the configured block list. */
    public static boolean isBlocked(Context context, String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && blockedHosts.contains(host.toLowerCase());
    }
}
