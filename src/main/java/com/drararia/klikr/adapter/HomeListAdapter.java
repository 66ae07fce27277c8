/*
 * Adapter that shows a list of rooms (RoomInfo) as square cells in two layouts, and runs a delete
 * flow and a share-selection mode over them. Only type 0 rows are filled with data: name, device
 * count, icon, delete circle and share checkbox. Type 1 rows get the second layout and no data.
 * Callers switch the delete flag (setVisbility) and the share flag (setIsShare); rows only change
 * on their next getView. Tapping a delete circle opens a confirm dialog, whose confirm button
 * moves the room from the list into the delete list. Share taps flip RoomInfo.isShare and post a
 * CheckShareData event on EventBus.
 */
package com.drararia.klikr.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsanix.bluetoothlib.util.KLog;
import com.squareup.picasso.Picasso;
import com.drararia.klikr.R;
import com.drararia.klikr.bean.RoomInfo;
import com.drararia.klikr.event.CheckShareData;
import com.drararia.klikr.utils.MyHolderUtils;
import com.drararia.klikr.utils.PreferenceUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class HomeListAdapter extends BaseAdapter {

    /**
     * Rows shown by the adapter. deleteItem removes entries from it, and binding writes the
     * per-item isShow and isShare flags back into it.
     */
    private List<RoomInfo> list;
    private Context context;
    private Resources resources;
    private String packageName;
    /**
     * Cell side in pixels, worked out once in the constructor; tempW is the icon size inside the
     * cell.
     */
    private int width;
    private int tempW;
    /**
     * Delete mode flag; while true, every bound row shows its delete circle.
     */
    private boolean isShow = false;
    private LayoutInflater inflater;
    private Animation shake;
    private Animation in;
    /**
     * Share-selection mode flag; while true, every bound row shows its selectable share overlay.
     */
    private boolean isShare = false;
    /**
     * Replaced by a new dialog on each showDialog call; the buttons of the newest dialog dismiss
     * it.
     */
    private Dialog dialog1;
    /**
     * Set when the delete dialog is shown, and cleared by isShow() once delete mode is off.
     */
    private boolean showhint = false;
    /**
     * Caller's list that gets each room removed through the delete dialog; this class never clears
     * it.
     */
    private List<RoomInfo> deleleList;
    private MyClickListener clickListener;
    private MyLongClickListener longClickListener;

    public interface MyClickListener {
        void click(int position);
    }

    public interface MyLongClickListener {
        void click(int position);
    }

    public void setIsShare(boolean isShare) {
        this.isShare = isShare;
    }

    public void setClickListener(MyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(MyLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Keeps the caller's list references, so later changes made by either side are seen by both.
     */
    public HomeListAdapter(List<RoomInfo> list, List<RoomInfo> deleleList, Context context) {
        this.list = list;
        this.context = context;
        this.deleleList = deleleList;
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        packageName = context.getPackageName();
        initAnimation();
        initWidth();
    }

    private void initWidth() {
        // Example: a screen width of 1080 gives width = (int)524.88 = 524 and tempW =
        // (int)(0.43*524) = 225.
        width = (int) (PreferenceUtils.getScreenWidth(context) * 0.486);
        tempW = (int) (0.43 * width);
    }

    private void initAnimation() {
        shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of an exception.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type comes from RoomInfo.type and must be 0 or 1 to fit getViewTypeCount; any other
        // value matches no case, and convertView is returned as passed in.
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                // The square size is applied only when the view is inflated; recycled views keep
                // the params from their first inflation.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.home_list_item, parent, false);
                    ViewGroup.LayoutParams params = convertView.getLayoutParams();
                    params.height = width;
                    params.width = width;
                    convertView.setLayoutParams(params);
                }
                setBindView(convertView, position);

                break;

            case 1:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.home_list_item2, parent, false);
                    ViewGroup.LayoutParams params = convertView.getLayoutParams();
                    params.height = width;
                    params.width = width;
                    convertView.setLayoutParams(params);
                }
                break;
        }
        return convertView;
    }

    /**
     * Looks up each child through MyHolderUtils, then fills it from list[position] and the two
     * mode flags.
     */
    private void setBindView(View convertView, final int position) {
        TextView tv_name = (TextView) MyHolderUtils.get(convertView,
                R.id.tv_name);
        TextView tv_counts = (TextView) MyHolderUtils.get(convertView,
                R.id.tv_counts);
        ImageView iv_cycle = (ImageView) MyHolderUtils.get(convertView,
                R.id.iv_cycle);
        ImageView iv_item = (ImageView) MyHolderUtils.get(convertView,
                R.id.iv_item);
        LinearLayout ll_share = (LinearLayout) MyHolderUtils.get(convertView,
                R.id.ll_share);
        ImageView iv_select = (ImageView) MyHolderUtils.get(convertView,
                R.id.iv_select);
        LinearLayout ll_item = (LinearLayout) MyHolderUtils.get(convertView,
                R.id.ll_item);

        RoomInfo info = list.get(position);
        tv_name.setText(info.room_name);

        // Plural label: 0 becomes "0 KlikR", 1 becomes "1 KlikR", 2 becomes "2 KlikRs".
        int counts = list.get(position).counts;
        if (counts > 1) {
            tv_counts.setText(counts + " KlikRs");
        } else {
            tv_counts.setText(counts + " KlikR");
        }

        String img = info.room_icon;

        // The same two listener objects serve every row, so the position is stored as the tag for
        // them to read back.
        ll_item.setTag(position);
        ll_item.setOnClickListener(itemClickListener);
        ll_item.setOnLongClickListener(itemLongClickListener);
        if ((!img.contains("http") && !img.contains("/"))) {
            Picasso.with(context)
                    .load(resources.getIdentifier(img, "drawable", packageName))
                    .resize(tempW, tempW)
                    .into(iv_item);
        } else if (!img.contains("http")) {
            String uri = "file:///" + img;
            Picasso.with(context)
                    .load(uri)
                    .resize(tempW, tempW)
                    .into(iv_item);
        }
        //判断是否显示删除圈圈
        if (isShow) {
            // The per-item flag makes the fade-in play only once per entry into delete mode; the
            // else branch resets it so the next entry animates again.
            if (!list.get(position).isShow) {
                iv_cycle.startAnimation(in);
                list.get(position).isShow = true;
            }
            iv_cycle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(position);
                }
            });
            iv_cycle.setVisibility(View.VISIBLE);
        } else {
            // Clearing the listener stops a recycled, hidden circle from opening the dialog.
            list.get(position).isShow = false;
            iv_cycle.setVisibility(View.GONE);
            iv_cycle.setOnClickListener(null);
        }

        share(isShare, ll_share, position);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in setBindView is unboxed as an int; the row is skipped silently when no
            // listener is set.
            int pos = (int) v.getTag();
            if (clickListener != null) {
                clickListener.click(pos);
            }

        }
    };
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int pos = (int) v.getTag();
            if (longClickListener != null) {
                longClickListener.click(pos);
            }

            // Returning true consumes the long press.
            return true;
        }
    };

    @Override
    public int getItemViewType(int position) {
        return list.get(position).type;
    }

    /**
     * The background and check icon mirror the item's isShare. A tap flips that flag, updates the
     * same views in place without a full rebind, and posts CheckShareData whether the item is
     * selected or deselected.
     */
    private void share(boolean isShare, LinearLayout ll_share, final int position) {
        final ImageView iv_select = (ImageView) ll_share.findViewById(R.id.iv_select);
        if (isShare) {
            ll_share.setVisibility(View.VISIBLE);
            boolean selected = list.get(position).isShare;
            ll_share.setBackgroundResource(selected ? R.drawable.share_select_bg
                    : R.drawable.share_not_select_bg);
            iv_select.setVisibility(selected ? View.VISIBLE : View.GONE);
            ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    boolean share = list.get(position).isShare;
                    if (share) {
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
            // Hiding the overlay here keeps recycled rows from showing a stale share state once
            // the mode is off.
            ll_share.setVisibility(View.GONE);
            iv_select.setVisibility(View.GONE);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Only stores the flag; the caller must trigger a rebind (notifyDataSetChanged) for rows to
     * show or hide their circles.
     */
    public void setVisbility(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * Also clears showhint when delete mode is off.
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

    //删除设备
    private void deleteItem(int position) {
        // The room is copied into the delete list before removal, since list.remove(position)
        // shifts the later items down. The notify call then redraws with the new positions.
        deleleList.add(list.get(position));
        list.remove(position);
        notifyDataSetChanged();
    }

    //取消或者确定删除对话框
    private void createForgetDialog(final int position) {
        // A new view and dialog are built for each request so the confirm button captures the
        // tapped position.
        View view = View.inflate(context, R.layout.delete_dialog, null);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });

        KLog.d("delete = " + position);
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                deleteItem(position);
            }
        });

        dialog1 = new Dialog(context, R.style.mydialog);
        dialog1.setContentView(view);
    }

    //显示对话框
    private void showDialog(int position) {
        createForgetDialog(position);
        // The context must be an Activity, or this cast throws; the dialog is not shown while the
        // activity is finishing.
        Activity activity = (Activity) context;
        if (activity != null && !activity.isFinishing()) {
            dialog1.show();
            // Window attributes are set after show(). Example: a 1080-pixel screen gives a dialog
            // width of (int)(1080*0.85) = 918.
            WindowManager.LayoutParams params = dialog1.getWindow().getAttributes();
            params.width = (int) (PreferenceUtils.getScreenWidth(context) * 0.85);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog1.getWindow().setAttributes(params);
            showhint = true;
        }
    }
}
