/*
 * Runs the screen that teaches infrared keys to a Bluetooth remote device and saves the learned
 * commands, in two modes chosen by type: 0 builds the key list from the panel layout for a new
 * device, and 1 rebuilds it from keys already stored for an existing device so they can be
 * relearned. A single Handler receives connection notifications: discovery results pick or confirm
 * a device address, a connection starts learning, and data received from the device drives the
 * per-key learn, retry and PIN steps. sendCmd triggers one learn request, or starts discovery and
 * queues a callback when the device is not connected. Once learning is done, addDevice stores and
 * posts a new device with its keys, and update stores and posts changes to an existing one.
 */
package com.drararia.klikr.presenter;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pelsanix.bluetoothlib.bluetooth.BluetensShell;
import com.pelsanix.bluetoothlib.datasource.NewDeviceDataSource;
import com.pelsanix.bluetoothlib.notify.ConnectionNotificationCenter;
import com.pelsanix.bluetoothlib.util.BleControl;
import com.pelsanix.bluetoothlib.util.KLog;
import com.pelsanix.bluetoothlib.util.StrUtils;
import com.pelsanix.bluetoothlib.xlib.XLog;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.event.AddDeviceEvent;
import com.drararia.klikr.event.UpdateEvent;
import com.drararia.klikr.event.UploadData;
import com.drararia.klikr.iview.ILearningView;
import com.drararia.klikr.iview.IListView;
import com.drararia.klikr.model.LearningModel;
import com.drararia.klikr.utils.BleTools;
import com.drararia.klikr.utils.DrawUtils;
import com.drararia.klikr.utils.MyStrUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.utils.constant.Constant;
import com.drararia.klikr.view.LearningActivity;
import com.drararia.klikr.view.RoomDetailActivity;
import com.drararia.klikr.view.dialog.DialogBuilder;
import com.drararia.klikr.view.dialog.LoadingBar;
import com.drararia.klikr.view.dialog.MessageDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import com.pelsanix.bluetoothlib.notify.ConnectionNotify;

public class LearningPresenter extends EListViewPresenter<LearningBean> {
    /**
     * Number of candidate addresses found in the last discovery round; set by checkCounts.
     */
    private int count;
    public final String TAG = "LearningPresenter";
    private LoadingBar loadingBar;

    private LearningModel model;
    private LearningActivity context;
    private String pinCode;
    private int ir_type;
    private boolean isFinished;
    private boolean receive;
    private boolean isSending;
    private final int REQUEST_ENABLE_BT = 1;
    private String email;
    /**
     * Time of the last learn request; sendCmd uses it to clear an isSending flag left stuck for
     * more than 11 seconds.
     */
    private long lastSend;
    private boolean startLearn;
    /**
     * Addresses of unregistered devices with a recognised name, refilled on each discovery
     * notification when type is 0.
     */
    private List<String> addrList;
    private boolean isConnected = false;
    private DeviceListBean bean;
    /**
     * How many matching captures a key needs; when currLearnTime reaches this value the current
     * key is marked learned.
     */
    private int shouldLearnTime;
    private int currLearnTime;
    private long timeOut;
    /**
     * Once true, the handler ignores every notification; closeConnection sets it and setClose can
     * reset it.
     */
    private boolean close;
    /**
     * Set after the device reports fail, so that the next ok reply resends the learn request.
     */
    private boolean fail;
    private String dev_local;
    private int refer;
    /**
     * Counts fail replies; the second one shows the error dialog, which finishes the activity when
     * clicked.
     */
    private int failCount;

    /**
     * Also sets macAddr, so discovery, sending and PIN checks all target the device being updated.
     */
    public void setUpdateDeviceMac(String updateDeviceMac) {
        KLog.d("updateDeviceMac = " + updateDeviceMac);
        this.updateDeviceMac = updateDeviceMac;
        macAddr = updateDeviceMac;
    }

    private String updateDeviceMac;
    private BluetensShell bluetensShell;
    private final String mNewBluetensName = "KlickR";
    private byte STOP_TYPE_NONE = 0;
    private byte STOP_TYPE_USER_STOP=1;
    private byte STOP_TYPE_TIME_OVER=2;
    private byte STOP_TYPE_DEVICES_STOP=3;
    private byte STOP_TYPE_CONNECT_FINAL=4;
    private byte STOP_TYPE_READ_DATA_FINAL=5;
    private byte STOP_TYPE_UPDATE=6;
    /**
     * Reset to STOP_TYPE_NONE on each successful connection.
     */
    private byte mBluetensStopType = STOP_TYPE_NONE;
    /**
     * Makes each discovery round schedule only one delayed check; sendCmd clears it before
     * searching again.
     */
    private boolean init = false;

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
        KLog.d("pinCode = " + pinCode);
        KLog.d("type = " + type);
    }

    public boolean isStartLearn() {
        return startLearn;
    }

    public void setStartLearn(boolean startLearn) {
        this.startLearn = startLearn;
    }

    public void setShouldLearnTime(int shouldLearnTime) {
        this.shouldLearnTime = shouldLearnTime;
    }

    public void setCurrLearnTime(int currLearnTime) {
        this.currLearnTime = currLearnTime;
    }

    public void setRefer(int refer) {
        this.refer = refer;
    }

    public void setMacAddr(String macAddr) {
        KLog.d("macAddr = " + macAddr);
        this.macAddr = macAddr;
    }

    private String macAddr;

    public void setType(int type) {
        this.type = type;
    }

    private int type;//0代表遥控器学习，1代表升级设备
    private List<LearningBean> list;
    private ILearningView iLearningView;

    public void setDevLocal(String dev_local) {
        this.dev_local = dev_local;
    }

    /**
     * The loading bar cannot be cancelled, and email is the user key used for every database
     * lookup in this presenter. refer starts as NOT_OPEN_ROOM, so openRoom launches the room
     * screen unless setRefer changes it.
     */
    public LearningPresenter(ILearningView iListView, LearningActivity context, List<LearningBean> list, int ir_type) {
        super(iListView, list);
        this.list = list;
        this.ir_type = ir_type;
        this.iLearningView = iListView;
        this.context = context;
        loadingBar = new LoadingBar(context);
        loadingBar.setCancelable(false);
        addrList = new ArrayList<>();
        email = PreferenceUtils.getEmailAddr(context);
        refer = Constant.NOT_OPEN_ROOM;
    }

    public void setIsFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    @Override
    public void initModel(IListView iListView, List<LearningBean> list) {
        model = new LearningModel(iListView, list);
    }


    /**
     * Rebuilds the list in place, so list must be the same instance the view shows; the loading
     * bar is shown and closed around a synchronous rebuild.
     */
    @Override
    public void getLoadData() {
        if (list != null) {
            loadingBar.show();
            list.clear();
            initData();
            iListView.refreshList();
            initState();
            loadingBar.close();
        }
    }

    /**
     * Fills list according to type; for any other value of type it adds nothing.
     */
    private void initData() {
        if(type==0){
            //拿取摇控器对应按钮
            List<LearningBean> panel = DrawUtils.getPanel(context,ir_type,dev_local);
            if (panel != null) {
                for(int i=0;i<panel.size();i++){
                    LearningBean temp = panel.get(i);
                    // Icons starting with a text: marker are drawn as labels, which the view tells
                    // apart by type 1.
                    if(temp.study_icon.contains("text:")){
                        KLog.d(temp.study_icon);
                        temp.type=1;
                    }
                }

                list.addAll(panel);
            }
        }else if(type == 1){//更新设备
            //拿出所有学习过的label
            List<LearningBean> tempList = MyDbUtils.getStudyListByDevice(context, dev_local, email);
            if (tempList != null) {
                String dev_local = tempList.get(0).dev_local;
                String time = MyStrUtils.getTime();
                String user = tempList.get(0).user;
                //拿取摇控器对应的按钮
                int[] keysId = DrawUtils.getKeysId(ir_type);
                KLog.d("ir_type = " + ir_type);
                KLog.d("keysId = " + keysId.length);
                List<LearningBean> resortList = new ArrayList<>();
                //根据对应按钮的id去拿取对应的按钮信息
                for (int i = 0; i < keysId.length; i++) {
                    LearningBean bean = MyDbUtils.getKeyList(context, keysId[i]);
                    if (bean != null) {
                        bean.create_time = time;
                        bean.dev_local = dev_local;
                        // A fresh local code is generated for each key from its name, since these
                        // rows are built from key definitions rather than stored keys.
                        bean.local_id = MyStrUtils.createLocalCode(bean, bean.key_name);
                        bean.user = user;
                        resortList.add(bean);
                    }
                }

                KLog.d("resortList1 = " + resortList.size());
                //比较信息，取出学习过的label
                for (int i = 0; i < resortList.size(); i++) {
                    LearningBean resortBean = resortList.get(i);
                    // Stored keys are matched on key_code and removed once copied, with j stepped
                    // back so the next element is not skipped; each stored entry is consumed at
                    // most once.
                    for (int j = 0; j < tempList.size(); j++) {
                        LearningBean tempBean = tempList.get(j);
                        if (resortBean.key_code == tempBean.key_code) {
                            tempBean.copy(resortBean);
                            tempList.remove(j);
                            j--;
                        }
                    }
                    // A key still without a command after matching was never learned, so it is
                    // flagged new and update inserts it instead of updating it.
                    if(TextUtils.isEmpty(resortBean.study_cmd)){
                        resortBean.isNewItem = true;
                    }
                }

                KLog.d("resortList2 = " + resortList.size());
                int len = resortList.size();
                for(int i=0;i<len;i++){
                    LearningBean temp = resortList.get(i);
                    if(!TextUtils.isEmpty(temp.study_icon)){
                        if(temp.study_icon.contains("text:")){
                            KLog.d(temp.study_icon);
                            temp.type=1;
                        }
                    }

                    // A stored command marks the key as done (learnState 2) and as learned before,
                    // so the view can show it as already taught.
                    if(!TextUtils.isEmpty(temp.study_cmd)) {
                        temp.learnState = 2;
                        temp.hasStudyBefore = true;
                    }

                }
                list.addAll(resortList);
                for(int i=0;i<list.size();i++){
                    String study_cmd = list.get(i).study_cmd;
                    if(!TextUtils.isEmpty(study_cmd)){
                        list.get(i).hasLearned = true;
                    }
                }
            }
        }
    }

    @Override
    public int getTotal() {
        return 0;
    }


    @Override
    public void loadMore() {

    }

    private void initState() {
        boolean first = true;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isClick) {
                first = false;
                break;
            }
        }

    }

    public void addConnectionNotificationCenterHandler(){
        ConnectionNotificationCenter connNotifyCenter = ConnectionNotificationCenter.defaultCenter();
        connNotifyCenter.addObserver(context,
                mConnectionHandler);
    }

    /**
     * Runs the address check once, 5 seconds after the first discovery result of a round.
     */
    Runnable check = new Runnable() {
        @Override
        public void run() {
            checkCounts();
            mConnectionHandler.removeCallbacks(this);
        }
    };

    Runnable checkUpdateDevice = new Runnable() {
        @Override
        public void run() {
            checkUpdateDevice();
            mConnectionHandler.removeCallbacks(this);
        }
    };

    /**
     * Decides from the candidate count: exactly one address is connected to, zero shows the
     * timeout dialog, more than one asks the user to choose; discovery stops in the last two
     * cases.
     */
    private void checkCounts(){
        count = addrList.size();
        KLog.d("count = " + count);
        if (count == 1) {//只有一个设备
            macAddr = addrList.get(0);
            if (!TextUtils.isEmpty(macAddr)) {
                BleControl.connectMac(macAddr, false);
            }else{
                BleControl.stopDiscovery();
            }
        } else if (count == 0) {
            //stop discovering
            context.createTimeOutDialog();
            BleControl.stopDiscovery();
        } else if (count > 1) {//发现更多的设备，提示
            context.createMoreDeviceDialog();
            BleControl.stopDiscovery();
        }
    }

    /**
     * In update mode, runs 5 seconds after a discovery result that did not contain the target; it
     * connects if an address is known, otherwise it stops discovery and shows the timeout dialog.
     */
    private void checkUpdateDevice(){
        if (!TextUtils.isEmpty(macAddr)) {
            BleControl.connectMac(macAddr, false);
        }else{
            BleControl.stopDiscovery();
            context.createTimeOutDialog();
        }
    }

    public void setInit(boolean init){
        this.init = init;
    }

    /**
     * Every notification goes through this callback, which always returns false.
     */
    private final Handler mConnectionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!close) {
                XLog.v(TAG, "mConnectionHandler :" + msg.what);
                switch (msg.what) {

                    // With type 0 and a known macAddr, the first named device found triggers a
                    // connect to macAddr (unless already connected) and returns at once, so no
                    // delayed check is scheduled; with no macAddr, candidates are collected and
                    // judged by checkCounts.
                    case ConnectionNotify.CONN_NOTIFY_DISCOVERY: {
                        // scan new device
                        NewDeviceDataSource mNewDevices = NewDeviceDataSource.defaultSrc();
                        int nMax = mNewDevices.count();
                        XLog.e(TAG, "ConnectionNotify.CONN_NOTIFY_DISCOVERY");
                        if (type == 0) {
                            addrList.clear();
                            for (int n = 0; n < nMax; n++) {
                                NewDeviceDataSource.ExtBluetoothDevice extBD = mNewDevices.itemAtIndex(n);
                                BluetoothDevice bd = extBD.bluetoothDevice;
                                String name = bd.getName();
                                String address = bd.getAddress();

                                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(address)) {
                                    if (!TextUtils.isEmpty(macAddr)) {
                                        if (!BleControl.isConnectMac(macAddr)) {
                                            BleControl.connectMac(macAddr, false);
                                        }
                                        // known device: skip the delayed count check
                                        return false;
                                    } else {
                                        int deviceListExist = MyDbUtils.getDeviceListExist(context, address, email);
                                        KLog.d("deviceListExist = " + deviceListExist);
                                        KLog.d("name = " + name);
                                        // Only devices whose name matches this product and that
                                        // are not yet in this user's device list count as
                                        // candidates.
                                        if (Constant.isSelfDeviceName(name) && deviceListExist == 0) {
                                            addrList.add(address);
                                        }
                                    }
                                }
                            }

                            // Schedules the check only for the first discovery result of a round;
                            // later results just refresh addrList before it runs.
                            if (!init) {
                                init = true;
                                mConnectionHandler.postDelayed(check, 5000);
                            }
                        } else if (type == 1) {
                            // Connects directly when the target address appears with a matching
                            // name; otherwise it schedules checkUpdateDevice, and because that is
                            // posted again on each discovery result it may run more than once.
                            if (!TextUtils.isEmpty(updateDeviceMac)) {
                                for (int n = 0; n < nMax; n++) {
                                    NewDeviceDataSource.ExtBluetoothDevice extBD = mNewDevices.itemAtIndex(n);
                                    BluetoothDevice bd = extBD.bluetoothDevice;
                                    String name = bd.getName();
                                    String address = bd.getAddress();
                                    KLog.d(address + " - " + updateDeviceMac);
                                    if (address.equals(updateDeviceMac) && Constant.isSelfDeviceName(name)) {
                                        BleControl.connectMac(updateDeviceMac, false);
                                        return false;
                                    }
                                }
                                mConnectionHandler.postDelayed(checkUpdateDevice, 5000);
                            }
                        }
                        break;
                    }

                    // Replies are matched by substring in this order: >irda for a capture, err for
                    // a failed capture, fail for a rejected PIN, ok for an accepted one.
                    case ConnectionNotify.CONN_NOTIFY_DATA_RECEIVED: {
                        //get bytes
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            // After the screen is marked finished, replies are still read but
                            // ignored.
                            if (isFinished) {
                                KLog.d("finish");
                                break;
                            }
                            byte[] data = bundle.getByteArray("data");
                            String str = new String(data);
                            KLog.d(TAG, "str = " + str);
                            KLog.d(TAG, "str1 = " + StrUtils.hexByte2String(data));
                            // Any reply frees sendCmd to send the next request.
                            isSending = false;
                            // Forces a single CRLF ending: for example >irda 1A\n becomes >irda
                            // 1A\r\n, while text already holding \r\n is kept as it is.
                            if (!str.contains("\r\n")) {
                                if (str.contains("\r")) {
                                    str = str.replace("\r", "");
                                }

                                if (str.contains("\n")) {
                                    str = str.replace("\n", "");
                                }
                                str = str + "\r\n";
                            }
                            KLog.d(TAG, "str2 = " + StrUtils.hexByte2String(data));
                            LearningBean temp = context.getCurrItem();
                            // Captures for a key already marked learned are ignored until a new
                            // connection resets that flag.
                            if (str.contains(">irda") && !temp.learned) {
                                receive = true;
                                // The first capture of a round clears the old command before
                                // insertKeys adds the new one.
                                if(currLearnTime == 0){
                                    temp.study_cmd = "";
                                }
                                currLearnTime ++;

                                // With shouldLearnTime 2, the first capture raises currLearnTime
                                // to 1, sets learnState 1, prompts the user to press the key again
                                // and resends; the second makes it 2 and finalises the key with
                                // learnState 2.
                                if(currLearnTime == shouldLearnTime){
                                    startLearn = false;
                                    context.insertKeys(str);
                                    temp.hasLearned = true;
                                    temp.changed = true;
                                    temp.hasStudyBefore = true;
                                    temp.learned = true;
                                    temp.create_time = MyStrUtils.getTime();
                                    temp.learnState = 2;
                                    learning = false;
                                    context.setLearnedDevice();
                                }else{
                                    startLearn = false;
                                    context.insertKeys(str);
                                    temp.learnState = 1;
                                    temp.changed = true;
                                    context.refreshItem();
                                    context.refreshPressAgainHint();
                                    sendCmd();
                                }
                            }else if(str.contains("err") && !temp.learned){
                                // The first err resends while learning is active; the second ends
                                // learning and shows the hint dialog. Later errors do nothing
                                // until timeOutCount is reset by startLearning or a new
                                // connection.
                                timeOutCount++;
                                if(timeOutCount == 2){
                                    receive = true;
                                    startLearn = false;
                                    learning = false;
                                    context.createLearnHintDialog();
                                }else{
                                    if(learning && timeOutCount<2){
                                        sendCmd();
                                    }
                                }
                            }else if(str.contains("fail")){
                                // failCount stops at 2, so the dialog appears once, but the PIN is
                                // sent again on every fail reply.
                                if(failCount<2){
                                    failCount++;
                                    if(failCount == 2){
                                        DialogBuilder.showErrorDialog(context, new MessageDialog.DialogCallback() {
                                            @Override
                                            public void click() {
                                                context.finish();
                                            }
                                        });
                                    }

                                }
                                fail = true;
                                // New devices send the PIN through the context, while update mode
                                // sends the stored pinCode for macAddr.
                                if(type == 0){
                                    BleTools.sendPin(context, macAddr);
                                }else{
                                    BleTools.sendPin(macAddr, pinCode);
                                }

                            }else if(str.contains("ok")){
                                if (fail) {
                                    fail = false;//第一次验证成功
                                    sendCmd();
                                }
                            }
                        }

                        break;
                    }
                    case ConnectionNotify.CONN_NOTIFY_CONNECTION:   //connectted
                        // arg1 of 0 means the link dropped: the loading bar is shown and discovery
                        // restarts to reconnect.
                        if(msg.arg1 == 0){
                            KLog.d("重连");
                            loadingBar.show();
                            search();
                        }
                        if(msg.arg1 != 0){
                            loadingBar.close();
                            BleControl.stopDiscovery();
                            isConnected = true;

                            mBluetensStopType = STOP_TYPE_NONE;
                            Log.d(TAG, "连接成功");
                            // Cancels pending address checks so they do not show a timeout or
                            // device dialog after the connection is made.
                            removeCallback();
                            timeOutCount = 0;
                            failCount = 0;
                            LearningBean temp = context.getCurrItem();
                            if(temp!=null){
                                temp.learned = false;
                            }

                            // Both branches end in startLearning, since the queued callback calls
                            // it too; learning is cleared first because startLearning sets it
                            // again.
                            if (callBack != null && learning) {
                                learning = false;
                                callBack.learn();
                            } else {
                                learning = false;
                                startLearning();
                            }
                        }
                        break;
                }
            }
            return false;
        }
    });

    /**
     * Counts err replies for the current key; two end the attempt.
     */
    private int timeOutCount = 0;
    /**
     * True while a learn request is active; err replies only trigger a resend while it is set.
     */
    private boolean learning = false;

    /**
     * Resets the error count and marks learning active before the first request, so err replies
     * are counted from zero.
     */
    public void startLearning(){
        timeOutCount = 0;
        learning = true;
        sendCmd();
    }


    /**
     * Sends >sr when connected and no request is pending; otherwise it queues startLearning as a
     * callback and restarts discovery, and the connection notification then runs it. On a first
     * call lastSend is 0, so the 11 second check always clears isSending.
     */
    public void sendCmd(){
        Log.d(TAG,"sendCmd");
        if(System.currentTimeMillis() - lastSend > 11000){
            isSending = false;
        }
        if(!isSending){
            lastSend = System.currentTimeMillis();
            if (!TextUtils.isEmpty(macAddr)) {
                if(!BleControl.isConnectMac(macAddr)){
                    // The callback is kept until a successful connection consumes it; it is only
                    // used there if learning is still true.
                    callBack = new LearnCallBack() {
                        @Override
                        public void learn() {
                            KLog.d("callBack");
                            startLearning();
                        }
                    };
                    // Clearing init lets the new discovery round schedule its own check.
                    init = false;
                    search();
                }else{
                    KLog.d("no callBack");
                    callBack = null;
                    isSending = true;
                    // isSending stays true until a reply arrives or 11 seconds pass, so repeated
                    // calls do not stack requests.
                    BleTools.writeOldUpdateData(macAddr, ">sr\r\n".getBytes());
                }
            } else {
                callBack = new LearnCallBack() {
                    @Override
                    public void learn() {
                        KLog.d("callBack1 = " + String.valueOf(callBack));
                        startLearning();
                    }
                };
                init = false;
                search();
            }
        }
    }

    /**
     * Sets close only when a connection exists, so the handler keeps running if the device was
     * never connected.
     */
    public void closeConnection(){
        if(!TextUtils.isEmpty(macAddr)){
            if(BleControl.isConnectMac(macAddr)){
                close = true;
                KLog.d("closeConnection = " + macAddr);
                BleControl.disconnecttMac(macAddr);
            }
        }
    }

    /**
     * Removes the observer registered with the same context in
     * addConnectionNotificationCenterHandler.
     */
    public void removeNotication(){
        ConnectionNotificationCenter.defaultCenter().removeObserver(context);
    }

    /**
     * Connects to the given address if it is not connected; if it is, only calls
     * setConnectMacState with false.
     */
    public void checkConnection(String macAddr){
        if(BleControl.isConnectMac(macAddr)){
            BleControl.setConnectMacState(macAddr,false);
        }else{
            BleControl.connectMac(macAddr,false);
        }
    }

    public void changeConnection(){
        if(!TextUtils.isEmpty(macAddr)){
            BleControl.setConnectMacState(macAddr,true);
        }
    }

    /**
     * Discovery results come back as CONN_NOTIFY_DISCOVERY messages to the handler.
     */
    public void search(){
        KLog.d("BleControl", "doDiscovery");
        BleControl.doDiscovery();
    }

    public void setClose(boolean close) {
        this.close = close;
    }

    public void showLoading(){
        if(loadingBar != null){
            loadingBar.show();
        }
    }

    public void closeLoading(){
        if(loadingBar!= null){
            loadingBar.close();
        }
    }

    /**
     * Deferred learn action, run after a reconnect started by sendCmd.
     */
    public interface LearnCallBack {
        public void learn();
    }

    private LearnCallBack callBack;

    /**
     * Clears startLearn if no reply arrived within 5 seconds of startLearnTimeout; it is posted
     * with a 6 second delay so the 5 second check holds when it runs.
     */
    private Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - timeOut > 5000 && !receive) {
                KLog.d("timeout");
                startLearn = false;
            }
        }
    };

    /**
     * Must be set before addDevice or openRoom, which both read this device bean.
     */
    public void setDeviceBean(DeviceListBean temp) {
        bean = temp;
    }

    /**
     * Does nothing without a device address. Keys with no learned command are removed from list
     * itself, with i stepped back after each removal; the rest get the new device's local id and a
     * fresh create time.
     */
    public void addDevice(String room_local){
        if(!TextUtils.isEmpty(macAddr)){
            String time = MyStrUtils.getTime();
            bean.dev_mac = macAddr;
            bean.local_id = MyStrUtils.createLocalCode(bean, bean.dev_name);
            bean.room_local = room_local;

            for(int i=0;i<list.size();i++){
                LearningBean temp = list.get(i);
                if(TextUtils.isEmpty(temp.study_cmd)){
                    list.remove(i);
                    i--;
                }else{
                    temp.create_time = time;
                    temp.dev_local = bean.local_id;
                    temp.local_id = MyStrUtils.createLocalCode(temp,temp.key_name);
                }
            }
            // The same device bean is posted in the upload event and then stored, so it already
            // carries its address and room.
            UploadData uploadData = new UploadData();
            uploadData.learnList = new ArrayList<>();
            uploadData.learnList.addAll(list);
            uploadData.deviceBean = bean;
            uploadData.deviceBean.dev_mac = macAddr;
            EventBus.getDefault().post(uploadData);


            MyDbUtils.insertDeviceList(bean,context);
            for(int i=0;i<list.size();i++){
                MyDbUtils.insertStudyKey(list.get(i),context);
            }
            // Writes the stored PIN to the device over the update channel after saving, then posts
            // AddDeviceEvent with 2.
            String pinCode = PreferenceUtils.getPinCode(context);
            String data = ">pin " + pinCode + "\r\n";
            BleTools.writeOldUpdateData(macAddr, data.getBytes());
            EventBus.getDefault().post(new AddDeviceEvent(2));
        }
    }

    /**
     * Reads room_local from the bean set by setDeviceBean and opens that room marked as first
     * created.
     */
    public void openRoom() {
        if(refer != Constant.OPEN_ROOM){
            Intent intent = new Intent(context, RoomDetailActivity.class);
            intent.putExtra("room_local", bean.room_local);
            intent.putExtra("roomName", MyDbUtils.getRoomNameByLocal(context,bean.room_local,email));
            intent.putExtra("lastDevLocal", MyDbUtils.getLastDevLocal(context,bean.room_local,email));
            intent.putExtra("firstCreate",true);
            context.startActivity(intent);
        }
    }

    /**
     * Resets receive and replaces any pending timeout, so only the latest learn attempt is timed.
     */
    private void startLearnTimeout(){
        receive = false;
        mConnectionHandler.removeCallbacks(timeout);
        timeOut = System.currentTimeMillis();
        mConnectionHandler.postDelayed(timeout, 6000);
    }

    /**
     * Splits the keys: changed keys that already existed are stamped with one shared time, written
     * to the database and posted as an UpdateEvent; new keys with a learned command are posted for
     * upload and then inserted. A changed new key without a command is in neither list.
     */
    public void update() {
        List<LearningBean> changeList = new ArrayList<>();
        List<LearningBean> newList = new ArrayList<>();
        String time = MyStrUtils.getTime();
        for (int i = 0; i < list.size(); i++) {
            LearningBean bean = list.get(i);
            if (bean.changed && !bean.isNewItem) {
                bean.create_time = time;
                changeList.add(bean);
            }else{
                if(!TextUtils.isEmpty(bean.study_cmd)){
                    if(bean.isNewItem)
                        newList.add(bean);
                }
            }
        }
        for (int i = 0; i < changeList.size(); i++) {
            MyDbUtils.updateStudyKey(context, changeList.get(i), email);
        }
        UpdateEvent updateEvent = new UpdateEvent();
        updateEvent.learnList = new ArrayList<>();
        updateEvent.learnList.addAll(changeList);
        EventBus.getDefault().post(updateEvent);

        UploadData uploadData = new UploadData();
        uploadData.learnList = new ArrayList<>();
        uploadData.learnList.addAll(newList);
        EventBus.getDefault().post(uploadData);

        for(int i=0;i<newList.size();i++){
            MyDbUtils.insertStudyKey(newList.get(i),context);
        }
    }

    /**
     * Cancels both delayed address checks; called on each successful connection.
     */
    public void removeCallback(){
        mConnectionHandler.removeCallbacks(check);
        mConnectionHandler.removeCallbacks(checkUpdateDevice);
    }
}
