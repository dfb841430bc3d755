/*
 * Drives the timeshift seek bar and time labels of a VideoPlayerView. initPlayback copies the
 * player's duration and archive flag to the content video and starts a 500 ms timer. Its ticks,
 * posted to the main thread, grow the buffered length and redraw the bar until the player reports
 * no duration or the bar overflows. Seek progress and previews update the remaining-time label.
 * Timeshift status events from the player are also moved to the main thread and open a stop dialog
 * or an error dialog. The stop and seek-cancel paths end in stopPlayback, which resets state,
 * hides the seek bar and stops timeshift.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mimetec.stalkertv.extensions.videoplayer.VideoPlayerView;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.OnTimeshiftStatusListener;

public class PlaybackController {

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Timer progressTimer;

    private VideoPlayerView playerView;
    private boolean finished;
    private boolean seeking;
    /**
     * Buffered timeshift length in ms. While not seeking it grows by 500 each tick; while seeking
     * it is taken from the player's timeshift duration.
     */
    private long duration = 0; // ms
    private long seekPosition = 0; // ms
    /**
     * Buffered length mapped onto the seek bar's range, recomputed by updatePosition on every
     * tick.
     */
    private int bufferedValue = 0;
    private Theme themeColors;
    private Activity activity;

    public PlaybackController(VideoPlayerView playerView, Actions activity) {
        this.playerView = playerView;
        this.activity = activity;
        themeColors = activity.getThemeManager().getTheme();
        // The listener only posts to the main looper, so the dialogs and views are touched on the
        // main thread whichever thread reports the status.
        OnTimeshiftStatusListener listener = status -> dispatchTimeshiftStatus(playerView, activity, status);
        playerView.getMediaPlayer().setOnTimeshiftStatusListener(listener);
    }

    private void dispatchTimeshiftStatus(VideoPlayerView playerView, Actions activity, int status) {
        new Handler(Looper.getMainLooper()).post(() -> onTimeshiftStatus(status, playerView, activity));
    }

    private void onTimeshiftStatus(int status, VideoPlayerView playerView, Actions activity) {
        // Status 0 opens the stop dialog if a player is still attached. Status 1 stops the timer
        // and shows an error whose text depends on whether the player reports an archive. After
        // either branch, and for any other value, the content video's archive flag is cleared.
        if (status == 0) {
            if (playerView.getMediaPlayer() != null) {
                showStopDialog();
            }
        } else if (status == 1) {
            int messageId = playerView.getMediaPlayer() == null || !playerView.getMediaPlayer().isArchive() ?
                    R.string.movie_pause_time_error :
                    R.string.movie_pause_time_archive_error;
            stopTimer();
            NetworkUtils.showErrorDialog(activity, themeColors, activity.getString(R.string.error), activity.getString(messageId));
        }
        if (playerView.getContentVideo() != null) {
            playerView.getContentVideo().setArchive(false);
        }
    }

    public void start() {
        // Cancels any running timer first so two never run at once. Once finished is set, only
        // reset() lets the timer start again.
        stopTimer();
        if (finished) {
            return;
        }
        startTimer();
    }

    public void stopTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    public void setupCurrentTimeView() {
        playerView.getCurrentTimeTextView().setText(R.string.stop);
        playerView.getCurrentTimeTextView().setOnClickListener(this::onCurrentTimeClicked);
    }

    private void onCurrentTimeClicked(View view) {
        showSeekConfirm(0, false);
    }

    public void showSeekConfirm(int position, boolean replay) {
        // The yes button applies the seek; cancel dismisses the dialog and stops timeshift
        // playback entirely.
        showSeekDialog(dialog -> applySeek(position, replay, dialog), dialog -> cancelSeek(dialog));
    }

    private void applySeek(int position, boolean replay, MessageDialog dialog) {
        // Setting the seek bar value is the whole seek unless replay is set, which also rewinds
        // the player to 0.
        playerView.getSeekBar().setValue(position);
        if (replay) {
            playerView.getMediaPlayer().seekTo(0L);
        }
        dialog.dismiss();
    }

    private void cancelSeek(MessageDialog dialog) {
        dialog.dismiss();
        stopPlayback();
    }

    public void reset() {
        seeking = false;
        finished = false;
        duration = 0;
        // Clears counters and flags but does not cancel the timer.
        playerView.getContentVideo().setArchive(false);
        NetworkUtils.resetTimeshiftState(activity);
    }

    public void initPlayback() {
        ViewHelper.setAlpha(playerView.getSeekBarContainer(), 1F);
        setupCurrentTimeView();
        // The content video takes its duration and archive flag from the player before the timer
        // starts.
        playerView.getContentVideo().setDuration(playerView.getMediaPlayer().getDuration());
        playerView.getContentVideo().setArchive(playerView.getMediaPlayer().isArchive());
        start();
        playerView.onTimeshiftStarted();
    }

    public void onSeekProgress(int progress, int maxValue) {
        // A zero maximum would divide by zero below, so the call is ignored.
        if (maxValue == 0) {
            return;
        }

        duration = playerView.getMediaPlayer().getTimeshiftDuration();
        // Long arithmetic because duration is long. For example, progress 500 of max 1000 with
        // 60000 ms buffered gives 30000 ms.
        seekPosition = progress * duration / maxValue;
        if (seekPosition < 0) {
            seekPosition = 0;
        }
        updateTimeText();
        // From here on each tick reads the duration from the player instead of adding 500.
        seeking = true;
    }

    public void previewSeek(long time) {
        // Nothing is previewed until a tick or onSeekProgress has recorded some duration.
        if (duration == 0) {
            return;
        }

        duration = playerView.getMediaPlayer().getTimeshiftDuration();
        seekPosition = time;
        if (seekPosition < 0) {
            seekPosition = 0;
        }
        // The label shows the duration minus the previewed time; for example, 90000 - 30000 leaves
        // 60000 ms.
        playerView.getAllTimeTextView().setText(activity.getString(R.string.left, NetworkUtils.formatTime(duration - seekPosition)));
        seeking = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public long getDuration() {
        return duration;
    }

    public int getBufferedValue() {
        return bufferedValue;
    }

    public int getSeekProgress() {
        // While the seek point is before the buffered end, progress is the player's position as a
        // share of its duration, scaled to the bar; 60000 of 120000 with max 1000 gives 500.
        // Otherwise the bar sits at the buffered value.
        return seekPosition < duration ? (int) Math.round(playerView.getMediaPlayer().getCurrentPosition() * 1.0 / playerView.getMediaPlayer().getDuration() *
                playerView.getSeekBar().getMaxValue()) : getBufferedValue();
    }


    private void startTimer() {
        progressTimer = new Timer();
        // TimerTask runs on the Timer's own thread, so each tick is posted to the main handler
        // before it touches views.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(this::tick);
            }

            private void tick() {
                if (playerView.getMediaPlayer() == null) {
                    return;
                }

                updatePosition();
                // No positive duration, or a buffer past the bar's maximum, ends tracking.
                // finished is set and the timer stops, so start() does nothing until reset().
                if (playerView.getMediaPlayer().getDuration() <= 0 ||
                        bufferedValue > playerView.getSeekBar().getMaxValue()) {
                    finished = true;
                    stopTimer();
                    return;
                }
                updateTimeText();
                playerView.getSeekBar().setBufferValue(bufferedValue);
            }
        }, 0, 500);
    }

    private void updatePosition() {
        // Adds exactly the 500 ms tick period while not seeking. The buffered value is this
        // duration's share of the player's duration, scaled to the bar: 30000 of 120000 with max
        // 1000 gives 250.
        duration = seeking ? playerView.getMediaPlayer().getTimeshiftDuration() : duration + 500;
        bufferedValue = (int) Math.round(duration * 1.0 / playerView.getMediaPlayer().getDuration()
                * playerView.getSeekBar().getMaxValue());
    }

    private void updateTimeText() {
        long left = duration - seekPosition;
        // A seek point past the buffered end shows zero time left.
        if (left <= 0) left = 0;
        String allTimeText = NetworkUtils.formatTime(left);
        playerView.getAllTimeTextView().setText(activity.getString(R.string.left, allTimeText));
    }

    private void showSeekDialog(MessageDialog.DialogClickListener confirm, MessageDialog.DialogClickListener cancel) {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.applyTheme(activity, themeColors.getBackgroundColor(), themeColors.getAccentColor());
        // Not cancelable, so the back key cannot close it and one of the two buttons must be
        // chosen.
        dialog.setCancelable(false);
        dialog.setTitle(R.string.information);
        dialog.setMessage(R.string.movie_pause_time_confirm);
        dialog.setPositiveButton(R.string.yes, confirm);
        dialog.setNegativeButton(R.string.cancel, cancel);
        dialog.show();
    }

    private void showStopDialog() {
        MessageDialog dialog = new MessageDialog(activity);

        dialog.applyTheme(activity, themeColors.getBackgroundColor(), themeColors.getAccentColor());
        dialog.setCancelable(false);
        dialog.setTitle(R.string.warning);
        dialog.setMessage(R.string.stop_playing);
        dialog.setPositiveButton(R.string.done, this::onStopConfirmed);
        // The exit button does not stop timeshift. It marks tracking finished, clears seeking and
        // makes the player seekable again.
        dialog.setNegativeButton(R.string.exit, this::onPlaybackFinished);
        dialog.show();
    }

    private void onStopConfirmed(MessageDialog dialog) {
        dialog.dismiss();
        stopPlayback();
    }

    private void onPlaybackFinished(MessageDialog dialog) {
        finished = true;
        seeking = false;
        playerView.setSeekable(true);
        dialog.dismiss();
    }

    private void stopPlayback() {
        // State is reset before the player's timeshift is stopped and the view is told.
        reset();
        ViewHelper.setAlpha(playerView.getSeekBarContainer(), 0F);
        playerView.getMediaPlayer().stopTimeshift();
        playerView.onTimeshiftStopped();
    }

}
