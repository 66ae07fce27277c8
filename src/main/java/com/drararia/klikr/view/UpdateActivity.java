/*
 * Screen that lists Bluetooth devices found by an UpdatePresenter and starts a connection to the
 * one tapped. One ArrayList is shared by the presenter and the UpdateAdapter; refresh redraws the
 * ListView after that list changes. Progress is shown in textView1 as a percentage or as free
 * text. onDestroy closes the connection and removes the presenter's notification handler.
 */
package com.drararia.klikr.view;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drararia.klikr.R;
import com.drararia.klikr.adapter.UpdateAdapter;
import com.drararia.klikr.presenter.UpdatePresenter;

import java.util.ArrayList;
import java.util.List;

public class UpdateActivity extends BaseActivity {
    private ImageView left_menu;
    private TextView tv_title;
    private ListView lv_devices;
    private UpdateAdapter adapter;
    private UpdatePresenter presenter;
    private List<BluetoothDevice> list;
    private TextView textView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // presenter must be non-null here, so initPresenter has to have run before this point; the
        // handler is added before the device search starts.
        presenter.addConnectionNotificationCenterHandler();
        presenter.searchDevice();
    }

    @Override
    public void initPresenter() {
        // The same list instance goes to the presenter here and to the adapter in initAdapter.
        list = new ArrayList<BluetoothDevice>();
        presenter = new UpdatePresenter(this, list);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_update);
        left_menu = (ImageView) find(R.id.left_menu);
        tv_title = (TextView) find(R.id.tv_title);
        lv_devices = (ListView) find(R.id.lv_devices);
        textView1 = (TextView) find(R.id.textView1);
        tv_title.setText(R.string.update_window_title);
        left_menu.setImageResource(R.drawable.back_icon);
        left_menu.setBackgroundResource(R.drawable.back_btn);
    }

    @Override
    public void initActionBar() {
    }

    @Override
    public void initListener() {
        left_menu.setOnClickListener(this);
        lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the shared list directly, and the device's MAC address is what
                // connectDevice receives.
                String mac = list.get(position).getAddress();
                presenter.connectDevice(mac);
            }
        });
    }

    @Override
    public void initAdapter() {
        adapter = new UpdateAdapter(this, list);
        lv_devices.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_menu:
                finish();
                break;
        }
    }

    /**
     * 刷新设备列表
     */
    public void refresh() {
        // Redraws the list only; it does not change the shared list.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // The connection is closed and the handler removed before super.onDestroy.
        presenter.closeConnection();
        presenter.removeNotication();
        super.onDestroy();
    }

    public void setProgressNum(int num) {
        // For example, 42 is shown as "42%".
        textView1.setText(num + "%");
    }

    public void setUpdateText(String text) {
        textView1.setText(text);
    }
}
