/*
 * Abstract item-animation record whose subclasses supply an available view holder and clear
 * against a given holder.
 */
package com.drararia.klikr.widget.advrecyclerview.animator.impl;

import android.support.v7.widget.RecyclerView;

public abstract class ItemAnimationInfo {
    abstract public RecyclerView.ViewHolder getAvailableViewHolder();
    abstract public void clear(RecyclerView.ViewHolder holder);
}
