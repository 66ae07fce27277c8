package com.drararia.klikr.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsanix.bluetoothlib.util.KLog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.drararia.klikr.R;
import com.drararia.klikr.bean.LearningBean;

import java.util.List;

public class LearningAdapter extends RecyclerView.Adapter<LearningAdapter.MyViewHolder> {
    private Context context;
    private List<LearningBean> list;
    private int width;
    /**
     * The RecyclerView whose height sets the cell size.
     */
    private RecyclerView rv_devices;
    private MyItemClickListener mItemClickListener;
    private MyItemLongClickListener mItemLongClickListener;
    private int[] colors;
    private Animation shake;
    private Animation in;
    private Resources resources;
    private String packageName;

    /**
     * Holds the listeners given at creation and the adapter position written on each bind; clicks
     * report that stored position.
     */
    protected class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private MyItemClickListener mItemClickListener;
        private MyItemLongClickListener mItemLongClickListener;
        public int position = 0;
        SimpleDraweeView iv_item;
        TextView tv_item;
        LinearLayout ll_content;

        /**
         * Listeners are attached only if they are non-null at creation; setting a listener later
         * does not reach holders that already exist.
         */
        public MyViewHolder(View itemView,
                            MyItemClickListener mItemClickListener, MyItemLongClickListener mItemLongClickListener) {
            super(itemView);

            this.mItemClickListener = mItemClickListener;
            this.mItemLongClickListener = mItemLongClickListener;

            if (mItemClickListener != null) {
                itemView.setOnClickListener(this);
            }
            if (mItemLongClickListener != null) {
                itemView.setOnLongClickListener(this);
            }
        }

        /**
         * Leaves both listeners null and attaches no click handling.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View view) {
            mItemClickListener.onItemClick(view, position);
        }

        @Override
        public boolean onLongClick(View view) {
            return mItemLongClickListener.onItemLongClick(view, position);
        }
    }

    public interface MyItemClickListener {
        public void onItemClick(View view, int postion);
    }

    public interface MyItemLongClickListener {
        public boolean onItemLongClick(View view, int postion);
    }

    public LearningAdapter(Context context, List<LearningBean> list, RecyclerView rv_devices) {
        this.list = list;
        this.context = context;
        this.rv_devices = rv_devices;
        resources = context.getResources();
        packageName = context.getPackageName();
        initColors();
        initAnimation();
    }

    private void initAnimation() {
        in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        shake = AnimationUtils.loadAnimation(context, R.anim.shake);
    }

    private void initColors() {
        colors = new int[2];
        colors[0] = context.getResources().getColor(R.color.home_text_gray);
        colors[1] = context.getResources().getColor(R.color.white);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        MyViewHolder holder = null;
        View v;
        switch (viewType) {
            case 0:
                v = inflater.inflate(R.layout.learn_list_item, viewGroup,
                        false);
                holder = new MyViewHolder(v, mItemClickListener,
                        mItemLongClickListener);
                holder.iv_item = (SimpleDraweeView) v.findViewById(R.id.iv_item);
                holder.ll_content = (LinearLayout) v.findViewById(R.id.ll_content);
                break;
            case 1:
                v = inflater.inflate(R.layout.learn_list_item2, viewGroup,
                        false);
                holder = new MyViewHolder(v, mItemClickListener,
                        mItemLongClickListener);
                holder.tv_item = (TextView) v.findViewById(R.id.tv_item);
                holder.ll_content = (LinearLayout) v.findViewById(R.id.ll_content);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The width is only recalculated when position 0 is bound, and stays 0 until then. It is 0
        // if the RecyclerView has not been laid out yet. Example: a height of 400 gives 360.
        if (position == 0) {
            width = (int) (rv_devices.getHeight() * 0.9);
        }

        ViewGroup.LayoutParams params;
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                params = holder.itemView.getLayoutParams();
                params.height = width;
                params.width = width;
                holder.itemView.setLayoutParams(params);
                holder.position = position;
                String img = list.get(position).study_icon;
                KLog.d("img = " + img);

                Uri uri = Uri.parse("res://" + packageName + "/" + resources.getIdentifier(img, "drawable", packageName));
                holder.iv_item.setImageURI(uri);

                enableClickState(list.get(position).isClick, holder, position);
                break;

            case 1:
                params = holder.itemView.getLayoutParams();
                params.height = width;
                params.width = width;
                holder.itemView.setLayoutParams(params);
                holder.position = position;
                // Example: "text:greeting" becomes the string resource name "greeting"; a missing
                // name resolves to id 0.
                String text = list.get(position).study_icon.replace("text:", "");
                KLog.d("text = " + text);
                int textId = resources.getIdentifier(text, "string", packageName);
                holder.tv_item.setText(textId);
                enableClickState(list.get(position).isClick, holder, position);
                break;
        }
    }

    //0代表未学习，1代表已学习一次，2是学习成功
    private void enableClickState(boolean isClick, MyViewHolder holder, int posttion) {
        int learnState = list.get(posttion).learnState;
        if (isClick) {
            if (learnState == 2) {
                holder.ll_content.setBackgroundResource(R.drawable.learned_list_bg);
            } else if (learnState == 0) {
                holder.ll_content.setBackgroundResource(R.drawable.learn_list_click_bg);
            } else if (learnState == 1) {
                holder.ll_content.setBackgroundResource(R.drawable.learn_list_once_bg);
            }
        } else {
            if (learnState == 2) {
                holder.ll_content.setBackgroundResource(R.drawable.learned_list_bg);
            } else if (learnState == 0) {
                holder.ll_content.setBackgroundResource(R.drawable.learn_list_bg);
            } else if (learnState == 1) {
                holder.ll_content.setBackgroundResource(R.drawable.learn_list_once_bg);

            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items.
        return list != null ? list.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).type;
    }


    public void setOnItemClickListener(MyItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(MyItemLongClickListener listener) {
        this.mItemLongClickListener = listener;
    }

    /**
     * Calls the click listener directly with the given view and position; a listener must already
     * be set.
     */
    public void performanClick(int position, View v) {
        mItemClickListener.onItemClick(v, position);
    }
}
