/*
 * Runs Robolectric tests on the app's custom controls: MessageDialog, the menu radio buttons and
 * their group, Slider and ScrollingPagerIndicator. Each test builds its control in a plain
 * Activity created with the test instance. It drives the control with keys, clicks or setters,
 * then asserts on views, colours, focus or a log string that listeners append to. Drawing is
 * checked through a Canvas whose drawCircle override records positions or colours instead of
 * painting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mimetec.stalkertv.MainActivity;
import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.extensions.pageindicator.ScrollingPagerIndicator;
import com.mimetec.stalkertv.extensions.views.MenuRadioButton;
import com.mimetec.stalkertv.extensions.views.RadioGroupFocused;
import com.mimetec.stalkertv.extensions.views.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own Activity and an empty
     * log.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StringBuilder log = new StringBuilder();

    private static int colorOf(View view) {
        // getCurrent picks the drawable for the view's present state, so the colour follows the
        // pressed or checked state of a state list background.
        return ((ColorDrawable) view.getBackground().getCurrent()).getColor();
    }

    /** A 240 px wide slider on screen whose drags and values go to the log. */
    private Slider slider() {
        Slider slider = new Slider(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(slider, new FrameLayout.LayoutParams(240, 40));
        activity.setContentView(frame);
        // Idling the main looper lets layout run, so the slider has its 240 px width before values
        // are set or drawn.
        shadowOf(Looper.getMainLooper()).idle();
        slider.setOnPositionChangeListener(new Slider.PositionListener() {
            public void onDragStart(Slider s) {
                log.append("start ");
            }

            public void onValueChanged(Slider s, int value) {
                log.append(value).append(' ');
            }

            public void onDragStop(Slider s) {
                log.append("stop ");
            }
        });
        return slider;
    }

    @Test
    public void dialogShowsItsBarOnceBothButtonsAreSetInTheThemeColours() {
        MessageDialog dialog = new MessageDialog(activity);
        MessageDialog[] clicked = new MessageDialog[1];
        dialog.applyTheme(activity, 0xff263238, 0xffffb300);
        assertEquals(0xff263238, colorOf((View) dialog.findViewById(R.id.container).getParent()));
        // The title bar takes the accent colour at half alpha, so 0xffffb300 becomes 0x80ffb300.
        assertEquals(0x80ffb300, colorOf(dialog.findViewById(R.id.title_bar)));
        assertEquals(0xff263238, dialog.findViewById(R.id.positive_button).getBackgroundTintList().getDefaultColor());
        dialog.setPositiveButton(R.string.ok, d -> clicked[0] = d);
        // With only the positive button set, the bar stays hidden; adding the negative button
        // shows it.
        assertEquals(View.GONE, dialog.findViewById(R.id.button_bar).getVisibility());
        dialog.setNegativeButton(R.string.cancel, MessageDialog::dismiss);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button_bar).getVisibility());
        dialog.setMessage("See https://example.com/help");
        // Leaving touch mode lets the button take focus through requestFocus and receive D-pad
        // keys.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        dialog.show();

        TextView message = (TextView) dialog.findViewById(R.id.message_view);
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        // The link in the message becomes one clickable URL span.
        assertEquals(1, message.getUrls().length);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.findViewById(R.id.positive_button).requestFocus());
        Dialog shown = ShadowDialog.getLatestDialog();
        // Left from the positive button is not consumed by the dialog.
        assertFalse(shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // A centre press and release clicks the focused positive button, which hands the dialog to
        // its listener.
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertSame(dialog, clicked[0]);
        clicked[0] = null;
        dialog.findViewById(R.id.positive_button).performClick();
        assertSame(dialog, clicked[0]);
        dialog.findViewById(R.id.negative_button).performClick();
        // The negative button's handler dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void customViewTakesFocusOnShowCloseCancelsAndShowAgainShows() {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle("");
        // An empty title hides the header bar, and showing the close button brings it back.
        assertEquals(View.GONE, dialog.findViewById(R.id.header_bar).getVisibility());
        dialog.setCloseVisible(true);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.header_bar).getVisibility());
        dialog.setOnCancelListener(d -> log.append("cancelled"));
        dialog.setCustomLayout(R.layout.item_layout);
        ViewGroup container = (ViewGroup) dialog.findViewById(R.id.container);
        assertTrue(container.getChildAt(0) instanceof TextView);
        EditText field = new EditText(activity);
        // The field needs an id so that setFocusId can name it; this one is offset from an
        // existing resource id.
        field.setId(R.id.check_box + 1);
        dialog.setCustomView(field);
        dialog.setFocusId(field.getId());
        dialog.show();

        assertTrue(field.isFocused());
        // Close acts as cancel: once the looper has run, the cancel listener has logged.
        dialog.findViewById(R.id.close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancelled", log.toString());
        dialog.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        dialog.setCustomLayout(0);
        // Layout 0 removes the custom content and leaves the container empty.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void menuButtonsTakeStateColoursAndTheGroupFocusesFirstOrChecked() {
        // Clears the signed-in users, so SessionManager reports no portal account when
        // MainActivity starts.
        SessionManager.getInstance().getUsers().onNext(new ArrayList<>());
        TestSupport.pointPreferences("wrong");
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroupFocused menu = new RadioGroupFocused(launcher);
        MenuRadioButton first = new MenuRadioButton(launcher, null, android.R.attr.radioButtonStyle);
        MenuRadioButton second = new MenuRadioButton(launcher, null, android.R.attr.radioButtonStyle);
        menu.addView(first);
        menu.addView(second);
        ((ViewGroup) launcher.findViewById(R.id.main_screen)).addView(menu);
        // The accent comes from the activity's theme manager and is the colour a checked menu
        // button should take.
        int accent = launcher.getThemeManager().getTheme().getAccentColor();
        int focus = launcher.getColor(R.color.menu_focus);

        // With no state set, the state list has no drawable for the button.
        assertNull(first.getBackground().getCurrent());
        first.setPressed(true);
        assertEquals(focus, colorOf(first));
        menu.check(second.getId());
        menu.focusFirstChild();
        assertTrue(first.isFocused());
        // focusFirstChild goes to the first button whichever one is checked, while
        // focusCheckedChild goes to the checked one.
        menu.focusCheckedChild();
        assertTrue(second.isFocused());
        assertEquals(accent, colorOf(second));
    }

    @Test
    public void sliderClampsItsValuesAndStepsByKeysOnlyAfterEnterUntilBack() {
        Slider slider = slider();
        // Arrows are ignored until centre puts the slider into key editing. Back ends it, after
        // which left is ignored again.
        assertFalse(slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null));
        assertTrue(slider.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null));
        assertTrue(slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null));
        assertTrue(slider.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertFalse(slider.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null));
        slider.setValue(-5);
        slider.setValue(140);
        slider.setMaxValue(50);
        slider.setBufferValue(80);
        assertEquals(50, slider.getBufferValue());
        // Trace: the keyed step logs 1 between start and stop. setValue(-5) clamps to 0 and
        // setValue(140) clamps to the default maximum of 100. Lowering the maximum to 50 pulls the
        // value down to 50. The buffer of 80 is clamped to 50 without a log entry.
        assertEquals("start 1 stop 0 100 50 ", log.toString());

        View settings = LayoutInflater.from(activity).inflate(R.layout.view_controller_settings, null);
        // The size slider inflated from view_controller_settings reports a slider width of 4.
        assertEquals(4, ((Slider) settings.findViewById(R.id.settings_size_seekbar)).getSliderWidth());
    }

    @Test
    public void sliderThumbMovesWithANewMaximum() {
        Slider slider = slider();
        slider.setValue(50);
        slider.setMaxValue(200);
        float[] x = new float[1];
        slider.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                x[0] = cx;
            }
        });
        // With value 50 and a new maximum of 200, the thumb's centre lands at x 66 on the 240 px
        // slider. The assertion allows no difference.
        assertEquals(66, x[0], 0);
    }

    @Test
    public void sliderStateSurvivesAParcelButTheBufferDoesNot() {
        Slider slider = slider();
        slider.setId(7);
        slider.setMaxValue(60);
        slider.setValue(30);
        slider.setBufferValue(20);
        SparseArray<Parcelable> states = new SparseArray<>();
        slider.saveHierarchyState(states);
        Parcel parcel = Parcel.obtain();
        // Writing and reading the saved state through a real Parcel tests the state's Parcelable
        // code, not just the object held in memory.
        parcel.writeParcelable(states.get(7), 0);
        parcel.setDataPosition(0);
        states.put(7, parcel.readParcelable(Slider.class.getClassLoader()));

        Slider restored = new Slider(activity);
        restored.setId(7);
        restored.restoreHierarchyState(states);
        assertEquals(30, restored.getValue());
        assertEquals(60, restored.getMaxValue());
        // Value and maximum come back, but the buffer of 20 isn't saved and reads 0.
        assertEquals(0, restored.getBufferValue());
    }

    /** The indicator's dots as drawn: '*' lit, '.' not. */
    private static String dots(View indicator) {
        StringBuilder dots = new StringBuilder();
        indicator.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                // White paint marks the lit dot; any other colour counts as unlit.
                dots.append(paint.getColor() == 0xffffffff ? '*' : '.');
            }
        });
        return dots.toString();
    }

    @Test
    public void pagerIndicatorDotsFollowTheAdapterAndThePage() {
        // The count sits in an array so that the anonymous adapter can report a changed page
        // count.
        int[] count = {3};
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return count[0];
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(adapter);
        ScrollingPagerIndicator indicator = new ScrollingPagerIndicator(activity);
        indicator.attachToPager(pager);
        assertEquals("*..", dots(indicator));
        pager.setCurrentItem(2);
        assertEquals("..*", dots(indicator));
        count[0] = 5;
        adapter.notifyDataSetChanged();
        // After the count grows to 5 and the adapter notifies, five dots show with page 2 still
        // lit.
        assertEquals("..*..", dots(indicator));
        indicator.detachFromPager();
        pager.setCurrentItem(0);
        // Once detached, the indicator ignores the pager's move to page 0.
        assertEquals("..*..", dots(indicator));
        indicator.attachToPager(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        indicator.detachFromPager();
        adapter.notifyDataSetChanged();
        // The five dots with the first one lit show that the indicator draws the five-page adapter
        // at page 0. The one-page adapter set while attached is not drawn, and the old adapter's
        // notify after detaching changes nothing.
        assertEquals("*....", dots(indicator));
    }
}
