package unnamed;

import android.content.Context;

import com.mimetec.stalkertv.users.User;

/**
 * What the player plays: a channel live (a Playlist) or a programme from its archive (a
 * CategoryItem of the channel startId). The player reports its state through
 * PlaybackManager.setState: 0 idle, 1 preparing, 2 buffering, 3 paused, 4 playing.
 */
public class Playback {
    public static final int STATE_PLAYING = 4;

    private final Context context;
    private final Object track;
    private final User user;
    private int startId;
    private String category;
    private boolean autoPlay;
    private boolean repeat;
    private int state;

    public Playback(Context context, Object track, User user) {
        this.context = context;
        this.track = track;
        this.user = user;
    }

    public Object getTrack() {
        return track;
    }

    public int getStartId() {
        return startId;
    }

    public void setStartId(int startId) {
        this.startId = startId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public int getState() {
        return state;
    }

    /**
     * The same playback in another state; a new object, so the subject's subscribers see it.
     */
    Playback withState(int state) {
        Playback copy = new Playback(context, track, user);
        copy.startId = startId;
        copy.category = category;
        copy.autoPlay = autoPlay;
        copy.repeat = repeat;
        copy.state = state;
        return copy;
    }

    /**
     * A programme playing from the archive loses its position when replaced, so the user is asked
     * first; a live channel can be rejoined at any time.
     */
    public boolean needsConfirmation() {
        return state == STATE_PLAYING && track instanceof CategoryItem;
    }

    /**
     * The stream address from the portal: the channel's link, or the recorded programme's. Calls
     * the portal, so it runs off the main thread.
     */
    public String getUrl() {
        StalkerApiClient api = StalkerApiClient.getInstance(context);
        if (track instanceof Playlist) {
            return api.getChannelLink(user, ((Playlist) track).getId());
        }
        return api.getEpgLink(user, ((CategoryItem) track).getId());
    }
}
