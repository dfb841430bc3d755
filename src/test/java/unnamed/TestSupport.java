package unnamed;

import android.content.Context;

import com.mimetec.stalkertv.users.User;

import org.robolectric.RuntimeEnvironment;

import portal.StubPortal;

/** Shared by the tests: the stub portal and the demo user signed in to it. */
public final class TestSupport {
    private TestSupport() {
    }

    private static StubPortal portal;

    /** The stub portal, started on a free loopback port once (per Robolectric sandbox). */
    public static synchronized StubPortal portal() {
        if (portal == null) {
            portal = StubPortal.start(0);
        }
        return portal;
    }

    public static String portalUrl() {
        return portal().url();
    }

    /** Points Preferences at the stub portal with the given password for the demo login. */
    public static void pointPreferences(String password) {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.setPortalUrl(context, portalUrl());
        Preferences.setLogin(context, "demo");
        Preferences.setPassword(context, password);
    }

    /** Signs the demo user in through SessionManager and returns the signed-in User. */
    public static User signIn() {
        pointPreferences("demo123");
        Context context = RuntimeEnvironment.getApplication();
        ApiResponse result = SessionManager.getInstance().signIn(context, portalUrl(), "demo", "demo123");
        if (result.isError()) {
            throw new AssertionError("sign-in refused: " + result.getCode());
        }
        return SessionManager.getInstance().getPortal();
    }
}
