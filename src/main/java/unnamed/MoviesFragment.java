package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.extensions.videoplayer.VideoPlayerView;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The Movies screen: lists the user's MediaListController items, asks for the next page at the
 * list's end, hands the filter fields to the controller and plays the tapped movie.
 */
public class MoviesFragment extends BaseFragment {

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * The list length at which the next page was last asked for, so one end of the list asks once.
     */
    private int requestedAt = -1;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        User user = getMainActivity().getCurrentUser();
        if (user == null) {
            return super.createView(inflater, container, savedInstanceState);
        }

        MediaListController controller = user.getMediaListController();
        View root = inflater.inflate(R.layout.fragment_movies, container, false);
        EditText filterField = root.findViewById(R.id.movies_filter);
        CheckBox favoritesBox = root.findViewById(R.id.movies_favorites);
        Spinner categorySpinner = root.findViewById(R.id.movies_category);
        Spinner subCategorySpinner = root.findViewById(R.id.movies_subcategory);
        Spinner sortSpinner = root.findViewById(R.id.movies_sort);
        ListView list = root.findViewById(R.id.movies_list);

        ArrayAdapter<String> titles = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(titles);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total && total != requestedAt) {
                    requestedAt = total;
                    controller.requestReload(false);
                }
            }
        });

        // A reload publishes null before its first page.
        subscriptions.add(controller.getItems().observeOn(AndroidSchedulers.mainThread()).subscribe(items -> {
            titles.clear();
            if (items == null) {
                requestedAt = -1;
                return;
            }
            for (MediaItem item : items) {
                titles.add(item.getName());
            }
        }, ErrorHandlers::report));

        filterField.setText(controller.getFilterText());
        filterField.setOnEditorActionListener((view, actionId, event) -> {
            controller.setFilterText(view.getText().toString().trim());
            return false;
        });

        favoritesBox.setChecked(controller.isFavoritesOnly());
        favoritesBox.setOnCheckedChangeListener((view, checked) -> controller.setFavoritesOnly(checked));

        bind(sortSpinner, NetworkUtils.getSortOptions(getContext(), NetworkUtils.getSortOptionsType(user)), Category::getName,
                controller.observeSortOption().getValue(), controller::setSortOption);
        subscriptions.add(controller.observeCategories().observeOn(AndroidSchedulers.mainThread()).subscribe(categories -> bind(categorySpinner, categories,
                MovieCategory::getName, controller.getCategory(), category -> {
                    controller.setCategory(category);
                    // The controller clears the subcategory chosen under the old category.
                    showSubCategories(controller, subCategorySpinner);
                }), ErrorHandlers::report));
        showSubCategories(controller, subCategorySpinner);

        // A tapped movie is selected and plays above the list, as the TV screen's player plays.
        VideoPlayerView playerView = new VideoPlayerView(getMainActivity());
        ((ViewGroup) root.findViewById(R.id.movies_player_container)).addView(playerView);
        SubtitleController subtitles = getMainActivity().subtitleControllerFactory.get();
        playerView.attach(new PlaybackController(playerView, getMainActivity()), subtitles);
        subscriptions.add(subtitles.getSubtitlesAvailable().subscribe(available -> selectSubtitles(subtitles), ErrorHandlers::report));
        Context context = getContext();
        list.setOnItemClickListener((parent, view, position, id) -> {
            MediaItem item = controller.getItems().getValue().get(position);
            // Selecting reads the movie's files from the portal, so it runs off the main thread.
            subscriptions.add(Observable.fromCallable(() -> selectAndLink(context, controller, item, user))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(url -> {
                        playerView.play(url, true, 0);
                        subtitles.loadExternalSubtitles(filesOfType(item, "subtitles"));
                    }, ErrorHandlers::report));
        });

        return root;
    }

    private void showSubCategories(MediaListController controller, Spinner spinner) {
        subscriptions.add(controller.observeSubCategories().observeOn(AndroidSchedulers.mainThread()).subscribe(subCategories -> bind(spinner,
                subCategories, SubCategory::getName, controller.getSubCategory(), controller::setSubCategory),
                ErrorHandlers::report));
    }

    /** Selects the item, which loads its files, and gives the link of its first video file. */
    private static String selectAndLink(Context context, MediaListController controller, MediaItem item, User user) {
        controller.setSelectedItem(item);
        MovieFile video = filesOfType(item, "video").get(0);
        return StalkerApiClient.getInstance(context).getFileLink(user, item.getId(), video.getId());
    }

    private static List<MovieFile> filesOfType(MediaItem item, String type) {
        List<MovieFile> files = new ArrayList<>();
        for (MovieFile file : item.getFiles()) {
            if (type.equals(file.getType())) {
                files.add(file);
            }
        }
        return files;
    }

    /** Shows the subtitle track in the Settings' language; with "Off" (no language) none. */
    private void selectSubtitles(SubtitleController subtitles) {
        String language = Preferences.getSubtitleLanguage(getContext());
        for (Track track : subtitles.getTracks()) {
            if (new Locale(track.getLanguageCode()).getISO3Language().equals(language)) {
                subtitles.selectTrack(track);
            }
        }
    }

    @Override
    public void onDestroyView() {
        subscriptions.clear();
        super.onDestroyView();
    }

    /**
     * Shows the items' names with the current one selected (the first when it isn't listed) and
     * passes on the item the user picks.
     */
    private static <T> void bind(Spinner spinner, List<T> items, Function<T, String> name, T current, Consumer<T> select) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item);
        for (T item : items) {
            adapter.add(name.apply(item));
        }
        int index = Math.max(items.indexOf(current), 0);
        spinner.setAdapter(adapter);
        // The listener goes first, so that a spinner shown again doesn't report this selection to the old one.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private int shown = index;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports the position set below: only a change is passed on.
                if (position != shown) {
                    shown = position;
                    select.accept(items.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner.setSelection(index);
    }
}
