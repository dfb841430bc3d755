package unnamed;

import android.content.Context;

import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.BehaviorSubject;

/**
 * The signed-in users. The first one is the portal account the screens work for.
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();

    private final BehaviorSubject<List<User>> users = BehaviorSubject.create(new ArrayList<>());
    private volatile boolean reloginRequired;

    public static SessionManager getInstance() {
        return instance;
    }

    public BehaviorSubject<List<User>> getUsers() {
        return users;
    }

    public User getPortal() {
        List<User> list = users.getValue();
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public boolean isReloginRequired() {
        return reloginRequired;
    }

    public void setReloginRequired(boolean reloginRequired) {
        this.reloginRequired = reloginRequired;
    }

    /**
     * Asks the portal for a session with the password grant. On success the user takes the
     * tokens and becomes the only signed-in user; a refusal comes back as the portal's answer.
     * Runs the network call on the calling thread.
     */
    public ApiResponse signIn(Context context, String portalUrl, String login, String password) {
        User user = new User(context, portalUrl, login, password);
        ApiResponse result = StalkerApiClient.getInstance(context).requestToken(user, "password");
        if (result.isError()) {
            return result;
        }
        user.setSession((AuthResponse) result);
        user.saveSession(null);
        SettingsResponse settings = StalkerApiClient.getInstance(context).getSettings(user);
        user.setAdmin(settings != null && settings.isAdmin());
        reloginRequired = false;
        // Alarms don't outlive the process: the stored reminders of this account are armed again.
        ReminderScheduler.rescheduleReminders(context, user.hashCode());
        ArrayList<User> list = new ArrayList<>();
        list.add(user);
        users.onNext(list);
        return result;
    }
}
