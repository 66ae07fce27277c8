/*
 * Mutable record pairing a child view with its current slot position and an index.
 */
package com.drararia.klikr.widget;

import android.animation.ObjectAnimator;
import android.view.View;

public class WheelItem {
    public int i;
    public int position;
    public View item;
    public ObjectAnimator animator;
    public int deviceId;
}
