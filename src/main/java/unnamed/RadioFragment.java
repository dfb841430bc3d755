/*
 * Shows the user's radio channel list and drives a bound RadioService from it. createView takes
 * the channel controller from the current user, builds the adapter and list, and subscribes to
 * three streams: the channel list refills the adapter, the selected channel updates the highlight
 * and scroll position, and a load request reports failure with a toast. onViewCreated then starts
 * and binds the service. Its connection supplies radioService, which isPlaying and the item
 * listener read, so before the connection arrives taps do nothing and play state reads as false.
 * onDestroyView unbinds and drops the subscriptions.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.extensions.views.ExtendedListView;
import com.mimetec.stalkertv.services.RadioService;
import com.mimetec.stalkertv.users.User;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class RadioFragment extends BaseFragment {

    /**
     * Channel controller of the current user; it is null when there is no user, and then no view
     * is built.
     */
    private ChannelListController dataSource;
    private User user;
    private PlaylistAdapter adapter;

    /**
     * Holds the three stream subscriptions so onDestroyView can cancel them together.
     */
    private CompositeSubscription subscriptions;
    private RadioService radioService;
    /**
     * True while a binding is held; it guards unbindService so that call runs once per successful
     * bind.
     */
    private boolean bound;
    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // bound is set again here after a disconnect, since the binding itself stays.
            bound = true;

            // The cast to the service's local binder gives a direct reference to the running
            // RadioService.
            RadioService.LocalBinder binder = (RadioService.LocalBinder) service;
            radioService = binder.getService();
            // adapter is null when createView returned early or the view is gone. Otherwise the
            // highlight is refreshed now that the play state can be read.
            if (null != adapter)
                adapter.setCurrentChannel(dataSource.observeSelectedChannel().getValue(), isPlaying());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            bound = false;
            radioService = null;
        }
    };


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.user = getMainActivity().getCurrentUser();
        this.dataSource = user == null ? null : user.getChannelListController();
        // Without a controller there is nothing to show, so null is returned before any
        // subscription or adapter is created.
        if (dataSource == null) return null;

        subscriptions = new CompositeSubscription();
        adapter = createAdapter();

        View rootView = inflater.inflate(R.layout.view_controller_radio, container, false);
        ExtendedListView listView = rootView.findViewById(R.id.ptr_list);
        ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
        TextView emptyTextView = rootView.findViewById(R.id.empty_text);
        listView.setProgressBar(progressBar);
        listView.setEmptyTextView(emptyTextView);
        listView.setAdapter(adapter);
        // Loading stays on until the first channel list or a list error arrives.
        listView.setLoading(true);
        listView.setItemsCanFocus(true);

        subscriptions.add(subscribeList(listView, adapter));
        subscriptions.add(subscribeItems(listView, adapter));
        subscriptions.add(subscribeLoad(adapter));

        return rootView;
    }

    private Subscription subscribeLoad(PlaylistAdapter adapter) {
        // The completion callback is empty, so only a failure is acted on, by onLoadError on the
        // main thread.
        return dataSource.loadChannels()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> { }, e -> onLoadError(adapter, e));
    }

    private void onLoadError(PlaylistAdapter adapter, Throwable error) {
        // Re-applies the current selection and play state to the adapter before the toast, so the
        // highlight still matches the stored selection after a failed load.
        adapter.setCurrentChannel(dataSource.observeSelectedChannel().getValue(), isPlaying());
        Toast.makeText(getContext(), getString(R.string.toast_radio_err_load_list), Toast.LENGTH_SHORT).show();
    }

    private PlaylistAdapter createAdapter() {
        return new PlaylistAdapter(getMainActivity(), new PlaylistAdapter.Listener() {
            @Override
            public void onChannelSelected(Channel item) {
                // Taps are ignored until the service connection arrives. After that, the channel
                // is stored as selected in the controller and then the service is told to play.
                if (null != radioService) {
                    dataSource.selectChannel(item);
                    radioService.play();
                }
            }

            @Override
            public void onPlayPauseToggled(Channel item) {
                if (null != radioService)
                    radioService.togglePlayPause();
            }

            @Override
            public void onFavoriteChanged(Channel item, boolean favorite) {
                dataSource.toggleFavorite(item, favorite);
                // Redraws the rows so the favorite mark follows the controller change at once.
                adapter.notifyDataSetChanged();
            }
        }, user);
    }

    private Subscription subscribeItems(ExtendedListView listView, PlaylistAdapter adapter) {
        // Null selections are filtered out, so clearing the selection leaves the last highlight as
        // it was.
        return dataSource.observeSelectedChannel()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(RadioFragment::isNotNull)
                .subscribe(item -> onItemPicked(adapter, listView, item), ErrorHandlers::report);
    }

    private static Boolean isNotNull(Channel item) {
        return item != null;
    }

    private void onItemPicked(PlaylistAdapter adapter, ExtendedListView listView, Channel item) {
        adapter.setCurrentChannel(item, isPlaying());
        scrollToItem(listView, adapter, item);
    }

    private Subscription subscribeList(ExtendedListView listView, PlaylistAdapter adapter) {
        // distinctUntilChanged skips an emission equal to the previous list, which avoids a
        // needless clear and refill.
        return dataSource.observeChannels()
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe(list -> showList(listView, adapter, list), e -> hideLoading(listView, e));
    }

    private static void showList(ExtendedListView listView, PlaylistAdapter adapter, List list) {
        listView.setLoading(false);
        // The adapter contents are replaced as a whole, not merged.
        adapter.clear();
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private static void hideLoading(ExtendedListView listView, Throwable throwable) {
        // On a list error only the progress bar is hidden; the list keeps whatever it held, and no
        // message is shown.
        listView.setLoading(false);
    }

    // Only scrolls when the item is outside the visible range
    private void scrollToItem(ExtendedListView listView, PlaylistAdapter adapter, Channel item) {
        // With rows 3 to 8 visible, a channel at position 5 leaves the list untouched. A channel
        // at position 12 is checked and made the selection, which scrolls it into view.
        int pos = adapter.getPosition(item);
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (pos >= firstVisiblePosition && pos <= lastVisiblePosition) {
        } else {
            listView.setItemChecked(pos, true);
            listView.setSelection(pos);
        }
    }

    private boolean isPlaying() {
        // False while the service is not connected.
        return null != radioService && radioService.isPlaying();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startAndBind();
    }

    @Override
    public void onDestroyView() {
        // Unbinds first, then releases the subscriptions, and drops the adapter and controller last.
        super.onDestroyView();
        unbindRadioService();
        if (null != subscriptions)
            subscriptions.unsubscribe();
        subscriptions = null;
        adapter = null;
        dataSource = null;
    }

    private void startAndBind() {
        Intent intent = new Intent(getContext(), RadioService.class);
        // Starting the service as well as binding it keeps it running after unbindService, under
        // Android's rules for started services.
        getActivity().startService(intent);
        bindRadioService();
    }


    private void bindRadioService() {
        Intent intent = new Intent(getContext(), RadioService.class);
        // bound records what bindService returned, so a failed bind is never unbound.
        bound = getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void unbindRadioService() {
        if (bound) {
            bound = false;
            getActivity().unbindService(connection);
        }
    }
}
