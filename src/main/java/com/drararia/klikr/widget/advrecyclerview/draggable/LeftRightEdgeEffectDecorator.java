/*
 * Maps the two horizontal edge indices to direction codes for the shared edge-effect decorator.
 * Index 0 gives 0 for the left edge and index 1 gives 2 for the right edge.
 */
package com.drararia.klikr.widget.advrecyclerview.draggable;

import android.support.v7.widget.RecyclerView;

/**
 * Edge effect decorator for horizontal orientation
 */
@SuppressWarnings("WeakerAccess")
class LeftRightEdgeEffectDecorator extends BaseEdgeEffectDecorator {
    public LeftRightEdgeEffectDecorator(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected int getEdgeDirection(int no) {
        switch (no) {
            case 0:
                // left edge
                return 0;
            case 1:
                // right edge
                return 2;
            default:
                // Only two edges exist for one orientation, so any other index is rejected.
                throw new IllegalArgumentException();
        }
    }
}
