/*
 * Adapts a RecyclerView adapter so an empty-state view can ask whether the list has items and be
 * told when its data changes. Emptiness is read live from the adapter's item count, and change
 * notices come from an observer registered on the adapter.
 */
package com.garrobex.tasksnotes.ui.emptyview;

import android.support.v7.widget.RecyclerView;

import com.dev.utils.checks.Assertions;

public class RecyclerAdapterDataSource implements EmptyStateView.EmptyDataSource {
    private final RecyclerView.Adapter adapter;

    public RecyclerAdapterDataSource(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        Assertions.checkNotNullWithMessage(adapter, "adapter is null");
    }

    @Override
    public boolean isEmpty() {
        return adapter.getItemCount() == 0;
    }

    @Override
    public void addDataObserver(final EmptyStateView.DataChangeListener listener) {
        // A null listener is ignored, and each non-null call registers one more observer on the
        // adapter.
        if (listener != null) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                // Only the whole-data onChanged callback is forwarded; range callbacks fall to the
                // observer's default methods, which do nothing.
                @Override
                public void onChanged() {
                    super.onChanged();
                    listener.onDataChanged();
                }
            });
        }
    }
}
