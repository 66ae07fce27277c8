/*
 * Bit flags for a dragged item's state, combined with bitwise OR; the updated flag occupies the
 * sign bit.
 */
package com.drararia.klikr.widget.advrecyclerview.draggable;

public interface DraggableItemConstants {
    int STATE_FLAG_DRAGGING = 1;
    int STATE_FLAG_IS_ACTIVE = 1 << 1;
    int STATE_FLAG_IS_IN_RANGE = 1 << 2;

    int STATE_FLAG_IS_UPDATED = (1 << 31);
}
