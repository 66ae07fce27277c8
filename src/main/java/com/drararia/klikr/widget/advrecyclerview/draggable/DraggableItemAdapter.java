/*
 * Contract for a RecyclerView adapter with drag reordering: it decides whether a drag may start at
 * a touch point, limits the drag range and applies the move.
 */
package com.drararia.klikr.widget.advrecyclerview.draggable;

import android.support.v7.widget.RecyclerView;

public interface DraggableItemAdapter<T extends RecyclerView.ViewHolder> {
    void onMoveItem(int fromPosition, int toPosition);

    boolean onCheckCanStartDrag(T holder, int position, int x, int y);

    ItemDraggableRange onGetItemDraggableRange(T holder, int position);
}
