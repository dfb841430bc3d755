/*
 * Resolves seven theme colours from resources once, when constructed, and returns them as ARGB
 * ints through getters, so later calls need no resource lookup.
 */
package unnamed;

import android.content.Context;

import com.mimetec.stalkertv.R;

/**
 * The user's colours, read once from the theme_* colour resources.
 */
public class Theme {
    private final int accentColor, textColor, hintColor, backgroundColor, dialogBackground, rowHighlight, rowHighlightText;

    /**
     * Context.getColor needs API 23 or later. The colours are fixed at construction, so a later
     * configuration change doesn't reach an existing Theme.
     */
    public Theme(Context context) {
        accentColor = context.getColor(R.color.theme_accent);
        textColor = context.getColor(R.color.theme_text);
        hintColor = context.getColor(R.color.theme_hint);
        backgroundColor = context.getColor(R.color.theme_background);
        dialogBackground = context.getColor(R.color.theme_dialog_background);
        rowHighlight = context.getColor(R.color.theme_row_highlight);
        rowHighlightText = context.getColor(R.color.theme_row_highlight_text);
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getHintColor() {
        return hintColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getDialogBackground() {
        return dialogBackground;
    }

    public int getRowHighlight() {
        return rowHighlight;
    }

    public int getRowHighlightText() {
        return rowHighlightText;
    }
}
