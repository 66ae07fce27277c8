/*
 * Shows a grid of room types that SelectRoomPresenter loads into a list it shares with the
 * adapter; the presenter calls refreshList once the list changes. A tapped position goes to
 * presenter.intentActivity, and lastItemListener opens NameRoomActivity. The screen registers on
 * EventBus in initView, unregisters in onDestroy, and finishes on an AddRoomEvent of type 0.
 */
package com.drararia.klikr.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.klikr.R;
import com.drararia.klikr.adapter.SelectRoomAdapter;
import com.drararia.klikr.bean.RoomTypeBean;
import com.drararia.klikr.event.AddRoomEvent;
import com.drararia.klikr.iview.IListView;
import com.drararia.klikr.iview.ISelectRoomView;
import com.drararia.klikr.presenter.SelectRoomPresenter;
import com.drararia.klikr.utils.BackgroundTools;
import com.drararia.klikr.utils.PreferenceUtils;
import com.zhy.android.percent.support.PercentLinearLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectRoomTypeActivity extends BaseActivity implements ISelectRoomView, IListView {
    private ImageView left_menu;
    private GridView lv_item;
    private ImageView right_menu;
    private TextView tv_title;
    private SelectRoomPresenter presenter;
    /**
     * A single instance shared with the presenter and the adapter; clearing and refilling it in
     * place keeps the adapter in step.
     */
    private List<RoomTypeBean> list = new ArrayList<RoomTypeBean>();
    private SelectRoomAdapter adapter;

    private PercentLinearLayout ll_container ;
    /**
     * Time of the last accepted tap. It starts at 0, so the first tap always passes.
     */
    private long lastClickTime;
    @Override
    public void initActionBar() {

    }

    @Override
    public void initView() {
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_select_room_type);
        ll_container = (PercentLinearLayout)find(R.id.ll_container);
        left_menu = (ImageView) find(R.id.left_menu);
        right_menu = (ImageView) find(R.id.right_menu);
        tv_title = (TextView) find(R.id.tv_title);
        lv_item = (GridView) find(R.id.lv_item);
        tv_title.setText(R.string.home_addroom_title);
        left_menu.setImageResource(R.drawable.back_icon);
        left_menu.setBackgroundResource(R.drawable.back_btn);
        // Same sizing as the device grid. A screen width of 1080 gives width 28, padding 33 and
        // spacing 5 by integer division.
        int width = (int) (PreferenceUtils.getScreenWidth(this) * 0.025)+1;

        lv_item.setPadding(width*6/5,0,width*6/5,0);
        lv_item.setVerticalSpacing(width/5);
        lv_item.setHorizontalSpacing(width/5);
        BackgroundTools.transDark(ll_container);
    }

    @Override
    public void initListener() {
        left_menu.setOnClickListener(this);
        lv_item.setOnItemClickListener(clickListener);
    }

    @Override
    public void initAdapter() {
        adapter = new SelectRoomAdapter(list, this);
        lv_item.setAdapter(adapter);
        // Emptied before loading so the grid holds only what this load adds.
        list.clear();
        presenter.getLoadData();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_menu: {
                finish();
                break;
            }

        }
    }

    @Override
    public void initPresenter() {
        presenter = new SelectRoomPresenter(this, this, list);
    }


    @Override
    public void lastItemListener(View view) {
        // Starts NameRoomActivity with no extras.
        Intent intent = new Intent(this, NameRoomActivity.class);
        startActivity(intent);
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Only type 0 closes this screen; other types are ignored.
     */
    public void onEventMainThread(AddRoomEvent event) {
        if (event.type == 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A 1500 ms debounce. A tap at t=5000 is accepted, t=6000 is ignored and t=6500 is
            // accepted.
            if (System.currentTimeMillis() - lastClickTime >= 1500) {
                lastClickTime = System.currentTimeMillis();
                presenter.intentActivity(i);

            }


        }
    };

}
