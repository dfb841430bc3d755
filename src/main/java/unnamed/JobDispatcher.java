package unnamed;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's list of background job names; App registers its jobs at start.
 */
public class JobDispatcher {
    private static JobDispatcher instance;
    private final Set<String> jobs = new LinkedHashSet<>();

    private JobDispatcher() {
    }

    public static synchronized JobDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new JobDispatcher();
        }
        return instance;
    }

    /** Registers a job by name; a name is registered once. Returns whether it was new. */
    public synchronized boolean register(String job) {
        return jobs.add(job);
    }
}
