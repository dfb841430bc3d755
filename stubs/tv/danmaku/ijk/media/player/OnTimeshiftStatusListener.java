// Stand-in for the timeshift status callback of the ijkplayer native library (a video renderer
// that can't be had here). IjkMediaPlayer, the stand-in player beside it, calls it.
package tv.danmaku.ijk.media.player;

/**
 * Status 0: the timeshift window filled while playing from it. Status 1: the window filled while
 * paused, so the pause can't be kept.
 */
public interface OnTimeshiftStatusListener {
    void onTimeshiftStatus(int status);
}
