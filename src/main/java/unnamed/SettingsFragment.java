/*
 * Presents stored playback settings and writes each change straight back to Preferences, with no
 * separate save step. createView reads every stored value and loads it into its control before
 * wiring most listeners. The controls are a slider over a fixed table of sizes, a mode spinner, a
 * pattern check box and a text field checked against a format, audio and subtitle language
 * spinners, and a fix-screen-size switch. The size slider can also be driven from keys through
 * handleKey, which enters an editing mode that routes key presses to the slider. The listeners
 * read the context captured in createView.
 */
package unnamed;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.extensions.views.ExtendedEditText;
import com.mimetec.stalkertv.extensions.views.Slider;

import java.util.Locale;
import java.util.regex.Matcher;

import androidx.core.content.ContextCompat;

public class SettingsFragment extends BaseFragment {

    /**
     * Captured in createView and used by every listener to reach Preferences and strings.
     */
    private Context context;
    private Spinner subtitleLanguageSpinner, audioLanguageSpinner;
    private FrameLayout checkboxContainer;
    private CheckBox patternCheckBox;
    private ExtendedEditText patternField;
    /**
     * True while the size row is in key editing mode; handleKey toggles it.
     */
    private boolean sizeEditing;
    private Slider sizeSlider;
    private TextView sizeLabel;
    private Spinner modeSpinner;
    private View sizeRow, fixScreenSizeRow;
    private Switch fixScreenSizeSwitch;
    /**
     * The allowed sizes in megabytes, as formatSize treats them, in ascending order with 24
     * entries. The slider works with indices 0 to 23 into this table.
     */
    private int[] sizeSteps = new int[]{
            100, 200, 400, 600, 800, 1000, 1250, 1500, 1750, 2000, 2500, 3000, 3500, 4000, 5000, 6000, 7000,
            8000, 9000, 10000, 12500, 15000, 17500, 20000
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        int size = Preferences.getSize(context);
        int mode = Preferences.getMode(context);
        boolean patternEnabled = Preferences.isPatternEnabled(context);
        String pattern = Preferences.getPattern(context);
        String audioLanguage = Preferences.getAudioLanguage(context);
        String subtitleLanguage = Preferences.getSubtitleLanguage(context);

        View rootView = inflater.inflate(R.layout.view_controller_settings, container, false);
        View brightnessRow = rootView.findViewById(R.id.settings_brightness_row);
        brightnessRow.setVisibility(View.VISIBLE);
        sizeSlider = rootView.findViewById(R.id.settings_size_seekbar);
        sizeLabel = rootView.findViewById(R.id.settings_size_label);
        modeSpinner = rootView.findViewById(R.id.settings_mode_select);
        sizeRow = rootView.findViewById(R.id.settings_size_row);
        View patternOption = rootView.findViewById(R.id.settings_pattern_option);
        View patternRow = rootView.findViewById(R.id.settings_pattern_row);
        checkboxContainer = rootView.findViewById(R.id.settings_pattern_checkbox);
        patternCheckBox = (CheckBox) checkboxContainer.getChildAt(0);
        patternField = rootView.findViewById(R.id.settings_pattern_edittext);
        audioLanguageSpinner = rootView.findViewById(R.id.settings_audio_select);
        subtitleLanguageSpinner = rootView.findViewById(R.id.settings_subtitle_select);
        fixScreenSizeRow = rootView.findViewById(R.id.settings_fixscreensize_row);
        fixScreenSizeSwitch = rootView.findViewById(R.id.settings_fixscreensize);

        sizeSlider.setMaxValue(sizeSteps.length - 1);
        // The label shows the stored value even when that value is not in the table.
        sizeLabel.setText(formatSize(size));
        int currentSizeStep = 0;
        // Finds the index of the stored size; a value not in the table leaves the slider at 0. For
        // 1500 the index is 7, which gives a position of 7/23, about 0.30.
        for (int i = 0; i < sizeSteps.length; i++) {
            if (sizeSteps[i] == size) {
                currentSizeStep = i;
                break;
            }
        }
        // Slider color fades from green to red as the size grows
        // Position is step / 23, so the top step is pure red.
        float position = currentSizeStep * 1.f / (sizeSteps.length - 1);
        ArgbEvaluator evaluator = new ArgbEvaluator();
        int currentColor = (Integer) evaluator.evaluate(position, Color.GREEN, Color.RED);
        sizeSlider.setMainColor(currentColor);
        sizeSlider.setValue(currentSizeStep);
        sizeSlider.setOnPositionChangeListener(new Slider.PositionListener() {
            @Override
            public void onValueChanged(Slider slider, int value) {
                // Uses the same mapping as at startup, then shows and saves the table value at the
                // new index, so each move is stored immediately.
                float position = value * 1.f / (sizeSteps.length - 1);
                ArgbEvaluator evaluator = new ArgbEvaluator();
                int currentColor = (Integer) evaluator.evaluate(position, Color.GREEN, Color.RED);
                sizeSlider.setMainColor(currentColor);
                sizeLabel.setText(formatSize(sizeSteps[value]));
                Preferences.setSize(context, sizeSteps[value]);
            }

            @Override
            public void onDragStart(Slider slider) {

            }

            @Override
            public void onDragStop(Slider slider) {

            }
        });
        // Key events on the row go to handleKey, so the slider can be adjusted without touch.
        sizeRow.setOnKeyListener(this::handleKey);

        modeSpinner.setAdapter(new LayoutAdapter(context, R.layout.item_layout));
        // The stored mode is the spinner position, and it is restored before the listener is
        // attached.
        modeSpinner.setSelection(mode);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Preferences.setMode(context, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        patternCheckBox.setChecked(patternEnabled);
        checkboxContainer.setOnClickListener(this::onCheckboxClick);
        patternField.setEnabled(patternEnabled);
        patternField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is saved on every change whether or not it matches the format; the
                // match only sets the field's error state.
                Preferences.setPattern(context, s.toString());
                // matches requires the whole text to fit the format, not just part of it.
                Matcher matcher = Patterns.PATTERN_FORMAT.matcher(s);
                if (matcher.matches()) {
                    patternField.setError(false);
                } else {
                    patternField.setError(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        patternField.setOnEditorActionListener(this::handleEditorAction);
        // Set after the watcher is attached, so the stored pattern is saved again and its error
        // state is shown at once.
        patternField.setText(pattern);

        // Upward focus from the audio spinner goes to the pattern field only while the field is
        // enabled; onCheckboxClick keeps this in step.
        if (patternEnabled)
            audioLanguageSpinner.setNextFocusUpId(R.id.settings_pattern_edittext);

        AudioLanguageAdapter audioLanguageAdapter = new AudioLanguageAdapter(context);
        audioLanguageSpinner.setAdapter(audioLanguageAdapter);
        if (null != audioLanguage) {
            // The search starts at position 1 and compares three-letter language codes. Without a
            // match the spinner keeps its default position.
            for (int i = 1; i < audioLanguageAdapter.getCount(); i++) {
                if (((Locale) audioLanguageSpinner.getItemAtPosition(i)).getISO3Language().equals(audioLanguage)) {
                    audioLanguageSpinner.setSelection(i);
                    break;
                }
            }
        }
        audioLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Locale value = (Locale) parent.getItemAtPosition(position);
                // A null item stores null, which clears the saved audio language; otherwise the
                // item's three-letter code is saved.
                if (null != value)
                    Preferences.setAudioLanguage(context, value.getISO3Language());
                else Preferences.setAudioLanguage(context, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        SubtitleLanguageAdapter subtitleLanguageAdapter = new SubtitleLanguageAdapter(context);
        subtitleLanguageSpinner.setAdapter(subtitleLanguageAdapter);
        if (null != subtitleLanguage) {
            // Same lookup as for audio, against the stored subtitle language.
            for (int i = 1; i < subtitleLanguageAdapter.getCount(); i++) {
                if (((Locale) subtitleLanguageSpinner.getItemAtPosition(i)).getISO3Language().equals(subtitleLanguage)) {
                    subtitleLanguageSpinner.setSelection(i);
                    break;
                }
            }
        }
        subtitleLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Locale value = (Locale) parent.getItemAtPosition(position);
                // A null item clears the saved subtitle language.
                if (null != value)
                    Preferences.setSubtitleLanguage(context, value.getISO3Language());
                else Preferences.setSubtitleLanguage(context, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        boolean fixScreenSize = Preferences.isFixScreenSize(getMainActivity());
        fixScreenSizeSwitch.setChecked(fixScreenSize);
        // A click on the whole row flips the switch, and the switch's own listener saves the
        // change, so both paths store it the same way.
        fixScreenSizeRow.setOnClickListener(this::toggleSwitchRow);
        fixScreenSizeSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
        return rootView;
    }

    // Enter/center toggles slider editing mode; back leaves it
    private boolean handleKey(View v, int keyCode, KeyEvent event) {
        // For down events, Enter or center toggles editing with a matching background, and Back
        // while editing leaves editing and is consumed. Every other down key, including the
        // toggling ones, goes on to the slider, whose result is returned. Other actions are
        // consumed only while editing.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode) {
                if (!sizeEditing) {
                    sizeEditing = true;
                    sizeRow.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                } else {
                    sizeEditing = false;
                    ViewStyler.setBackgroundResource(sizeRow, R.drawable.bg_rounded_transp);
                }
            } else if (KeyEvent.KEYCODE_BACK == keyCode) {
                if (sizeEditing) {
                    sizeEditing = false;
                    ViewStyler.setBackgroundResource(sizeRow, R.drawable.bg_rounded_transp);
                    // The slider still sees this Back press, but the result is fixed to true so
                    // the event goes no further.
                    sizeSlider.onKeyDown(keyCode, event);
                    return true;
                }
            }

            return sizeSlider.onKeyDown(keyCode, event);
        } else
            return sizeEditing;
    }

    private void onCheckboxClick(View view) {
        // The new state is the inverse of the check box, because the click listener sits on the
        // container.
        boolean patternEnabled = !patternCheckBox.isChecked();
        patternCheckBox.setChecked(patternEnabled);
        patternField.setEnabled(patternEnabled);
        if (patternEnabled)
            audioLanguageSpinner.setNextFocusUpId(R.id.settings_pattern_edittext);
        else audioLanguageSpinner.setNextFocusUpId(R.id.settings_pattern_checkbox);
        Preferences.setPatternEnabled(context, patternEnabled);
    }

    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Done only hides the keyboard; the text was already saved while typing.
            NetworkUtils.hideKeyboard(patternField);
            return true;
        }

        return false;
    }

    private void toggleSwitchRow(View view) {
        fixScreenSizeSwitch.setChecked(!fixScreenSizeSwitch.isChecked());
    }

    private void onSwitchChanged(CompoundButton view, boolean checked) {
        Preferences.setFixScreenSize(getMainActivity(), checked);
    }

    private String formatSize(int value) {
        // Below 1000 the value is shown in megabytes; otherwise it is divided by 1000 as a float.
        // For example, 600 gives "600" with the MB label, while 1500 gives "1.5" and 10000 gives
        // "10.0" with the GB label.
        if (value < 1000)
            return value + " " + context.getString(R.string.mime_mbytes);
        else return value * 1.f / 1000 + " " + context.getString(R.string.mime_gbytes);
    }
}
