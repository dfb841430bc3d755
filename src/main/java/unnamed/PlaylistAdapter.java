/*
 * Binds Channel rows for a radio list and routes each row's taps to a Listener. setCurrentChannel
 * stores which channel is current and whether it plays, then redraws the list. getView compares
 * each row's channel with that one to choose the colours, the play or pause icon and what a tap on
 * the control does. Favourite changes are written to the Channel itself before the listener hears
 * of them.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.users.User;

/**
 * The radio list's rows: the channel's name, a play/pause control and a favourite box. The
 * current channel's row is highlighted, and its control shows pause while it plays.
 */
public class PlaylistAdapter extends ArrayAdapter<Channel> {

    public interface Listener {
        void onChannelSelected(Channel item);

        void onPlayPauseToggled(Channel item);

        void onFavoriteChanged(Channel item, boolean favorite);
    }

    private final Listener listener;
    private final Theme theme;
    private Channel currentChannel;
    private boolean playing;

    public PlaylistAdapter(Context context, Listener listener, User user) {
        // Resource 0 is passed because getView inflates list_item_radio itself.
        super(context, 0);
        this.listener = listener;
        this.theme = user.getTheme();
    }

    public void setCurrentChannel(Channel channel, boolean playing) {
        this.currentChannel = channel;
        this.playing = playing;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_radio, parent, false);
        }
        Channel item = getItem(position);
        // A row counts as current only when NetworkUtils.isSameTrack matches its channel with the
        // one stored by setCurrentChannel.
        boolean current = NetworkUtils.isSameTrack(item, currentChannel);

        TextView name = convertView.findViewById(R.id.radio_name);
        name.setText(item.getName());
        name.setTextColor(current ? theme.getRowHighlightText() : theme.getTextColor());
        // Colour 0 is transparent, which clears a highlight that a recycled row may still show.
        convertView.setBackgroundColor(current ? theme.getRowHighlight() : 0);
        name.setOnClickListener(v -> listener.onChannelSelected(item));

        ImageButton playPause = convertView.findViewById(R.id.radio_play_pause);
        playPause.setImageResource(current && playing ? R.drawable.ic_pause_notification : R.drawable.ic_play);
        // Another row's control picks that channel; the current row's control toggles it.
        playPause.setOnClickListener(v -> {
            if (current) {
                listener.onPlayPauseToggled(item);
            } else {
                listener.onChannelSelected(item);
            }
        });

        CheckBox favorite = convertView.findViewById(R.id.radio_favorite);
        // The old listener is cleared before setChecked, so restoring a recycled row's box doesn't
        // report a change for this channel or the row's previous one.
        favorite.setOnCheckedChangeListener(null);
        favorite.setChecked(item.isFavorite());
        favorite.setOnCheckedChangeListener((button, checked) -> {
            item.setFavorite(checked);
            listener.onFavoriteChanged(item, checked);
        });
        return convertView;
    }
}
