/*
 * Pages through the portal's media list for one user, publishing the growing list and the selected
 * item through replaying subjects, and caches categories and their subcategories. Filter setters
 * (favorites, text, category, subcategory, sort option) ignore unchanged values; any change queues
 * a reload that clears the list and the selection, while requestReload(false) appends the next
 * page. Fetches, category loads and reset run on one single-thread executor in submission order,
 * so each page request finishes before the next reads the list size as its offset. The list stops
 * growing at 1000 items or once a page comes back short.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class MediaListController
{
    private Context context;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private Scheduler scheduler;
    private User user;
    /**
     * Cleared when a page returns fewer than PAGE_SIZE items; only a reload or reset sets it
     * again.
     */
    private boolean hasMore = true;

    private String filterText;
    private boolean favoritesOnly;
    private MovieCategory selectedCategory;
    private SubCategory selectedSubCategory;
    /**
     * Total reported with the last page; kept as it was when a request fails.
     */
    private Integer totalCount;

    private BehaviorSubject<ArrayList<MediaItem>> items;
    private BehaviorSubject<MediaItem> selectedItem;
    private ArrayList<MovieCategory> categories;
    private ArrayList<SubCategory> subCategories;
    private BehaviorSubject<Category> sortOption;

    /**
     * Plain stored values for callers, -1 until set.
     */
    private int sortOrder = -1;
    private int viewMode = -1;

    public MediaListController(Context context, User user)
    {
        items = BehaviorSubject.create();
        selectedItem = BehaviorSubject.create();

        sortOption = BehaviorSubject.create();

        categories = new ArrayList<>();
        subCategories = new ArrayList<>();

        this.user = user;
        this.context = context.getApplicationContext();
        scheduler = Schedulers.from(executor);

        // The first sort option for the user's type is the default, so fetchItems has a value to
        // read from the start.
        sortOption.onNext(NetworkUtils.getSortOptions(context, NetworkUtils.getSortOptionsType(user)).get(0));
    }

    public BehaviorSubject<ArrayList<MediaItem>> getItems()
    {
        // A missing or empty list queues a next-page fetch, so a caller that subscribes gets data
        // without asking.
        if (items.getValue() == null || items.getValue().size() == 0)
        {
            requestReload(false);
        }
        return items;
    }

    private static final int PAGE_SIZE = 50;

    public void requestReload(boolean reloadList)
    {
        executor.submit(() -> fetchItems(reloadList));
    }

    private void fetchItems(boolean reloadList)
    {
        // A reload empties the list and selection first, so subscribers see null before the new
        // first page, and re-enables paging.
        if (reloadList)
        {
            selectedItem.onNext(null);
            items.onNext(null);

            hasMore = true;
        }

        if (!hasMore)
        {
            return;
        }

        // The offset is the published list's size: with 100 items loaded, the request asks for
        // offset 100 and limit 50.
        ArrayList<MediaItem> movies = items.getValue();

        if (movies == null)
            movies = new ArrayList<>();

        // Cap: at 1000 items no more pages are requested.
        if (movies.size() >= 1000)
            return;

        ChannelPageRequest request = new ChannelPageRequest(user);
        request.setFavoritesOnly(favoritesOnly);
        request.setSearchText(filterText);
        request.setSortType(sortOption.getValue().getType());

        // Read once: the UI thread may change or clear them while this runs.
        MovieCategory category = selectedCategory;
        SubCategory subCategory = selectedSubCategory;

        if (category != null && category.getId() >= 0)
        {
            request.setCategoryId(category.getId());
        }

        if (subCategory != null && subCategory.getId() >= 0)
        {
            ArrayList<Integer> subCategoryIds = new ArrayList<>();
            subCategoryIds.add(subCategory.getId());
            request.setSubCategoryIds(subCategoryIds);
        }

        request.setOffset(movies.size());
        request.setLimit(PAGE_SIZE);

        Pair<ArrayList<MediaItem>, Integer> result = StalkerApiClient
                .getInstance(context)
                .fetchChannelPage(request);

        List<MediaItem> mediaItems = result != null ? result.first : null;
        // A failed request, returned as null, keeps the previous total.
        totalCount = result != null ? result.second : totalCount;

        // On failure the current list is republished, so after a reload subscribers get an empty
        // list instead of staying on null.
        if (mediaItems == null)
        {
            items.onNext(movies);
            return;
        }

        // A short page means the portal has no more: with 50 per page, a page of 23 ends paging.
        if (mediaItems.size() < PAGE_SIZE)
        {
            hasMore = false;
        }

        // The page goes into a copy: the published list may be read on the UI thread meanwhile.
        movies = new ArrayList<>(movies);

        for (MediaItem item : mediaItems)
        {
            // Stops mid-page at the cap: 980 items plus a page of 50 keeps only 20 of it.
            if (movies.size() >= 1000)
            {
                break;
            }

            movies.add(item);
        }

        items.onNext(movies);

        if (mediaItems.size() > 0)
        {
            // The page's first item becomes the selection only when nothing is selected, which
            // after a reload makes it the list's first item.
            if (selectedItem.getValue() == null)
            {
                setSelectedItem(mediaItems.get(0));
            }
        }
    }


    public Observable<ArrayList<MovieCategory>> observeCategories()
    {
        return Observable
                .fromCallable(this::loadCategories)
                .subscribeOn(scheduler);
    }

    private ArrayList<MovieCategory> loadCategories() throws Exception
    {
        // A load always adds the placeholder at index 0, so more than one entry means portal data
        // is cached; a failed load leaves only the placeholder and is retried on the next call.
        if (categories.size() > 1)
            return categories;

        ArrayList<MovieCategory> categories = StalkerApiClient.getInstance(context).getMovieCategories(user);

        if (categories == null)
            categories = new ArrayList<>();

        // Placeholder with id -1; fetchItems skips negative ids, so selecting it sends no category
        // filter.
        categories.add(0, new MovieCategory(-1, context.getString(R.string.left_menu_video_categories)));

        // Filled in place, so the list returned by an earlier call is the same object and sees the
        // new content.
        this.categories.clear();
        this.categories.addAll(categories);

        return this.categories;
    }

    public Observable<ArrayList<SubCategory>> observeSubCategories()
    {
        if (subCategories.size() > 1)
        {
            // Emit the whole list as a single item
            return Observable.<ArrayList<SubCategory>>just(subCategories).subscribeOn(scheduler);
        }

        return observeCategories()
                .flatMap(this::buildSubCategories)
                .subscribeOn(scheduler);
    }

    private Observable<ArrayList<SubCategory>> buildSubCategories(ArrayList<MovieCategory> cats)
    {
        ArrayList<SubCategory> subCategories = new ArrayList<>();
        // Entry with id -1 comes first; fetchItems sends no subcategory filter for negative ids.
        subCategories.add(new SubCategory(-1, context.getString(R.string.video_category_favorites), -1));

        if (cats.size() > 0)
        {
            for (MovieCategory category : cats)
            {
                if (category.getSubCategories() == null)
                    continue;

                //noinspection ConstantConditions
                for (SubCategory subCategory : category.getSubCategories())
                {
                    // Each subcategory is kept once, judged by its equals, and takes the id of the
                    // first category that lists it.
                    if (!subCategories.contains(subCategory))
                    {
                        subCategory.setCategoryId(category.getId());
                        subCategories.add(subCategory);
                    }
                }
            }
        }

        return Observable.<ArrayList<SubCategory>>just(subCategories);
    }

    public boolean isFavoritesOnly()
    {
        return favoritesOnly;
    }

    public void setFavoritesOnly(boolean favoritesOnly)
    {
        // Unchanged value does nothing; a change queues a full reload.
        if (favoritesOnly == this.favoritesOnly)
        {
            return;
        }

        this.favoritesOnly = favoritesOnly;
        requestReload(true);
    }

    public String getFilterText()
    {
        return filterText;
    }

    public void setFilterText(String filterText)
    {
        // Empty text becomes null, so "" and null count as the same filter and do not trigger a
        // reload.
        if (TextUtils.isEmpty(filterText))
        {
            filterText = null;
        }

        if(NetworkUtils.areEqual(filterText, this.filterText))
        {
            return;
        }

        this.filterText = filterText;
        requestReload(true);
    }

    public SubCategory getSubCategory()
    {
        return selectedSubCategory;
    }

    public void setSubCategory(SubCategory subCategory)
    {
        if (NetworkUtils.areEqual(subCategory, this.selectedSubCategory))
        {
            return;
        }

        this.selectedSubCategory = subCategory;
        requestReload(true);
    }

    public MovieCategory getCategory()
    {
        return selectedCategory;
    }

    public void setCategory(MovieCategory category)
    {
        if (NetworkUtils.areEqual(category, this.selectedCategory))
        {
            return;
        }

        this.selectedCategory = category;
        // A new category clears the subcategory too, so the reload filters by category alone.
        this.selectedSubCategory = null;

        requestReload(true);
    }

    public BehaviorSubject<MediaItem> observeSelectedItem()
    {
        return selectedItem;
    }

    public void setSelectedItem(MediaItem item)
    {
        // onSelected runs only on a real change to a non-null item, so reselecting does not repeat
        // it.
        boolean changed = !NetworkUtils.areEqual(selectedItem.getValue(), item);

        if (changed)
        {
            selectedItem.onNext(item);

            if(item != null)
            {
                item.onSelected(context, user);
            }
        }
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    public void setSortOrder(int order)
    {
        sortOrder = order;
    }

    public int getViewMode()
    {
        return viewMode;
    }

    public void setViewMode(int mode)
    {
        viewMode = mode;
    }

    public void setSortOption(Category sortOption)
    {
        if(NetworkUtils.areEqual(this.sortOption.getValue(), sortOption))
        {
            return;
        }

        this.sortOption.onNext(sortOption);
        requestReload(true);
    }

    public BehaviorSubject<Category> observeSortOption()
    {
        return sortOption;
    }

    public void reset()
    {
        // Queued behind pending fetches, so it clears state after they finish rather than during
        // them.
        executor.submit(this::resetState);
    }

    private void resetState()
    {
        items.onNext(null);

        selectedItem.onNext(null);
        // Emptying the categories makes the next observeCategories fetch them again.
        categories.clear();
        subCategories.clear();

        filterText = null;
        favoritesOnly = false;
        selectedCategory = null;
        selectedSubCategory = null;
        hasMore = true;
    }
}
