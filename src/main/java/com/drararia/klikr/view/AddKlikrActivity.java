/*
 * Screen that scans for devices in add mode or replace mode, lists what it finds and then hands
 * off to the next screen. BaseActivity's onCreate runs initPresenter, initView, initListener and
 * initAdapter before this class's onCreate body starts the search, so intent extras, views and the
 * device list are ready by then. addList, clearList and refresh are the public entry points for
 * the rows in the list. The dialog methods and learn can also be called from outside. learn picks
 * the destination from ir_type and type. EventBus events arrive between registration in
 * initPresenter and unregistration in onDestroy.
 */
package com.drararia.klikr.view;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pelsanix.bluetoothlib.util.BleControl;
import com.pelsanix.bluetoothlib.util.KLog;
import com.drararia.klikr.R;
import com.drararia.klikr.adapter.UpdateAdapter;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.event.CheckRoomOpen;
import com.drararia.klikr.event.RoomOpenEvent;
import com.drararia.klikr.event.UpdateFinishEvent;
import com.drararia.klikr.presenter.AddKlikrPresenter;
import com.drararia.klikr.utils.BackgroundTools;
import com.drararia.klikr.utils.MyStrUtils;
import com.drararia.klikr.utils.thread.MyAsync;
import com.drararia.klikr.view.dialog.BatteryDialog;
import com.drararia.klikr.view.dialog.DialogBuilder;
import com.drararia.klikr.view.dialog.LoadingBar;
import com.drararia.klikr.widget.BeatView;
import com.zhy.android.percent.support.PercentRelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import com.drararia.klikr.utils.constant.Constant;

public class AddKlikrActivity extends BaseActivity {
    @InjectView(R.id.left_menu)
    ImageView leftMenu;
    @InjectView(R.id.right_menu)
    ImageView rightMenu;
    @InjectView(R.id.tv_title)
    TextView tvTitle;

    private ListView lv_devices;
    private List<BluetoothDevice> list;
    private UpdateAdapter adapter;
    private AlertDialog timeOutDialog;
    private AlertDialog moreDeviceDialog;

    @InjectView(R.id.ll_container)
    PercentRelativeLayout llContainer;
    private BeatView beatView;
    private AddKlikrPresenter presenter;
    /**
     * Parsed from the "bean" JSON extra and passed on unchanged to addDevice, openRoom or the
     * learning screen.
     */
    private DeviceListBean bean;
    public int dev_id;
    public String room_local;
    /**
     * Defaults to 0 when the extra is missing. A value of 2 selects the brand path in
     * initPresenter and the RemoteTestActivity destination in learn.
     */
    public int ir_type;
    public int type=0;//0新增 1替换
    public boolean jump;//是否跳转
    /**
     * MAC passed in for replace mode. learn instead uses the presenter's MAC, through a local of
     * the same name.
     */
    private String macAddr;
    private LoadingBar loadingBar;
    private BatteryDialog batteryDialog;

    /**
     * Read only when ir_type is 2.
     */
    private String brand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs every init hook first, so type and macAddr are already read from the
        // intent here.
        super.onCreate(savedInstanceState);
        presenter.addConnectionNotificationCenterHandler();
        if (type==0) {
            presenter.search();
        }
        // Replace mode rescans only when a MAC was given and that device is not connected. With an
        // empty MAC or a connected device, no search starts here.
        if(type==1){
            if(!TextUtils.isEmpty(macAddr)){
                boolean isConnect= BleControl.isConnectMac(macAddr);
                if(!isConnect){
                    presenter.search();
                }
            }
        }
        // Posted after registration in initPresenter, so any RoomOpenEvent that follows can reach
        // the handler below.
        EventBus.getDefault().post(new CheckRoomOpen());
    }

    @Override
    public void initPresenter() {
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        this.presenter=new AddKlikrPresenter(this);
        room_local = intent.getStringExtra("room_local");
        ir_type = intent.getIntExtra("ir_type", 0);
        // Any ir_type other than 2 reads the add/replace extras. For ir_type 2, type stays 0 and
        // only brand is read.
        if (ir_type != 2) {
            //普通设备
            type = intent.getIntExtra("type", 0);
            dev_id = intent.getIntExtra("dev_id", 0);
            bean = MyStrUtils.toJsonObject(intent.getStringExtra("bean"), DeviceListBean.class);
            macAddr= intent.getStringExtra("mac");
            if(type==1&&!TextUtils.isEmpty(macAddr)){
                presenter.setUpdateDeviceMac(macAddr);
            }
        } else {
            brand =intent.getStringExtra("brand");
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_add_klikr);
        // Must follow setContentView, so the injected fields used just below are found in the
        // inflated layout.
        ButterKnife.inject(this);
        lv_devices = (ListView) find(R.id.lv_devices);
        beatView = (BeatView) find(R.id.beatView);

        leftMenu.setImageResource(R.drawable.back_icon);
        leftMenu.setBackgroundResource(R.drawable.back_btn);
        tvTitle.setText(R.string.scan_title);
        BackgroundTools.transDark(llContainer);
        beatView.start();
        loadingBar = new LoadingBar(this);
        batteryDialog = new BatteryDialog(this);
        batteryDialog.setCallback(new BatteryDialog.DialogCallback() {
            @Override
            public void click() {
                finish();
            }
        });
    }

    @Override
    public void initActionBar() {

    }

    @Override
    public void initListener() {
        leftMenu.setOnClickListener(this);
        lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list is created in initAdapter, which BaseActivity runs right after
                // initListener, before any click can arrive.
                String mac = list.get(position).getAddress();
                presenter.connectDevice(mac);
            }
        });
    }


    @Override
    public void initAdapter() {
        list = new ArrayList<>();
        adapter = new UpdateAdapter(this, list);
        lv_devices.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_menu:
                presenter.closeConnection();
                finish();
                break;
            // Confirm from either dialog dismisses the one that is showing, clears the presenter's
            // init flag and starts a new search.
            case R.id.tv_confirm:
                if (timeOutDialog != null) {
                    if (timeOutDialog.isShowing()) {
                        timeOutDialog.dismiss();
                        presenter.setInit(false);
                        presenter.search();
                    }
                }
                if (moreDeviceDialog != null) {
                    if (moreDeviceDialog.isShowing()) {
                        moreDeviceDialog.dismiss();
                        presenter.setInit(false);
                        presenter.search();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the presenter's connection before leaving, as the back arrow in onClick does.
        presenter.closeConnection();
        super.onBackPressed();
    }

    public void createTimeOutDialog() {
        // Built once and reused on later timeouts. Showing is skipped while finishing, because
        // showing a dialog on a finishing activity can fail with a bad window token.
        if (timeOutDialog == null) {
            timeOutDialog = DialogBuilder.createTimeoutDialog(this, this, R.string.newklikr_popup_timeout_content);
        }
        if (!this.isFinishing()) {
            timeOutDialog.show();
        }
    }

    public void createMoreDeviceDialog() {
        if (moreDeviceDialog == null) {
            moreDeviceDialog = DialogBuilder.createTimeoutDialog(this, this, R.string.newklikr_popup_many_content);
        }
        if (!this.isFinishing()) {
            moreDeviceDialog.show();
        }
    }

    public void learn(){
        // jump makes learn act only once, even if it is called again before finish takes effect.
        if(!jump){
            jump=true;
            presenter.closeMission();
            // Taken from the presenter rather than the macAddr field, and final so the MyTask
            // callbacks can capture it.
            final String macAddr=presenter.getMacAddr();
            if(ir_type!=2){
                if(type==0){
                    // ir_type 7 and 9 are added directly without learning
                    if(ir_type==7||ir_type==9){
                        loadingBar.show();
                        // addDevice runs in the background() callback. The mainThread() callback
                        // then closes the loading bar, switches the connection to this MAC, opens
                        // the room and finishes.
                        MyAsync.start(new MyAsync.MyTask() {
                            @Override
                            public void background() {
                                presenter.addDevice(bean,ir_type,macAddr);
                            }

                            @Override
                            public void mainThread() {
                                loadingBar.close();
                                presenter.changeConnection(macAddr);
                                presenter.openRoom(bean);
                                finish();
                            }
                        });

                    }else{
                        goToLearn(macAddr);
                    }
                }else if(type==1){
                    goToLearn(macAddr);
                }
            }else{
                // ir_type 2 skips learning and opens RemoteTestActivity with the room, the brand
                // and, when present, the MAC.
                Intent intent=new Intent(this,RemoteTestActivity.class);
                intent.putExtra("room_local", room_local);
                if(!TextUtils.isEmpty(macAddr)){
                    intent.putExtra("mac", macAddr);
                }
                intent.putExtra("brand", brand);
                startActivity(intent);
                finish();
            }
        }
    }

    /**跳转到学习界面*/
    private void goToLearn(String macAddr){
        // The bean travels as a JSON string, matching how initPresenter parses the "bean" extra.
        // mac is left out when empty.
        Intent intent = new Intent(this, LearningActivity.class);
        intent.putExtra("room_local", room_local);
        intent.putExtra("dev_id", dev_id);
        intent.putExtra("ir_type", ir_type);
        intent.putExtra("bean", MyStrUtils.toJsonString(bean));
        intent.putExtra("type",type);
        if(!TextUtils.isEmpty(macAddr)){
            intent.putExtra("mac", macAddr);
        }
        startActivity(intent);
        finish();
    }

    /**低电量提示*/
    public void showLowBatteryDialog(){
        batteryDialog.show(getString(R.string.learning_popup_lowbat_content));
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter's work and the animation started in initView, then drops the
        // EventBus registration.
        presenter.closeMission();
        beatView.stop();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void addList(BluetoothDevice device){
        // contains relies on BluetoothDevice.equals, which compares addresses, so repeated scan
        // results for one device add only one row.
        if(!list.contains(device)){
            list.add(device);
            KLog.d("AddKlikrPresenter","list = "+list.size());
        }

    }

    public void clearList(){
        list.clear();
    }

    public void refresh(){
        // notifyDataSetChanged is posted to the UI thread, so refresh may be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * EventBus delivers onEventMainThread handlers on the main thread.
     */
    public void onEventMainThread(UpdateFinishEvent event){
        presenter.setUpdateFinish();
    }

    public void onEventMainThread(RoomOpenEvent event){
        presenter.setRefer(Constant.OPEN_ROOM);
    }
}
