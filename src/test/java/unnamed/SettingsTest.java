/*
 * Tests the launcher's settings screen. It covers the storage-size slider driven by touch and by
 * remote keys, the mode and language spinners, the screen-size switch and the pattern field, and
 * checks that reopening restores saved values. Setup empties the user list and points preferences
 * at a password the portal refuses, so no one signs in. It then checks the settings menu item and
 * idles the main looper, so the settings view is inside main_screen. Each test checks both the
 * widget state and the value Preferences stores, which the screen writes as soon as a widget
 * changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.mimetec.stalkertv.MainActivity;
import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.extensions.views.ExtendedEditText;
import com.mimetec.stalkertv.extensions.views.Slider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private View screen;

    /** The launcher, signed out so it shows no other screen, with Settings picked in its menu. */
    @Before
    public void open() {
        // An empty user list means nobody is signed in when the launcher starts.
        SessionManager.getInstance().getUsers().onNext(new ArrayList<>());
        TestSupport.pointPreferences("wrong");
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) launcher.findViewById(R.id.main_menu)).check(R.id.main_menu_settings);
        // Runs the work posted by checking the menu item, so the settings views exist before they
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        screen = launcher.findViewById(R.id.main_screen);
    }

    /**
     * The return type is inferred at each call, so callers get typed views without a cast. Lookups
     * are limited to the settings screen.
     */
    private <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    private String label() {
        return ((TextView) view(R.id.settings_size_label)).getText().toString();
    }

    /**
     * Sends only a key-down and returns whether the view consumed it. The key tests assert on that
     * return value.
     */
    private static boolean key(View view, int keyCode) {
        return view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** Presses at x, drags to 0 and lifts at x. */
    private static void tap(View view, float x) {
        // Only the lift point decides the value. Tapping at 0 gives the minimum, and tapping at
        // the full width gives the maximum, even though the drag passes through 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** Selects the language with this three-letter code, as the user would in the spinner. */
    private void select(int spinnerId, String iso3) {
        Spinner spinner = view(spinnerId);
        // Position 0 is the entry that saves no language (the subtitle reset below stores null),
        // so the loop starts at 1. If several entries match, the last one stays selected.
        for (int i = 1; i < spinner.getCount(); i++) {
            if (((Locale) spinner.getItemAtPosition(i)).getISO3Language().equals(iso3)) spinner.setSelection(i);
        }
        // Spinner selection callbacks are posted to the main looper, so idling is what makes the
        // choice reach Preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sizeSliderStepsByTouchFromGreenToRed() {
        Slider slider = view(R.id.settings_size_seekbar);
        // With nothing saved yet, the label shows the default of 1.0 GB, which is 1000 MB.
        assertEquals("1.0 GB", label());
        tap(slider, 0);
        // The leftmost position is 100 MB and the slider's colour is pure green.
        assertEquals("100 MB", label());
        assertEquals(0xff00ff00, slider.getMainColor());
        tap(slider, slider.getWidth());
        assertEquals("20.0 GB", label());
        assertEquals(0xffff0000, slider.getMainColor());
        // Size is stored in megabytes, and the label turns it into gigabytes: 20000 is stored for
        // "20.0 GB", as 1250 is for "1.25 GB".
        assertEquals(20000, Preferences.getSize(context));
    }

    @Test
    public void enterThenArrowsStepTheSizeAndBackLeaves() {
        View row = view(R.id.settings_size_row);
        assertTrue(row.requestFocus());
        // Before Enter the row is only focused, so arrow keys are not consumed and the size stays
        // the same.
        assertFalse(key(row, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(key(row, KeyEvent.KEYCODE_ENTER));
        // Enter puts the row into edit mode, which is shown as a solid colour background.
        assertTrue(row.getBackground() instanceof ColorDrawable);
        // In edit mode one right step raises 1000 MB to 1250 MB, and the new value is saved at
        // once.
        assertTrue(key(row, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("1.25 GB", label());
        assertEquals(1250, Preferences.getSize(context));
        // Back leaves edit mode and is consumed. After that, both arrows and Back pass through
        // unhandled.
        assertTrue(key(row, KeyEvent.KEYCODE_BACK));
        assertFalse(row.getBackground() instanceof ColorDrawable);
        assertFalse(key(row, KeyEvent.KEYCODE_DPAD_LEFT));
        assertFalse(key(row, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void spinnersAndSwitchSaveTheirValues() {
        ((Spinner) view(R.id.settings_mode_select)).setSelection(2);
        select(R.id.settings_audio_select, "deu");
        select(R.id.settings_subtitle_select, "fra");
        assertEquals(2, Preferences.getMode(context));
        assertEquals("deu", Preferences.getAudioLanguage(context));
        assertEquals("fra", Preferences.getSubtitleLanguage(context));
        ((Spinner) view(R.id.settings_subtitle_select)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Preferences.getSubtitleLanguage(context));

        // Clicking the whole row toggles the switch inside it.
        view(R.id.settings_fixscreensize_row).performClick();
        assertTrue(((Switch) view(R.id.settings_fixscreensize)).isChecked());
        assertTrue(Preferences.isFixScreenSize(context));
    }

    @Test
    public void patternCheckboxEnablesTheFieldWhichShowsItsErrorState() {
        // The checkbox is wrapped in a FrameLayout. Clicking the frame toggles its first child,
        // the real CheckBox.
        FrameLayout box = view(R.id.settings_pattern_checkbox);
        ExtendedEditText field = view(R.id.settings_pattern_edittext);
        assertFalse(field.isEnabled());
        box.performClick();
        assertTrue(((CheckBox) box.getChildAt(0)).isChecked());
        assertTrue(field.isEnabled());
        assertTrue(Preferences.isPatternEnabled(context));
        // Once the field is enabled, moving up from the audio spinner leads to the pattern field,
        // so remote keys can reach it.
        assertEquals(R.id.settings_pattern_edittext, view(R.id.settings_audio_select).getNextFocusUpId());

        // The pattern is saved exactly as typed. A background tint is set for "news/%d" and
        // cleared for "news 1".
        field.setText("news/%d");
        assertEquals("news/%d", Preferences.getPattern(context));
        assertNotNull(field.getBackgroundTintList());
        field.setText("news 1");
        assertNull(field.getBackgroundTintList());
    }

    @Test
    public void reopeningShowsTheSavedValues() {
        Preferences.setSize(context, 2500);
        Preferences.setMode(context, 1);
        Preferences.setPatternEnabled(context, true);
        Preferences.setPattern(context, "a/b");
        Preferences.setAudioLanguage(context, "deu");
        Preferences.setFixScreenSize(context, true);
        // Runs setup again, so a new launcher builds the screen from the values saved above.
        open();

        // A saved size of 2500 MB puts the slider at value 10, and the label shows "2.5 GB".
        assertEquals(10, ((Slider) view(R.id.settings_size_seekbar)).getValue());
        assertEquals("2.5 GB", label());
        assertEquals(1, ((Spinner) view(R.id.settings_mode_select)).getSelectedItemPosition());
        ExtendedEditText field = view(R.id.settings_pattern_edittext);
        assertTrue(field.isEnabled());
        assertEquals("a/b", field.getText().toString());
        assertNotNull(field.getBackgroundTintList());
        assertEquals("deu", ((Locale) ((Spinner) view(R.id.settings_audio_select)).getSelectedItem()).getISO3Language());
        // No subtitle language is saved, so the spinner stays on its first entry.
        assertEquals(0, ((Spinner) view(R.id.settings_subtitle_select)).getSelectedItemPosition());
        assertTrue(((Switch) view(R.id.settings_fixscreensize)).isChecked());
    }
}
