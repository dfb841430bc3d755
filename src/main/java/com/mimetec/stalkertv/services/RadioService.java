/*
 * Plays the radio channel currently selected in the portal's channel list controller through an
 * AudioPlayer, in the background, and mirrors play or pause into a notification and, from Lollipop
 * on, a MediaSession (a RemoteControlClient on earlier releases). Commands come from notification
 * actions via onStartCommand, from broadcasts observed since onCreate and from media-session
 * callbacks, and they all lead into play, pause and skip, which share the playing flag. play takes
 * audio focus, resets the player and prepares the stream asynchronously; the stream starts only
 * when preparation finishes while playing is still true. A portal ping runs every two minutes
 * between START_PING and STOP_PING broadcasts.
 */
package com.mimetec.stalkertv.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.RemoteControlClient;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.RadioActivity;
import com.mimetec.stalkertv.extensions.videoplayer.VideoPlayerView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import dagger.android.AndroidInjection;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import unnamed.AudioPlayer;
import unnamed.ChannelListController;
import unnamed.StalkerApiClient;
import unnamed.Channel;
import unnamed.SessionManager;
import unnamed.NetworkUtils;
import unnamed.ErrorHandlers;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class RadioService extends Service {
    public static final String ACTION_PLAY = "com.mimetec.stalkertv.PLAY";
    public static final String ACTION_PAUSE = "com.mimetec.stalkertv.PAUSE";
    public static final String ACTION_PLAY_PAUSE = "com.mimetec.stalkertv.PLAY_PAUSE";
    public static final String ACTION_PLAY_NEXT = "com.mimetec.stalkertv.PLAY_NEXT";
    public static final String ACTION_PLAY_PREVIOUS = "com.mimetec.stalkertv.PLAY_PREVIOUS";
    /**
     * One id is used by notify, startForeground and cancel, so each update replaces the same
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 155260;
    private static final String CHANNEL_ID = "radio_channel";

    public AudioPlayer player;
    private LocalBinder binder;
    /**
     * Set before any check in play and pause, so it holds the requested state even when play
     * returns early for lack of a track or of audio focus; onPlayerReady reads it to decide
     * whether to start.
     */
    private boolean playing;
    private ChannelListController radioState;
    /**
     * Set on permanent focus loss, or by a connectivity change while playing; a later focus gain
     * or reconnection clears it and may resume playback once.
     */
    private boolean pausedByFocusLoss;
    private AudioFocusListener audioFocusListener = new AudioFocusListener();
    private RemoteControlClient remoteControlClient;
    private ComponentName mediaButtonReceiver;
    private AudioManager audioManager;
    private MediaSession mediaSession;
    private MediaController.TransportControls transportControls;
    private NotificationManagerCompat notificationManager;
    /**
     * Covers every broadcast registered in registerPingReceiver; it and pingSubscription are ended
     * in onDestroy.
     */
    private Subscription receiverSubscription;
    private Subscription pingSubscription;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidInjection.inject(this);
        // The controller is taken once from the portal active at creation and reused for the
        // service's whole life.
        radioState = SessionManager.getInstance().getPortal().getChannelListController();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        notificationManager = NotificationManagerCompat.from(this);
        // The media-button receiver is registered on every release and unregistered again in
        // onDestroy.
        mediaButtonReceiver = new ComponentName(getPackageName(), VideoPlayerView.MediaButtonIntentReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        binder = new LocalBinder();
        // On Android O and newer the channel must exist before buildNotification posts anything
        // under CHANNEL_ID.
        createNotificationChannel(this);
        // Lollipop and newer get a MediaSession, ICS up to KitKat a RemoteControlClient, and older
        // releases neither; buildNotification only touches mediaSession on Lollipop and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupMediaSession();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerRemoteControl();
        }
        registerPingReceiver();
    }

    private void registerPingReceiver() {
        // A single subscription feeds all listed broadcasts to handleIntent; under RxJava an error
        // reaches ErrorHandlers.report and ends the subscription, after which no broadcast is
        // handled.
        receiverSubscription = NetworkUtils.observeBroadcasts(this, Arrays.asList(
                "com.mimetec.stalkertv.START_PING",
                "com.mimetec.stalkertv.STOP_PING",
                AudioManager.ACTION_AUDIO_BECOMING_NOISY,
                "com.mimetec.stalkertv.VideoPlayerView.ACTION_PLAY",
                "com.mimetec.stalkertv.VideoPlayerView.ACTION_PAUSE",
                "com.mimetec.stalkertv.VideoPlayerView.ACTION_NEXT",
                "com.mimetec.stalkertv.VideoPlayerView.ACTION_PREVIOUS",
                "com.mimetec.stalkertv.VideoPlayerView.ACTION_PLAY_PAUSE",
                ConnectivityManager.CONNECTIVITY_ACTION))
                .subscribe(this::handleIntent, ErrorHandlers::report);
    }

    private void handleIntent(Intent intent) {
        switch (Objects.requireNonNull(intent.getAction())) {
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                pause();
                break;
            case "com.mimetec.stalkertv.VideoPlayerView.ACTION_PLAY":
                play();
                break;
            case "com.mimetec.stalkertv.VideoPlayerView.ACTION_PAUSE":
                pause();
                break;
            case "com.mimetec.stalkertv.VideoPlayerView.ACTION_NEXT":
                skip(true);
                break;
            case "com.mimetec.stalkertv.VideoPlayerView.ACTION_PREVIOUS":
                skip(false);
                break;
            case "com.mimetec.stalkertv.VideoPlayerView.ACTION_PLAY_PAUSE":
                // Toggles directly rather than through togglePlayPause, so the selected channel is
                // not republished for this broadcast.
                if (playing) {
                    pause();
                } else {
                    play();
                }
                break;

            case ConnectivityManager.CONNECTIVITY_ACTION:
                onConnectivityChanged();
                break;
            case "com.mimetec.stalkertv.START_PING":
                // Pinging starts only while playing, and any earlier ping subscription is ended
                // first so only one interval runs at a time.
                if (playing) {
                    if (pingSubscription != null) {
                        pingSubscription.unsubscribe();
                    }
                    pingSubscription = startPing();
                }
                break;
            case "com.mimetec.stalkertv.STOP_PING":
                // The field keeps the ended subscription; a later START_PING unsubscribes it
                // again, which has no effect on one already ended.
                if (pingSubscription != null) {
                    pingSubscription.unsubscribe();
                }
                break;
        }
    }

    // Pings the portal every two minutes, starting immediately
    private Subscription startPing() {
        // startWith(0L) puts tick 0 ahead of the first 120000 ms interval, so refreshOnPing runs
        // at 0, 2, 4 minutes and so on; onErrorResumeNext turns a failed ping into an empty
        // completion, which ends the schedule without a report until the next START_PING.
        return Observable.interval(120000L, TimeUnit.MILLISECONDS)
                .startWith(0L)
                .doOnNext(this::refreshOnPing)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(RadioService::emptyOnError)
                .subscribe(RadioService::onPingTick, ErrorHandlers::report);
    }

    /**
     * Nothing to do per tick; the ping itself runs earlier in the chain through doOnNext.
     */
    private static void onPingTick(Long tick) {

    }

    private void refreshOnPing(Long tick) {
        // The portal is looked up again on each tick, not taken from the cached radioState.
        StalkerApiClient.getInstance(getApplicationContext()).ping(SessionManager.getInstance().getPortal());
    }

    private static Observable<Long> emptyOnError(Throwable throwable) {
        return Observable.empty();
    }

    /**
     * When connected with the flag set, the flag is cleared and playback restarts if it had
     * stopped; otherwise, for a lost connection or a connected broadcast without the flag, the
     * flag is set while playing. Example: playing, the network drops, flag set; the stream fails
     * and pause clears playing; on reconnection play runs again.
     */
    private void onConnectivityChanged() {
        if (NetworkUtils.isConnected(this) && pausedByFocusLoss) {
            pausedByFocusLoss = false;
            if (!playing) {
                play();
            }
        } else {
            if (playing) {
                pausedByFocusLoss = true;
            }
        }
    }

    private void setupMediaSession() {
        mediaSession = new MediaSession(this, getString(R.string.app_name));
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Starts out paused at position 0 with speed 1.0, advertising play, pause, toggle and both
        // skips so outside controllers offer those buttons.
        PlaybackState state = new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY
                        | PlaybackState.ACTION_PAUSE
                        | PlaybackState.ACTION_PLAY_PAUSE
                        | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackState.ACTION_SKIP_TO_NEXT)
                .setState(PlaybackState.STATE_PAUSED, 0, 1.0f)
                .build();
        mediaSession.setPlaybackState(state);
        // Play and pause from the session also republish the selected channel; the skip callbacks
        // do not.
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                play();
                publishTrack();
            }

            @Override
            public void onPause() {
                super.onPause();
                pause();
                publishTrack();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                skip(true);
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                skip(false);
            }
        });
        mediaSession.setActive(true);
        // AudioFocusListener pauses through these controls on a transient focus loss, which lands
        // in the onPause callback above.
        transportControls = mediaSession.getController().getTransportControls();
    }

    /**
     * playing is cleared first, so even with no track selected a later toggle or focus change sees
     * the service as paused.
     */
    public void pause() {
        playing = false;
        if (getCurrentTrack() == null) {
            return;
        }
        player.pause();
        // Playback state is updated before the notification is rebuilt with the play icon.
        radioState.flushPending();
        notificationManager.notify(NOTIFICATION_ID, buildNotification(false));
        // stopForeground(true) removes the notification only before Lollipop; from Lollipop on the
        // paused notification stays, just no longer foreground, so it can be swiped away.
        stopForeground(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
        updateMediaSession();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // Focus is given up on pause, so another app can take audio until play requests it
            // again.
            am.abandonAudioFocus(audioFocusListener);
        }
    }

    private void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name_radio);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Low importance keeps the ongoing radio notification from making sound.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    public void play() {
        playing = true;
        if (getCurrentTrack() == null) {
            return;
        }
        final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        // If focus is refused, play returns with playing already true but no stream started.
        final int result = am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }
        // The player is reset before each new source, so a replay or a skip to another channel
        // loads the current URL.
        player.reset();
        startPlayback();
        // A source that could not be set has already paused playback through handleError.
        if (!playing) {
            return;
        }
        // Refresh, session and foreground notification run only after the source was accepted, so
        // a failed source leaves the paused notification from handleError in place.
        radioState.refresh();
        updateMediaSession();
        startForeground(NOTIFICATION_ID, buildNotification(true));
    }

    /**
     * Publishes only the channel name as title, and playing or paused at position 0, since a live
     * stream has no track position.
     */
    private void updateMediaSession() {
        Channel channel = getCurrentTrack();
        // Before Lollipop there is no media session to update.
        if (channel == null || mediaSession == null) {
            return;
        }
        String track = channel.getName();
        MediaMetadata.Builder metadata = new MediaMetadata.Builder();
        metadata.putString(MediaMetadata.METADATA_KEY_TITLE, track);
        mediaSession.setMetadata(metadata.build());
        PlaybackState state = new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY
                        | PlaybackState.ACTION_PAUSE
                        | PlaybackState.ACTION_PLAY_PAUSE
                        | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackState.ACTION_SKIP_TO_NEXT)
                .setState(playing
                        ? PlaybackState.STATE_PLAYING
                        : PlaybackState.STATE_PAUSED, 0, 1.0f)
                .build();
        mediaSession.setPlaybackState(state);
    }

    /**
     * isPlaying only chooses between the pause and play icons on the middle action; the title
     * comes from the selected channel when there is one.
     */
    private Notification buildNotification(boolean isPlaying) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Hides the timestamp, which carries no meaning for a live stream notification.
            builder.setShowWhen(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setStyle(new Notification.MediaStyle()
                    .setMediaSession(mediaSession.getSessionToken())
                    .setShowActionsInCompactView(0, 1, 2, 3));
            builder.setColor(ContextCompat.getColor(this, R.color.notification_color_radio));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setColorized(false);
        }
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.temp_icon));
        builder.setSmallIcon(R.drawable.ic_play_notification);
        Channel channel = getCurrentTrack();
        if (channel != null) {
            String track = channel.getName();
            builder.setContentTitle(track);
        }
        builder.addAction(R.drawable.ic_track_previous, "", createActionIntent(ACTION_PLAY_PREVIOUS));
        // Each action starts this service with its own action string, handled in onStartCommand.
        builder.addAction(isPlaying ? R.drawable.ic_pause_notification : R.drawable.ic_play, "", createActionIntent(ACTION_PLAY_PAUSE));
        builder.addAction(R.drawable.ic_track_next, "", createActionIntent(ACTION_PLAY_NEXT));
        builder.setContentIntent(createContentIntent());
        // Dismissing the notification starts the service with an intent that has no action, which
        // onStartCommand ignores.
        builder.setDeleteIntent(createDeleteIntent());
        return builder.build();
    }

    private PendingIntent createContentIntent() {
        Intent intent = new Intent(getApplicationContext(), RadioActivity.class);
        intent.putExtra("PENDING_INTENT_START", true);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // flag extra is always present.
        return PendingIntent.getActivities(getApplicationContext(), 0,
                new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createActionIntent(String action) {
        ComponentName componentName = new ComponentName(this, RadioService.class);
        Intent intent = new Intent(action);
        intent.setComponent(componentName);
        // All actions share request code 0 but their intents differ in action, so each gets a
        // separate PendingIntent.
        return PendingIntent.getService(this, 0, intent, 0);
    }

    private PendingIntent createDeleteIntent() {
        return PendingIntent.getService(this, 0, new Intent(this, RadioService.class), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Null when nothing is selected; play, pause and skip return early in that case.
     */
    private Channel getCurrentTrack() {
        return radioState.observeSelectedChannel().getValue();
    }

    /**
     * A failure while setting the source or preparing goes to handleError, which pauses and clears
     * playing, the flag play checks right after.
     */
    private void startPlayback() {
        try {
            player.setDataSource(getCurrentTrack().getUrl());
            player.prepareAsync();
            player.setOnPreparedListener(this::onPlayerReady);
            player.setOnErrorListener(this::onPlayerError);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Preparation is asynchronous, so a pause in the meantime clears playing and keeps the stream
     * from starting here.
     */
    private void onPlayerReady(AudioPlayer player) {
        if (playing) {
            this.player.start();
        }
    }

    private void onPlayerError() {
        handleError(new Error("Media player error"));
    }

    /**
     * The error is reported on the shared controller first, then pause updates notification,
     * session and audio focus.
     */
    private void handleError(Throwable throwable) {
        radioState.reportError(throwable);
        pause();
    }

    private void registerRemoteControl() {
        // The client is created and registered once; the transport flags are set again on every
        // call.
        if (remoteControlClient == null) {
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mediaButtonReceiver);
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
            remoteControlClient = new RemoteControlClient(mediaPendingIntent);
            audioManager.registerRemoteControlClient(remoteControlClient);
        }
        remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without an action, such as the one from the delete intent, fall through and only
        // keep the service started.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_PLAY:
                    play();
                    publishTrack();
                    break;
                case ACTION_PAUSE:
                    pause();
                    publishTrack();
                    break;
                case ACTION_PLAY_PAUSE:
                    togglePlayPause();
                    publishTrack();
                    break;
                case ACTION_PLAY_PREVIOUS:
                    skip(false);
                    break;
                case ACTION_PLAY_NEXT:
                    skip(true);
                    break;
            }
        }
        // START_NOT_STICKY keeps the system from recreating the service with a null intent after
        // it is killed.
        return START_NOT_STICKY;
    }

    public void togglePlayPause() {
        if (playing) {
            pause();
        } else {
            play();
        }
        publishTrack();
    }

    /**
     * Re-emits the currently selected channel to its own observers so they can redraw play state;
     * the selection itself is unchanged.
     */
    public void publishTrack() {
        radioState.observeSelectedChannel().onNext(getCurrentTrack());
    }

    /**
     * With no track this is a no-op; otherwise the neighbour becomes selected and, if playing,
     * play restarts with its URL, while when paused only the notification is redrawn with the new
     * title.
     */
    public void skip(boolean forward) {
        if (getCurrentTrack() == null) {
            return;
        }
        radioState.selectNeighbour(forward);
        if (playing) {
            play();
        } else {
            notificationManager.notify(NOTIFICATION_ID, buildNotification(false));
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Hands bound clients the service instance itself, which works only for clients in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public void onDestroy() {
        // Teardown ends both subscriptions before releasing the player, so no broadcast or ping
        // reaches a released player.
        super.onDestroy();
        try {
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        } catch (Exception e) {
            // ignored, the service is going away anyway
        }
        if (receiverSubscription != null) {
            receiverSubscription.unsubscribe();
        }
        if (pingSubscription != null) {
            pingSubscription.unsubscribe();
        }
        player.release();
        if (mediaSession != null) {
            mediaSession.release();
        }
        notificationManager.cancel(NOTIFICATION_ID);
        // Clears the selection on the controller shared through SessionManager, which remains
        // after this service is gone.
        radioState.selectChannel(null);
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Permanent loss pauses and sets the flag so a later gain resumes; transient loss pauses
     * through the session without the flag, so a later gain does not resume; other changes are
     * ignored.
     */
    class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pause();
                pausedByFocusLoss = true;
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    && player != null) {
                transportControls.pause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (pausedByFocusLoss) {
                    pausedByFocusLoss = false;
                    play();
                }
            }
        }
    }
}
