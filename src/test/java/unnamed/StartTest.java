/*
 * Tests how the app starts. It checks that the application fills its injectors, that the launcher
 * signs in and plays a tapped radio channel, that a refused sign-in shows the portal's message,
 * and that the startup checks run after a long delay and sign users out. Each test starts with an
 * empty user list. The await helper polls a condition and idles the main looper between tries,
 * because portal calls run on background threads and post their results back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mimetec.stalkertv.MainActivity;
import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.app.App;
import com.mimetec.stalkertv.services.RadioService;
import com.mimetec.stalkertv.users.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void signedOut() {
        SessionManager.getInstance().getUsers().onNext(new ArrayList<>());
    }

    /** Idles the main looper until the condition holds, while background threads call the portal. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails with "timed out" if the condition does not hold within 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs main-thread work that background threads have posted, then sleeps briefly so
            // those threads can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void appFillsItsInjectors() {
        App app = (App) RuntimeEnvironment.getApplication();
        // The application must have both injectors set once it has been created.
        assertNotNull(app.activityInjector);
        assertNotNull(app.broadcastReceiverInjector);
    }

    @Test
    public void launcherSignsInAndPlaysATappedChannel() throws Exception {
        // Nobody is signed in: the launcher signs in, and the host creates RadioService when the radio screen binds it.
        TestSupport.pointPreferences("demo123");
        // RadioTest.showRadio signs in through the launcher and opens the radio screen. The first
        // row is Jazz Lounge.
        ListView list = RadioTest.showRadio();
        Channel first = (Channel) list.getAdapter().getItem(0);
        assertEquals("Jazz Lounge", first.getName());
        list.getAdapter().getView(0, null, list).findViewById(R.id.radio_name).performClick();
        // Tapping the name starts playback in the bound service, which then prepares the stream in
        // the background, so the test waits for isPlaying.
        RadioService service = RadioTest.boundService();
        await(service::isPlaying);
        // The player must be playing the tapped channel's URL, compared in the form the shadow
        // records.
        assertEquals(DataSource.toDataSource(first.getUrl()), shadowOf(service.player.mediaPlayer).getDataSource());
    }

    @Test
    public void refusedSignInShowsThePortalsAnswer() throws Exception {
        TestSupport.pointPreferences("wrong");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.main_message);
        String waiting = activity.getString(R.string.main_signing_in);
        // Waits until the "signing in" text is replaced by the outcome, rather than sleeping a
        // fixed time.
        await(() -> !message.getText().toString().equals(waiting));
        assertEquals("Login or password incorrect", message.getText().toString());
        // After a refusal the menu stays hidden, and no user is added to the list.
        assertEquals(View.GONE, activity.findViewById(R.id.main_menu).getVisibility());
        assertTrue(SessionManager.getInstance().getUsers().getValue().isEmpty());
    }

    @Test
    public void startupChecksSignTheUsersOut() throws Exception {
        User user = TestSupport.signIn();
        // App's checks wait 15 to 30 minutes on its "Main" thread; the licence stand-ins refuse.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only a live thread named "Main" is advanced. Idling 31 minutes runs every task
            // queued on it up to that point.
            if ("Main".equals(looper.getThread().getName()) && looper.getThread().isAlive()) {
                shadowOf(looper).idleFor(Duration.ofMinutes(31));
            }
        }
        assertTrue(SessionManager.getInstance().getUsers().getValue().isEmpty());
        assertFalse(user.isAuthorized());
        // The checks left the shared client offline for good; later tests get a new one.
        Field client = StalkerApiClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        // Setting the static to null makes the next getInstance build a new client.
        client.set(null, null);
    }
}
