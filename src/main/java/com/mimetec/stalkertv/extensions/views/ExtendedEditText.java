package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mimetec.stalkertv.R;

/**
 * EditText that can show an error state without a popup message: its underline turns red.
 */
public class ExtendedEditText extends EditText {

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True tints the background (the underline) with edit_text_error; false gives it back its
     * own colours.
     */
    public void setError(boolean error) {
        setBackgroundTintList(error ? ColorStateList.valueOf(getContext().getColor(R.color.edit_text_error)) : null);
    }
}
