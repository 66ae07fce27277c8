package com.drararia.klikr.widget.advrecyclerview.draggable;

import android.support.v7.widget.RecyclerView;

/**
 * Base of the edge effect decorators: a decoration of one RecyclerView whose two edges are named by
 * direction codes 0 left, 1 top, 2 right, 3 bottom.
 */
abstract class BaseEdgeEffectDecorator extends RecyclerView.ItemDecoration {
    protected final RecyclerView mRecyclerView;

    public BaseEdgeEffectDecorator(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * Maps edge index 0 or 1 to its direction code.
     */
    protected abstract int getEdgeDirection(int no);
}
