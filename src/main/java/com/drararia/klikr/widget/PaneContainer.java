/*
 * Frame layout that takes over a horizontal drag once it passes the paging touch slop and then
 * tells a ScrollListener, once per gesture, whether it went right or left. onInterceptTouchEvent
 * records the down x and decides when to take the gesture from the children. onTouchEvent measures
 * the offset from that same down x and fires the listener the first time the offset reaches the
 * slop. touchDownX and mIsDragged are reset on each ACTION_DOWN that reaches
 * onInterceptTouchEvent.
 */
package com.drararia.klikr.widget;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.pelsanix.bluetoothlib.util.KLog;

public class PaneContainer extends FrameLayout {
    private static final int INVALID_POINTER = -1;
    boolean mScrolling;

    public PaneContainer(Context context) {
        super(context);
        init();
    }

    public PaneContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaneContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Position of the last motion event.
     */
    private float mLastMotionX;

    /**
     * The x scroll value when the touch went down
     */
    private int startX;
    private float mLastMotionY;
    private float mLastStartX;
    private float mLastStartY;

    private GestureDetector mGestureDetector;
    View.OnTouchListener mGestureListener;

    private boolean mIsBeingDragged;
    private boolean mIsDragged = false;


    private int mTouchSlop;


    private int mActivePointerId;

    private float touchDownX;
    private ScrollListener listener;

    void init(){
        final Context context = getContext();
        final ViewConfiguration configuration = ViewConfiguration
                .get(context);
        final float density = context.getResources().getDisplayMetrics().density;

        // The paging slop is scaled for the device, and both touch methods compare against it.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void addView(View child){
        super.addView(child);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                startX = getScrollX();
                mScrolling = false;
                mIsDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                System.out.println("onInterceptTouchEvent ACTION_MOVE");
                // Returning true takes the gesture: the children receive a cancel, and later
                // events go to onTouchEvent.
                if(Math.abs(touchDownX - ev.getX()) >= mTouchSlop){
                    mScrolling = true;
                }else{
                    mScrolling = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                System.out.println("onInterceptTouchEvent ACTION_UP");
                mScrolling = false;
                break;


        }
        return mScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                System.out.println("ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                System.out.println("ACTION_MOVE");
                // The offset is measured from the down point, and the listener fires once per swipe.
                int offsetX = Float.valueOf(touchDownX - ev.getX()).intValue();

                KLog.d("offsetX = " + offsetX);
                // The mIsDragged latch limits each gesture to one callback. Example: slop 16, down
                // at x 300, move to 280 gives offsetX 20 and calls scrollRight.
                if(!mIsDragged && Math.abs(offsetX)>=mTouchSlop){
                    mIsDragged = true;
                    if(offsetX>0&&listener!=null){ // to the right
                        listener.scrollRight();
                    }
                    if(offsetX<0&&listener!=null){ //to the left
                        listener.scrollLeft();
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                System.out.println("ACTION_UP");
                break;
        }


        // Returns true so moves keep arriving even when no child took the down event.
        return true;
    }


    public interface ScrollListener{
        void scrollRight();
        void scrollLeft();
    }
}
