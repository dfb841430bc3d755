/*
 * Tests the radio screen that MainActivity shows, together with the RadioService it uses, against
 * the stub portal. Before each test, the demo user signs in, the activity is started until its
 * radio list has rows, and the test binds the same service so that it can read the player and call
 * the service directly. Tests click rows built through the list's adapter, send service intents,
 * broadcasts and audio focus changes, and check the results through ShadowMediaPlayer, the posted
 * notification and the stub portal's counters. The static helpers await, showRadio and
 * boundService are also called from other test classes, and MoviesTest uses await.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.mimetec.stalkertv.MainActivity;
import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.extensions.videoplayer.VideoPlayerView;
import com.mimetec.stalkertv.services.RadioService;
import com.mimetec.stalkertv.users.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The radio screen as MainActivity shows it, with the RadioService it binds, against the stub portal. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private User user;
    private ListView list;
    private RadioService service;

    /** Idles the main looper until the condition holds, while the controller's thread calls the portal. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The 15 s limit fails the test with "timed out" instead of looping forever.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the looper clock 10 ms and sleeps 20 ms of real time, so background
            // threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
    }

    /** Signs in and shows the radio screen; the service is bound as the fragment binds it. */
    static ListView showRadio() throws InterruptedException {
        System.setProperty("robolectric.bindRealServices", "true");
        // Every source reports a 1000 ms duration and no preparation delay, so prepared players
        // can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a signed-in user the launcher signs in first, then shows the list.
        await(() -> activity.findViewById(R.id.ptr_list) != null && ((ListView) activity.findViewById(R.id.ptr_list)).getCount() > 0);
        return activity.findViewById(R.id.ptr_list);
    }

    @Before
    public void start() throws InterruptedException {
        // Signing in first gives the launcher a user, so the list load in showRadio runs under it.
        user = TestSupport.signIn();
        list = showRadio();
        service = boundService();
    }

    /** The RadioService that the host created for the radio screen, bound as the screen binds it. */
    static RadioService boundService() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous connection hand the service back to this method.
        RadioService[] service = new RadioService[1];
        app.bindService(new Intent(app, RadioService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((RadioService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection arrives through the main looper, which await keeps running.
        await(() -> service[0] != null);
        return service[0];
    }

    private Channel channel(int position) {
        return (Channel) list.getAdapter().getItem(position);
    }

    private View row(int position) {
        // Passing a null convert view builds a fresh row each time, so after a change the test
        // sees current state such as the highlight.
        return list.getAdapter().getView(position, null, list);
    }

    private Channel selected() {
        return user.getChannelListController().observeSelectedChannel().getValue();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification that the service posted under this id.
        return shadowOf(manager).getNotification(155260);
    }

    private int playPauseIcon() {
        // The play/pause action is the second one; its icon shows which of the two it offers.
        return notification().actions[1].getIcon().getResId();
    }

    private void play(int position) throws InterruptedException {
        row(position).findViewById(R.id.radio_name).performClick();
        // Play goes through the row's name view, and the test waits until the service's media
        // player has started.
        await(() -> shadowOf(service.player.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void listLoadsEveryPage() {
        // All 8 channels are present after paging, and neither the empty text nor the progress bar
        // shows.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Dance Floor", channel(7).getName());
        assertEquals(View.GONE, list.getRootView().findViewById(R.id.empty_text).getVisibility());
        assertEquals(View.GONE, list.getRootView().findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void loadFailureShowsTheToast() throws InterruptedException {
        // A second sign-in with refused tokens makes the new activity's list load fail.
        User broken = TestSupport.signIn();
        broken.setAccessToken("stale");
        broken.setRefreshToken("stale");
        System.setProperty("robolectric.bindRealServices", "true");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.toast_radio_err_load_list), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void pickingAChannelPlaysItAndTheControlPauses() throws InterruptedException {
        // Snapshot of the portal's media-info uids; playing adds one, and pausing must leave only
        // uids from this snapshot.
        Set<String> before = new HashSet<>(TestSupport.portal().mediaInfoUids());
        play(1);
        assertEquals(channel(1), selected());
        // The selected row takes the theme's highlight colour.
        assertEquals(user.getTheme().getRowHighlight(), ((ColorDrawable) row(1).getBackground()).getColor());
        assertEquals(DataSource.toDataSource(channel(1).getUrl()), shadowOf(service.player.mediaPlayer).getDataSource());
        assertEquals("Classic Hits", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_pause_notification, playPauseIcon());
        await(() -> TestSupport.portal().mediaInfoUids().size() > before.size());

        row(1).findViewById(R.id.radio_play_pause).performClick();
        assertFalse(service.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(service.player.mediaPlayer).getState());
        assertEquals(R.drawable.ic_play, playPauseIcon());
        await(() -> before.containsAll(TestSupport.portal().mediaInfoUids()));
    }

    @Test
    public void serviceIntentsPlayPauseAndWrapAround() throws InterruptedException {
        play(7);
        // From the last channel, 7, next wraps to 0 and previous wraps back to 7.
        service.onStartCommand(new Intent(RadioService.ACTION_PLAY_NEXT), 0, 1);
        assertEquals(channel(0), selected());
        service.onStartCommand(new Intent(RadioService.ACTION_PLAY_PREVIOUS), 0, 1);
        assertEquals(channel(7), selected());
        service.onStartCommand(new Intent(RadioService.ACTION_PAUSE), 0, 1);
        assertFalse(service.isPlaying());
        service.onStartCommand(new Intent(RadioService.ACTION_PLAY_PAUSE), 0, 1);
        // Play/pause resumes the paused player, and the notification title follows the current
        // channel.
        assertTrue(service.isPlaying());
        assertEquals("Dance Floor", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void audioFocusLossPausesAndGainResumes() throws InterruptedException {
        play(0);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
    }

    @Test
    public void startPingPingsThePortalWhilePlaying() throws InterruptedException {
        play(0);
        int before = TestSupport.portal().pings();
        // While playing, this broadcast starts the portal pings that the stub counts; the stop
        // broadcast then ends them.
        app.sendBroadcast(new Intent("com.mimetec.stalkertv.START_PING"));
        await(() -> TestSupport.portal().pings() > before);
        app.sendBroadcast(new Intent("com.mimetec.stalkertv.STOP_PING"));
    }

    @Test
    public void mediaButtonsAndNoisyAudioReachTheService() throws InterruptedException {
        play(0);
        KeyEvent next = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        // The media-button receiver is called directly; the next key moves the selection from
        // channel 0 to channel 1.
        new VideoPlayerView.MediaButtonIntentReceiver().onReceive(app,
                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, next));
        await(() -> channel(1).equals(selected()));
        // A becoming-noisy broadcast must pause playback.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        await(() -> !service.isPlaying());
    }

    @Test
    public void radioViewGoneBeforeTheServiceConnects() {
        RadioGroup menu = list.getRootView().findViewById(R.id.main_menu);
        android.app.FragmentManager fragments = ((Activity) list.getContext()).getFragmentManager();
        // Switching to radio and away again before the looper runs removes the second radio view
        // before its service connection arrives.
        menu.check(R.id.main_menu_tv);
        menu.check(R.id.main_menu_radio);
        fragments.executePendingTransactions();
        menu.check(R.id.main_menu_tv);
        fragments.executePendingTransactions();
        // The second radio view is gone when its service connection arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouriteIsSavedAndAFailedSaveTurnsBack() throws InterruptedException {
        ((CheckBox) row(2).findViewById(R.id.radio_favorite)).setChecked(true);
        // Checking the box saves the favourite; refetching the channels from the portal confirms
        // it.
        await(() -> StalkerApiClient.getInstance(app).getRadioChannels(user).get(2).isFavorite());

        user.setAccessToken("stale");
        user.setRefreshToken("stale");
        ((CheckBox) row(3).findViewById(R.id.radio_favorite)).setChecked(true);
        // The channel is marked at once; the refused save then turns it back.
        assertTrue(channel(3).isFavorite());
        await(() -> !channel(3).isFavorite());
    }
}
