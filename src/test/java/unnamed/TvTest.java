/*
 * Checks the TV programme guide against the stub portal with the default time zone moved to half
 * an hour behind UTC. Each test starts from openGuide, which signs the demo user in, plays the
 * first channel live and waits until a TrackListAdapter shows that channel's guide. The tests then
 * drive the adapter through its list view and the PlaybackManager, reading back rows, the playback
 * subject, stored reminders and scheduled alarms. The last test opens the TV screen of
 * MainActivity instead and steps through programmes with the remote's keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mimetec.stalkertv.MainActivity;
import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.extensions.views.ExtendedListView;
import com.mimetec.stalkertv.users.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TvTest {
    // Local midnight falls 30 minutes into the portal's guide (from yesterday 00:00 UTC), so the
    // guide opens with one aired programme, then a header before the next day's first one.
    private final ZoneOffset offset = ZoneOffset.ofHoursMinutes(0, -30);
    /**
     * The zone in force before the test, put back in restoreZone; null when setup failed before
     * saving it.
     */
    private TimeZone saved;
    private Activity activity;
    private User user;
    private PlaybackManager manager;
    private TrackListAdapter adapter;
    private ReminderDatabase db;


    /**
     * The order matters: the zone is set before anything formats times, and the adapter exists
     * before the reload so it sees the first channel become current.
     */
    @Before
    public void openGuide() throws Exception {
        // Clears the ReminderDatabase singleton so the database the test reads is the one created
        // for this test's activity.
        Field instance = ReminderDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(offset));
        activity = Robolectric.setupActivity(Activity.class);
        db = ReminderDatabase.getInstance(activity);
        user = TestSupport.signIn();
        manager = user.getPlaybackManager();
        ExtendedListView list = new ExtendedListView(activity, null);
        adapter = new TrackListAdapter(activity, list, user);
        // With no current channel yet, the reload plays the first channel live, which makes the
        // adapter load its guide.
        manager.reloadPlaylists(new ArrayList<>()).toBlocking().first();
        // The guide arrives on the io scheduler; the selected track is set once it holds the
        // programme on air.
        StartTest.await(() -> adapter.getCount() > 0 && manager.playlistSubject().getValue().getSelectedTrack() != null);
    }

    @After
    public void restoreZone() {
        // Null when the setup failed before reading the zone.
        if (saved != null) {
            TimeZone.setDefault(saved);
        }
    }

    private CategoryItem item(int position) {
        // Only for programme rows: header positions hold a DateTime and fail the cast.
        return (CategoryItem) adapter.getItem(position);
    }

    private View row(int position) {
        // A new row each time (no convertView), so it shows the adapter's current state.
        return adapter.getView(position, null, new FrameLayout(activity));
    }

    private void playArchived(int position) throws InterruptedException {
        manager.play(new Playback(activity, item(position), user));
        // Reporting the playing state makes the adapter mark the row with its equalizer.
        manager.setState(Playback.STATE_PLAYING);
        StartTest.await(() -> row(position).findViewById(R.id.equalizer).getVisibility() == View.VISIBLE);
    }

    private void clickOk(int position) {
        adapter.getListView().performItemClick(null, position, position);
        // Presses the positive button of the latest dialog, the one the click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
    }

    @Test
    public void guideIsGroupedByDayWithSelectionAndEqualizer() throws Exception {
        // Positions 0 and 2 are day headers; 1 is the programme at 23:30 local, 3 the first one of
        // the next day.
        assertTrue(adapter.getItem(0) instanceof DateTime);
        assertTrue(adapter.getItem(2) instanceof DateTime);
        ZonedDateTime day = Instant.ofEpochMilli(item(3).getTime().getMillis()).atZone(offset);
        String weekday = day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        // The header reads "weekday, day/two-digit month" of the day of item 3, computed in the
        // same offset zone.
        assertEquals(weekday + ", " + day.getDayOfMonth() + "/" + String.format("%02d", day.getMonthValue()),
                ((TextView) row(2).findViewById(R.id.date)).getText().toString());
        assertEquals("23:30", ((TextView) row(1).findViewById(R.id.time)).getText().toString());
        assertEquals("00:00", ((TextView) row(3).findViewById(R.id.time)).getText().toString());

        // The channel plays live, so the programme on air is the highlighted one.
        int onAir = adapter.getEntries().indexOf(manager.playlistSubject().getValue().getSelectedTrack());
        assertTrue(item(onAir).isOnAir(new DateTime()));
        assertEquals(user.getTheme().getRowHighlight(), ((ColorDrawable) row(onAir).getBackground()).getColor());

        // Once row 1 plays from the archive, its icon hides while row 3 keeps its icon and shows
        // no equalizer.
        playArchived(1);
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.icon).getVisibility());
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.icon).getVisibility());
        assertEquals(View.INVISIBLE, row(3).findViewById(R.id.equalizer).getVisibility());
    }

    @Test
    public void clickPlaysAiredProgrammeAndSetsThenCancelsReminder() throws Exception {
        // Nothing plays from the archive yet, so the click plays row 3 at once, without a dialog.
        adapter.getListView().performItemClick(null, 3, 3);
        assertEquals(item(3), manager.playbackSubject().getValue().getTrack());
        assertEquals(1, manager.playbackSubject().getValue().getStartId());

        // The last row is a programme still to come, so confirming the dialog stores a reminder.
        int last = adapter.getCount() - 1;
        CategoryItem future = item(last);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);
        clickOk(last);
        StartTest.await(() -> db.getReminders(user.hashCode()).getValue().size() == 1 && shadowAlarms.peekNextScheduledAlarm() != null);
        assertEquals(future.getId(), db.getReminders(user.hashCode()).getValue().get(0).getId());
        // The alarm fires at the programme's start time.
        assertEquals(future.getTime().getMillis(), shadowAlarms.peekNextScheduledAlarm().getTriggerAtMs());
        StartTest.await(() -> row(last).findViewById(R.id.icon).getVisibility() == View.VISIBLE);

        // Confirming the same row again removes the reminder and its alarm.
        clickOk(last);
        StartTest.await(() -> db.getReminders(user.hashCode()).getValue().isEmpty() && shadowAlarms.getScheduledAlarms().isEmpty());
        StartTest.await(() -> row(last).findViewById(R.id.icon).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void clickBeforeAnythingPlaysStartsTheProgramme() throws Exception {
        manager.playbackSubject().onNext(null); // the stream's first value, before anything plays
        // Lets the adapter's main-thread subscription see the null playback before the click.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.getListView().performItemClick(null, 3, 3);
        assertEquals(item(3), manager.playbackSubject().getValue().getTrack());
    }

    @Test
    public void theGuideOfTheChannelLeftWhileLoadingIsDropped() throws Exception {
        // A copy, since the adapter may replace its entries.
        ArrayList<Object> shown = new ArrayList<>(adapter.getEntries());
        Playlist current = manager.playlistSubject().getValue();
        // Another channel is picked and left again before its guide arrives.
        manager.playlistSubject().onNext(StalkerApiClient.getInstance(activity).getTvChannels(user).get(1));
        manager.playlistSubject().onNext(current);
        shadowOf(Looper.getMainLooper()).idle();
        StartTest.await(() -> adapter.getEntries().equals(shown));
        // Waits long enough for the other channel's guide to come back, then runs the main looper
        // so a late result would reach the adapter.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown.size(), adapter.getCount());
    }

    /** Presses the remote's key with the view focused, as the TV screen gets it. */
    private static void press(View view, int keyCode) {
        // The key only reaches the view's key listener when the view has focus.
        assertTrue(view.requestFocus());
        // Both edges are sent; the screen's listener acts on the down press and consumes the up.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void remoteNextAndPreviousStepOverHeadersAndFallBackToChannel() throws Exception {
        // The TV screen as the menu opens it: its programme list and its player take the keys.
        System.setProperty("robolectric.bindRealServices", "true");
        // A separate activity from the one of openGuide, whose TvFragment builds its own adapter
        // and player.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.main_menu)).check(R.id.main_menu_tv);
        StartTest.await(() -> main.findViewById(R.id.tv_list) != null
                && ((ListView) main.findViewById(R.id.tv_list)).getCount() > 0);
        ListView list = main.findViewById(R.id.tv_list);
        // The player view TvFragment added to its container.
        View player = ((ViewGroup) main.findViewById(R.id.tv_player_container)).getChildAt(0);
        // From here playArchived and item work on the fragment's adapter.
        adapter = (TrackListAdapter) list.getAdapter();
        StartTest.await(() -> adapter.getEntries().contains(manager.playlistSubject().getValue().getSelectedTrack()));
        // One before the programme on air; when that is a day header, the one before it, e.g. on
        // air at 3 with a header at 2 gives 1.
        int lastAired = adapter.getEntries().indexOf(manager.playlistSubject().getValue().getSelectedTrack()) - 1;
        if (adapter.getItem(lastAired) instanceof DateTime) {
            lastAired--; // the programme on air is the first of its day
        }
        playArchived(3);
        press(list, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        // Previous from row 3 skips the header at 2 and lands on row 1.
        assertEquals(item(1), manager.playbackSubject().getValue().getTrack());

        playArchived(1);
        press(player, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(item(3), manager.playbackSubject().getValue().getTrack());

        playArchived(lastAired);
        // Next from the last aired programme leaves the archive: the channel itself plays live,
        // with autoPlay set.
        press(list, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(manager.playlistSubject().getValue(), manager.playbackSubject().getValue().getTrack());
        assertTrue(manager.playbackSubject().getValue().isAutoPlay());
    }
}
