/*
 * Tests the video player view with its PlaybackController: pausing into a timeshift, seeking in
 * it, the full-recording dialogs and the rewind gestures, plus the track names, sleep timer and
 * auto-rotate helpers. Before each test, the launcher's own sign-in is refused, the demo user
 * signs in, and a standalone VideoPlayerView is attached to a new controller and to the activity's
 * subtitle controller factory. Each test releases that view afterwards. Time mostly moves by
 * idleFor on the main looper, which advances its clock and runs what falls due. Where a timer runs
 * on its own thread, the test sleeps in real time instead. Dialog answers go through the latest
 * alert dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mimetec.stalkertv.MainActivity;
import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.extensions.videoplayer.VideoPlayerView;
import com.mimetec.stalkertv.users.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * All four fields are set again by player() before each test.
     */
    private MainActivity activity;
    private VideoPlayerView view;
    private PlaybackController controller;
    private User user;

    @Before
    public void player() {
        // The launcher's own sign-in is refused, so it opens no screen; the demo user then signs in.
        SessionManager.getInstance().getUsers().onNext(new ArrayList<>());
        TestSupport.pointPreferences("wrong");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        user = TestSupport.signIn();
        view = new VideoPlayerView(activity);
        controller = new PlaybackController(view, activity);
        // The view gets its controller and a subtitle controller before any test calls play().
        view.attach(controller, activity.subtitleControllerFactory.get());
    }

    @After
    public void release() {
        view.release();
    }

    private static void idle(long ms) {
        // Advancing the looper clock fires posted delays, such as the 10 s recording limits below,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String message() {
        // Reads the text of the most recent alert dialog, whichever screen opened it.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_view)).getText().toString();
    }

    private static void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(button).performClick();
        // Runs the work that the button posts, so its effect can be asserted at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VideoPlayerView tvPlayer() {
        ViewGroup container = activity.findViewById(R.id.tv_player_container);
        // Returns null until the TV screen has put a player into its container, so the await below
        // can poll safely.
        return container == null ? null : (VideoPlayerView) container.getChildAt(0);
    }

    @Test
    public void theTvScreenPlaysTheFirstChannelAndTheRemotesCentrePausesItIntoATimeshift() throws Exception {
        ((RadioGroup) activity.findViewById(R.id.main_menu)).check(R.id.main_menu_tv);
        StartTest.await(() -> tvPlayer() != null && tvPlayer().getMediaPlayer().isPlaying());
        VideoPlayerView tv = tvPlayer();
        PlaybackManager manager = user.getPlaybackManager();
        assertEquals(Playback.STATE_PLAYING, manager.playbackSubject().getValue().getState());

        assertTrue(tv.requestFocus());
        // The centre key goes to the focused player, and the pause turns the live channel into a
        // timeshift with its bar shown.
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tv.getMediaPlayer().isTimeshift());
        assertEquals(1f, tv.getSeekBarContainer().getAlpha(), 0);
        assertEquals(3, manager.playbackSubject().getValue().getState());
    }

    @Test
    public void pauseShowsTheTimeshiftBarAndTheSeekConfirmMovesOrStopsIt() throws Exception {
        view.play(TestSupport.portalUrl() + "/media/tv/1.m3u8", false, 60_000);
        // Five seconds of live play pass before the pause.
        idle(5_000);
        view.togglePause();
        IjkMediaPlayer player = view.getMediaPlayer();
        assertTrue(player.isTimeshift());
        assertEquals(1f, view.getSeekBarContainer().getAlpha(), 0);
        // While a timeshift runs, the current-time label shows "Stop" instead of a time.
        assertEquals("Stop", view.getCurrentTimeTextView().getText().toString());
        // The screen is kept on during the timeshift; the flag is checked again, cleared, after it
        // stops.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // The 500 ms timer runs on its own thread and posts its ticks to the main looper.
        Thread.sleep(1_200);
        shadowOf(Looper.getMainLooper()).idle();
        // The buffered value shown on the bar must equal the controller's own.
        assertTrue(controller.getBufferedValue() > 0);
        assertEquals(controller.getBufferedValue(), view.getSeekBar().getBufferValue());
        assertEquals(activity.getString(R.string.left, NetworkUtils.formatTime(controller.getDuration())),
                view.getAllTimeTextView().getText().toString());

        // Moving the bar to its middle after 10 s of recording seeks 5 s in and leaves 5 s.
        idle(10_000);
        long recorded = player.getTimeshiftDuration();
        // With a value of 500, the test expects the position to be half the recorded length, 5 s
        // of 10.
        view.getSeekBar().setValue(500);
        assertEquals(recorded / 2, player.getCurrentPosition());
        assertEquals("00:05 left", view.getAllTimeTextView().getText().toString());

        view.getCurrentTimeTextView().performClick();
        assertEquals(activity.getString(R.string.movie_pause_time_confirm), message());
        // Confirming moves both the bar and the player back to 0.
        click(R.id.positive_button);
        assertEquals(0, view.getSeekBar().getValue());
        assertEquals(0, player.getCurrentPosition());

        view.getCurrentTimeTextView().performClick();
        // Declining ends the timeshift, hides the bar and clears the keep-screen-on flag.
        click(R.id.negative_button);
        assertFalse(player.isTimeshift());
        assertEquals(0f, view.getSeekBarContainer().getAlpha(), 0);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void fullRecordingAsksToStopWhilePlayingAndIsAnErrorWhilePaused() {
        String url = TestSupport.portalUrl() + "/media/tv/1.m3u8";
        // Pausing and resuming starts a recording while playing, and idling through the 10 s limit
        // brings up the stop-playing question.
        view.play(url, false, 10_000);
        view.togglePause();
        view.togglePause();
        idle(10_000);
        assertEquals(activity.getString(R.string.stop_playing), message());
        click(R.id.negative_button);
        assertTrue(controller.isFinished());

        // The archive flag is true here, and a full recording while paused shows the archive error
        // and clears the flag.
        view.play(url, true, 10_000);
        view.togglePause();
        assertTrue(view.getContentVideo().isArchive());
        idle(10_000);
        assertEquals(activity.getString(R.string.movie_pause_time_archive_error), message());
        assertFalse(view.getContentVideo().isArchive());

        // A live stream that fills its recording while paused shows the plain pause-time error.
        view.play(url, false, 10_000);
        view.togglePause();
        idle(10_000);
        assertEquals(activity.getString(R.string.movie_pause_time_error), message());
    }

    @Test
    public void trackNames() {
        Context context = activity;
        // As asserted: with no language or name, the last argument 0 gives "Audio n", 1 gives
        // "Subtitles n" and 2 gives null; a language code becomes its display name, and a name
        // follows it after a comma.
        assertEquals("Audio 3", new Track(3, "", "", 0).getDisplayName(context));
        assertEquals("Subtitles 4", new Track(4, null, null, 1).getDisplayName(context));
        assertNull(new Track(5, "", "", 2).getDisplayName(context));
        assertEquals("French", new Track(0, "", "fr", 1).getDisplayName(context));
        assertEquals("AC3", new Track(0, "AC3", "", 0).getDisplayName(context));
        assertEquals("French, AC3", new Track(0, "AC3", "fr", 0).getDisplayName(context));
    }

    private void tap(long downTime, float x, float y) {
        // A down and an up at the same point, 50 ms apart, make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void doubleTapRewindsTenSecondsATapAndSeeksBackThreeSecondsAfterTheLast() {
        // The view is shown and given 100 ms, so it is laid out before the rewind button's
        // position is read.
        activity.setContentView(view);
        idle(100);
        view.play(TestSupport.portalUrl() + "/media/tv/3.m3u8", false, 0);
        // One minute of play puts the position at 60_000 before any rewind.
        idle(60_000);
        view.togglePause();
        float y = view.getRewindButton().getY() + view.getRewindButton().getHeight() / 2f;

        long now = SystemClock.uptimeMillis();
        // Two taps 150 ms apart form a double tap and show the rewind overlay; the single tap 500
        // ms later adds another 10 s, so the label reads 20.
        tap(now, 10, y);
        tap(now + 150, 10, y);
        assertTrue(view.getRewindButton().isRewindVisible());
        idle(500);
        tap(SystemClock.uptimeMillis(), 10, y);
        TextView label = view.getRewindButton().findViewById(R.id.label);
        assertEquals("20" + activity.getString(R.string.rewind_seconds), label.getText().toString());
        idle(2_900);
        // At 2.9 s after the last tap nothing has moved yet; by 3.1 s the seek has run: 60_000 -
        // 20_000 = 40_000.
        assertEquals(60_000, view.getMediaPlayer().getCurrentPosition());
        idle(200);
        assertEquals(40_000, view.getMediaPlayer().getCurrentPosition());
        assertFalse(view.getRewindButton().isRewindVisible());

        now = SystemClock.uptimeMillis();
        tap(now, 10, y);
        tap(now + 150, 10, y);
        // Cancelling drops the pending rewind, so the position stays at 40_000 after the delay
        // passes.
        view.getRewindButton().cancelRewind();
        idle(3_500);
        assertEquals(40_000, view.getMediaPlayer().getCurrentPosition());
    }

    @Test
    public void sleepTimerModes() throws Exception {
        SleepTimer timer = user.getSleepTimer();
        timer.restartTimer();
        // In mode 0, a restarted timer does not suppress.
        assertFalse(timer.isSuppressed());
        timer.setMode(1);
        assertTrue(timer.isSuppressed());
        timer.setMode(2);
        timer.restartTimer();
        assertTrue(timer.isSuppressed());
        // A mode past 4 counts down nothing, so suppression ends at once.
        timer.setMode(5);
        timer.restartTimer();
        // Real time is given so that the end of suppression can take effect before the check.
        Thread.sleep(300);
        assertFalse(timer.isSuppressed());
        timer.setMode(0);
        // The test leaves the user's timer in mode 0, restarted.
        timer.restartTimer();
    }

    @Test
    public void autoRotateHandsOrientationBackOnceInRange() {
        // With these arguments, 91 lies outside the range the listener accepts and 90 inside it;
        // only then is the orientation handed back to the user and the listener disarmed.
        AutoRotateListener listener = new AutoRotateListener(activity, 3);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        listener.armRotation(60);
        listener.onOrientationChanged(91);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        listener.onOrientationChanged(90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
        assertFalse(listener.isArmed());
    }
}
