package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.users.User;

import dagger.android.AndroidInjection;

/**
 * The app's activities: they know the signed-in user and the colours to draw with, and take their
 * dependencies from App's activity injector.
 */
public abstract class Actions extends Activity {
    /** Broadcast when a portal call fails for want of a network. */
    public static final String NETWORK_UNAVAILABLE = "com.mimetec.stalkertv.NETWORK_UNAVAILABLE";

    /** Makes the subtitle controller of a playback screen; set by the activity injector. */
    public SubtitleControllerFactory subtitleControllerFactory;

    private final BroadcastReceiver networkUnavailableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, R.string.main_network_unavailable, Toast.LENGTH_SHORT).show();
        }
    };

    public interface ThemeManager {
        Theme getTheme();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(networkUnavailableReceiver, new IntentFilter(NETWORK_UNAVAILABLE));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(networkUnavailableReceiver);
        super.onPause();
    }

    /** The signed-in user's colours; before anyone signs in, the app's own. */
    public ThemeManager getThemeManager() {
        return () -> getCurrentUser() != null ? getCurrentUser().getTheme() : new Theme(this);
    }

    /**
     * The signed-in user, or null. Not named getUser: Context.getUser() returns the UserHandle.
     */
    public User getCurrentUser() {
        return SessionManager.getInstance().getPortal();
    }
}
