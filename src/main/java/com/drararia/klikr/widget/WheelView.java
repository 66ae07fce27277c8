/*
 * Turns the single child container of this horizontal scroll view into a three-slot carousel of
 * square items. The first layout pass sizes each child to the view's height and places slot n at x
 * = off * n. It records a WheelItem per child holding its view, its slot and a reusable animator.
 * Paging shifts every slot by one with wraparound and moves each view to match, with slot 1 as the
 * highlighted centre. Editor mode shows iv_cycle images and forwards clicks to WheelClickListener.
 * viewList stays empty until a layout pass has run, so paging calls before that do nothing.
 */
package com.drararia.klikr.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.pelsanix.bluetoothlib.util.KLog;
import com.drararia.klikr.R;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends HorizontalScrollView {
    private int temp;
    /**
     * Set after the first layout so setup runs once; setInit(false) makes the next onLayout
     * rebuild the slots and reapply the editor state.
     */
    private boolean init;
    private int subChildCount;
    private int width;
    /**
     * Child x positions captured by enableEditor(), in child order, for recover() to restore.
     */
    private List<Integer> backup;
    private long animateTime;
    /**
     * Distance between the left edges of neighbouring slots, space + height; slot n is placed at x
     * = off * n.
     */
    private int off;
    private int currentPage;
    private boolean enableEditor;
    private WheelClickListener wheelClickListener;
    private List<WheelItem> viewList;
    /**
     * Installed on the children only while editor mode is on; each child's tag must hold an
     * Integer, because it is unboxed into the id passed to the listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int devid = (int) view.getTag();
            if (wheelClickListener != null) {
                wheelClickListener.clickEvent(view, devid);
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        viewList = new ArrayList<>();
        backup = new ArrayList<>();
        // Duration of each page animation in milliseconds.
        animateTime = 600;
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public void addItem() {

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!init) {
            init = true;
            // Read after super.onLayout, when the size is known, and cached for reLayoutChild.
            width = getWidth();
            // Cleared first so that a rebuild triggered through setInit(false) does not append
            // duplicate WheelItems.
            viewList.clear();
            ViewGroup layout = (ViewGroup) getChildAt(0);
            if (layout != null) {
                reLayoutChild(layout);
                // Reapplies the current editor mode to the rebuilt children without overwriting
                // the x positions saved in backup.
                if (enableEditor) {
                    enableEditorNotBackUp();
                } else {
                    disableEditor();
                }
            }
        }
    }

    private void reLayoutChild(ViewGroup layout) {
        // 3 item 显示，1-2-1 间隔宽度
        int height = getHeight();
        // 两边间隙
        int space = (width - height * 3) / 2;
        // With width 900 and height 200, space is (900 - 600) / 2 = 150 and off is 350. Items then
        // sit at 0, 350 and 700 with 150 px gaps, ending exactly at 900, and a fourth item at 1050
        // starts off screen.
        off = space + height;
        int count = layout.getChildCount();
        subChildCount = count;
        KLog.d( " subChildCount = " + subChildCount);
        // A lone child goes straight into the centre slot at space + height and is recorded as
        // slot 1, so it shows highlighted.
        if (count == 1) {
            View childAt = layout.getChildAt(0);
            // The cast requires every child to carry FrameLayout.LayoutParams.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) childAt.getLayoutParams();
            lp.width = height;
            lp.height = height;
            lp.leftMargin = space + height;
            childAt.setLayoutParams(lp);
            setImageAlpha(childAt, 255);
            // 保存
            WheelItem bean = new WheelItem();
            bean.animator = new ObjectAnimator();
            bean.item = childAt;
            bean.position = 1;
            bean.i = 1;
            viewList.add(bean);
        } else {
            for (int i = 0; i < count; i++) {
                View childAt = layout.getChildAt(i);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) childAt.getLayoutParams();
                lp.width = height;
                lp.height = height;
                // Child i starts in slot i, so the second child is the highlighted centre.
                lp.leftMargin = (space + height) * i;
                childAt.setLayoutParams(lp);
                // setX moves views through translationX, so clearing it drops any offset left by
                // earlier paging and lets the margins alone decide the start positions.
                childAt.setTranslationX(0);
                if (i == 1) {
                    setImageAlpha(childAt, 255);
                } else {
                    setImageAlpha(childAt, 120);
                }
                // 保存
                WheelItem bean = new WheelItem();
                bean.animator = new ObjectAnimator();
                bean.item = childAt;
                bean.position = i;
                bean.i = i + 1;
                viewList.add(bean);
            }
        }
    }

    private void setImageAlpha(View childAt, int alpha) {
        // Every child must contain an ImageView with id iv_item; the alpha is only written when it
        // differs.
        ImageView iv_item = (ImageView) childAt.findViewById(R.id.iv_item);
        if (iv_item.getImageAlpha() != alpha) {
            iv_item.setImageAlpha(alpha);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every touch without passing it to HorizontalScrollView, so the user cannot
        // drag-scroll and movement comes only from the paging methods.
        return true;
    }

    public void smoothScrollToNextPage() {
        scrollToNextPag();

    }

    private void scrollToNextPag() {
        // With fewer than two items there is nothing to rotate, so a single centred child stays
        // put.
        if (viewList.size() < 2) {
            return;
        }
        for (int i = 0; i < viewList.size(); i++) {
            scrollNextLessViews(viewList.get(i));
        }
    }

    /**
     * recover view
     */
    public void scrollToNextPag(int times) {
        // 做几次循环
        // times> 1 重复
        for (int i = 0; i < times; i++) {
            // Each round moves every slot one step left, wrapping slot 0 to subChildCount - 1;
            // with four items, slot 0 and times 2 ends in slot 2.
            for (int j = 0; j < viewList.size(); j++) {
                WheelItem bean = viewList.get(j);
                if (bean.position > 0) {
                    bean.position--;
                } else {
                    bean.position = subChildCount - 1;
                }
            }
        }
        // Positions are applied at once with setX and no animation, and the centre alpha is
        // recomputed from the new slots.
        for (int i = 0; i < viewList.size(); i++) {
            WheelItem bean2 = viewList.get(i);
            View view = bean2.item;
            int pos = bean2.position;
            // 立即设置x
            view.setX(off * pos);
            if (bean2.position == 1) {
                setImageAlpha(bean2.item, 255);
            } else {
                setImageAlpha(bean2.item, 120);
            }
        }
    }

    private void scrollNextMoreViews(WheelItem bean) {
        View view = bean.item;
        if (bean.position < 3) {
            bean.position++;
            int pos = bean.position;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), off * pos).setDuration(animateTime);
            objectAnimator.start();
        } else {
            if (bean.position < subChildCount - 1) {
                bean.position++;
            } else {
                bean.position = 0;
            }
            int pos = bean.position;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), off * pos).setDuration(animateTime);
            objectAnimator.start();
        }

    }

    private void scrollNextLessViews(WheelItem bean) {
        View view = bean.item;
        // Slots advance to the right and the last slot wraps to 0; with three items, slots 0, 1, 2
        // become 1, 2, 0, which puts the first child in the centre.
        if (bean.position < subChildCount - 1) {
            bean.position++;
            int pos = bean.position;
            // Each item reuses its own animator, retargeted and restarted from the view's current
            // x.
            bean.animator.setTarget(view);
            bean.animator.setDuration(animateTime);
            bean.animator.setPropertyName("x");
            bean.animator.setFloatValues(view.getX(), off * pos);
            bean.animator.start();
        } else {
            bean.position = 0;
            int pos = bean.position;
            bean.animator.setTarget(view);
            bean.animator.setDuration(animateTime);
            bean.animator.setPropertyName("x");
            bean.animator.setFloatValues(view.getX(), off * pos);
            bean.animator.start();
        }
        // Alpha switches immediately when the move starts, not when the animation ends.
        if (bean.position == 1) {
            setImageAlpha(bean.item, 255);
        } else {
            setImageAlpha(bean.item, 120);
        }
    }

    public void smoothScrollToPrePage() {
        if (viewList.size() < 2) {
            return;
        }
        for (int i = 0; i < viewList.size(); i++) {
            scrollPrepageMoreViews(viewList.get(i));
        }
    }

    private void scrollPrepageMoreViews(WheelItem bean) {
        View view = bean.item;
        // Slots move left, and slot 0 wraps to the last slot counted from the size of viewList.
        if (bean.position > 0) {
            bean.position--;
            int pos = bean.position;
            bean.animator.setTarget(view);
            bean.animator.setDuration(animateTime);
            bean.animator.setPropertyName("x");
            bean.animator.setFloatValues(view.getX(), off * pos);
            bean.animator.start();
        } else {
            bean.position = viewList.size() - 1;
            int pos = bean.position;
            bean.animator.setTarget(view);
            bean.animator.setDuration(animateTime);
            bean.animator.setPropertyName("x");
            bean.animator.setFloatValues(view.getX(), off * pos);
            bean.animator.start();
        }
        if (bean.position == 1) {
            setImageAlpha(bean.item, 255);
        } else {
            setImageAlpha(bean.item, 120);
        }
    }

    public void enableEditor() {
        enableEditor = true;
        // 开启编辑模式
        ViewGroup layout = (ViewGroup) getChildAt(0);
        // The previous snapshot is discarded, so recover() returns to the state at the latest
        // enableEditor() call.
        backup.clear();
        if (layout != null) {
            int len = layout.getChildCount();
            for (int i = 0; i < len; i++) {
                View childAt = layout.getChildAt(i);
                // cycle
                ImageView iv_cycle = (ImageView) childAt.findViewById(R.id.iv_cycle);
                if (iv_cycle != null) {
                    iv_cycle.setVisibility(View.VISIBLE);
                }
                childAt.setOnClickListener(clickListener);
                // viewList is indexed by child index, so this needs a completed layout pass; with
                // children present and viewList empty it throws IndexOutOfBoundsException.
                KLog.d( "pos = " + viewList.get(i).position);
                KLog.d( "x = " + viewList.get(i).item.getX());
                // Truncated to int before saving; recover() later derives each slot from this
                // value.
                int x = (int) childAt.getX();
                backup.add(x);
            }
        }
    }

    public void enableEditorNotBackUp() {
        enableEditor = true;
        // 开启编辑模式
        ViewGroup layout = (ViewGroup) getChildAt(0);
        if (layout != null) {
            int len = layout.getChildCount();
            for (int i = 0; i < len; i++) {
                View childAt = layout.getChildAt(i);
                // cycle
                ImageView iv_cycle = (ImageView) childAt.findViewById(R.id.iv_cycle);
                if (iv_cycle != null) {
                    iv_cycle.setVisibility(View.VISIBLE);
                }
                childAt.setOnClickListener(clickListener);
                KLog.d( "pos = " + viewList.get(i).position);
                KLog.d( "x = " + viewList.get(i).item.getX());
            }
        }
    }

    public void recover() {
        // Restores only when the snapshot covers exactly the current items, so after a relayout
        // with a different child count this does nothing.
        if (backup.size() == viewList.size()) {
            for (int i = 0; i < backup.size(); i++) {
                int x = backup.get(i);
                // The slot comes from integer division: with off 350, a saved x of 700 gives slot
                // 2, and so would 720.
                int pos = x / off;
                KLog.d( "pos = " + pos);
                KLog.d( "x = " + x);
                WheelItem item = viewList.get(i);
                item.position = pos;
                item.item.setX(x);
                if (pos == 1) {
                    setImageAlpha(item.item, 255);
                } else {
                    setImageAlpha(item.item, 120);
                }
            }
        }
    }

    public void refreshPos() {
        int len = viewList.size();
        if (len < 2) {
            return;
        }
        // Advances each slot by one, as next-page does, but jumps there with setX instead of
        // animating; the wrap point is len - 1.
        for (int i = 0; i < len; i++) {
            WheelItem temp = viewList.get(i);
            if (temp.position < len - 1) {
                temp.position++;
            } else {
                temp.position = 0;
            }
            temp.item.setX(off * temp.position);
            if (temp.position == 1) {
                setImageAlpha(temp.item, 255);
            } else {
                setImageAlpha(temp.item, 120);
            }
        }
    }

    public void disableEditor() {
        enableEditor = false;
        // 关闭编辑模式
        ViewGroup layout = (ViewGroup) getChildAt(0);
        if (layout != null) {
            int len = layout.getChildCount();
            for (int i = 0; i < len; i++) {
                View childAt = layout.getChildAt(i);
                // cycle
                ImageView iv_cycle = (ImageView) childAt.findViewById(R.id.iv_cycle);
                if (iv_cycle != null) {
                    iv_cycle.setVisibility(View.GONE);
                }
                // setOnClickListener makes a non-clickable view clickable even with a null
                // listener, so setClickable(false) must come after it to leave the children
                // unclickable.
                childAt.setOnClickListener(null);
                childAt.setClickable(false);
            }
        }
    }

    public void setWheelClickListener(WheelClickListener wheelClickListener) {
        this.wheelClickListener = wheelClickListener;
    }

    public interface WheelClickListener {
        void clickEvent(View view, int devid);
    }

    public void setCurrentItem(int realpos) {
        for (int i = 0; i < viewList.size(); i++) {
            WheelItem item = viewList.get(i);
            View wheel = item.item;
            Object tag = wheel.getTag();
            if (tag != null) {
                int devid = (int) tag;
            }
        }
    }
}
