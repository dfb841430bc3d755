/*
 * Shows the current playlist's tracks under date headers, marks the selected and playing rows, and
 * lets a tap start playback or set or remove a reminder for a track that has not started. The
 * constructor attaches the adapter to the list, installs the tap handler and subscribes to the
 * playback manager's playlist and playback streams and to the reminder database. Those results
 * arrive on the main thread and update selectedPosition, playingPosition and scheduledIds, which
 * getView reads. A new playlist clears the rows, ends the old playlist's streams and starts a load
 * whose groups refill the list. Reminder storage and alarms run on one background thread, and
 * release ends all of it.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.extensions.views.EqualizerView;
import com.mimetec.stalkertv.extensions.views.ExtendedListView;
import com.mimetec.stalkertv.receivers.NotificationReceiver;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.content.ContextCompat;

public class TrackListAdapter extends EntryListAdapter<Object> {

    /**
     * Holds each stream so release can end them together; changePlaylist adds each new playlist's
     * two streams here as well.
     */
    private CompositeSubscription disposables = new CompositeSubscription();

    /**
     * Ids of tracks with a stored reminder for this user, rebuilt whole on each reminder emission;
     * the tap handler uses it to pick the schedule or the cancel dialog, and getView uses it to
     * show the clock icon.
     */
    private ArrayList<Integer> scheduledIds = new ArrayList<>();
    /**
     * Track reported by the current playlist's tracks() stream; its index in the entries becomes
     * selectedPosition.
     */
    private CategoryItem selectedTrack;
    /**
     * Latest value from playbackSubject, null until the first emission.
     */
    private Playback playback;

    private Theme colors;

    private Playlist playlist;
    private User user;

    /**
     * The current playlist's tracks() stream and its one-off track load; both are ended and
     * replaced in changePlaylist.
     */
    private Subscription subscription;
    private Subscription trackListSubscription;

    /**
     * Both are entry indexes, or -1 when not found; playingPosition is set only while playback is
     * in the playing state.
     */
    private int selectedPosition = -1;
    private int playingPosition = -1;

    /**
     * Last reminder dialog opened by the tap handler, dismissed before a new one opens and in
     * release.
     */
    private MessageDialog dialog;
    /**
     * One thread runs the reminder inserts, deletes and alarm calls off the main thread, in the
     * order they were submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private PlaybackManager playbackManager;

    public TrackListAdapter(Context context, ExtendedListView listView, User user) {
        super(context, listView);

        listView.setAdapter(this);
        this.user = user;

        colors = user.getTheme();
        playbackManager = user.getPlaybackManager();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            final Object item = getItem(position);
            if (item == null) {
                return;
            }

            // Header rows, view type 0, do nothing when tapped.
            if (getItemViewType(position) != 1) {
                return;
            }

            CategoryItem track = (CategoryItem) item;
            if (dialog != null) {
                dialog.dismiss();
            }

            // A track whose time is still ahead gets the schedule dialog if its id is not in
            // scheduledIds and the cancel dialog if it is; a started, enabled track other than the
            // selected one is played, after confirmation if the current playback asks for it;
            // tapping the selected track restarts the playlist. A started track that is disabled
            // and not selected does nothing.
            if (new DateTime().isBefore(track.getTime())) {
                // offer to set or remove a reminder for the track
                if (!scheduledIds.contains(track.getId())) {
                    dialog = new MessageDialog(getContext());
                    dialog.setTitle(R.string.unavailable);
                    dialog.setMessage(getContext().getString(R.string.schedule_msg, track.getTitle()));
                    dialog.applyTheme(context, colors.getDialogBackground(), colors.getTextColor());
                    dialog.setPositiveButton(R.string.ok, (x) -> onScheduleConfirmed(track, user, context, x));
                    dialog.setNegativeButton(R.string.cancel, MessageDialog::dismiss);
                    dialog.show();
                } else {
                    dialog = new MessageDialog(getContext());
                    dialog.setTitle(R.string.selected);
                    dialog.setMessage(getContext().getString(R.string.cancel_msg, track.getTitle()));
                    dialog.applyTheme(context, colors.getDialogBackground(), colors.getTextColor());
                    dialog.setPositiveButton(R.string.ok, (x) -> onCancelConfirmed(track, user, x));
                    dialog.setNegativeButton(R.string.cancel, MessageDialog::dismiss);
                    dialog.show();
                }
            } else if (track.isEnabled() && !NetworkUtils.isSameTrack(track, selectedTrack)) {
                if (playback != null && playback.needsConfirmation()) {
                    showConfirmDialog(item);
                } else {
                    startPlayback(item);
                }
            } else if (NetworkUtils.isSameTrack(track, selectedTrack)) {
                // Reads the subject's current value rather than the field, so the check sees the
                // manager's present playback.
                Playback playback = playbackManager.playbackSubject().getValue();
                if (playback == null) {
                    return;
                }

                // A new playlist playback starts only when the current one is not already on this
                // playlist; otherwise the tap has no effect.
                if (!NetworkUtils.isSameTrack(playback.getTrack(), playlist)) {
                    Playback newPlayback = new Playback(context, playlist, user);
                    newPlayback.setAutoPlay(true);
                    newPlayback.setRepeat(true);
                    playbackManager.play(newPlayback);
                }
            }
        });


        // distinctUntilChanged drops repeated equal values, and observeOn moves delivery to the
        // main thread, where the adapter and its views may be touched.
        Subscription playlistUpdatesSubscription = playbackManager.playlistSubject()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::changePlaylist, ErrorHandlers::report);

        Subscription playbackUpdatesSubscription = playbackManager.playbackSubject()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPlaybackChanged, ErrorHandlers::report);

        ReminderDatabase db = ReminderDatabase.getInstance(context);
        // Reminders are keyed by user.hashCode(), the same value scheduleAlarm stores and
        // cancelAlarm deletes by.
        Subscription remindersSubscription = db.getReminders(user.hashCode())
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setScheduledIds, ErrorHandlers::report);

        disposables.add(playlistUpdatesSubscription);
        disposables.add(playbackUpdatesSubscription);
        disposables.add(remindersSubscription);
    }


    private void onScheduleConfirmed(final CategoryItem track,
                                     final User user,
                                     final Context context,
                                     final MessageDialog dialog) {
        // With no playlist loaded nothing is scheduled and the dialog stays open.
        if (playlist == null) {
            return;
        }

        executor.submit(() -> this.scheduleAlarm(track, user, context));
        dialog.dismiss();
    }


    /**
     * Runs on the executor thread: stores the reminder, then sets an exact wake-up alarm at the
     * track's time that broadcasts to NotificationReceiver. The track id is both the reminder id
     * and the PendingIntent request code, so cancelAlarm can find the same alarm again.
     */
    private void scheduleAlarm(CategoryItem track, User user, Context context) {
        Reminder reminder = new Reminder();
        reminder.setId(track.getId());
        reminder.setTitle(playlist.getTitle());

        reminder.setTitle(track.getTitle());
        reminder.setTime(track.getTime());
        reminder.setUserHash(user.hashCode());

        ReminderDatabase.getInstance(getContext()).insert(reminder);

        AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getContext(), NotificationReceiver.class);

        // The extras give the receiver the reminder id and user hash to look the reminder up, plus
        // a channel id and a localized channel name.
        intent.putExtra("id", reminder.getId());
        intent.putExtra("user_hash", user.hashCode());
        intent.putExtra("notif_channel_id", "notif_channel");
        intent.putExtra("notif_channel_name", context.getResources().getString(R.string.reminders));

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), reminder.getId(), intent, 0);
        AlarmManagerCompat.setExact(manager, AlarmManager.RTC_WAKEUP, reminder.getTime().getMillis(), pendingIntent);
    }


    private void onCancelConfirmed(final CategoryItem track,
                                   final User user,
                                   final MessageDialog dialog) {
        // Queued on the same single thread, so a schedule followed by a cancel for one track runs
        // in that order.
        executor.submit(() -> this.cancelAlarm(track, user));
        dialog.dismiss();
    }


    private void cancelAlarm(CategoryItem track, User user) {
        int id = track.getId();
        ReminderDatabase.getInstance(getContext()).delete(user.hashCode(), id);

        AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getContext(), NotificationReceiver.class);
        intent.putExtra("id", id);

        // FLAG_NO_CREATE returns the existing PendingIntent or null without creating one; matching
        // ignores extras, so only the receiver class and the request code, the track id, have to
        // agree.
        PendingIntent pending = PendingIntent
                .getBroadcast(getContext(), id, intent, PendingIntent.FLAG_NO_CREATE);

        // Null means no alarm is registered under that id, so there is nothing to cancel.
        if (pending != null) {
            manager.cancel(pending);
        }
    }


    private void changePlaylist(final Playlist playlist) {
        // The list is emptied and the selection reset before the new playlist's streams start, so
        // no row or index from the old playlist remains.
        setLoading(true);
        clearEntries();
        selectedPosition = -1;

        // Ending the old tracks() stream stops it from setting selectedTrack from the previous
        // playlist.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        // A load still running for the previous playlist must not add its rows to the new list.
        if (trackListSubscription != null) {
            trackListSubscription.unsubscribe();
        }

        this.playlist = playlist;
        // A null playlist leaves an empty list with loading turned off and no streams running.
        if (this.playlist == null) {
            setLoading(false);
            notifyDataSetChanged();
            return;
        }

        // Each distinct track this stream emits becomes selectedTrack and moves selectedPosition.
        subscription = this.playlist.tracks()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setSelectedTrack, ErrorHandlers::report);
        disposables.add(subscription);

        // The load's result reaches onTracksLoaded and a failure reaches onLoadError, both on the
        // main thread.
        trackListSubscription = playbackManager.loadTracks(this.playlist, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTracksLoaded, this::onLoadError);

        disposables.add(trackListSubscription);
    }


    private void setSelectedTrack(final CategoryItem track) {
        selectedTrack = track;
        updateSelection();
    }


    /**
     * A null result adds nothing but still ends loading and refreshes. Each group adds its header,
     * a DateTime, and then its tracks, so groups (Mon, [a, b]) and (Tue, [c]) give rows Mon 0, a
     * 1, b 2, Tue 3, c 4.
     */
    private void onTracksLoaded(final Object loadResult) {
        if (loadResult != null) {
            // each group is a date header followed by its tracks
            for (Pair pair : ((LoadResult) loadResult).getGroups()) {
                addEntry(pair.first);

                for (CategoryItem track : (ArrayList<CategoryItem>) pair.second) {
                    addEntry(track);
                }
            }

            // After a successful load the playlist is reloaded through the manager; its result and
            // any error are dropped.
            if (playlist != null) {
                ArrayList<Playlist> playlists = new ArrayList<>();
                playlists.add(playlist);
                playbackManager.reloadPlaylists(playlists)
                        .subscribe(TrackListAdapter::discardResult, TrackListAdapter::discardError);
            }
        }

        setLoading(false);
        notifyDataSetChanged();

        // Both positions are recomputed only now, because indexOf on the empty list returned -1
        // earlier.
        updateSelection();
        updateCurrentPosition();
    }


    /**
     * The error itself is not used; the list stays as changePlaylist left it, with loading turned
     * off.
     */
    private void onLoadError(Throwable throwable) {
        setLoading(false);
        notifyDataSetChanged();

        updateSelection();
        updateCurrentPosition();
    }


    private void onPlaybackChanged(final Playback playback) {
        // Stored first, because updateCurrentPosition reads this field.
        this.playback = playback;
        updateCurrentPosition();
        notifyDataSetChanged();
    }

    private void setScheduledIds(ArrayList<Reminder> reminders) {
        scheduledIds.clear();
        // A null list clears every id, so no clock icons remain.
        if (reminders != null) {
            for (Reminder reminder : reminders) {
                scheduledIds.add(reminder.getId());
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Acts only while playing, with at least two entries and a known playing row. It looks one row
     * down, or two if a header lies between; with rows Mon 0, a 1, Tue 2, c 3 and a playing, row 2
     * is a header, so c is chosen. An enabled track other than the selected one plays from this
     * playlist; otherwise the whole playlist plays, with auto-play and repeat only when the
     * manager's count is above 0.
     */
    public void playNext() {
        ArrayList<Object> tracks = getEntries();

        if (playback == null) {
            return;
        }

        if (!(playback.getState() == Playback.STATE_PLAYING)) {
            return;
        }

        if (tracks.size() <= 1 || playingPosition <= -1) {
            return;
        }

        // skip a date header between tracks
        Object next = getItem(playingPosition + 1);
        if (next instanceof DateTime) {
            next = getItem(playingPosition + 2);
        }

        if (next != null && next instanceof CategoryItem
                && ((CategoryItem) next).isEnabled()
                && !next.equals(selectedTrack)) {
            Playback playback = new Playback(getContext(), next, user);
            playback.setStartId(playlist.getId());
            playback.setAutoPlay(true);
            playback.setRepeat(true);
            playbackManager.play(playback);
        } else {
            Playback playback = new Playback(getContext(), playlist, user);
            boolean autoPlay = playbackManager.getCount() > 0;
            playback.setAutoPlay(autoPlay);
            playback.setRepeat(autoPlay);
            playbackManager.play(playback);
        }
    }

    /**
     * Mirrors playNext one row up: with rows Mon 0, a 1, Tue 2, c 3 and c playing, row 2 is a
     * header, so a is chosen; the fallback is the same playlist playback.
     */
    public void playPrevious() {
        ArrayList<Object> tracks = getEntries();

        if (playback == null) {
            return;
        }

        if (!(playback.getState() == Playback.STATE_PLAYING)) {
            return;
        }

        if (tracks.size() <= 1 || playingPosition <= -1) {
            return;
        }

        // skip a date header between tracks
        Object previous = getItem(playingPosition - 1);
        if (previous instanceof DateTime) {
            previous = getItem(playingPosition - 2);
        }

        if (previous instanceof CategoryItem
                && ((CategoryItem) previous).isEnabled()
                && !previous.equals(selectedTrack)) {

            Playback playback = new Playback(getContext(), previous, user);
            playback.setStartId(playlist.getId());
            playback.setAutoPlay(true);
            playback.setRepeat(true);
            playbackManager.play(playback);
        } else {
            Playback playback = new Playback(getContext(), playlist, user);
            boolean autoPlay = playbackManager.getCount() > 0;
            playback.setAutoPlay(autoPlay);
            playback.setRepeat(autoPlay);
            playbackManager.play(playback);
        }
    }

    /**
     * Checks and scrolls to the row only when the selection goes from not found to found, so later
     * refreshes do not pull the list back to a selection already shown.
     */
    private void updateSelection() {
        int lastPosition = selectedPosition;
        selectedPosition = getEntries().indexOf(selectedTrack);
        notifyDataSetChanged();

        if (selectedPosition != -1 && lastPosition == -1) {
            getListView().setItemChecked(selectedPosition, true);
            getListView().setSelection(selectedPosition);
        }
    }

    private void updateCurrentPosition() {
        // Reset first, so a null or stopped playback leaves no equalizer row.
        playingPosition = -1;

        if (playback != null && playback.getState() == Playback.STATE_PLAYING) {
            Object currentTrack = playback.getTrack();
            playingPosition = getEntries().indexOf(currentTrack);
        }
    }

    /**
     * Two-digit hour and minute, for example 9 and 5 give 09:05.
     */
    private String formatTime(DateTime dateTime) {
        return String.format(Locale.getDefault(), "%02d:%02d",
                dateTime.hour(), dateTime.minute());
    }

    private String formatDate(DateTime dateTime) {
        Resources resources = getContext().getResources();
        String[] days = resources.getStringArray(R.array.week_days);

        // weekday() is 1-based against the week_days array; an index outside the array falls back
        // to day and month alone, for example 7/03.
        int index = dateTime.weekday() - 1;
        if (index >= 0 && index < days.length) {
            return String.format(days[index] + ", %d/%02d", dateTime.day(), dateTime.month());
        }

        return String.format(Locale.getDefault(), "%d/%02d", dateTime.day(), dateTime.month());
    }

    /**
     * Takes its start id and category from the current playlist, so a playlist must be loaded.
     */
    private void startPlayback(Object track) {
        Playback playback = new Playback(getContext(), track, user);
        playback.setStartId(playlist.getId());
        playback.setCategory(playlist.getCategory());
        playback.setAutoPlay(true);
        playback.setRepeat(true);
        playbackManager.play(playback);
    }

    /**
     * The dialog can't be dismissed by going back; the OK label sits on the negative button and
     * starts playback, while the Cancel label only closes it.
     */
    private void showConfirmDialog(final Object track) {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.applyTheme(getContext(), colors.getDialogBackground(), colors.getTextColor());
        dialog.setCancelable(false);
        dialog.setTitle(R.string.replace_title);
        dialog.setMessage(R.string.replace_msg);
        dialog.setPositiveButton(R.string.cancel, MessageDialog::dismiss);
        dialog.setNegativeButton(R.string.ok, (x) -> onPlayConfirmed(track, x));

        dialog.show();
    }

    private void onPlayConfirmed(final Object track, final MessageDialog dialog) {
        dialog.dismiss();
        // Notifications are cancelled before the new playback starts.
        NetworkUtils.cancelNotifications(getContext());
        startPlayback(track);
    }

    @Override
    public int getViewTypeCount() {
        // Matches getItemViewType's two types; rows of any other class return
        // IGNORE_ITEM_VIEW_TYPE and are not recycled.
        return 2;
    }

    // 0 is a date header, 1 is a track
    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof DateTime) {
            return 0;
        }

        if (getItem(position) instanceof CategoryItem) {
            return 1;
        }

        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Object item = getItem(position);
        int type = getItemViewType(position);

        if (type == IGNORE_ITEM_VIEW_TYPE) {
            return view;
        }

        if (item == null) {
            return view;
        }

        switch (type) {
            case 0:
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    view = inflater.inflate(R.layout.list_item_time, viewGroup, false);
                    view.setTag(new TimeHolder(view));
                }

                TimeHolder timeHolder = (TimeHolder) view.getTag();
                DateTime dateTime = (DateTime) getItem(position);
                timeHolder.dateView.setTextColor(colors.getTextColor());
                timeHolder.dateView.setText(formatDate(dateTime));
                break;
            case 1:
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    view = inflater.inflate(R.layout.list_item_track, viewGroup, false);
                    view.setTag(new TrackHolder(view));
                }

                TrackHolder holder = (TrackHolder) view.getTag();
                CategoryItem track = (CategoryItem) item;

                // Rows before the selected one use the text color and the rest the accent; for
                // example, with selectedPosition 4, rows 0 to 3 use the text color, row 4 gets the
                // highlight and later rows the accent, and with -1 every row is accented.
                if (position < selectedPosition) {
                    holder.titleView.setTextColor(colors.getTextColor());
                    holder.timeView.setTextColor(colors.getTextColor());
                } else {
                    holder.titleView.setTextColor(colors.getAccentColor());
                    holder.timeView.setTextColor(colors.getAccentColor());
                }

                holder.titleView.setText(TextFormatter.getInstance().format(track.getTitle()).trim());
                holder.timeView.setText(formatTime(track.getTime()));

                if (position == selectedPosition) {
                    holder.row.setBackgroundColor(colors.getRowHighlight());
                    holder.titleView.setTextColor(colors.getRowHighlightText());
                    holder.timeView.setTextColor(colors.getRowHighlightText());
                } else {
                    // Other rows are reset to transparent because a recycled view may still carry
                    // the highlight.
                    holder.row.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                }

                // The playing row shows the equalizer; otherwise an enabled track shows the play
                // icon, a disabled track with a reminder shows a tinted clock, and the rest show
                // neither.
                if (position == playingPosition) {
                    holder.statusIcon.setVisibility(View.INVISIBLE);
                    holder.equalizer.setVisibility(View.VISIBLE);
                } else {
                    if (track.isEnabled()) {
                        Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_action_play_rounded);
                        holder.statusIcon.setImageDrawable(icon);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.equalizer.setVisibility(View.INVISIBLE);
                    } else {
                        if (scheduledIds.contains(track.getId())) {
                            holder.statusIcon.setImageResource(R.drawable.ic_stat_clock);
                            holder.statusIcon.getDrawable().setColorFilter(colors.getAccentColor(),
                                    PorterDuff.Mode.SRC_ATOP);
                            holder.statusIcon.setVisibility(View.VISIBLE);
                            holder.equalizer.setVisibility(View.INVISIBLE);
                        } else {
                            holder.statusIcon.setVisibility(View.INVISIBLE);
                            holder.equalizer.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
        }

        return view;
    }

    /**
     * Ends every stream added to disposables, closes the dialog kept in the field and lets the
     * executor's thread end once its queued work is done.
     */
    public void release() {
        disposables.unsubscribe();
        executor.shutdown();

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Empty handlers; the error one gives reloadPlaylists an onError, so a failure is not rethrown
     * by RxJava's default error path.
     */
    private static void discardResult(Boolean result) {
    }

    private static void discardError(Throwable error) {
    }

    /**
     * Caches a track row's child views; the equalizer color is set once, when the row is created.
     */
    class TrackHolder {

        private View row;
        private TextView titleView;
        private TextView timeView;
        private ImageView statusIcon;
        private EqualizerView equalizer;

        private TrackHolder(final View view) {
            row = view;
            titleView = view.findViewById(R.id.title);
            timeView = view.findViewById(R.id.time);
            statusIcon = view.findViewById(R.id.icon);
            equalizer = view.findViewById(R.id.equalizer);
            equalizer.setEqualizerColor(colors.getTextColor());
        }
    }

    /**
     * Caches a header row's date view.
     */
    class TimeHolder {

        private TextView dateView;

        private TimeHolder(final View view) {
            dateView = view.findViewById(R.id.date);
        }
    }
}
