/*
 * Lays out its children as equal square tiles spaced evenly across its width and animates them one
 * slot left or right in a ring. The tile in slot 1 is highlighted with full image alpha. On the
 * first onLayout the width is captured, reLayoutChild sizes and places each child and records it
 * in viewList as a WheelItem, and the saved editor flag is applied. smoothScrollToNextPage and
 * smoothScrollToPrePage then shift every WheelItem's position and animate its x to off times that
 * position. In editor mode each child shows its iv_cycle image and reports clicks, with its int
 * tag, to the WheelClickListener.
 */
package com.drararia.klikr.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelsanix.bluetoothlib.util.KLog;
import com.drararia.klikr.R;

import java.util.ArrayList;
import java.util.List;

public class CustomFrameLayout extends FrameLayout {
    private AnimatorSet animatorSet;
    private List<WheelItem> viewList;
    private int width;
    /**
     * Horizontal pitch in pixels between the left edges of adjacent slots, set in reLayoutChild;
     * every animation moves a tile to off * position.
     */
    private int off;
    private long animateTime;
    private int currentPage;
    /**
     * Set after the first layout pass so the child relayout runs only once; setInit(false) makes
     * the next onLayout run it again.
     */
    private boolean init;
    private int subChildCount;
    /**
     * Editor state that the first layout pass applies, so a setting made before layout still
     * reaches the children.
     */
    private boolean enableEditor;
    private WheelClickListener wheelClickListener;

    public CustomFrameLayout(Context context) {
        super(context);
        init();
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        animatorSet = new AnimatorSet();
        viewList = new ArrayList<WheelItem>();
        animateTime = 500;
    }

    public void setItem(){

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        KLog.d(" onLayout = ");
        super.onLayout(changed, left, top, right, bottom);
        if(!init) {
            init = true;
            // Width is read only here, so a later size change keeps the old pitch unless init is
            // cleared.
            width = getWidth();
            reLayoutChild();
            if(enableEditor) {
                enableEditor();
            }else{
                disableEditor();
            }
        }
    }

    /**
     * Makes each child a height-by-height square and places it by left margin. With three squares
     * filling the width, hw is half the leftover space and off = height + hw is the slot pitch.
     * Example: width 900 and height 200 give hw = 150 and off = 350, so the slots start at 0, 350
     * and 700.
     */
    private void reLayoutChild() {
        int height = getHeight();
        int hw = (width - height * 3) / 2;
        off = height + hw;
        viewList.clear();
        subChildCount = getChildCount();
        // A single child goes in the middle slot (position 1) at full alpha so it appears centred.
        if(subChildCount == 1){
            View childAt = getChildAt(0);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)childAt.getLayoutParams();
            layoutParams.width = height;
            layoutParams.height = height;
            layoutParams.leftMargin = height + hw;
            childAt.setLayoutParams(layoutParams);
            setImageAlpha(childAt, 255);
            WheelItem bean = new WheelItem();
            bean.item = childAt;
            bean.position = 1;
            bean.i = 1;
            viewList.add(bean);
        }else{
            for(int i = 0; i < subChildCount; i++){
                View childAt = getChildAt(i);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)childAt.getLayoutParams();
                layoutParams.width = height;
                layoutParams.height = height;
                // Child i starts in slot i; with more than three children the extra ones start at
                // or past the right edge, e.g. slot 3 at 1050 in a 900-wide layout.
                layoutParams.leftMargin = (height + hw) *i;
                childAt.setLayoutParams(layoutParams);
                // Only slot 1 is drawn fully opaque; all other slots use alpha 120.
                if(i == 1){
                    setImageAlpha(childAt, 255);
                }else {
                    setImageAlpha(childAt, 120);
                }
                WheelItem bean = new WheelItem();
                bean.item = childAt;
                bean.position = i;
                bean.i = i+1;
                viewList.add(bean);
            }
        }

    }

    public void setInit(boolean init) {
        this.init = init;
    }

    /**
     * Each child must contain an ImageView with id iv_item, otherwise findViewById returns null
     * and the call throws. The alpha is set only when it differs.
     */
    private void setImageAlpha(View childAt, int i) {
        ImageView iv_item = (ImageView) childAt.findViewById(R.id.iv_item);
        if(iv_item.getImageAlpha() != i){
            iv_item.setImageAlpha(i);
        }
    }


    public void smoothScrollToNextPage() {
        scrollToNextPag();
    }

    private void scrollToNextPag() {
        for(int i = 0; i < viewList.size(); i++){
            scrollNextLessViews(viewList.get(i));
        }
    }

    private void scrollNextMoreViews(WheelItem bean) {
        View view = bean.item;
        if(bean.position < 3){
            bean.position++;
            int pos = bean.position;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), off * pos).setDuration(animateTime);
            objectAnimator.start();
        }else {
            if(bean.position < subChildCount -1){
                bean.position++;
            }else{
                bean.position = 0;
            }
            int pos = bean.position;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), off * pos).setDuration(animateTime);
            objectAnimator.start();
        }
    }

    /**
     * Advances the bean one slot, wrapping from subChildCount - 1 back to 0, and animates from the
     * view's current x so an interrupted move continues from where it is. Example with three
     * children: positions 0, 1, 2 become 1, 2, 0, and the tile now in slot 1 turns opaque while
     * the others drop to 120.
     */
    private void scrollNextLessViews(WheelItem bean) {
        View view = bean.item;
        KLog.d("view.getX()= " + view.getX());
        if(bean.position < subChildCount -1){
            bean.position++;
            int pos = bean.position;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), off * pos).setDuration(animateTime);
            objectAnimator.start();
        }else{
            bean.position = 0;
            int pos = bean.position;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), off * pos).setDuration(animateTime);
            objectAnimator.start();
        }
        if(bean.position == 1){
            setImageAlpha(bean.item,255);
        }else {
            setImageAlpha(bean.item,120);
        }
    }

    public void smoothScrollToPrePage() {
        for(int i = 0; i < viewList.size(); i++){
            scrollPrepageMoreViews(viewList.get(i));
        }
    }

    /**
     * Moves the bean back one slot, wrapping from 0 to viewList.size() - 1. Example with three
     * tiles: positions 0, 1, 2 become 2, 0, 1, and alpha is updated the same way as for the
     * forward move.
     */
    private void scrollPrepageMoreViews(WheelItem bean) {
        View view = bean.item;
        if(bean.position > 0){
            bean.position--;
            int pos = bean.position;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), off * pos).setDuration(animateTime);
            objectAnimator.start();
        }else {
            bean.position = viewList.size() -1;
            int pos = bean.position;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), off * pos).setDuration(animateTime);
            objectAnimator.start();
        }
        if(bean.position == 1){
            setImageAlpha(bean.item,255);
        }else {
            setImageAlpha(bean.item,120);
        }
    }

    /**
     * Setting a click listener also makes each child clickable; clicks go to clickListener below.
     */
    public void enableEditor(){
        enableEditor = true;
        int len = getChildCount();
        for(int i = 0; i < len; i++){
            View childAt = getChildAt(i);
            ImageView iv_cycle = (ImageView)childAt.findViewById(R.id.iv_cycle);
            if(iv_cycle != null){
                iv_cycle.setVisibility(VISIBLE);
            }
            childAt.setOnClickListener(clickListener);
        }
    }

    /**
     * Clears both the listener and clickability, so the children no longer consume taps.
     */
    public void disableEditor(){
        enableEditor = false;
        int len = getChildCount();
        for(int i = 0; i < len; i++){
            View childAt = getChildAt(i);
            ImageView iv_cycle = (ImageView)childAt.findViewById(R.id.iv_cycle);
            if(iv_cycle != null){
                iv_cycle.setVisibility(GONE);
            }
            childAt.setOnClickListener(null);
            childAt.setClickable(false);
        }

    }

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every child's tag must be an Integer device id; the cast unboxes it and fails on a
            // null or non-Integer tag.
            int devid = (int) v.getTag();
            if(wheelClickListener != null){
                wheelClickListener.clickEvent(v, devid);
            }
        }
    };

    public void setWheelClickListener(WheelClickListener wheelClickListener) {
        this.wheelClickListener = wheelClickListener;
    }

    public interface WheelClickListener{
        void clickEvent(View v, int deviceId);
    }
}
