/*
 * Owns one MediaPlayer, created with the wrapper, whose audio attributes are set once as media and
 * music. Calls must follow MediaPlayer's own order: reset, setDataSource, prepareAsync, then start
 * once the prepared listener fires. After release the player can't be used again.
 */
package unnamed;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The radio's stream player: android.media.MediaPlayer with the listeners RadioService uses.
 */
public class AudioPlayer {

    public interface OnPreparedListener {
        void onPrepared(AudioPlayer player);
    }

    public interface OnErrorListener {
        void onError();
    }

    /**
     * Package-private, so code in this package can reach the MediaPlayer directly.
     */
    final MediaPlayer mediaPlayer = new MediaPlayer();

    public AudioPlayer() {
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
    }

    public void reset() {
        mediaPlayer.reset();
    }

    public void setDataSource(String url) throws IOException {
        mediaPlayer.setDataSource(url);
    }

    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        // The MediaPlayer argument is dropped and the wrapper is passed instead, so listeners
        // never touch the MediaPlayer.
        mediaPlayer.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            listener.onError();
            // Returning true marks the error as handled, so MediaPlayer does not go on to call its
            // completion listener.
            return true;
        });
    }

    public void start() {
        mediaPlayer.start();
    }

    /**
     * Only a started stream pauses; one still preparing is left alone, as RadioService starts
     * it only while it plays.
     */
    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void release() {
        mediaPlayer.release();
    }
}
