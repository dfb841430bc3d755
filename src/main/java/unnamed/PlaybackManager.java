package unnamed;

import android.content.Context;

import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * The user's TV channels from the portal, the current channel (playlistSubject) and what plays
 * (playbackSubject). Portal calls run on the io scheduler.
 */
public class PlaybackManager {
    private final Context context;
    private final User user;
    private final BehaviorSubject<Playlist> playlistSubject = BehaviorSubject.create((Playlist) null);
    private final BehaviorSubject<Playback> playbackSubject = BehaviorSubject.create((Playback) null);
    private volatile List<Playlist> playlists = new ArrayList<>();
    private volatile List<CategoryItem> guide = new ArrayList<>();

    public PlaybackManager(Context context, User user) {
        this.context = context;
        this.user = user;
    }

    public BehaviorSubject<Playlist> playlistSubject() {
        return playlistSubject;
    }

    public BehaviorSubject<Playback> playbackSubject() {
        return playbackSubject;
    }

    /**
     * The number of the user's channels.
     */
    public int getCount() {
        return playlists.size();
    }

    /**
     * A channel played live becomes the current one with its programme on air selected; a
     * programme from the archive is selected in the current channel.
     */
    public void play(Playback playback) {
        Object track = playback.getTrack();
        if (track instanceof Playlist) {
            Playlist playlist = (Playlist) track;
            if (!playlist.equals(playlistSubject.getValue())) {
                playlistSubject.onNext(playlist);
            }
            selectOnAir(playlist, guide);
        } else if (track instanceof CategoryItem && playlistSubject.getValue() != null) {
            playlistSubject.getValue().select((CategoryItem) track);
        }
        playbackSubject.onNext(playback);
    }

    /**
     * The player's state of the current playback, published as a new Playback.
     */
    public void setState(int state) {
        Playback current = playbackSubject.getValue();
        if (current != null && current.getState() != state) {
            playbackSubject.onNext(current.withState(state));
        }
    }

    /**
     * The channel's programme guide from the portal: a LoadResult grouped by day when byDay is
     * set, else the plain list; null when the portal gives none.
     */
    public Observable<Object> loadTracks(Playlist playlist, boolean byDay) {
        return Observable.fromCallable(() -> {
            ArrayList<CategoryItem> tracks = (ArrayList<CategoryItem>) StalkerApiClient.getInstance(context)
                    .fetchCategoryItems(new CategoryRequest(user, Collections.singletonList(playlist.getId())));
            if (tracks == null) {
                return null;
            }
            guide = tracks;
            Playback playback = playbackSubject.getValue();
            if (playback != null && playlist.equals(playback.getTrack())) {
                selectOnAir(playlist, tracks);
            }
            return byDay ? new LoadResult(tracks) : tracks;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Reads the user's channels again and updates the given ones from them. With no current
     * channel yet, the first one is played live. Gives false when the portal gives no list.
     */
    public Observable<Boolean> reloadPlaylists(List<Playlist> reload) {
        return Observable.fromCallable(() -> {
            ArrayList<Playlist> fresh = StalkerApiClient.getInstance(context).getTvChannels(user);
            if (fresh == null) {
                return false;
            }
            playlists = fresh;
            for (Playlist playlist : reload) {
                int index = fresh.indexOf(playlist);
                if (index != -1) {
                    playlist.update(fresh.get(index));
                }
            }
            if (playlistSubject.getValue() == null && !fresh.isEmpty()) {
                Playback playback = new Playback(context, fresh.get(0), user);
                playback.setAutoPlay(true);
                playback.setRepeat(true);
                play(playback);
            }
            return true;
        }).subscribeOn(Schedulers.io());
    }

    private static void selectOnAir(Playlist playlist, List<CategoryItem> tracks) {
        DateTime now = new DateTime();
        CategoryItem onAir = null;
        for (CategoryItem track : tracks) {
            if (track.getChannelId() == playlist.getId() && track.isOnAir(now)) {
                onAir = track;
            }
        }
        playlist.select(onAir);
    }
}
