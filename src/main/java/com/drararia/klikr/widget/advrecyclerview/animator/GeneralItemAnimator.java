package com.drararia.klikr.widget.advrecyclerview.animator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Base of the item animators: the support library's add, remove, move and change animations.
 */
public abstract class GeneralItemAnimator extends DefaultItemAnimator {
}
