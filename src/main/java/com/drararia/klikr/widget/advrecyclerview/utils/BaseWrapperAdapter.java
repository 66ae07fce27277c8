/*
 * Sits between the RecyclerView and the real adapter. The constructor registers mObserver on the
 * wrapped adapter, so each change it announces is re-announced to the wrapper's own observers,
 * while views, binding, ids and types are forwarded directly. Of the forwarding methods, only
 * getItemCount checks for a released wrapper; it answers 0 then, so the list shows no items.
 */
package com.drararia.klikr.widget.advrecyclerview.utils;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Adapter that hands every call to the adapter it wraps and passes that adapter's change
 * notifications on as its own. release() unhooks it.
 */
public class BaseWrapperAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private RecyclerView.Adapter<VH> mWrappedAdapter;

    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // RecyclerView.Adapter has only a one-item notifyItemMoved, so a move of several items
            // falls back to a full rebind.
            if (itemCount == 1) {
                notifyItemMoved(fromPosition, toPosition);
            } else {
                notifyDataSetChanged();
            }
        }
    };

    public BaseWrapperAdapter(RecyclerView.Adapter<VH> adapter) {
        mWrappedAdapter = adapter;
        mWrappedAdapter.registerAdapterDataObserver(mObserver);
        // setHasStableIds throws once an adapter has observers, so it must be set here, before the
        // RecyclerView registers on the wrapper.
        setHasStableIds(adapter.hasStableIds());
    }

    public RecyclerView.Adapter<VH> getWrappedAdapter() {
        return mWrappedAdapter;
    }

    /**
     * Stops following the wrapped adapter and lets it go; the wrapper is empty afterwards.
     */
    public void release() {
        if (mWrappedAdapter != null) {
            mWrappedAdapter.unregisterAdapterDataObserver(mObserver);
            mWrappedAdapter = null;
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return mWrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        mWrappedAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mWrappedAdapter == null ? 0 : mWrappedAdapter.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        // Ids are only meaningful when the wrapped adapter has stable ids.
        return mWrappedAdapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return mWrappedAdapter.getItemViewType(position);
    }
}
