/*
 * Tests the background parts of the app against Robolectric shadows. These are reminder
 * notifications and alarm scheduling, disarming alarms on sign-out, the account authenticator
 * service, the foreground recent service, the Gson adapters for channels and reading TV channels
 * from the portal. Before each test the reminder database singleton is cleared by reflection, so
 * each test gets a fresh database. The reminder helper inserts rows under user hash 7, which the
 * reminder tests then look up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.mimetec.stalkertv.MainActivity;
import com.mimetec.stalkertv.receivers.NotificationReceiver;
import com.mimetec.stalkertv.server.models.ChannelDeserializer;
import com.mimetec.stalkertv.server.models.ChannelSerializer;
import com.mimetec.stalkertv.services.AuthenticationService;
import com.mimetec.stalkertv.services.RecentService;
import com.mimetec.stalkertv.users.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Milliseconds in one minute, used to place reminders relative to the current time.
     */
    private static final int MINUTE = 60_000;
    private final Context context = RuntimeEnvironment.getApplication();
    private ReminderDatabase db;

    @Before
    public void freshDatabase() throws Exception {
        // The private static "instance" field is set to null so that getInstance builds a new
        // database instead of returning one that an earlier test already filled.
        Field instance = ReminderDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = ReminderDatabase.getInstance(context);
    }

    /**
     * Inserts a reminder titled "Programme <id>" for user hash 7. The notification test matches
     * that title, and getReminders(7) finds the row.
     */
    private void reminder(int id, long time) {
        Reminder reminder = new Reminder();
        reminder.setId(id);
        reminder.setTitle("Programme " + id);
        reminder.setTime(new DateTime(time));
        reminder.setUserHash(7);
        db.insert(reminder);
    }

    @Test
    public void receiverShowsTheReminderOnce() {
        reminder(41, System.currentTimeMillis() + 5 * MINUTE);
        // The receiver looks the reminder up by these two extras. Both must match the inserted
        // row: id 41 and user hash 7.
        Intent intent = new Intent(context, NotificationReceiver.class).putExtra("id", 41).putExtra("user_hash", 7);
        new NotificationReceiver().onReceive(context, intent);
        // The same intent is delivered twice. Only one notification may appear, because the first
        // delivery removes the reminder and the second finds nothing to show.
        new NotificationReceiver().onReceive(context, intent);

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("Programme 41", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
        assertTrue(db.getReminders(7).getValue().isEmpty());
    }

    @Test
    public void reschedulingArmsEveryReminderStillToCome() {
        long now = System.currentTimeMillis();
        reminder(1, now + 10 * MINUTE);
        reminder(2, now + 20 * MINUTE);
        // Reminder 3 is one minute in the past. Of the three rows, only the two future ones are
        // armed.
        reminder(3, now - MINUTE);
        ReminderScheduler.rescheduleReminders(context, 7);

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        // The next alarm to fire is the earliest future reminder, now plus ten minutes, not the
        // past one.
        assertEquals(now + 10 * MINUTE, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        // Only two of the three inserted rows are left for user 7, so rescheduling also drops the
        // past reminder from the database.
        assertEquals(2, db.getReminders(7).getValue().size());
    }

    @Test
    public void signingOutDisarmsTheAccountsReminders() {
        User user = new User(context, "http://127.0.0.1/stalker_portal", "demo", "demo123");
        Reminder reminder = new Reminder();
        reminder.setId(5);
        reminder.setTime(new DateTime(System.currentTimeMillis() + MINUTE));
        // The account's hashCode is the link between a reminder and its user, so signing out can
        // find and cancel this alarm.
        reminder.setUserHash(user.hashCode());
        db.insert(reminder);
        ReminderScheduler.rescheduleReminders(context, user.hashCode());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        user.signOut();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void authenticatorServiceBindsAndAddingAnAccountOpensTheLauncher() throws Exception {
        // Binding with the framework's authenticator action must return the binder for the system
        // account interface.
        IBinder binder = Robolectric.buildService(AuthenticationService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        assertEquals("android.accounts.IAccountAuthenticator", binder.getInterfaceDescriptor());

        // Adding an account with no response or options returns an intent under KEY_INTENT. That
        // intent opens the launcher, where the sign-in happens.
        Intent signIn = new AccountAuthenticator(context).addAccount(null, "com.mimetec.stalkertv", null, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        assertEquals(MainActivity.class.getName(), signIn.getComponent().getClassName());
    }

    @Test
    public void recentServiceRunsInForegroundAndStopsAfterOneSecond() {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        ServiceController<RecentService> controller = Robolectric.buildService(RecentService.class).create()
                .startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        // The service goes into the foreground with its fixed notification id, on a channel it
        // creates itself.
        assertEquals(155270, service.getLastForegroundNotificationId());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Stalker TV service", notifications.getNotificationChannel("recent_service").getName().toString());

        // The service is not stopped yet, because its stop is posted to the main looper with a
        // one-second delay.
        assertFalse(service.isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(service.isStoppedBySelf());
        // Destroying the service must also end the foreground state and remove its notification.
        controller.destroy();
        assertTrue(service.isForegroundStopped());
        assertTrue(service.getNotificationShouldRemoved());
    }

    @Test
    public void playlistGoesThroughTheChannelAdapters() {
        // Both the serializer and the deserializer are registered for Playlist, so reading and
        // writing go through the app's channel adapters.
        Gson gson = new GsonBuilder().registerTypeAdapter(Playlist.class, new ChannelSerializer())
                        .registerTypeAdapter(Playlist.class, new ChannelDeserializer()).create();
        // Flags arrive as integers 1 or 0, while genre_id and monitoring_status arrive as strings.
        Playlist channel = gson.fromJson("{\"id\":7,\"name\":\"Seven\",\"genre_id\":\"2\",\"number\":7,\"url\":\"u\","
                + "\"archive\":1,\"archive_range\":24,\"pvr\":0,\"censored\":1,\"favorite\":1,\"logo\":\"l\","
                + "\"monitoring_status\":\"1\"}", Playlist.class);
        // The integer flags become booleans. Favourite is exposed as an observable, read with
        // getValue.
        assertTrue(channel.hasArchive() && channel.isCensored() && !channel.hasPvr() && channel.getFavorite().getValue());

        // Pushing false into the favourite observable must come back out as "favorite":0. The
        // other flags must be written back as integers.
        channel.getFavorite().onNext(false);
        String json = gson.toJson(channel);
        assertTrue(json, json.contains("\"archive\":1") && json.contains("\"favorite\":0") && json.contains("\"pvr\":0"));
        Playlist back = gson.fromJson(json, Playlist.class);
        // The round trip must be lossless: the parsed copy serializes to the same JSON and
        // compares equal to the original.
        assertEquals(gson.toJson(channel), gson.toJson(back));
        assertEquals(channel, back);
    }

    @Test
    public void tvChannelsAreReadFromThePortal() {
        // Uses the user that TestSupport.signIn returns. The portal has six TV channels, and each
        // of the checked flags is read per channel.
        ArrayList<Playlist> channels = StalkerApiClient.getInstance(context).getTvChannels(TestSupport.signIn());
        assertEquals(6, channels.size());
        assertEquals("First News", channels.get(0).getTitle());
        assertTrue(channels.get(0).hasArchive());
        assertFalse(channels.get(2).hasArchive());
        assertTrue(channels.get(4).isCensored());
    }
}
