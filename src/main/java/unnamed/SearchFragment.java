/*
 * Builds a themed search panel whose text field, favorites check box and category spinner together
 * define the filter on the user's channel list controller. Every control feeds applyFilter, which
 * packs the trimmed text, the check state and the selected category into a PlaybackSource and
 * hands it to the controller. Text edits are debounced by one second, while check box and spinner
 * changes apply at once. The controls start from the controller's current query, favorites flag
 * and sort option. A touch-mode listener shows the overlay only in touch mode, and onDestroyView
 * cancels any pending debounce and removes that listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.users.User;

import java.util.Timer;
import java.util.TimerTask;

public class SearchFragment extends BaseFragment {

    /**
     * Holds the pending debounce; it is replaced on each edit and cancelled on destroy.
     */
    private Timer debounceTimer;
    private View rootView;
    private View overlayView;
    private EditText searchField;
    private CheckBox favoritesOnlyCheckBox;
    private Spinner categorySpinner;

    /**
     * The user's channel list controller; it is read for the initial state and written by
     * applyFilter.
     */
    private ChannelListController filter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final User user = getMainActivity().getCurrentUser();
        if (user == null) {
            // Without a user the base view is used and none of the fields here are set.
            return super.createView(inflater, container, savedInstanceState);
        }

        final Theme theme = user.getTheme();
        final Drawable magnifierDrawable = NetworkUtils.getDrawable(getMainActivity(), R.drawable.ic_ic_search_white_24dp);
        final Drawable accentMagnifierDrawable = NetworkUtils.getDrawable(getMainActivity(), R.drawable.ic_ic_search_toolbar_white_24dp);
        final Drawable crossDrawable = NetworkUtils.getDrawable(getMainActivity(), R.drawable.ic_ic_clear_white_24dp);
        // Each drawable is tinted only if it loaded. The plain magnifier and the cross use the
        // text color, and the active magnifier uses the accent color.
        if (magnifierDrawable != null)
            magnifierDrawable.setColorFilter(theme.getTextColor(), PorterDuff.Mode.SRC_ATOP);
        if (accentMagnifierDrawable != null)
            accentMagnifierDrawable.setColorFilter(theme.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        if (crossDrawable != null)
            crossDrawable.setColorFilter(theme.getTextColor(), PorterDuff.Mode.SRC_ATOP);

        rootView = inflater.inflate(R.layout.view_controller_search, container, false);
        overlayView = rootView.findViewById(R.id.search_overlay);
        searchField = rootView.findViewById(R.id.search_edittext);
        filter = user.getChannelListController();

        favoritesOnlyCheckBox = rootView.findViewById(R.id.search_option_before_start);
        categorySpinner = rootView.findViewById(R.id.search_categories_spinner);
        favoritesOnlyCheckBox.setTextColor(theme.getTextColor());
        searchField.setTextColor(theme.getTextColor());
        searchField.setHintTextColor(theme.getHintColor());
        categorySpinner.getBackground().setColorFilter(theme.getTextColor(), PorterDuff.Mode.SRC_ATOP);
        categorySpinner.setPopupBackgroundDrawable(new ColorDrawable(theme.getBackgroundColor()));
        PresetAdapter adapter = new PresetAdapter(getMainActivity(), user);

        String query = filter.getQuery();
        boolean favoritesOnly = filter.isFavoritesOnly();

        // A non-empty query shows the accent magnifier on the left and the clear cross on the
        // right. handleClearTouch depends on the cross being the right-hand drawable.
        if (!TextUtils.isEmpty(query))
            searchField.setCompoundDrawablesWithIntrinsicBounds(accentMagnifierDrawable, null, crossDrawable, null);
        else searchField.setCompoundDrawablesWithIntrinsicBounds(magnifierDrawable, null, null, null);
        // The saved values are restored before the watcher and the check listener are attached, so
        // setting them does not trigger a filter.
        searchField.setText(query);
        favoritesOnlyCheckBox.setChecked(favoritesOnly);

        applyCheckTint(theme, favoritesOnlyCheckBox);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Line breaks are stripped; the field is re-set and handled on the next call
                String sanitized = s.toString().replaceAll("\n", "").replaceAll("\r", "");
                // Setting the text re-enters onTextChanged with the cleaned text, which then
                // passes this check and runs the rest of the method.
                if (!sanitized.equals(s.toString())) {
                    searchField.setText(sanitized);
                    return;
                }

                if (s.length() > 0)
                    searchField.setCompoundDrawablesWithIntrinsicBounds(accentMagnifierDrawable, null, crossDrawable, null);
                else searchField.setCompoundDrawablesWithIntrinsicBounds(magnifierDrawable, null, null, null);

                // Cancelling the previous timer drops its pending task, so only the last edit
                // within a second applies. Typing two letters 300 ms apart filters once, 1000 ms
                // after the second letter.
                if (null != debounceTimer) debounceTimer.cancel();
                // A cancelled java.util.Timer cannot schedule again, so a new Timer is made for
                // every edit. The task runs on that Timer's own thread and hands the filter to the
                // main thread.
                debounceTimer = new Timer();
                debounceTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Posting to the field moves applyFilter from the timer thread to the main
                        // thread, where the views are read.
                        searchField.post(SearchFragment.this::applyFilter);
                    }
                }, 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchField.setOnTouchListener(this::handleClearTouch);
        searchField.setOnFocusChangeListener(this::updateKeyboard);
        searchField.setOnEditorActionListener(this::handleEditorAction);
        favoritesOnlyCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onFilterChecked(theme, buttonView, isChecked));

        categorySpinner.setAdapter(adapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                applyFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The item listener is already attached, so restoring the saved sort option here can reach
        // applyFilter.
        categorySpinner.setSelection(adapter.getPosition(filter.getSortOption()));

        rootView.getViewTreeObserver().addOnTouchModeChangeListener(touchModeListener);
        return rootView;
    }

    private ViewTreeObserver.OnTouchModeChangeListener touchModeListener = new ViewTreeObserver.OnTouchModeChangeListener() {
        @Override
        public void onTouchModeChanged(boolean isInTouchMode) {
            // Null check because onDestroyView clears overlayView.
            if (null != overlayView)
                overlayView.setVisibility(isInTouchMode ? View.VISIBLE : View.GONE);
        }
    };

    // A tap on the right-hand compound drawable clears the field
    private boolean handleClearTouch(View v, MotionEvent event) {
        // Only the press can start a clear, so a whole gesture yields at most one clear.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) return false;

        EditText editText = (EditText) v;
        // Index 2 is the right-hand drawable. It is null while the field is empty, so taps then
        // pass through.
        Drawable drawableRight = editText.getCompoundDrawables()[2];
        if (drawableRight == null) return false;

        // The hit area is the rightmost strip as wide as the cross: with a 600 px field and a 48
        // px cross, a tap at x 552 or beyond clears. Clearing then runs the text watcher, which
        // swaps the icons and debounces a filter for the empty text.
        if (event.getX() >= (editText.getWidth() - drawableRight.getBounds().width())) {
            searchField.setText("");
            return true;
        } else return false;
    }

    private void updateKeyboard(View v, boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager) getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Gaining focus needs no action. On losing focus the keyboard is hidden and, from KitKat
        // on, the system UI is hidden too.
        if (hasFocus) {
        } else {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                NetworkUtils.hideSystemUi(getMainActivity());
        }
    }

    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search key only closes the keyboard and consumes the action; the filter still comes
        // from the debounce.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        } else {
            return false;
        }
    }

    private void onFilterChecked(Theme theme, CompoundButton buttonView, boolean isChecked) {
        applyFilter();
        // The tint is recomputed from the new check state: accent color when checked, text color
        // otherwise.
        applyCheckTint(theme, favoritesOnlyCheckBox);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != debounceTimer) {
            // Cancelling keeps a pending task from posting applyFilter after the view is torn
            // down.
            debounceTimer.cancel();
            debounceTimer = null;
        }

        if (null != rootView && null != rootView.getViewTreeObserver())
            rootView.getViewTreeObserver().removeOnTouchModeChangeListener(touchModeListener);

        rootView = null;
        overlayView = null;
    }

    private void applyCheckTint(Theme theme, CheckBox checkBox) {
        int filterCheckColor = checkBox.isChecked() ? theme.getAccentColor() : theme.getTextColor();
        NetworkUtils.setCheckBoxTint(filterCheckColor, checkBox);
    }

    private void applyFilter() {
        filter.setSource(buildQuery());
    }

    private PlaybackSource buildQuery() {
        // getSelectedItem is null when the spinner has no selection, so the category may be null.
        return new PlaybackSource(
                searchField.getText().toString().trim(),
                favoritesOnlyCheckBox.isChecked(),
                (Category) categorySpinner.getSelectedItem());
    }

}
