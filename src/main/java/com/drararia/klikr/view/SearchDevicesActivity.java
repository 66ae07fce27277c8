/*
 * Hosts a device scan screen that starts BleControl discovery one second after creation. It hands
 * all service messaging to SearchDevicePresenter. The XBaseActivity hooks for building the
 * messenger, connecting and disconnecting each forward to that presenter. Because of this, the
 * presenter set in initPresenter must exist before those hooks run. The intent's ir_type, room_id,
 * dev_id and bean are stored, and getRoomId exposes room_id.
 */
package com.drararia.klikr.view;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsanix.bluetoothlib.util.BleControl;
import com.pelsanix.bluetoothlib.util.KLog;
import com.drararia.klikr.R;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.presenter.SearchDevicePresenter;
import com.drararia.klikr.utils.MyStrUtils;

public class SearchDevicesActivity extends XBaseActivity {
    private SearchDevicePresenter presenter;
    private ImageView left_menu;
    private ImageView right_menu;
    private TextView tv_title;
    public int dev_id;
    private DeviceListBean bean;
    public int ir_type;

    /**
     * Created along with the activity, so it posts to the looper of the thread that builds the
     * activity.
     */
    private Handler handler =new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The 1000 ms delay is paired with the cleanup in onDestroy: a screen closed within the
        // first second never starts discovery.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KLog.d("BleControl","doDiscovery");
                BleControl.doDiscovery();
            }
        },1000);
    }

    @Override
    public void initActionBar() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_search_devices);
        setActionBarLayout(R.layout.actionbar_sign_in);
        left_menu = (ImageView) find(R.id.left_menu);
        right_menu = (ImageView) find(R.id.right_menu);
        tv_title = (TextView) find(R.id.tv_title);
        tv_title.setText(R.string.scan_content);
        left_menu.setImageResource(R.drawable.back_icon);
        left_menu.setBackgroundResource(R.drawable.back_btn);
    }

    @Override
    public void initListener() {
        left_menu.setOnClickListener(this);
    }

    @Override
    public void initAdatper() {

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
        // Both the messenger hook and the service callbacks dereference this presenter.
        presenter = new SearchDevicePresenter(this);
        Intent intent = getIntent();
        ir_type = intent.getIntExtra("ir_type", 0);
        room_id = intent.getIntExtra("room_id", 0);
        dev_id = intent.getIntExtra("dev_id", 0);
        bean = MyStrUtils.toJsonObject(intent.getStringExtra("bean"), DeviceListBean.class);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected Messenger createMessengerToHandleMessagesFromService() {
        // Wraps the presenter's incoming handler, so messages from the service go straight to the
        // presenter.
        Messenger messenger = new Messenger(presenter.getIncomHanlder());
        return messenger;
    }

    @Override
    protected void onServiceConnection(ComponentName name, IBinder service) {
        presenter.serviceConntection();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        presenter.serviceDisconnected();
    }


    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, including the delayed
        // discovery.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Taken from the "room_id" extra, defaulting to 0 when absent.
     */
    public int room_id;

    public int getRoomId() {
        return room_id;
    }
}
