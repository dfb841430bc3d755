package unnamed;

import android.text.Html;

/**
 * Turns the portal's titles, which may hold HTML entities and tags, into plain text.
 */
public class TextFormatter {
    private static final TextFormatter INSTANCE = new TextFormatter();

    public static TextFormatter getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("deprecation")
    public String format(String text) {
        return text == null ? "" : Html.fromHtml(text).toString();
    }
}
