/*
 * Runs a Bluetooth discovery-then-connect flow for one remote device and saves the chosen device
 * with its learned keys. search() starts discovery, and the handler registered through
 * addConnectionNotificationCenterHandler() receives discovery, connection and data messages.
 * Discovery messages rebuild addrList from the current device source, and the first one schedules
 * check five seconds later. The check connects only when exactly one candidate was found. A
 * successful connection writes a fixed command to that address, after which addTv() can store the
 * device under macAddr. The handler must be registered before discovery starts, and the caller
 * should call removeNotication() and removeCallback() when finished.
 */
package com.drararia.klikr.presenter;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pelsanix.bluetoothlib.datasource.NewDeviceDataSource;
import com.pelsanix.bluetoothlib.notify.ConnectionNotificationCenter;
import com.pelsanix.bluetoothlib.util.BleControl;
import com.pelsanix.bluetoothlib.util.KLog;
import com.pelsanix.bluetoothlib.xlib.XLog;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.event.UploadData;
import com.drararia.klikr.utils.BleTools;
import com.drararia.klikr.utils.DrawUtils;
import com.drararia.klikr.utils.MyStrUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.utils.constant.Constant;
import com.drararia.klikr.view.OtherRemoteActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import com.pelsanix.bluetoothlib.notify.ConnectionNotify;

public class OtherRemotePresenter{
    private final String TAG = "OtherRemoteActivity";
    private final String mNewBluetensName = "KlickR";
    private OtherRemoteActivity context;
    private int ir_type ;
    private int dev_id ;
    private int room_id ;
    /**
     * Stays empty until checkCounts picks the single candidate; once set, every later discovery
     * message connects straight to it instead of collecting candidates.
     */
    private String macAddr ;
    /**
     * Keeps check from being scheduled more than once; nothing in this class resets it, so only
     * the first discovery message in this presenter's life arms the five-second check.
     */
    private boolean init = false;
    private byte STOP_TYPE_NONE = 0;
    private byte STOP_TYPE_USER_STOP = 1;
    private byte STOP_TYPE_TIME_OVER = 2;
    private byte STOP_TYPE_DEVICES_STOP = 3;
    private byte STOP_TYPE_CONNECT_FINAL = 4;
    private byte STOP_TYPE_READ_DATA_FINAL = 5;
    private byte STOP_TYPE_UPDATE = 6;
    private int count;
    private long showTime;
    private String email;
    private Dialog progress1;
    /**
     * Rebuilt from scratch on each discovery message, so check sees the list as of the last
     * discovery message before it fires.
     */
    private List<String> addrList;
    /**
     * Becomes true only on a successful connection; until then, disconnection notices are ignored.
     */
    private boolean isConnected = false;

    public OtherRemotePresenter(OtherRemoteActivity context, int ir_type, int dev_id, int room_id) {
        this.context = context;
        this.ir_type = ir_type;
        this.dev_id = dev_id;
        this.room_id = room_id;
        this.addrList = new ArrayList<>();
        // The account email read here scopes the database lookup, so a device counts as already
        // added only for this user.
        email = PreferenceUtils.getEmailAddr(context);
    }

    /**
     * Built with the constructing thread's Looper, so every message and every runnable posted here
     * runs on that thread and shares these fields without locking.
     */
    private final Handler mConnectionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            XLog.v(TAG, "mConnectionHandler :" + msg.what);
            switch (msg.what) {
                case ConnectionNotify.CONN_NOTIFY_DISCOVERY:
                    XLog.e(TAG, "ConnectionNotify.CONN_NOTIFY_DISCOVERY");
                    NewDeviceDataSource mNewDevices = NewDeviceDataSource.defaultSrc();
                    int nMax = mNewDevices.count();
                    // Cleared before the loop so a device missing from the current source does not
                    // stay a candidate from an earlier message.
                    addrList.clear();
                    for (int n = 0; n < nMax; n++) {
                        NewDeviceDataSource.ExtBluetoothDevice extBD =
                                mNewDevices.itemAtIndex(n);

                        BluetoothDevice bd = extBD.bluetoothDevice;
                        String name = bd.getName();
                        String address = bd.getAddress();
                        if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(address)){
                            // With an address already chosen, the first device that has both a
                            // name and an address triggers a reconnect and ends this message
                            // early, before the init check.
                            if(!TextUtils.isEmpty(macAddr)){
                                BleControl.connectMac(macAddr);
                                return false;
                            }
                            /**
                             * 查询数据库中该device是否有存在
                             */
                            int exist = MyDbUtils.getDeviceListExist(context, address,email);
                            // A device is a candidate only if its name passes
                            // Constant.isSelfDeviceName and the lookup returns 0 for this address
                            // and email.
                            if(Constant.isSelfDeviceName(name)&&exist==0){
                                addrList.add(address);
                            }
                        }
                    }
                    if(!init){
                        init = true;
                        // The 5000 ms delay lets later discovery messages keep refreshing addrList
                        // before check counts it.
                        mConnectionHandler.postDelayed(check, 5000);
                    }
                    break;
                case ConnectionNotify.CONN_NOTIFY_CONNECTION:
                    // arg1 of 0 is handled as a lost link: discovery restarts so the discovery
                    // branch can reconnect to macAddr, but only after at least one connection has
                    // succeeded.
                    if (msg.arg1 == 0) {
                        if (!isConnected) {
                            return false;
                        }
                        KLog.d("重连");
                        KLog.d("BleControl", "doDiscovery");
                        BleControl.doDiscovery();
                        closeProgress();
                    }
                    // Any nonzero arg1 is taken as connected: discovery is stopped first, then the
                    // fixed command bytes are written to macAddr.
                    if (msg.arg1 != 0) {
                        BleControl.stopDiscovery();
                        isConnected = true;
                        BleTools.writeOldUpdateData(macAddr,">dt\r\n".getBytes());
                        closeProgress();
                    }
                    break;
                case ConnectionNotify.CONN_NOTIFY_DATA_RECEIVED:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        byte[] data = bundle.getByteArray("data");
                        // The payload is decoded with the platform default charset and only
                        // logged; nothing else reads it.
                        String str = new String(data);
                        Log.d(TAG, "str = " + str);
                    }
                    break;

                default:
            }
            return false;
        }
    });

    Runnable check = new Runnable() {
        @Override
        public void run() {
            checkCounts();
            // Also drops any further pending posts of check, so one run settles the outcome.
            mConnectionHandler.removeCallbacks(this);
        }
    };
    /**
     * Example: addrList holding two addresses gives count 2, so the dialog is closed and discovery
     * stops with no connection; with one address, macAddr is set and the result arrives later as a
     * CONN_NOTIFY_CONNECTION message.
     */
    private void checkCounts() {
        count = addrList.size();

        KLog.d("count = "+count);
        if(count == 1){
            macAddr = addrList.get(0);
            if(!TextUtils.isEmpty(macAddr)){
                BleControl.connectMac(macAddr);
            }else{
                closeProgress();
                BleControl.stopDiscovery();
            }
        }else if(count == 0){
            closeProgress();
            BleControl.stopDiscovery();
        }else if(count>1){
            closeProgress();
            BleControl.stopDiscovery();
        }

    }
    /**
     * Does nothing until an address has been chosen. Each learned key gets the same create_time,
     * the keys and bean are posted on EventBus, and then the bean and each key are written to the
     * local database. Because deviceBean is the same object as bean, setting dev_mac also puts the
     * address into the database row.
     */
    public void addTv(DeviceListBean bean){
        if(!TextUtils.isEmpty(macAddr)){
            List<LearningBean> list = DrawUtils.getStudyList(context);
            if(list != null ){
                String time = MyStrUtils.getTime();
                for(int i=0;i<list.size();i++){
                    LearningBean temp = list.get(i);
                    KLog.d("dev_id = " + dev_id);
                    KLog.d("room_id = " + room_id);
                    temp.create_time = time;
                }
                UploadData uploadData = new UploadData();
                uploadData.learnList = new ArrayList<>();
                uploadData.learnList.addAll(list);
                uploadData.deviceBean = bean;
                uploadData.deviceBean.dev_mac = macAddr;
                EventBus.getDefault().post(uploadData);
                MyDbUtils.insertDeviceList(bean, context);
                for (int i = 0; i < list.size(); i++) {
                    MyDbUtils.insertStudyKey(list.get(i) ,context);
                }
            }
        }
    }
    public void closeProgress() {
        // Does nothing when the dialog was never created or is already hidden, so any branch can
        // call it freely.
        if(progress1 != null && progress1.isShowing()){
            Log.d(TAG, "close progress");
            progress1.dismiss();
        }
    }
    /**
     * Posted 150 ms after search() starts discovery; removing itself cancels duplicate pending
     * posts.
     */
    Runnable search = new Runnable() {
        @Override
        public void run() {
            showLoading(0, false);
            mConnectionHandler.removeCallbacks(this);
        }
    };
    private Runnable close = new Runnable() {
        @Override
        public void run() {
            // Example: 5 s after showTime it reposts itself for another 20 000 ms; once 20 s or
            // more have passed, it closes the dialog if it is still showing.
            if (System.currentTimeMillis() - showTime < 20 * 1000) {
                mConnectionHandler.postDelayed(this, 20 * 1000);
            } else if (progress1 != null && progress1.isShowing()) {
                closeProgress();
            }
        }
    };
    public void search(){

        KLog.d("BleControl", "doDiscovery");
        BleControl.doDiscovery();
        mConnectionHandler.postDelayed(search, 150);
    }

    public void showLoading(int type, boolean open) {
    }
     /**
      * Registers under the activity as key; removeNotication() uses that same key to unregister.
      */
     public void addConnectionNotificationCenterHandler() {
        ConnectionNotificationCenter connNotifyCenter =
                ConnectionNotificationCenter.defaultCenter();
        connNotifyCenter.addObserver(context, mConnectionHandler);
    }
     public void removeNotication() {
        ConnectionNotificationCenter.defaultCenter()
                .removeObserver(context);
    }
     /**
      * Cancels every runnable this presenter may post on its handler, so none runs after teardown.
      */
     public void removeCallback(){
        mConnectionHandler.removeCallbacks(check);
        mConnectionHandler.removeCallbacks(close);
        mConnectionHandler.removeCallbacks(search);
    }
    public void closeConnection() {
        KLog.d("macAddr = "+macAddr);
        // Disconnects only when the library reports macAddr as connected; without a chosen address
        // it does nothing.
        if(!TextUtils.isEmpty(macAddr)){
            if(BleControl.isConnectMac(macAddr))
                BleControl.disconnecttMac(macAddr);
        }
    }
}
