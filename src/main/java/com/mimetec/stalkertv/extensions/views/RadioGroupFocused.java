/*
 * Radio group with helpers that move focus into the group, either to its first child or to its
 * checked radio button.
 */
package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import unnamed.FocusLostListener;

public class RadioGroupFocused extends RadioGroup {

    public RadioGroupFocused(Context context) {
        super(context);
    }

    public RadioGroupFocused(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFocusLostListener(FocusLostListener listener) {

    }

    /**
     * Focuses child 0 whatever its type; an empty group is left alone.
     */
    public void focusFirstChild() {
        if (getChildCount() > 0) {
            getChildAt(0).requestFocus();
        }
    }

    /**
     * Scans children in order and focuses the first checked RadioButton, skipping other view
     * types; if none is checked, focus does not move.
     */
    public void focusCheckedChild() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) getChildAt(i);
                if (radioButton.isChecked()) {
                    radioButton.requestFocus();
                    return;
                }
            }
        }
    }
}
