/*
 * Gives draggable view holders one stored int of drag state flags; the setter keeps whatever bits
 * it is given and the getter returns them unchanged.
 */
package com.drararia.klikr.widget.advrecyclerview.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drararia.klikr.widget.advrecyclerview.draggable.DraggableItemViewHolder;

/**
 * View holder base for draggable items; keeps the drag state flags.
 */
public abstract class AbstractDraggableItemViewHolder extends RecyclerView.ViewHolder implements DraggableItemViewHolder {
    /**
     * 0, no bits set, until set.
     */
    private int mDragStateFlags;

    public AbstractDraggableItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setDragStateFlags(int flags) {
        mDragStateFlags = flags;
    }

    @Override
    public int getDragStateFlags() {
        return mDragStateFlags;
    }
}
