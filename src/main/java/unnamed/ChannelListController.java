/*
 * Keeps the portal's radio channel list and publishes it to subscribers, filtered by favorites and
 * name prefix and then sorted, along with the selected channel and reported errors. Source
 * changes, loads, pending-URL cleanup and URL fetches are queued on one single-thread executor, so
 * they run in submission order and touch the cached list and pendingUrl one at a time. setSource
 * records the wanted source under a lock and queues applySource, which swaps it in and republishes
 * the cache. observeChannels runs each published list through filterAndSort, which also stores the
 * result as shownChannels for selectNeighbour. Favorite toggles run on the computation scheduler
 * and undo the item's flag when the save fails.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Completable;
import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class ChannelListController
{
    private Context context;
    private User user;
    /**
     * Cache of the last fetched list; while it is empty, getChannelsCached asks the portal again
     * on every publish.
     */
    private ArrayList<Channel> channels = new ArrayList<>();

    private PlaybackSource current;
    private PlaybackSource pending;
    /**
     * URL from the last fetchRadioUrl; persistPending deletes its media info on the portal and
     * clears it, both only inside executor tasks.
     */
    private String pendingUrl;
    private BehaviorSubject<List<Channel>> channelsSubject;
    private ExecutorService executor;
    private Scheduler scheduler;
    private BehaviorSubject<Channel> selectedSubject;
    private BehaviorSubject<Throwable> errorSubject;
    /**
     * Set by each fetch: true when the portal returned null, which publishLoaded turns into an
     * error.
     */
    private boolean loadFailed;
    /**
     * Result of the latest filter and sort, replaced on each emission; until a subscriber has
     * received a list it is empty and selectNeighbour does nothing.
     */
    private List<Channel> shownChannels = new ArrayList<>();

    public ChannelListController(Context context, User user)
    {
        channelsSubject = BehaviorSubject.create();

        executor = Executors.newSingleThreadExecutor();
        scheduler = Schedulers.from(executor);

        // Starts with a null selection, so subscribers get null first and selectNeighbour's
        // indexOf gives -1.
        selectedSubject = BehaviorSubject.create((Channel) null);
        errorSubject = BehaviorSubject.create();

        this.context = context.getApplicationContext();
        this.user = user;

        // current must exist before setSource, because applyPendingSource compares against it; the
        // queued task then publishes the first list.
        initSource();
        setSource(current);
    }

    public void setSource(PlaybackSource source)
    {
        // Only the latest source survives: calls that land before the executor runs overwrite
        // earlier ones, and their queued tasks find the newer pending value or null.
        synchronized (this)
        {
            pending = source;
        }

        executor.submit(this::applySource);
    }

    private void applySource()
    {
        applyPendingSource();
        publishChannels();
    }

    public Observable<List<Channel>> observeChannels()
    {
        // The subject replays its latest list, so each subscriber gets it at once and then every
        // later list, each filtered and sorted anew.
        return channelsSubject.asObservable()
                .subscribeOn(scheduler)
                .flatMap(filterFunction());
    }

    private void saveFavorite(Channel item, boolean flag)
    {
        if (!StalkerApiClient.getInstance(context).setRadioFavorite(user, item.getId(), flag))
        {
            throw new IllegalStateException("Favourite not saved");
        }
    }

    public void toggleFavorite(Channel item, boolean flag)
    {
        // On failure onToggleError sets the item's favorite back to !flag on the main thread; on
        // success nothing further happens.
        Completable.fromAction(() -> saveFavorite(item, flag))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ChannelListController::noop, throwable -> onToggleError(item, flag, throwable));
    }

    private static void onToggleError(Channel item, boolean flag, Throwable t)
    {
        item.setFavorite(!flag);
    }

    private static void noop()
    {

    }

    public BehaviorSubject<Channel> observeSelectedChannel()
    {
        return selectedSubject;
    }

    public void selectChannel(Channel item)
    {
        // Reselecting the same channel emits nothing, so subscribers only see real changes.
        if(NetworkUtils.areEqual(selectedSubject.getValue(), item))
        {
            return;
        }

        selectedSubject.onNext(item);
    }

    /**
     * Moves in the list as last shown, filtered and sorted. Wraps around: next from the last goes
     * to the first, previous from the first to the last. With no selection in the list, next
     * picks the first and previous the last. An empty list changes nothing.
     */
    public void selectNeighbour(boolean next)
    {
        // Read once so the size checks and get use the same list even if a new emission replaces
        // the field meanwhile.
        List<Channel> channels = shownChannels;
        if (channels.isEmpty())
        {
            return;
        }
        int index = channels.indexOf(selectedSubject.getValue());
        // With 5 channels: index 4 plus one is 5 and wraps to 0, and index 0 minus one wraps to 4;
        // with no selection, -1 gives 0 for next and -2, then 4, for previous.
        index += next ? 1 : -1;

        if (index == channels.size())
        {
            index = 0;
        }
        else if (index < 0)
        {
            index = channels.size() - 1;
        }

        Channel channel = channels.get(index);
        selectChannel(channel);
    }

    public void refresh()
    {
        // Both tasks queue in this order, so the old pending URL is deleted before a new one is
        // fetched for the selected channel.
        flushPending();
        refreshRadioUrl();
    }

    public void flushPending()
    {
        executor.submit(this::persistPending);
    }

    private void persistPending()
    {
        // Nothing to delete when no URL was fetched or it was already cleared.
        if (!TextUtils.isEmpty(pendingUrl))
        {
            StalkerApiClient.getInstance(context).deleteMediaInfo(user, pendingUrl);
            pendingUrl = null;
        }
    }

    public boolean isFavoritesOnly()
    {
        return current.isFavoritesOnly();
    }

    public String getQuery()
    {
        return current.getQuery();
    }

    public Category getSortOption()
    {
        return current.getSortOption();
    }

    public BehaviorSubject<Throwable> observeErrors()
    {
        return errorSubject;
    }

    public void reportError(Throwable t)
    {
        errorSubject.onNext(t);
    }


    private void applyPendingSource()
    {
        synchronized (this)
        {
            if (pending == null)
            {
                return;
            }

            // An equal source is dropped without swapping; applySource still republishes the list.
            if (current.equals(pending))
            {
                pending = null;
                return;
            }

            current = pending;
            pending = null;
        }
    }


    private void publishChannels()
    {
        // Pushes the unfiltered cache; each subscriber filters it in observeChannels.
        channelsSubject.onNext(getChannelsCached());
    }


    private Func1<List<Channel>, Observable<List<Channel>>> filterFunction()
    {
        return this::filterAndSort;
    }

    @SuppressWarnings("unchecked")
    private Observable<List<Channel>> filterAndSort(List<Channel> items)
    {
        return Observable.from(items)
                .filter(availabilityFilter())
                .filter(queryFilter())
                .toList()
                .map(sortFunction());
    }

    private Boolean isVisible(Channel item)
    {
        // Favorites-only mode keeps just favorites; otherwise every channel passes.
        return !isFavoritesOnly() || item.isFavorite();
    }

    private Func1<Channel, Boolean> availabilityFilter()
    {
        return this::isVisible;
    }

    private Boolean matchesQuery(Channel item)
    {
        // Case-insensitive prefix match on the name, and an empty query passes all: with query
        // "ro", "Rock FM" matches and "Euro Hits" does not.
        return TextUtils.isEmpty(getQuery()) || item.getName().toLowerCase()
                .startsWith(getQuery().toLowerCase());
    }

    private Func1<Channel, Boolean> queryFilter()
    {
        return this::matchesQuery;
    }

    private Func1<List<Channel>, List<Channel>> sortFunction()
    {
        return this::sortChannels;
    }

    private List sortChannels(List<Channel> list)
    {
        // Sorts the fresh list built by toList in place, so the cached channels keep their order.
        Collections.sort(list, NetworkUtils.getComparator(getSortOption().getType()));
        shownChannels = list;
        return list;
    }

    private List<Channel> getChannelsCached()
    {
        if (channels == null || channels.isEmpty())
        {
            fetchChannels();
        }

        return channels;
    }

    /**
     * Publishes the list again on the executor, after the tasks already queued, fetching it when
     * nothing is cached; fails when that fetch found no list on the portal.
     */
    public Completable loadChannels()
    {
        return Completable.fromAction(this::publishLoaded).subscribeOn(scheduler);
    }

    private void publishLoaded()
    {
        publishChannels();
        // Publishing comes first, so subscribers still get the empty list; the error reaches only
        // the loadChannels subscriber.
        if (loadFailed)
        {
            throw new IllegalStateException("Radio channels not loaded");
        }
    }

    private void fetchChannels()
    {
        channels = StalkerApiClient.getInstance(context).getRadioChannels(user);
        // Recorded before null is replaced, since afterwards a failure could not be told apart
        // from an empty portal list.
        loadFailed = channels == null;

        if (channels == null)
        {
            channels = new ArrayList<>();
        }
    }

    private void initSource()
    {
        // Starts with no query, favorites off and the first radio sort option.
        current = new PlaybackSource("", false, (Category) NetworkUtils.getRadioSortOptions(context).get(0));
    }


    private void refreshRadioUrl()
    {
        executor.submit(this::fetchRadioUrl);
    }

    private void fetchRadioUrl()
    {
        ApiResponse result = StalkerApiClient
                .getInstance(context)
                .createMediaInfo(user, "radio", selectedSubject.getValue().getId());

        // On error or missing data the previous pendingUrl is left unchanged.
        if (result.isError() || result.getData() == null)
        {
            return;
        }

        pendingUrl = ((MediaInfo) result.getData()).getUrl();
    }
}
