package com.drararia.klikr.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller for a ViewPager that turns pages in a fixed time, the same 600 ms the WheelView below
 * the pager takes for one step, so both move together.
 */
public class FixedSpeedScroller extends Scroller {
    private int mDuration = 600;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
