/*
 * Tests the movie list controller of a freshly signed-in demo user against the stub portal, first
 * by calling it directly and then through the Movies screen of MainActivity. Direct tests call a
 * controller method, then call settle() and read the values the controller's BehaviorSubjects now
 * hold. Screen tests open the Movies menu entry and poll the views with StartTest.await while the
 * main looper runs. A session is broken by giving the user "stale" access and refresh tokens, so
 * the next portal request is refused. The last test parses subtitle text on its own, without the
 * controller.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.mimetec.stalkertv.MainActivity;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.extensions.videoplayer.VideoPlayerView;
import com.mimetec.stalkertv.users.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.subjects.BehaviorSubject;

/** MediaListController against the stub portal (60 movies, 3 categories with 6 distinct genres). */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest {

    /**
     * Each test instance signs in again, and every helper below works on this user's controller.
     */
    private final User user = TestSupport.signIn();
    private final MediaListController controller = user.getMediaListController();

    /** Waits for the controller's one thread: the cached categories are answered on it after all queued work. */
    private ArrayList<MovieCategory> settle() {
        // toBlocking().first() holds the test thread until a categories value is emitted;
        // categoriesFollowTheAllPlaceholder also uses the returned list.
        return controller.observeCategories().toBlocking().first();
    }

    /** Asks for the first page and waits for it. */
    private BehaviorSubject<ArrayList<MediaItem>> firstPage() {
        // getItems() starts the first page request, so settle() must follow before the subject's
        // value is read.
        BehaviorSubject<ArrayList<MediaItem>> items = controller.getItems();
        settle();
        return items;
    }

    /**
     * Keeps the items' order, so comparing with List.of also checks the order the portal returned.
     */
    private List<Integer> ids(List<MediaItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (MediaItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    /** Makes the next request fail: the portal refuses the token and its refresh. */
    private String[] breakSession() {
        // The old tokens are returned so that a test can put them back and sign in again, as
        // aPageThatFailsKeepsTheListAndIsAskedForAgain does.
        String[] tokens = {user.getAccessToken(), user.getRefreshToken()};
        user.setAccessToken("stale");
        user.setRefreshToken("stale");
        return tokens;
    }

    @Test
    public void pagesAppendUntilAShortPageAndTheFirstItemIsSelected() {
        BehaviorSubject<ArrayList<MediaItem>> items = firstPage();
        // A full page holds 50 of the stub's 60 movies, so the next page has 10 rows and is short.
        assertEquals(50, items.getValue().size());
        assertEquals(1, items.getValue().get(0).getId());

        MediaItem selected = controller.observeSelectedItem().getValue();
        assertEquals(items.getValue().get(0), selected);
        // onSelected loaded the selected movie's files.
        assertFalse(selected.getFiles().isEmpty());

        ArrayList<MediaItem> shown = items.getValue();
        // With false, the next page is appended: 50 + 10 = 60 items, and index 50 holds id 51.
        controller.requestReload(false);
        settle();
        assertEquals(60, items.getValue().size());
        assertEquals(51, items.getValue().get(50).getId());
        // The page went into a new list; the one shown meanwhile stays as it was.
        assertEquals(50, shown.size());
        assertSame(selected, controller.observeSelectedItem().getValue());

        // The short page ended paging: no further request goes out, so a refused session goes unnoticed.
        breakSession();
        controller.requestReload(false);
        settle();
        assertEquals(60, items.getValue().size());
        // The refused tokens did not raise the relogin flag, which shows that no request reached
        // the portal.
        assertFalse(SessionManager.getInstance().isReloginRequired());
    }

    @Test
    public void filterTextReloadsFromTheStartAndAnUnchangedTextDoesNot() {
        BehaviorSubject<ArrayList<MediaItem>> items = firstPage();

        controller.setFilterText("paper");
        settle();
        assertEquals(List.of(3, 15, 27, 39, 51), ids(items.getValue()));
        // The first match, id 3, becomes the selected item, as the first movie did on the
        // unfiltered list.
        assertEquals(3, controller.observeSelectedItem().getValue().getId());

        ArrayList<MediaItem> shown = items.getValue();
        controller.setFilterText("paper");
        settle();
        // Setting the same text again leaves the very same list object in the subject, so no
        // reload ran.
        assertSame(shown, items.getValue());

        // Empty text sends no search; null then counts as unchanged.
        controller.setFilterText("");
        settle();
        // Clearing the text brings back the unfiltered first page of 50.
        assertEquals(50, items.getValue().size());
        shown = items.getValue();
        controller.setFilterText(null);
        settle();
        assertSame(shown, items.getValue());
    }

    @Test
    public void categoriesFollowTheAllPlaceholderAndSubCategoriesAreDistinct() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<MovieCategory> categories = settle();
        // The 3 portal categories follow a placeholder at index 0, which has id -1 and the app's
        // own string as its name.
        assertEquals(4, categories.size());
        assertEquals(-1, categories.get(0).getId());
        assertEquals(context.getString(R.string.left_menu_video_categories), categories.get(0).getName());
        assertEquals("Films", categories.get(1).getName());

        List<Integer> ids = new ArrayList<>();
        ArrayList<SubCategory> subCategories = controller.observeSubCategories().toBlocking().first();
        for (SubCategory subCategory : subCategories) {
            ids.add(subCategory.getId());
        }
        // Drama (11) is in Films and Series: listed once, under Films.
        assertEquals(List.of(-1, 11, 12, 13, 21, 31, 32), ids);
        // The subcategory at index 1, id 11, carries category id 1.
        assertEquals(1, subCategories.get(1).getCategoryId());
    }

    @Test
    public void resetClearsListAndFiltersButKeepsTheSortOption() {
        BehaviorSubject<ArrayList<MediaItem>> items = firstPage();
        // The sort option at index 1; the test expects it to put "Blue Valley" first.
        Category byName = NetworkUtils.getSortOptions(RuntimeEnvironment.getApplication(), 0).get(1);

        controller.setSortOption(byName);
        settle();
        assertEquals("Blue Valley", items.getValue().get(0).getName());

        controller.setFilterText("a");
        controller.setFavoritesOnly(true);
        // The filter text and favourites flag are set without a settle(), and reset() must clear
        // them along with the items and the selection.
        controller.reset();
        settle();
        assertNull(items.getValue());
        assertNull(controller.observeSelectedItem().getValue());
        assertNull(controller.getFilterText());
        assertFalse(controller.isFavoritesOnly());
        assertEquals(byName, controller.observeSortOption().getValue());
    }

    @Test
    public void aPageThatFailsKeepsTheListAndIsAskedForAgain() {
        BehaviorSubject<ArrayList<MediaItem>> items = firstPage();
        ArrayList<MediaItem> shown = items.getValue();
        List<ArrayList<MediaItem>> published = new CopyOnWriteArrayList<>();
        // Subscribing to a BehaviorSubject delivers its current value at once, so published starts
        // with 1 entry; the failed page adds a second.
        items.subscribe(published::add, ErrorHandlers::report);

        String[] tokens = breakSession();
        controller.requestReload(false);
        settle();
        // Both stale tokens are refused, so SessionManager asks for a new sign-in.
        assertTrue(SessionManager.getInstance().isReloginRequired());
        // The kept list is published again.
        assertEquals(2, published.size());
        assertSame(shown, published.get(1));
        assertEquals(50, shown.size());

        user.setAccessToken(tokens[0]);
        user.setRefreshToken(tokens[1]);
        // The flag is cleared as well as the tokens restored; the failed page is then asked for
        // again and brings the list to 60.
        SessionManager.getInstance().setReloginRequired(false);
        controller.requestReload(false);
        settle();
        assertEquals(60, items.getValue().size());
    }

    /** The Movies screen as the menu opens it, with its first page listed. */
    private MainActivity openMovies() throws InterruptedException {
        // The host then creates the services that the activity binds, as LauncherRun does.
        System.setProperty("robolectric.bindRealServices", "true");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) activity.findViewById(R.id.main_menu)).check(R.id.main_menu_movies);
        // Runs the posted fragment change; the first page then arrives from the controller's
        // thread, which the await below waits out.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.movies_list);
        StartTest.await(() -> list.getCount() == 50);
        return activity;
    }

    @Test
    public void theScreenListsThePageAndSetsTheCategory() throws Exception {
        MainActivity activity = openMovies();
        ListView list = activity.findViewById(R.id.movies_list);
        // The adapter yields each movie's name, not the MediaItem itself.
        assertEquals("Northern Lights", list.getItemAtPosition(0));

        Spinner subCategories = activity.findViewById(R.id.movies_subcategory);
        StartTest.await(() -> subCategories.getCount() > 1);
        // Position 1 is the first real subcategory, which narrows the list below 50.
        subCategories.setSelection(1);
        StartTest.await(() -> controller.getSubCategory() != null && list.getCount() < 50);
        Spinner categories = activity.findViewById(R.id.movies_category);
        StartTest.await(() -> categories.getCount() == 4);
        categories.setSelection(1);
        // Films holds every third movie: 20; the subcategory chosen before is cleared, and so is its spinner.
        StartTest.await(() -> list.getCount() == 20);
        assertEquals("Films", controller.getCategory().getName());
        StartTest.await(() -> subCategories.getSelectedItemPosition() == 0);
        assertNull(controller.getSubCategory());
    }

    @Test
    public void aTappedMovieIsSelectedAndPlaysWithItsSubtitles() throws Exception {
        // Set before the activity starts, so the player picks the English subtitle track of the
        // movie.
        Preferences.setSubtitleLanguage(RuntimeEnvironment.getApplication(), "eng");
        MainActivity activity = openMovies();
        ((ListView) activity.findViewById(R.id.movies_list)).performItemClick(null, 1, 1);
        MediaItem second = controller.getItems().getValue().get(1);
        VideoPlayerView player = (VideoPlayerView) ((ViewGroup) activity.findViewById(R.id.movies_player_container)).getChildAt(0);
        StartTest.await(() -> player.getMediaPlayer().isPlaying());
        assertEquals(second, controller.observeSelectedItem().getValue());
        // The source is built from the portal address, the movie id 2 and its 1080p file.
        assertEquals(TestSupport.portalUrl() + "/media/movies/2/1080p.mp4", player.getMediaPlayer().getDataSource());
        // The player's clock runs into the first cue of the movie's own English subtitles.
        RadioTest.await(() -> player.getSubtitleView().getText().toString().equals("The Last Harbour\n"));
        // Releasing the player deletes the downloaded subtitle files.
        File[] saved = activity.getCacheDir().listFiles((dir, name) -> name.startsWith("subtitle"));
        // Subtitle files must exist before release(), otherwise the deletion check below would
        // prove nothing.
        assertTrue(saved.length > 0);
        player.release();
        assertFalse(saved[0].exists());
    }

    @Test
    public void blankLinesBetweenAndAfterCuesAreSkipped() throws Exception {
        // Two cues, each followed by two blank lines; the start times 00:00:01,000 and
        // 00:00:03,000 become the keys 1000 and 3000, and the cue text keeps its trailing newline.
        TreeMap<Long, SubtitleController.Cue> cues = SubtitleController.parseSubtitles(new ByteArrayInputStream(
                "1\n00:00:01,000 --> 00:00:02,000\nHi\n\n\n2\n00:00:03,000 --> 00:00:04,000\nBye\n\n\n".getBytes()));
        assertEquals(List.of(1000L, 3000L), new ArrayList<>(cues.keySet()));
        assertEquals("Bye\n", cues.get(3000L).text);
    }
}
