/*
 * Gives list adapters a plain list of entries plus the list view they fill, and leaves getView to
 * subclasses. addEntry and clearEntries change the list without notifying observers, so a change
 * appears only after notifyDataSetChanged is called. setLoading passes straight through to the
 * ExtendedListView.
 */
package unnamed;

import android.content.Context;
import android.widget.BaseAdapter;

import com.mimetec.stalkertv.extensions.views.ExtendedListView;

import java.util.ArrayList;

/**
 * A list adapter over a plain list of entries shown in an ExtendedListView. getItem gives null
 * for a position outside the entries.
 */
public abstract class EntryListAdapter<T> extends BaseAdapter {
    private final Context context;
    private final ExtendedListView listView;
    private final ArrayList<T> entries = new ArrayList<>();

    public EntryListAdapter(Context context, ExtendedListView listView) {
        this.context = context;
        this.listView = listView;
    }

    public Context getContext() {
        return context;
    }

    public ExtendedListView getListView() {
        return listView;
    }

    public void addEntry(T entry) {
        entries.add(entry);
    }

    public void clearEntries() {
        entries.clear();
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it change what
     * the adapter shows.
     */
    public ArrayList<T> getEntries() {
        return entries;
    }

    public void setLoading(boolean loading) {
        listView.setLoading(loading);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public T getItem(int position) {
        // With three entries, positions 0 to 2 return entries, and 3 or -1 return null instead of
        // throwing.
        return position >= 0 && position < entries.size() ? entries.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an entry's id changes whenever entries before it are
        // added or removed.
        return position;
    }
}
