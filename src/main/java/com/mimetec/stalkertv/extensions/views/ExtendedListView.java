package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a progress bar shown while it loads and a text shown when, loaded, it has no
 * items.
 */
public class ExtendedListView extends ListView {

    private ProgressBar progressBar;
    private TextView emptyTextView;
    private boolean loading;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateState();
        }
    };

    public ExtendedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        updateState();
    }

    public void setEmptyTextView(TextView emptyTextView) {
        this.emptyTextView = emptyTextView;
        updateState();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        updateState();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        updateState();
    }

    private void updateState() {
        ListAdapter adapter = getAdapter();
        boolean empty = adapter == null || adapter.isEmpty();
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (emptyTextView != null) {
            emptyTextView.setVisibility(!loading && empty ? View.VISIBLE : View.GONE);
        }
    }
}
