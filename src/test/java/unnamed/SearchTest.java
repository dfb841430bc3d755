/*
 * Checks that the search panel beside the radio list changes what the list shows: a name query, a
 * favourites-only box and a sort preset. Setup signs in and opens the radio screen; each test then
 * changes one panel widget. The test polls the list adapter until it shows the expected channels,
 * because the list updates after the change rather than at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.mimetec.stalkertv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search panel beside the radio list: what it sets is seen in the list the radio screen shows. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The radio ListView opened in setup, whose adapter holds the channels currently shown.
     */
    private ListView list;
    /**
     * Root of the list's view tree. The search widgets are looked up from here because they sit
     * beside the list, not inside it.
     */
    private View root;

    @Before
    public void start() throws InterruptedException {
        TestSupport.signIn();
        list = RadioTest.showRadio();
        root = list.getRootView();
    }

    /**
     * Reads the adapter again on every call, so a polled condition sees each new filtered or
     * sorted result instead of a snapshot.
     */
    private List<Channel> shown() {
        List<Channel> channels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            channels.add((Channel) list.getAdapter().getItem(i));
        }
        return channels;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Channel channel : shown()) {
            names.add(channel.getName());
        }
        return names;
    }

    @Test
    public void queryFiltersByNamePrefixAndAnEmptyOneShowsAll() throws InterruptedException {
        EditText field = root.findViewById(R.id.search_edittext);
        // The trailing newline, as an Enter key would add, must not stay in the field: the next
        // line expects the text to be exactly "C".
        field.setText("C\n");
        assertEquals("C", field.getText().toString());
        // Only the three names starting with C remain, and they keep the list's unsorted order
        // rather than being sorted A to Z.
        RadioTest.await(() -> names().equals(Arrays.asList("Classic Hits", "Chill Waves", "Country Road")));
        field.setText("");
        // Clearing the query brings back all eight channels.
        RadioTest.await(() -> names().size() == 8);
    }

    @Test
    public void favouritesOnlyLetsOnlyFavouritesThrough() throws InterruptedException {
        ((CheckBox) list.getAdapter().getView(6, null, list).findViewById(R.id.radio_favorite)).setChecked(true);
        ((CheckBox) root.findViewById(R.id.search_option_before_start)).setChecked(true);
        // Row 6 was just ticked as a favourite, so the wait expects Opera House to remain while at
        // least one other channel drops out.
        RadioTest.await(() -> names().contains("Opera House") && names().size() < 8);
        // Every remaining row must be a favourite, including any that were favourites before the
        // test.
        for (Channel channel : shown()) {
            assertTrue(channel.isFavorite());
        }
    }

    @Test
    public void aSortPresetOrdersTheList() throws InterruptedException {
        ((Spinner) root.findViewById(R.id.search_categories_spinner)).setSelection(1);
        // Preset 1 sorts all eight channels by name, A to Z.
        RadioTest.await(() -> names().equals(Arrays.asList("Chill Waves", "Classic Hits", "Country Road",
                "Dance Floor", "Jazz Lounge", "News Talk", "Opera House", "Rock Arena")));
    }
}
