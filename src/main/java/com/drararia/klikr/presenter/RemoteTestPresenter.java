/*
 * Finds one device by discovery, connects to it and sends a PIN so the activity can test remote
 * commands through it. Discovery messages collect unregistered devices that pass the name check,
 * and the first one schedules check five seconds later. The check connects to a single candidate
 * or asks the activity to show a time-out or several-devices dialog. Each successful connection
 * sends the PIN, either derived through the activity (type 0) or the caller's pinCode, and sends
 * it again once if a reply contains "fail". sendCMD() then writes commands to the chosen address.
 * setMacAddr(), setPinCode() and setType() must be called before the connection message arrives to
 * take effect.
 */
package com.drararia.klikr.presenter;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelsanix.bluetoothlib.datasource.NewDeviceDataSource;
import com.pelsanix.bluetoothlib.notify.ConnectionNotificationCenter;
import com.pelsanix.bluetoothlib.util.BleControl;
import com.pelsanix.bluetoothlib.util.KLog;
import com.pelsanix.bluetoothlib.xlib.XLog;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.utils.BleTools;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.utils.constant.Constant;
import com.drararia.klikr.view.RemoteTestActivity;

import java.util.ArrayList;
import java.util.List;
import com.pelsanix.bluetoothlib.notify.ConnectionNotify;

public class RemoteTestPresenter {
    private final String TAG = "RemoteTestPresenter";
    private final String mNewBluetensName = "KlickR";
    private RemoteTestActivity context;
    private int ir_type ;
    private String dev_local ;
    private String room_local ;
    private String macAddr ;
    private boolean init = false;
    private byte STOP_TYPE_NONE = 0;
    private byte STOP_TYPE_USER_STOP = 1;
    private byte STOP_TYPE_TIME_OVER = 2;
    private byte STOP_TYPE_DEVICES_STOP = 3;
    private byte STOP_TYPE_CONNECT_FINAL = 4;
    private byte STOP_TYPE_READ_DATA_FINAL = 5;
    private byte STOP_TYPE_UPDATE = 6;
    /**
     * Reset to STOP_TYPE_NONE on each successful connection.
     */
    private byte mBluetensStopType = STOP_TYPE_NONE;
    private int count;
    private long showTime;
    private String email;
    private Dialog progress1;
    private List<String> addrList;
    private boolean isConnected = false;
    /**
     * Used only when type is not 0; otherwise BleTools derives the PIN from the activity.
     */
    private String pinCode;
    /**
     * Cleared on each connection, so the PIN can be resent once per connection.
     */
    private boolean pinResent = false;
    private int type;

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public RemoteTestPresenter(RemoteTestActivity context, int ir_type, String dev_local, String room_local) {
        this.context = context;
        this.ir_type = ir_type;
        this.dev_local = dev_local;
        this.room_local = room_local;
        this.addrList = new ArrayList<>();
        email = PreferenceUtils.getEmailAddr(context);
    }

    /**
     * Runs checkCounts once, five seconds after the first discovery message, and drops any
     * duplicate pending posts of itself.
     */
    Runnable check = new Runnable() {
        @Override
        public void run() {
            checkCounts();
            mConnectionHandler.removeCallbacks(this);
        }
    };
    private void checkCounts() {
        count = addrList.size();

        KLog.d("count = "+count);
        if(count == 1){
            macAddr = addrList.get(0);
            if(!TextUtils.isEmpty(macAddr)){
                BleControl.connectMac(macAddr);
            }else{
                BleControl.stopDiscovery();
            }
        }else if(count == 0){
            // No candidate left: the activity shows its time-out dialog and discovery stops; with
            // more than one, it shows the several-devices dialog instead, because the presenter
            // cannot pick one.
            context.createTimeOutDialog();
            BleControl.stopDiscovery();
        }else if(count>1){
            context.createMoreDeviceDialog();
            BleControl.stopDiscovery();
        }

    }

    /**
     * Runs on the constructing thread's Looper, so the PIN flags and addrList change only on that
     * thread.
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
                    addrList.clear();
                    for (int n = 0; n < nMax; n++) {
                        NewDeviceDataSource.ExtBluetoothDevice extBD =
                                mNewDevices.itemAtIndex(n);

                        BluetoothDevice bd = extBD.bluetoothDevice;
                        String name = bd.getName();
                        String address = bd.getAddress();
                        if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(address)){
                            // With an address already set, whether by checkCounts or setMacAddr,
                            // any named device in the results triggers a connect to it and ends
                            // this message early.
                            if(!TextUtils.isEmpty(macAddr)){
                                BleControl.connectMac(macAddr);
                                return false;
                            }
                            /**
                             * 查询数据库中该device是否有存在
                             */
                            int exist = MyDbUtils.getDeviceListExist(context, address,email);
                            // Candidates must pass Constant.isSelfDeviceName and have a lookup
                            // result of 0 for this address and the stored email.
                            if(Constant.isSelfDeviceName(name)&&exist==0){
                                addrList.add(address);
                            }
                        }
                    }
                    if(!init){
                        init = true;
                        mConnectionHandler.postDelayed(check, 5000);
                    }
                    break;
                case ConnectionNotify.CONN_NOTIFY_CONNECTION:
                    // Unlike a first connection, arg1 of 0 restarts discovery every time, so the
                    // discovery branch reconnects to macAddr once results arrive.
                    if (msg.arg1 == 0) {
                        KLog.d("重连");
                        KLog.d("BleControl", "doDiscovery");
                        BleControl.doDiscovery();
                    }
                    if (msg.arg1 != 0) {
                        BleControl.stopDiscovery();
                        isConnected = true;
                        mBluetensStopType = STOP_TYPE_NONE;
                        pinResent = false;
                        // type picks the PIN source: 0 lets BleTools derive it from the activity;
                        // any other value sends the stored pinCode.
                        if(type == 0){
                            BleTools.sendPin(context,macAddr);
                        }else {
                            BleTools.sendPin(macAddr,pinCode);//验证pin码
                        }
                    }
                    break;
                case ConnectionNotify.CONN_NOTIFY_DATA_RECEIVED:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        byte[] data = bundle.getByteArray("data");
                        String str = new String(data);
                        KLog.d(TAG, "str = " + str);
                        // Any reply containing "fail" resends the PIN the same way. This happens
                        // at most once per connection.
                        if(!TextUtils.isEmpty(str) && str.contains("fail") && !pinResent){
                            pinResent = true;
                            if(type == 0){
                                BleTools.sendPin(context,macAddr);
                            }else {
                                BleTools.sendPin(macAddr,pinCode);//验证pin码
                            }
                        }
                    }
                    break;

                default:
            }
            return false;
        }
    });

    public String getMacAddr() {
        return macAddr;
    }

    /**
     * Setting this back to false lets the next discovery message schedule check again.
     */
    public void setInit(boolean init) {
        this.init = init;
    }

    public void search(){

        KLog.d("BleControl", "doDiscovery");
        BleControl.doDiscovery();
    }

    /**
     * Presetting an address bypasses candidate counting: the next discovery message with a named
     * device connects straight to it.
     */
    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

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
     * Only check is ever posted on this handler, so cancelling it stops all pending work.
     */
    public void removeCallback(){
        mConnectionHandler.removeCallbacks(check);
    }
    public void closeConnection() {
        KLog.d("macAddr = "+macAddr);
        if(!TextUtils.isEmpty(macAddr)){
            if(BleControl.isConnectMac(macAddr))
                BleControl.disconnecttMac(macAddr);
        }
    }
    /**
     *  send cmd
     */
    public void sendCMD(String cmd) {
        // When not connected, the command is dropped and only a connection is started, so the
        // caller must send it again after the connection message.
        if(!TextUtils.isEmpty(macAddr)) {
            if (!BleControl.isConnectMac(macAddr)) {
                BleControl.connectMac(macAddr, false);

            } else {
                sendData(cmd);
            }
        }
    }
    private void sendData(String cmd) {
        if (TextUtils.isEmpty(cmd))
            return;
        // Only commands containing ">irda" are written; any other string is silently ignored.
        if(cmd.contains(">irda")){
            KLog.d(TAG, "power = " + cmd);
            BleTools.writeOldUpdateData(macAddr, cmd.getBytes());
            KLog.d(TAG, "send cmd");
        }
    }
}
