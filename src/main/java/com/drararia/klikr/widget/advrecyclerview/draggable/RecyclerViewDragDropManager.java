/*
 * Drag-to-reorder for one RecyclerView. createWrappedAdapter must run before any drag, because
 * both the touch listener and the ItemTouchHelper callback use the adapter it stores, and
 * attachRecyclerView must run before cancelDrag can do anything. mInitiateListener only watches
 * touches: it records where a press lands and, once the finger passes the slop, asks the adapter
 * whether that item may be dragged. mCallback then turns each accepted step into onMoveItem.
 * mDragging and mMoved link the two: mMoved makes clearView rebind every item once the drop is
 * done.
 */
package com.drararia.klikr.widget.advrecyclerview.draggable;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.drararia.klikr.widget.advrecyclerview.utils.BaseWrapperAdapter;

/**
 * Drag-to-reorder for a RecyclerView whose adapter implements DraggableItemAdapter. With
 * initiate-on-move on, a touch that moves past the touch slop on an item starts dragging it when
 * the adapter's onCheckCanStartDrag agrees; each step over another item inside the item's
 * draggable range is applied through the adapter's onMoveItem. ItemTouchHelper does the dragging.
 */
public class RecyclerViewDragDropManager {
    /**
     * When false, the listener never starts a drag, and this class starts drags nowhere else.
     */
    private boolean mInitiateOnMove = true;
    private RecyclerView mRecyclerView;
    private BaseWrapperAdapter mWrapperAdapter;
    private DraggableItemAdapter mDraggableAdapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Device-scaled pixels, set by attachRecyclerView; it is 0 until then.
     */
    private int mTouchSlop;
    /**
     * The child under the last ACTION_DOWN; it is cleared once used and on any other action, so
     * one gesture checks at most one drag start.
     */
    private View mTouchedView;
    private float mDownX;
    private float mDownY;
    /**
     * Set by onSelectedChanged on ACTION_STATE_DRAG and cleared in clearView; cancelDrag and the
     * listener both test it.
     */
    private boolean mDragging;
    /**
     * Set by onMove and consumed by the next clearView.
     */
    private boolean mMoved;

    public void setInitiateOnMove(boolean initiateOnMove) {
        mInitiateOnMove = initiateOnMove;
    }

    /**
     * The returned wrapper is the adapter to set on the RecyclerView.
     */
    public RecyclerView.Adapter createWrappedAdapter(RecyclerView.Adapter adapter) {
        // The cast throws ClassCastException if the adapter does not implement
        // DraggableItemAdapter.
        mDraggableAdapter = (DraggableItemAdapter) adapter;
        mWrapperAdapter = new BaseWrapperAdapter(adapter);
        return mWrapperAdapter;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mTouchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        mItemTouchHelper = new ItemTouchHelper(mCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnItemTouchListener(mInitiateListener);
    }

    /**
     * Ends a drag in progress as if the finger were lifted; moves already made stay.
     */
    public void cancelDrag() {
        if (mDragging && mRecyclerView != null) {
            long now = SystemClock.uptimeMillis();
            // The cancel goes through the RecyclerView's interception path, which hands it to its
            // item touch listeners, ItemTouchHelper's among them.
            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            mRecyclerView.onInterceptTouchEvent(cancel);
            // The event goes back to the pool and must not be touched after this.
            cancel.recycle();
        }
    }

    public void release() {
        // Only an attached manager has a helper and listener to detach; calling release again just
        // nulls the fields once more.
        if (mRecyclerView != null) {
            mItemTouchHelper.attachToRecyclerView(null);
            mRecyclerView.removeOnItemTouchListener(mInitiateListener);
        }
        mRecyclerView = null;
        mItemTouchHelper = null;
        mWrapperAdapter = null;
        mDraggableAdapter = null;
        mTouchedView = null;
    }

    private final RecyclerView.OnItemTouchListener mInitiateListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = e.getX();
                    mDownY = e.getY();
                    // Null when the press lands outside every child; no drag can start from that
                    // gesture.
                    mTouchedView = rv.findChildViewUnder(mDownX, mDownY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each axis is tested on its own: with a slop of 8, moving 5 across and 9 down
                    // starts the check, since 9 > 8.
                    if (mTouchedView != null && mInitiateOnMove && !mDragging
                            && (Math.abs(e.getX() - mDownX) > mTouchSlop || Math.abs(e.getY() - mDownY) > mTouchSlop)) {
                        View view = mTouchedView;
                        // Cleared before the check, so a refused item is not asked again on the
                        // remaining moves of the gesture.
                        mTouchedView = null;
                        checkAndStartDrag(rv, view);
                    }
                    break;
                default:
                    mTouchedView = null;
                    break;
            }
            // Never claims the gesture, so scrolling and ItemTouchHelper keep receiving every
            // event.
            return false;
        }
    };

    @SuppressWarnings("unchecked")
    private void checkAndStartDrag(RecyclerView rv, View view) {
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(view);
        int position = holder.getAdapterPosition();
        // An item being removed, or one whose adapter has pending updates, has no position and
        // cannot be dragged.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The press point relative to the item's own left edge, without its translation, rounded:
        // a press at 130.6 on an item at left 100 with translationX 10 gives (int) 21.1 = 21.
        int x = (int) (mDownX - view.getLeft() - view.getTranslationX() + 0.5f);
        int y = (int) (mDownY - view.getTop() - view.getTranslationY() + 0.5f);
        if (mDraggableAdapter.onCheckCanStartDrag(holder, position, x, y)) {
            mItemTouchHelper.startDrag(holder);
        }
    }

    private final ItemTouchHelper.Callback mCallback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Drag in all four directions, no swipe directions.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
                return false;
            }
            ItemDraggableRange range = mDraggableAdapter.onGetItemDraggableRange(viewHolder, from);
            // A null range lets the item go anywhere; with range 2..5, a step onto position 6 is
            // refused and the item stays where it is.
            if (range != null && !range.checkInRange(to)) {
                return false;
            }
            mDraggableAdapter.onMoveItem(from, to);
            mMoved = true;
            // True tells ItemTouchHelper the move was applied.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long press cannot start a drag, so drags only start through startDrag in
            // checkAndStartDrag.
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                mDragging = true;
            }
        }

        /**
         * After a drop that moved items, all items are bound again so that each one shows and
         * carries its new position.
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            mDragging = false;
            if (mMoved) {
                mMoved = false;
                final BaseWrapperAdapter adapter = mWrapperAdapter;
                // The wrapper is read into a local at drop time, so a release() before the post
                // runs does not change which adapter is notified. Posting runs the rebind after
                // the current RecyclerView pass has finished.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };
}
