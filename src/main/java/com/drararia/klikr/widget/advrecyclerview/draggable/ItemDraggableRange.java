package com.drararia.klikr.widget.advrecyclerview.draggable;

/**
 * The positions, start to end inclusive, that a dragged item may be moved to.
 */
public class ItemDraggableRange {
    private final int mStart;
    private final int mEnd;

    public ItemDraggableRange(int start, int end) {
        mStart = start;
        mEnd = end;
    }

    public boolean checkInRange(int position) {
        return position >= mStart && position <= mEnd;
    }
}
