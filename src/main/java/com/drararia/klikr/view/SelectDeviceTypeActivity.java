/*
 * Shows a grid of device types that SelectDevicePresenter loads into a list it shares with the
 * adapter. The presenter calls refreshList after filling that list. A tap is routed to the
 * presenter by the type's type_id, and lastItemListener forwards room_local to nameDevice. The
 * screen registers on EventBus and finishes on an AddDeviceEvent of type 0, which
 * SearchBrandActivity posts after a brand is picked.
 */
package com.drararia.klikr.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.klikr.R;
import com.drararia.klikr.adapter.SelectDeviceAdapter;
import com.drararia.klikr.bean.DeviceTypeBean;
import com.drararia.klikr.event.AddDeviceEvent;
import com.drararia.klikr.iview.ISelectDeviceView;
import com.drararia.klikr.presenter.SelectDevicePresenter;
import com.drararia.klikr.utils.BackgroundTools;
import com.drararia.klikr.utils.PreferenceUtils;
import com.zhy.android.percent.support.PercentLinearLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectDeviceTypeActivity extends BaseActivity implements ISelectDeviceView {
    private ImageView left_menu;
    private GridView lv_item;
    private ImageView right_menu;
    private TextView tv_title;
    private SelectDevicePresenter presenter;
    /**
     * A single instance shared by the presenter and the adapter; it must never be reassigned.
     */
    private List<DeviceTypeBean> list = new ArrayList<DeviceTypeBean>();
    private SelectDeviceAdapter adapter;
    private int count;
    /**
     * Time of the last accepted tap. It starts at 0, so the first tap always passes the debounce.
     */
    private long lastClickTime;
    private String room_local;
    private PercentLinearLayout ll_container;

    @Override
    public void initActionBar() {

    }

    @Override
    public void initView() {
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_select_device_type);
        left_menu = (ImageView) find(R.id.left_menu);
        right_menu = (ImageView) find(R.id.right_menu);
        tv_title = (TextView) find(R.id.tv_title);
        lv_item = (GridView) find(R.id.lv_item);
        ll_container = (PercentLinearLayout)find(R.id.ll_container);
        tv_title.setText(R.string.device_add_title);
        left_menu.setImageResource(R.drawable.back_icon);
        left_menu.setBackgroundResource(R.drawable.back_btn);
        room_local = getIntent().getStringExtra("room_local");
        // width is 2.5% of the screen width, truncated, plus one. For a width of 1080: 27 + 1 =
        // 28, giving padding 28*6/5 = 33 and spacing 28/5 = 5 by integer division.
        int width = (int) (PreferenceUtils.getScreenWidth(this) * 0.025) + 1;
            lv_item.setPadding(width * 6 / 5, 0, width * 6 / 5, 0);
        lv_item.setVerticalSpacing(width / 5);
        lv_item.setHorizontalSpacing(width / 5);
        BackgroundTools.transDark(ll_container);
    }

    @Override
    public void initListener() {
        left_menu.setOnClickListener(this);
        lv_item.setOnItemClickListener(clickListener);

    }

    @Override
    public void initAdapter() {
        adapter = new SelectDeviceAdapter(list, this);
        lv_item.setAdapter(adapter);
        // Loading starts only after the adapter is set, so refreshList has an adapter to notify.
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
        presenter = new SelectDevicePresenter(this, list,this);
    }


    @Override
    public void lastItemListener(View view) {
        presenter.nameDevice(room_local);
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
    public void onEventMainThread(AddDeviceEvent event) {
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
            // Taps within 1000 ms of the last accepted tap are dropped. For example, a tap at
            // t=5000 is accepted, t=5600 is ignored and t=6000 is accepted.
            if (System.currentTimeMillis() - lastClickTime >= 1000) {
                lastClickTime = System.currentTimeMillis();

                DeviceTypeBean bean  = list.get(i);
                // Each branch passes the tapped position and room_local to the presenter; type_id
                // alone picks searchBrand, searching or learn.
                if (bean.type_id == 2){
                    presenter.searchBrand(i,room_local);
                }else if (bean.type_id == 10){
                    presenter.searching(i,room_local);
                }else {
                    presenter.learn(i, room_local);
                }

            }


        }
    };

}
