/*
 * Maps the two vertical edge indices to direction codes for the shared edge-effect decorator.
 * Index 0 gives 1 for the top edge and index 1 gives 3 for the bottom edge.
 */
package com.drararia.klikr.widget.advrecyclerview.draggable;

import android.support.v7.widget.RecyclerView;

/**
 * Edge effect decorator for vertical orientation
 */
@SuppressWarnings("WeakerAccess")
class TopBottomEdgeEffectDecorator extends BaseEdgeEffectDecorator {
    public TopBottomEdgeEffectDecorator(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected int getEdgeDirection(int no) {
        switch (no) {
            case 0:
                // top edge
                return 1;
            case 1:
                // bottom edge
                return 3;
            default:
                // Only two edges exist for one orientation, so any other index is rejected.
                throw new IllegalArgumentException();
        }
    }
}
