/*
 * Backs a spinner with every language Java knows by ISO code. The constructor builds the whole
 * list once: one Locale per code, sorted by name in the device's language, with null put in front.
 * getView then shows the null entry with the label chosen at construction and every other entry
 * with its display name.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimetec.stalkertv.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Spinner adapter of the ISO languages as Locale items, by display name. Position 0 holds null,
 * no language chosen, shown with the adapter's label for it.
 */
public class AudioLanguageAdapter extends BaseAdapter {
    private final Context context;
    private final String noneLabel;
    private final List<Locale> languages = new ArrayList<>();

    public AudioLanguageAdapter(Context context) {
        this(context, R.string.settings_language_default);
    }

    /**
     * Protected so a subclass can give another resource for the null entry's label; the public
     * constructor uses the settings default.
     */
    protected AudioLanguageAdapter(Context context, int noneLabel) {
        this.context = context;
        this.noneLabel = context.getString(noneLabel);
        for (String code : Locale.getISOLanguages()) {
            languages.add(new Locale(code));
        }
        // The list is sorted while it holds only Locales, because Comparator.comparing would throw
        // on null when it reads the null entry's name.
        languages.sort(Comparator.comparing(Locale::getDisplayLanguage));
        // Inserted after sorting, so position 0 is always the null entry and each language's
        // position is one more than its sorted index.
        languages.add(0, null);
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Locale getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the list never changes after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes item_layout's root view is a TextView; a recycled view is reused and
        // only its text is set.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_layout, parent, false));
        Locale language = languages.get(position);
        view.setText(language == null ? noneLabel : language.getDisplayLanguage());
        return view;
    }
}
