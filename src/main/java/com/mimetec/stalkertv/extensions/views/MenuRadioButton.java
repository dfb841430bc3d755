/*
 * Radio button for menus whose background is a state list of solid colors: the theme's accent
 * color when checked, and the menu focus color when focused, hovered or pressed. The context
 * passed in must implement Actions, because the theme is read through it at construction.
 */
package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.mimetec.stalkertv.R;

import unnamed.Actions;
import unnamed.BaseRadioButton;
import unnamed.Theme;

public class MenuRadioButton extends BaseRadioButton {

    public MenuRadioButton(Context context) {
        this(context, null);
    }

    public MenuRadioButton(Context context, AttributeSet attrs) {
        // default style attribute
        this(context, attrs, 2130969009);
    }

    public MenuRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Theme theme = ((Actions) context).getThemeManager().getTheme();

        // StateListDrawable uses the first entry whose states match, so the checked color wins
        // over focus when both apply; when no entry matches, no color is drawn.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(theme.getAccentColor()));
        drawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(getResources().getColor(R.color.menu_focus)));
        drawable.addState(new int[]{android.R.attr.state_hovered}, new ColorDrawable(getResources().getColor(R.color.menu_focus)));
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getResources().getColor(R.color.menu_focus)));

        setBackground(drawable);
    }
}
