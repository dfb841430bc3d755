// Stand-in for ijkplayer's IjkMediaPlayer, whose native library renders video and can't be had
// here. It renders nothing: it keeps the playback position, the duration and the timeshift state
// on the main looper's clock, and hands timeshift statuses on to an OnTimeshiftStatusListener.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A pause starts a timeshift: from then the stream is recorded, for at most the duration. When the
 * recording fills it, status 0 is reported if the timeshift is playing and status 1 if it is
 * still paused. Positions are in ms; during a timeshift they count from the pause.
 */
public class IjkMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable windowFilled = this::onWindowFilled;
    private OnTimeshiftStatusListener timeshiftListener;
    private String dataSource;
    private boolean archive;
    private long duration;
    private long position;
    private long playingSince = -1;
    private long timeshiftSince = -1;

    public void setOnTimeshiftStatusListener(OnTimeshiftStatusListener listener) {
        timeshiftListener = listener;
    }

    /**
     * For a live stream the duration is the timeshift window, for an archive the programme's
     * length. Zero or less is unknown, and a pause then records nothing.
     */
    public void setDataSource(String path, boolean archive, long duration) {
        stopTimeshift();
        dataSource = path;
        this.archive = archive;
        this.duration = duration;
        position = 0;
        playingSince = -1;
    }

    public String getDataSource() {
        return dataSource;
    }

    public boolean isArchive() {
        return archive;
    }

    public long getDuration() {
        return duration;
    }

    public void start() {
        if (dataSource != null && !isPlaying()) {
            playingSince = now();
        }
    }

    public void pause() {
        if (!isPlaying()) {
            return;
        }
        position = getCurrentPosition();
        playingSince = -1;
        if (!isTimeshift() && duration > 0) {
            timeshiftSince = now();
            position = 0;
            handler.postDelayed(windowFilled, duration);
        }
    }

    public boolean isPlaying() {
        return playingSince >= 0;
    }

    public boolean isTimeshift() {
        return timeshiftSince >= 0;
    }

    public long getCurrentPosition() {
        long current = position + (isPlaying() ? now() - playingSince : 0);
        return duration > 0 ? Math.min(current, duration) : current;
    }

    /**
     * The recorded length of the timeshift, 0 outside one.
     */
    public long getTimeshiftDuration() {
        return isTimeshift() ? Math.min(now() - timeshiftSince, duration) : 0;
    }

    public void seekTo(long ms) {
        position = Math.max(ms, 0);
        if (isPlaying()) {
            playingSince = now();
        }
    }

    /**
     * Drops the recording and goes back to the live stream.
     */
    public void stopTimeshift() {
        handler.removeCallbacks(windowFilled);
        if (isTimeshift()) {
            timeshiftSince = -1;
            position = 0;
            playingSince = now();
        }
    }

    public void release() {
        handler.removeCallbacks(windowFilled);
        timeshiftSince = -1;
        playingSince = -1;
        dataSource = null;
    }

    private void onWindowFilled() {
        if (timeshiftListener != null) {
            timeshiftListener.onTimeshiftStatus(isPlaying() ? 0 : 1);
        }
    }

    private static long now() {
        return SystemClock.uptimeMillis();
    }
}
