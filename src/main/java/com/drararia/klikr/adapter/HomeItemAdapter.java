/*
 * Shows rooms as square tiles in a RecyclerView and supports drag reordering, a delete mode and a
 * share-selection mode. The adapter works on the caller's room list directly. Drags reorder that
 * list, and confirmed deletes move rooms from it into the caller's delete list. The isShow and
 * isShare flags are read only while binding, so after a caller changes them it must trigger a
 * rebind. Taps and long presses reach the caller as adapter positions, which are read back from
 * view tags.
 */
package com.drararia.klikr.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsanix.bluetoothlib.util.KLog;
import com.squareup.picasso.Picasso;
import com.drararia.klikr.R;
import com.drararia.klikr.bean.RoomInfo;
import com.drararia.klikr.event.CheckShareData;
import com.drararia.klikr.utils.MyHolderUtils;
import com.drararia.klikr.utils.MyResUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.drararia.klikr.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.drararia.klikr.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import de.greenrobot.event.EventBus;

import java.util.List;

public class HomeItemAdapter
        extends RecyclerView.Adapter<HomeItemAdapter.MyViewHolder>
        implements DraggableItemAdapter<HomeItemAdapter.MyViewHolder> {

    /**
     * Delete mode: while true, every bound tile shows its delete icon, and tapping that icon opens
     * the confirmation dialog.
     */
    private boolean isShow = false;
    /**
     * Share mode: while true, every bound tile shows its selectable share overlay.
     */
    private boolean isShare = false;
    private LayoutInflater inflater;
    private Animation in;
    private Context context;
    private Dialog dialog1;
    /**
     * Set to true when the delete dialog is shown, and cleared by isShow() once delete mode is
     * off.
     */
    private boolean showhint = false;
    private MyClickListener clickListener;
    private MyLongClickListener longClickListener;
    private List<RoomInfo> list;
    /**
     * Side length of each square tile in pixels. tempW is the icon size inside the tile.
     */
    private int width;
    private int tempW;
    private Resources resources;
    private String packageName;
    /**
     * Owned by the caller. Each confirmed delete appends the removed room here.
     */
    private List<RoomInfo> deleleList;

    public HomeItemAdapter(List<RoomInfo> list, List<RoomInfo> deleteList, Context context) {
        super();
        setHasStableIds(true);
        this.list = list;
        this.context = context;
        this.deleleList = deleteList;
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        packageName = context.getPackageName();
        initAnimation();
        initWidth();
    }

    private void initWidth() {
        // Example: a 1080 px screen gives width (int)524.88 = 524 and tempW (int)225.32 = 225.
        width = (int)(PreferenceUtils.getScreenWidth(context) * 0.486);
        tempW = (int)(width * 0.430);
    }

    private void initAnimation() {
        in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching it gives RecyclerView layout params,
        // which the cast below needs. The tile is then forced to width by width.
        View view = inflater.inflate(R.layout.home_list_item, parent, false);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)view.getLayoutParams();
        lp.height = width;
        lp.width = width;
        view.setLayoutParams(lp);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        RoomInfo info = list.get(position);
        String name = info.room_name;
        holder.tv_name.setText(MyResUtils.getFinalReplace(context, name));
        int counts = list.get(position).counts;
        // Zero and one both use the singular label; only counts above 1 get the plural.
        if (counts > 1) {
            holder.tv_counts.setText(counts + " KlikRs");
        } else {
            holder.tv_counts.setText(counts + " KlikR");
        }
        String img = info.room_icon;
        // The tag holds the position at bind time, and the shared click listeners read it back.
        holder.ll_item.setTag(position);
        holder.ll_item.setOnClickListener(itemClickListener);
        holder.ll_item.setOnLongClickListener(itemLongClickListener);
        // Icons without a path are drawable names; local paths are loaded as files, remote URLs are skipped
        if (img.contains("http") || img.contains("/")) {
            if (!img.contains("http")) {
                img = "file:///" + img;
                Picasso.with(context).load(img).resize(tempW, tempW).into(holder.iv_item);
            }
        } else {
            int iconId = resources.getIdentifier(img, "drawable", packageName);
            Picasso.with(context).load(iconId).resize(tempW, tempW).into(holder.iv_item);
        }
        // The fade-in plays once per room each time delete mode starts. The room's isShow flag
        // stops later rebinds from replaying it, and leaving delete mode clears the flag so the
        // next entry animates again.
        if (isShow) {
            if (!list.get(position).isShow) {
                holder.iv_cycle.startAnimation(in);
                list.get(position).isShow = true;
            }
            holder.iv_cycle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(position);
                }
            });
            holder.iv_cycle.setVisibility(View.VISIBLE);
        } else {
            list.get(position).isShow = false;
            holder.iv_cycle.setVisibility(View.GONE);
            holder.iv_cycle.setOnClickListener(null);
        }
        share(isShare, holder.ll_share, position);
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        // Ids come from each RoomInfo's hashCode rather than from its position, which stable ids
        // need while items move.
        return list.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
        // Any tile can start a drag from any touch point.
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        KLog.d("onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");
        // Nothing to move or notify when the drop lands on the same slot.
        if (fromPosition == toPosition) {
            return;
        }
        moveItem(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removes the room, then inserts it at the target index. Example: [A,B,C,D] moved 0→2 removes
     * A to give [B,C,D], then inserts it to give [B,C,A,D], which matches notifyItemMoved.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            RoomInfo info = list.remove(fromPosition);
            list.add(toPosition, info);
        }
    }

    public static class MyViewHolder extends AbstractDraggableItemViewHolder {
        public TextView tv_name;
        public TextView tv_counts;
        public ImageView iv_cycle;
        public ImageView iv_item;
        public LinearLayout ll_item;
        public LinearLayout ll_share;
        public ImageView iv_select;
        public MyViewHolder(View view) {
            super(view);
            tv_name = (TextView)MyHolderUtils.get(view, R.id.tv_name);
            tv_counts = (TextView)MyHolderUtils.get(view, R.id.tv_counts);
            iv_cycle = (ImageView)MyHolderUtils.get(view, R.id.iv_cycle);
            iv_item = (ImageView)MyHolderUtils.get(view, R.id.iv_item);
            ll_share = (LinearLayout)MyHolderUtils.get(view, R.id.ll_share);
            iv_select = (ImageView)MyHolderUtils.get(view, R.id.iv_select);
            ll_item = (LinearLayout)MyHolderUtils.get(view, R.id.ll_item);
        }
    }

    public void setClickListener(MyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface MyClickListener {
        void click(int position);
    }

    /**
     * One listener instance serves every tile; the position comes from the view tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = (Integer)v.getTag();
            if (clickListener != null) {
                clickListener.click(position);
            }
        }
    };

    public void setLongClickListener(MyLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public interface MyLongClickListener {
        void click(int position);
    }

    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = (Integer)v.getTag();
            if (longClickListener != null) {
                longClickListener.click(position);
            }
            // Returning true consumes the long press, so no tap click follows it.
            return true;
        }
    };

    /**
     * Besides returning the delete-mode flag, this resets showhint whenever delete mode is off.
     */
    public boolean isShow() {
        if (!isShow) {
            showhint = false;
        }
        return isShow;
    }

    public boolean isShare() {
        return isShare;
    }

    /**
     * Only stores the flag. The caller must notify the adapter so the tiles rebind.
     */
    public void setVisbility(boolean visbility) {
        this.isShow = visbility;
    }

    public void setIsShare(boolean share) {
        this.isShare = share;
    }

    /**
     * In share mode, the overlay's background and check icon mirror the room's isShare flag. A tap
     * toggles that flag and updates these views in place without a rebind, then posts
     * CheckShareData for subscribers. Outside share mode, the overlay and check icon are hidden.
     */
    private void share(boolean isShare, LinearLayout ll_share, final int position) {
        final ImageView iv_select = (ImageView)ll_share.findViewById(R.id.iv_select);
        if (isShare) {
            ll_share.setVisibility(View.VISIBLE);
            boolean selected = list.get(position).isShare;
            ll_share.setBackgroundResource(selected ? R.drawable.share_select_bg
                    : R.drawable.share_not_select_bg);
            iv_select.setVisibility(selected ? View.VISIBLE : View.GONE);
            ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean shareStatus = list.get(position).isShare;
                    if (shareStatus) {
                        list.get(position).isShare = false;
                        v.setBackgroundResource(R.drawable.share_not_select_bg);
                        iv_select.setVisibility(View.GONE);
                        EventBus.getDefault().post(new CheckShareData());
                    } else {
                        list.get(position).isShare = true;
                        v.setBackgroundResource(R.drawable.share_select_bg);
                        iv_select.setVisibility(View.VISIBLE);
                        EventBus.getDefault().post(new CheckShareData());
                    }
                }
            });
        } else {
            ll_share.setVisibility(View.GONE);
            iv_select.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter's context must be an Activity, or the cast fails. If the activity is finishing,
     * the dialog is built but never shown.
     */
    private void showDialog(final int position) {
        createForgetDialog(position);
        Activity temp = (Activity)context;
        if (temp == null || temp.isFinishing()) {
            return;
        }
        dialog1.show();
        // The window is sized after show(): 85% of screen width, so 1080 px gives 918 px, with the
        // height wrapping its content.
        WindowManager.LayoutParams params = dialog1.getWindow().getAttributes();
        params.width = (int)(PreferenceUtils.getScreenWidth(context) * 0.85);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog1.getWindow().setAttributes(params);
        showhint = true;
    }

    /**
     * Builds a new delete dialog on every call. Confirm dismisses it, then deletes the position
     * captured here.
     */
    private void createForgetDialog(final int delete) {
        final View view = View.inflate(context, R.layout.delete_dialog, null);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        KLog.d("delete = " + delete);
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                deleteItem(delete);
            }
        });
        // The button listeners read dialog1 when they are clicked, so assigning it after they are
        // set still gives them this dialog.
        dialog1 = new Dialog(context, R.style.mydialog);
        dialog1.setContentView(view);
    }

    private void deleteItem(int position) {
        deleleList.add(list.get(position));
        list.remove(position);
        // Every later room shifts down one position, so a full refresh rebinds their tags and
        // captured positions.
        notifyDataSetChanged();
    }
}
