package unnamed;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.extensions.videoplayer.VideoPlayerView;
import com.mimetec.stalkertv.extensions.views.ExtendedListView;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The TV screen: the current channel's programme list, below the player's place
 * (R.id.tv_player_container). The user's channels are read from the portal when it opens.
 */
public class TvFragment extends BaseFragment {

    private TrackListAdapter adapter;
    private Subscription channelsSubscription;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        User user = getMainActivity().getCurrentUser();
        if (user == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_tv, container, false);
        ExtendedListView listView = rootView.findViewById(R.id.tv_list);
        listView.setProgressBar((ProgressBar) rootView.findViewById(R.id.progress_bar));
        listView.setEmptyTextView((TextView) rootView.findViewById(R.id.empty_text));
        listView.setLoading(true);
        adapter = new TrackListAdapter(getContext(), listView, user);

        // Without any channel the list stops loading and shows its empty text; otherwise the
        // adapter loads the current channel's guide.
        PlaybackManager playbackManager = user.getPlaybackManager();
        channelsSubscription = playbackManager.reloadPlaylists(new ArrayList<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loaded -> {
                    if (playbackManager.playlistSubject().getValue() == null) {
                        listView.setLoading(false);
                    }
                }, ErrorHandlers::report);
        // The player above the list plays what the screen chooses.
        VideoPlayerView playerView = new VideoPlayerView(getMainActivity());
        ((ViewGroup) rootView.findViewById(R.id.tv_player_container)).addView(playerView);
        playerView.attach(new PlaybackController(playerView, getMainActivity()),
                getMainActivity().subtitleControllerFactory.get());
        playerView.follow(playbackManager);
        // The remote's next and previous keys step through the programmes, from the list or the player.
        View.OnKeyListener steps = (view, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_MEDIA_NEXT && keyCode != KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                adapter.playNext();
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                adapter.playPrevious();
            }
            return true;
        };
        listView.setOnKeyListener(steps);
        playerView.setOnKeyListener(steps);
        return rootView;
    }

    public TrackListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.release();
            channelsSubscription.unsubscribe();
        }
    }
}
