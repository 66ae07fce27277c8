package com.drararia.klikr.widget.advrecyclerview.draggable;

/**
 * Stores one holder's drag state as a bit field of flags.
 */
public interface DraggableItemViewHolder {
    /**
     * Sets drag item operation state flags
     */
    void setDragStateFlags(int flags);

    /**
     * Gets drag item operation state flags
     */
    int getDragStateFlags();
}
