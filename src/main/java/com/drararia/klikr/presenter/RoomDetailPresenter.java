/*
 * Lists the devices of one room from the local database, keyed by room and the stored email, and
 * drives their Bluetooth links and text command protocol. Connection notifications reach
 * mConnNotifyHandler, which reconnects or rescans when a link drops. On connect it sends the
 * stored PIN, then any command that sendCMD queued while the link was down. Replies go through
 * parseData, which chains the PIN result into a battery query and then a version query. Deleting
 * devices removes them locally, marks their Parse records deleted and clears their learned
 * commands on a worker thread.
 */
package com.drararia.klikr.presenter;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.pelsanix.bluetoothlib.bluetooth.BluetensShell;
import com.pelsanix.bluetoothlib.datasource.NewDeviceDataSource;
import com.pelsanix.bluetoothlib.notify.ConnectionNotificationCenter;
import com.pelsanix.bluetoothlib.util.BleControl;
import com.pelsanix.bluetoothlib.util.KLog;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.drararia.klikr.R;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.event.RefreshPaneEvent;
import com.drararia.klikr.iview.IListView;
import com.drararia.klikr.iview.IRoomDetailView;
import com.drararia.klikr.model.RoomDetailModel;
import com.drararia.klikr.update.CheckVersion;
import com.drararia.klikr.update.FileVersionManager;
import com.drararia.klikr.update.FirmwareUpdate;
import com.drararia.klikr.utils.BleTools;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.utils.constant.Constant;
import com.drararia.klikr.utils.thread.ConnectTask;
import com.drararia.klikr.view.RoomDetailActivity;
import com.drararia.klikr.view.UpdateFirmActivity;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import com.pelsanix.bluetoothlib.notify.ConnectionNotify;

public class RoomDetailPresenter extends EListViewPresenter<DeviceListBean> implements Serializable{

    public final String TAG = "RoomDetailPresenter";
    private RoomDetailActivity context;
    private List<DeviceListBean> list;
    private IRoomDetailView iRoomDetailView;

    private BluetensShell bluetensShell;

    private final int REQUEST_ENABLE_BT = 1;
    private final String mNewBluetensName = "KlickR";

    /**
     * Reason codes for a stopped link; mBluetensStopType holds one of them and is reset to
     * STOP_TYPE_NONE each time a connection succeeds.
     */
    private byte STOP_TYPE_NONE = 0;	// 正常
    private byte STOP_TYPE_USER_STOP = 1;// 用户手动关闭
    private byte STOP_TYPE_TIME_OVER = 2;// 发送命令时，超时了
    private byte STOP_TYPE_DEVICES_STOP = 3;// 设备关闭
    private byte STOP_TYPE_CONNECT_FINAL = 4; // 连接状态改变
    private byte STOP_TYPE_READ_DATA_FINAL = 5; // 读数据出错
    private byte STOP_TYPE_UPDATE = 6; // 升级固件

    private byte mBluetensStopType = STOP_TYPE_NONE;

    /**
     * When false, the handler drops every notification except the disconnect countdown,
     * connectDevice does nothing, and the update callback does not open the update screen.
     */
    private boolean using = true;
    /**
     * Set true when a connection succeeds and cleared when devices are deleted.
     */
    private boolean isConnected = false;

    private String email;
    /**
     * Last infrared command written; sending the same command again writes ">ss\r\n" instead of
     * repeating it.
     */
    private String lastCmd;

    /**
     * Command held while a connection is made; sent 250 ms after the connection succeeds unless an
     * update is running, then cleared along with delaySendPos.
     */
    private String delaySendCmd = null;
    private int delaySendPos = 0;

    /**
     * Time connectDevice started, used to log how many milliseconds the connection took.
     */
    private long start;

    /**
     * Single worker thread with an unbounded queue, so ConnectTasks run one at a time in
     * submission order.
     */
    private ExecutorService pool = null;

    /**
     * Counts zero battery replies since the last reset; a retry is sent only while it stays below
     * 2. Trace: first zero gives 1 and one retry, second zero gives 2 and no more retries.
     */
    private int checkBatteryCount;

    /**
     * True from the start of a firmware update until setUpdateFinish; while set, the delayed
     * command and version replies are skipped.
     */
    private boolean isUpdating;

    private FileVersionManager versionMgr;

    /**
     * Map from device address to its raw version reply, loaded at construction and written back in
     * closeConnection.
     */
    private JSONObject versionList;

    private RoomDetailModel model;

    /**
     * One ConnectTask per device in list order, so index pos in list and in connectList refer to
     * the same device.
     */
    private List<ConnectTask> connectList;

    public ConnectTask.ConnectCallback connectCallback = new ConnectTask.ConnectCallback() {
        @Override
        public void task(String macAddr) {
            KLog.d("connectCallback = " + macAddr);
        }
    };

    /**
     * The same list object is passed to the superclass and later cleared and refilled by initData,
     * so every holder sees reloads. batteryList must exist before initData runs.
     */
    public RoomDetailPresenter(IRoomDetailView iRoomDetailView, RoomDetailActivity context, List<DeviceListBean> list) {
        super(iRoomDetailView, list);
        this.context = context;
        this.list = list;
        this.iRoomDetailView = iRoomDetailView;

        // The email scopes every database read and delete in this presenter.
        email = PreferenceUtils.getEmailAddr(context);

        connectList = new ArrayList<>();
        batteryList = new ArrayList<>();


        initUpdate();
        initBackgroundHandler();
    }


    public void setIsConnected(boolean isConnected){
        this.isConnected = isConnected;
    }

    public void setSendPin(boolean sendPin){
        this.sendPin = sendPin;
    }

    /**
     * Appends to connectList without clearing it, so it expects list to be loaded already and one
     * call per load.
     */
    public void initTaskList() {
        for (int i = 0; i < list.size(); i++) {
            DeviceListBean bean = list.get(i);
            ConnectTask connectTask = new ConnectTask(bean.dev_mac);
            connectTask.setCallback(connectCallback);
            connectList.add(connectTask);
        }
    }

    public void setCheckBatteryCount(int checkBatteryCount){
        this.checkBatteryCount = checkBatteryCount;
    }


    /**
     * Bounds are checked against connectList but list.get(pos) is read too, so both lists must
     * have the same length. The task is submitted to the pool only if it is not already running,
     * which avoids queuing a duplicate connect.
     */
    public void startConnectTask(int pos){
        if(pos < 0 || pos >= connectList.size()){
            return;
        }

        // Each new connect attempt gets a fresh zero-battery retry budget.
        checkBatteryCount = 0;

        setCurrDeviceMac(list.get(pos).dev_mac);

        ConnectTask connectTask = getTask(pos);
        if(!connectTask.isRunning()){
            runBackgroundTask(connectTask);
        }
    }

    /**
     * Walks connectList in order and marks the first task whose address matches
     * case-insensitively. It stops early, marking nothing, if macAddr is empty or it reaches a
     * task with an empty address.
     */
    private void setConnectedTask(String macAddr){
        for (int i = 0; i < connectList.size(); i++) {
            ConnectTask connectTask = connectList.get(i);
            String devMac = connectTask.getDevMac();
            if(TextUtils.isEmpty(devMac) || TextUtils.isEmpty(macAddr)){
                return;
            }
            if(macAddr.equalsIgnoreCase(devMac)){
                connectTask.setIsConnected();
                return;
            }
        }
    }

    private ConnectTask getTask(int pos){
        return connectList.get(pos);
    }

    /**
     * Core and maximum size 1 with a zero keep-alive give a single worker thread. A null version
     * map is replaced by an empty JSONObject, so getVersion and the put in parseData always have a
     * map.
     */
    private void initBackgroundHandler() {
        pool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());

        createVersionManager();
        versionList = versionMgr.getVersions();
        if(versionList == null){
            versionList = new JSONObject();
        }
    }

    /**
     * Built once; checkFileAvailable runs only when the manager is first created.
     */
    private void createVersionManager() {
        if(versionMgr == null){
            versionMgr = new FileVersionManager(context);
            versionMgr.checkFileAvailable();
        }
    }

    /**
     * After closeConnection shuts the pool down, new tasks are dropped without running.
     */
    public void runBackgroundTask(final Runnable runnable){
        if(pool != null && !pool.isShutdown()){
            pool.submit(runnable);
        }
    }

    /**
     * send writes raw bytes to the device. update, only while using, sets isUpdating, switches the
     * link state with changeConnection and opens UpdateFirmActivity with the address as the
     * "macAddr" extra.
     */
    private void initUpdate(){
        checkVersion = new CheckVersion(context);
        checkVersion.setCallBack(new CheckVersion.CheckCallBack() {
            @Override
            public void send(byte[] data, String macAddr) {
                BleTools.writeOldUpdateData(macAddr, data);
            }

            @Override
            public void update(String macAddr) {
                if(using){
                    isUpdating = true;

                    changeConnection(macAddr);

                    Intent intent = new Intent(context, UpdateFirmActivity.class);
                    intent.putExtra("macAddr", macAddr);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void initModel(IListView iListView, List<DeviceListBean> list) {
        model = new RoomDetailModel(iListView, list);
    }

    /**
     * Reloads from the database and refreshes the view; a null list leaves both untouched.
     */
    public void getData(String room_local){
        if(list != null){
            initData(room_local);
            iListView.refreshList();
        }
    }
    @Override
    public void getLoadData() {

    }

    /**
     * Clears and refills the shared list in place. It then gives each device a BatteryRecord with
     * getBattery false, so every reload lets the battery and version checks run again.
     */
    private void initData(String room_local) {
        list.clear();
        batteryList.clear();

        List<DeviceListBean> temp = MyDbUtils.getDeviceList(context, room_local, email);
        if (temp != null) {
            addBackground(temp);
            list.addAll(temp);
        }

        for (int i = 0; i < list.size(); i++) {
            BatteryRecord record = new BatteryRecord();
            record.macAddress = list.get(i).dev_mac;
            batteryList.add(record);
        }
    }

    /**
     * Fills each bean's background from the pane background stored for its type_id.
     */
    private void addBackground(List<DeviceListBean> temp) {
        for (int i = 0; i < temp.size(); i++) {
            DeviceListBean bean = temp.get(i);
            bean.background = MyDbUtils.getPaneBg(bean.type_id, context);
        }
    }

    @Override
    public int getTotal() {
        return 0;
    }

    @Override
    public void loadMore() {

    }

    /**
     * The current list is backed up before editing starts so cancelDeletion can restore it.
     */
    public void showItemEditor() {
        iRoomDetailView.backUpList(list);
        iRoomDetailView.enableItemEditor();
    }

    public void hideItemEditor() {
        iRoomDetailView.disableItemEditor();
    }

    /**
     * Deletion and reload run only when the view's delete list is non-empty; the editor is hidden
     * either way.
     */
    public void confirmDeletion(String room_local) {
        iRoomDetailView.backUpList(list);
        List<DeviceListBean> temp = iRoomDetailView.getDeleteList();
        if(temp != null && temp.size() > 0){
            deleteDeviceInfo();

            initData(room_local);
            iRoomDetailView.refreshAll();
        }
        hideItemEditor();
    }

    /**
     * Drops pending deletions and restores the view from list, which was not changed while
     * editing.
     */
    public void cancelDeletion() {
        iRoomDetailView.getDeleteList().clear();
        iRoomDetailView.recoverList(list);
        hideItemEditor();
        iRoomDetailView.recoverBottom();
    }

    /**
     * Order matters here. Links are closed and cloud records flagged first. The current position
     * is then chosen from list, which still holds the deleted devices because initData runs
     * afterwards in confirmDeletion. Local rows are deleted last, and the delete list is copied
     * before the view's list is cleared.
     */
    private void deleteDeviceInfo() {
        List<DeviceListBean> deleteList = iRoomDetailView.getDeleteList();
        if (deleteList != null) {
            if(deleteList.size() > 0){
                // The selected device may be among those removed, so the current address and
                // connected flag are reset.
                currDeviceMac = null;
                isConnected = false;
            }
            for (int i = 0; i < deleteList.size(); i++) {
                DeviceListBean temp = deleteList.get(i);

                KLog.d("disconnecttMac = " + temp.dev_mac);
                BleControl.disconnecttMac(temp.dev_mac);

                // Devices with ir_type 2 also have a stored aircon state to remove.
                if(temp.ir_type == 2){
                    MyDbUtils.deleteAirconState(context, temp.local_id, email);
                }

                // Parse records are flagged only for devices with is_share 0; shared devices keep
                // their cloud data.
                if(temp.is_share == 0){
                    deleteParseData("DeviceInfo", temp.unique_id);
                    deleteStudyData(temp.local_id);
                }
            }

            if(list.size() > 0){
                iRoomDetailView.setCurrPos(0);
            }else{
                iRoomDetailView.setCurrPos(-1);
            }

            for (int i = 0; i < deleteList.size(); i++) {
                MyDbUtils.deleteDeviceByLocal(context, deleteList.get(i).local_id, email);
            }

            // Copied because the view's delete list is cleared next while the thread below reads
            // the entries later.
            final List<DeviceListBean> tempList = new ArrayList<>();
            tempList.addAll(deleteList);
            iRoomDetailView.getDeleteList().clear();

            // Runs on a plain thread, outside pool. Learned commands must be gathered and their
            // local_ids written to the delete list before deleteStudyCmdByDevice removes the rows
            // they are read from.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<LearningBean> learnList = new ArrayList<>();
                    for (int i = 0; i < tempList.size(); i++) {
                        String local_id = tempList.get(i).local_id;
                        List<LearningBean> temp = MyDbUtils.getStudyListByDevice(context, local_id, email);
                        if (temp != null) {
                            learnList.addAll(temp);
                        }
                    }

                    for (int i = 0; i < learnList.size(); i++) {
                        MyDbUtils.insertDeleteList(context, learnList.get(i).local_id);
                    }

                    for (int i = 0; i < tempList.size(); i++) {
                        MyDbUtils.deleteStudyCmdByDevice(context, tempList.get(i).local_id, email);
                    }
                }
            }).start();
        }
    }

    /**
     * Soft delete: fetches the object by id, sets "delete" to true and saves with saveEventually.
     * A null id is skipped, and fetch errors are ignored.
     */
    private void deleteParseData(String dataClass, String objectId) {
        if(objectId != null){
            ParseQuery<ParseObject> query = ParseQuery.getQuery(dataClass);
            query.getInBackground(objectId, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    if(e == null && parseObject != null){
                        parseObject.put("delete", true);
                        parseObject.saveEventually();
                    }
                }
            });
        }
    }

    /**
     * Flags every StudyInfo whose dev_local equals local_id as deleted and saves them in one
     * batch; query errors are ignored.
     */
    private void deleteStudyData(String local_id) {
        if(local_id != null){
            ParseQuery<ParseObject> query = ParseQuery.getQuery("StudyInfo");
            query.whereEqualTo("dev_local", local_id);
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if(e == null && list != null){
                        for (int i = 0; i < list.size(); i++) {
                            ParseObject temp = list.get(i);
                            temp.put("delete", true);
                        }
                        ParseObject.saveAllInBackground(list);
                    }
                }
            });
        }
    }

    /**
     * Rotates left by num: element i of list is written to index i - num, wrapping past zero to
     * len + i - num. Example with len 4 and num 1: 0 goes to 3, 1 to 0, 2 to 1, 3 to 2. The result
     * replaces tempList's contents. num must be 0 to len, and list must hold at least len items.
     */
    public void reformList(int num, List<DeviceListBean> tempList) {
        int i, index = 0;
        int len = tempList.size();
        List<DeviceListBean> newList = new ArrayList<>();
        newList.addAll(tempList);
        for (i = 0; i < len; i++) {
            DeviceListBean bean = list.get(i);
            if (i - num >= 0) {
                index = i - num;
                newList.set(index, bean);
            } else {
                index = len + i - num;
                newList.set(index, bean);
            }
        }

        tempList.clear();
        tempList.addAll(newList);
    }

    public void setUsing(boolean using){
        this.using = using;
    }

    private int type;

    /**
     * Registers under context as the key; removeNotication unregisters by the same key.
     */
    public void addConnectionNotificationCenterHandler() {
        ConnectionNotificationCenter connNotifyCenter = ConnectionNotificationCenter
                .defaultCenter();
        connNotifyCenter.addObserver(context, mConnNotifyHandler);
    }

    /**
     * Address whose connect was started from discovery, so repeated discovery notifications do not
     * call connectMac again for it. It is cleared on any connection event, on rescan, and in
     * setCurrDeviceMac and connectDevice.
     */
    private String curConningMac = null;

    /**
     * Runs on the thread whose Looper built it, so the postDelayed runnables here and the shared
     * fields they touch run on that thread too.
     */
    private final Handler mConnNotifyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // The countdown marks a device disconnected even when using is false, before the using
            // check.
            if(msg.what == ConnectionNotify.CONN_NOTIFY_CONNECTION_COUNT_DOWN) {
                String mac = (String) msg.obj;
                KLog.d("disconnect = " + mac);
                sendConnectStateEvent(mac, 0);
            }

            if (!using) {
                return false;
            }
            Log.d(TAG, " mConnNotifyHandler: what:" + msg.what + " arg2:" + msg.arg2 + " arg1:" + msg.arg1);

            switch (msg.what) {

                // Looks for currDeviceMac among discovered devices whose name passes
                // isSelfDeviceName. For the first match it connects once and schedules a rescan in
                // 2000 ms as a fallback. A match ends handling at once.
                case ConnectionNotify.CONN_NOTIFY_DISCOVERY: {
                    if (TextUtils.isEmpty(currDeviceMac)) {
                        return false;
                    }
                    NewDeviceDataSource mNewDevices = NewDeviceDataSource
                            .defaultSrc();
                    int nMax = mNewDevices.count();
                    for (int n = 0; n < nMax; n++) {
                        NewDeviceDataSource.ExtBluetoothDevice extBD = mNewDevices
                                .itemAtIndex(n);
                        if (extBD != null) {
                            BluetoothDevice bd = extBD.bluetoothDevice;
                            String name = bd.getName();
                            String address = bd.getAddress();
                            if (currDeviceMac.equals(address) && Constant.isSelfDeviceName(name)) {
                                if (!BleControl.isConnectMac(address) && !address.equals(curConningMac)) {
                                    KLog.d("connectMac");
                                    BleControl.connectMac(address, true);
                                    curConningMac = address;

                                    mConnNotifyHandler.removeCallbacks(runnableRestScan);
                                    mConnNotifyHandler.postDelayed(runnableRestScan, 2000);
                                }
                                return false;
                            }
                        }
                    }
                    break;
                }

                case ConnectionNotify.CONN_NOTIFY_CONNECTION: {
                    curConningMac = null;
                    String mac = (String) msg.obj;
                    // arg1 0 takes the disconnect branch and tries to bring the link back; any
                    // other value is a successful connection.
                    if (msg.arg1 == 0) {
                        mConnNotifyHandler.removeCallbacks(runnableRestScan);
                        Log.d(TAG, "重连");
                        KLog.d("disconnect = " + mac);
                        if (!TextUtils.isEmpty(mac)) {
                            // Only devices in this room's list are reconnected; hasMacAddr matches
                            // by substring.
                            if (!hasMacAddr(mac)) {
                                KLog.d("不重连");
                                return false;
                            }
                            currDeviceMac = mac;
                            sendConnectStateEvent(mac, 0);
                            // A device already known remotely gets a direct connect with a 5000 ms
                            // rescan fallback. Otherwise discovery starts, and its result comes
                            // back through the DISCOVERY case.
                            if (BleControl.checkBluetoothDeviceIsRemote(mac)) {
                                KLog.d("connectMac");
                                BleControl.connectMac(mac, true);

                                mConnNotifyHandler.removeCallbacks(runnableRestScan);
                                mConnNotifyHandler.postDelayed(runnableRestScan, 5000);
                            } else {
                                KLog.d("BleControl", "doDiscovery");
                                BleControl.doDiscovery();
                            }
                        }
                    } else {
                        // On success the rescan loop and discovery stop and the PIN handshake
                        // restarts: sendPin is cleared and sendPinCount zeroed so parseData can
                        // resend on failure.
                        mConnNotifyHandler.removeCallbacks(runnableRestScan);
                        BleControl.stopDiscovery();
                        mBluetensStopType = STOP_TYPE_NONE;
                        Log.d(TAG, "连接成功 = " + mac);
                        KLog.d(type + "- off = " + (System.currentTimeMillis() - start));

                        sendPin = false;
                        sendPinCount = 0;
                        KLog.d("sendPin");
                        sendPin(mac);

                        setCheckBatteryCount(0);

                        isConnected = true;
                        // The queued command is sent 250 ms later to the device that just
                        // connected, and only when no update is running.
                        mConnNotifyHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mConnNotifyHandler.removeCallbacks(this);
                                if(!isUpdating && delaySendCmd != null){
                                    sendData(delaySendCmd, delaySendPos, mac);
                                    delaySendCmd = null;
                                    delaySendPos = 0;
                                }
                            }
                        }, 250);
                        KLog.d("connect = " + mac);
                        sendConnectStateEvent(mac, 1);
                    }
                    break;
                }

                case ConnectionNotify.CONN_NOTIFY_DATA_RECEIVED: {// 接收到设备返回的数据
                    return parseData(msg);
                }
            }
            return false;
        }
    });

    private int sendPinCount;

    private String currDeviceMac;

    private boolean sendPin;

    /**
     * Reposts itself every 5000 ms, so discovery repeats until a connection event, connectDevice
     * or closeConnection removes it.
     */
    private Runnable runnableRestScan = new Runnable() {
        @Override
        public void run() {
            curConningMac = null;
            KLog.d("BleControl", "doDiscovery");
            BleControl.doDiscovery();
            mConnNotifyHandler.postDelayed(runnableRestScan, 5000);
        }
    };

    /**
     * Decodes the reply with the platform default charset and classifies it by substrings. A PIN
     * "ok" leads to ">bat", a positive battery reading leads to ">ver", and a version reply goes
     * to CheckVersion. It always returns false.
     */
    private boolean parseData(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            byte[] data = bundle.getByteArray("data");
            String str = new String(data);
            KLog.d("str = " + str);
            if(!TextUtils.isEmpty(str)){
                final String mac = (String) msg.obj;
                if(!isUpdating){

                }

                // PIN retries: while sendPin is false, each failure below count 3 increments and
                // resends. The fourth failure shows the PIN error, sets sendPin so later failures
                // are ignored until the next connection, and still resends once.
                if (str.contains("fail") && str.contains("pin") && !sendPin) {
                    KLog.d("sendPin");
                    if(sendPinCount < 3){
                        sendPinCount++;
                    }else{
                        sendPin = true;
                        sendPinCount = 0;
                        iRoomDetailView.showErrorDialog(R.string.pin_error);
                    }
                    KLog.d("sendpin");
                    sendPin(mac);
                }

                // After the PIN is accepted, the battery is queried one second later, but only if
                // this device has no reading recorded since the last reload.
                if (str.contains("ok") && str.contains("pin")) {
                    if(!getBatteryRecord(mac)){
                        mConnNotifyHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mConnNotifyHandler.removeCallbacks(this);
                                BleTools.writeOldUpdateData(mac, ">bat\r\n".getBytes());
                            }
                        }, 1000);
                    }

                } else if (str.contains("battery") && !str.contains("fail")) {
                    // Strips the reply down to a number, e.g. "battery=2480 mv\r\n" becomes 2480.
                    // A reply that still fails to parse leaves num at 0 and takes the retry path.
                    String battery = str.replace("battery=", "");
                    battery = battery.replace(" mv", "");
                    battery = battery.replace("\r\n", "");

                    int num = 0;
                    try{
                        num = Integer.valueOf(battery);
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }

                    KLog.d("num = " + num);
                    // Only the first positive reading per device per load is acted on. 2500 or
                    // less shows the low-battery dialog, then the reading is recorded.
                    if(num > 0){
                        if(!getBatteryRecord(mac)){
                            if (num <= 2500) {
                                iRoomDetailView.showLowBatteryDialog(mac);
                            }
                            setBatteryRecord(mac);

                            // With no cached version, ">ver" is requested. Otherwise the cached
                            // string, stripped of line ends, is compared through myVersinStr2Int
                            // with "v.1.0.17", and a new request is sent only if the cached value
                            // is lower.
                            String versionStr = getVersion(mac);
                            if(TextUtils.isEmpty(versionStr)){
                                BleTools.writeOldUpdateData(mac, ">ver\r\n".getBytes());
                            }else{
                                int currVersion = FirmwareUpdate.myVersinStr2Int("v.1.0.17");
                                int thisVersion = FirmwareUpdate.myVersinStr2Int(versionStr.replace("\r\n", "").replace("\n", "").replace("\r", ""));
                                KLog.d(currVersion + "-" + thisVersion);
                                if(currVersion > thisVersion){
                                    BleTools.writeOldUpdateData(mac, ">ver\r\n".getBytes());
                                }
                            }
                        }
                    }else if(num == 0){
                        // A zero or unparsable reading retries ">bat" after one second while
                        // checkBatteryCount stays below 2.
                        checkBatteryCount ++;

                        if(checkBatteryCount < 2){
                            mConnNotifyHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mConnNotifyHandler.removeCallbacks(this);
                                    BleTools.writeOldUpdateData(mac, ">bat\r\n".getBytes());
                                }
                            }, 1000);
                        }
                    }

                } else if(!isUpdating && str.contains("v.")){
                    // Any reply containing "v." while not updating is handed to CheckVersion and
                    // cached by address, which replaces any earlier entry.
                    checkVersion.directCheckVersion(str, mac);

                    if(versionList != null && mac != null && str != null){
                        versionList.put(mac, str);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns null when the address has no cached version.
     */
    private String getVersion(String deviceMac) {
        String versionStr = null;
        if(versionList != null){
            versionStr = versionList.getString(deviceMac);
        }

        return versionStr;
    }

    /**
     * Posts a RefreshPaneEvent for the first device whose dev_mac occurs in macAddr; this class
     * posts 0 for disconnected and 1 for connected.
     */
    public void sendConnectStateEvent(String macAddr, int connectState){
        if(!TextUtils.isEmpty(macAddr)){
            for(int i = 0; i < list.size(); i ++){
                DeviceListBean bean = list.get(i);
                if(macAddr.contains(bean.dev_mac)){
                    KLog.d("dev_local = " + bean.local_id);
                    EventBus.getDefault().post(new RefreshPaneEvent(bean.local_id, connectState));
                    break;
                }
            }
        }
    }

    /**
     * Substring match like sendConnectStateEvent; macAddr must be non-null.
     */
    public boolean hasMacAddr(String macAddr){
        for(int i = 0; i < list.size(); i ++){
            DeviceListBean bean = list.get(i);
            if(macAddr.contains(bean.dev_mac)){
                return true;
            }
        }

        return false;
    }

    public void setIsUpdating(boolean isUpdating){
        this.isUpdating = isUpdating;
    }

    /**
     * Clears both update flags and closes the activity.
     */
    public void setUpdateFinish(){
        setIsUpdating(false);
        checkVersion.setUpdating(false);
        context.finish();
    }

    /**
     * When the link is down it starts connecting and keeps only the latest command; a later call
     * before the connection succeeds replaces it. pos chooses one half of a two-part command.
     */
    public void sendCMD(String power, int pos, String macAddr) {
        KLog.d(TAG, "power = " + power + " pos:" + pos);
        if(!TextUtils.isEmpty(macAddr)){
            if (!BleControl.isConnectMac(macAddr)) {
                connectDevice(macAddr);

                delaySendCmd = power;
                delaySendPos = pos;
            } else {
                sendData(power, pos, macAddr);
            }
        }
    }

    /**
     * Only strings containing ">irda" are sent. Example: ">irda X;" splits into one part, because
     * trailing empties are dropped, and is sent as ">irda X". "A;B" with pos 1 sends "B", so pos
     * must be 0 or 1. Three or more parts send nothing.
     */
    private void sendData(String power, int pos, String macAddr){
        if (!TextUtils.isEmpty(power) && power.contains(">irda")) {
            String split[] = power.split(";");
            if (split.length == 1) {

                String scmd = power.replace(";", "");
                KLog.d("lastCmd = " + lastCmd);
                if (!TextUtils.isEmpty(lastCmd) && lastCmd.equals(scmd)) {
                    // same command as last time: send ">ss" instead
                    BleTools.writeOldUpdateData(macAddr, ">ss\r\n".getBytes());
                } else {
                    KLog.d("power = " + scmd);
                    lastCmd = scmd;
                    if (scmd.contains("\r\n")) {
                        KLog.d("rrrrnnnn");
                    }

                    BleTools.writeOldUpdateData(macAddr, scmd.getBytes());
                }

            } else if (split.length == 2) {
                split[pos] = split[pos].replace(";", "");
                if (!TextUtils.isEmpty(lastCmd) && lastCmd.equals(split[pos])) {
                    BleTools.writeOldUpdateData(macAddr, ">ss\r\n".getBytes());
                } else {
                    KLog.d("split[pos] = " + split[pos]);
                    lastCmd = split[pos];
                    if (split[pos].contains("\r\n")) {
                        KLog.d("rrrrnnnn");
                    }

                    BleTools.writeOldUpdateData(macAddr, split[pos].getBytes());
                }
            }
        }
    }

    /**
     * Looks up the learned command for keyId on the device, then sends it through the String
     * overload. An empty result is never written, but it still triggers a connect when the link is
     * down.
     */
    public void sendCMD(int keyId, String dev_local, int pos, String macAddr) {

        String keyCmd = MyDbUtils.getStudyKeyCmd(context, keyId, dev_local,
                email);
        KLog.d("keyId = " + keyId);
        KLog.d("dev_local = " + dev_local);
        KLog.d("keyCmd = " + keyCmd);
        sendCMD(keyCmd, pos, macAddr);
    }

    /**
     * Does nothing when not using, the address is empty, or it is already connected. It cancels a
     * pending connect runnable and resets the in-flight address. A known device is connected
     * directly with a 5000 ms rescan fallback; otherwise discovery starts. type records which path
     * was taken, 0 or 1, for the timing log.
     */
    public void connectDevice(String macAddr) {
        if(using){
            start = System.currentTimeMillis();
            if (!TextUtils.isEmpty(macAddr)) {
                mConnNotifyHandler.removeCallbacks(connect);
                if (!BleControl.isConnectMac(macAddr)) {
                    currDeviceMac = macAddr;
                    if (!BleControl.isConnectMac(currDeviceMac)) {
                        curConningMac = null;
                        mConnNotifyHandler.removeCallbacks(runnableRestScan);
                        KLog.d("macAddr = " + macAddr);
                        if (BleControl.checkBluetoothDeviceIsRemote(macAddr)) {
                            sendConnectStateEvent(macAddr, 0);
                            KLog.d("connectMac");
                            type = 0;
                            BleControl.connectMac(macAddr, true);

                            mConnNotifyHandler.removeCallbacks(runnableRestScan);
                            mConnNotifyHandler.postDelayed(runnableRestScan, 5000);
                        } else {
                            KLog.d("doDiscovery");
                            sendConnectStateEvent(macAddr, 0);
                            BleControl.doDiscovery();
                            type = 1;
                        }
                    }
                }
            }
        }
    }

    public void removeNotication(){
        ConnectionNotificationCenter.defaultCenter().removeObserver(context);
    }

    /**
     * Teardown: shutdown lets queued tasks finish but refuses new ones. Versions are persisted,
     * then scanning stops and each device is disconnected without posting state events.
     */
    public void closeConnection(){
        if(pool != null){
            pool.shutdown();
        }
        if(versionList != null){
            versionMgr.writeToFile(versionList);
        }
        mConnNotifyHandler.removeCallbacks(runnableRestScan);
        BleControl.stopDiscovery();

        for(int i = 0; i < list.size(); i ++){
            String dev_mac = list.get(i).dev_mac;
            if (!TextUtils.isEmpty(dev_mac)) {
                KLog.d("disconnecttMac = " + dev_mac);
                BleControl.disconnecttMac(dev_mac);
            }
        }
    }

    /**
     * Unlike closeConnection it keeps the pool and version cache, and it posts a disconnected
     * event for each device.
     */
    public void disconnectAll(){
        BleControl.stopDiscovery();

        for(int i = 0; i < list.size(); i ++){
            String dev_mac = list.get(i).dev_mac;
            if (!TextUtils.isEmpty(dev_mac)) {
                KLog.d("disconnecttMac = " + dev_mac);
                BleControl.disconnecttMac(dev_mac);
                sendConnectStateEvent(dev_mac, 0);
            }
        }
    }

    /**
     * Clearing the in-flight address lets discovery start a connect to the newly selected device.
     */
    public void setCurrDeviceMac(String currDeviceMac) {
        this.currDeviceMac = currDeviceMac;
        curConningMac = null;
    }

    private List<BatteryRecord> batteryList;

    /**
     * getBattery becomes true once a positive battery reading has been handled for macAddress;
     * records are rebuilt on each reload.
     */
    class BatteryRecord{
        public String macAddress;
        public boolean getBattery;
    }

    /**
     * Marks the first record whose address contains macAddress; no match changes nothing.
     */
    public void setBatteryRecord(String macAddress){
        for(int i = 0; i < batteryList.size(); i ++){
            String address = batteryList.get(i).macAddress;
            if(address.contains(macAddress)){
                batteryList.get(i).getBattery = true;
                break;
            }
        }
    }

    /**
     * An address with no record reports false, so the battery query is still sent for it.
     */
    public boolean getBatteryRecord(String macAddress){
        for(int i = 0; i < batteryList.size(); i ++){
            String address = batteryList.get(i).macAddress;
            if(address.contains(macAddress)){
                return batteryList.get(i).getBattery;
            }
        }

        return false;
    }

    /**
     * Sends ">pin " plus the stored pin_code and CRLF to every list entry with an exactly equal
     * address; the comparison is case-sensitive, unlike the substring matching elsewhere.
     */
    public void sendPin(String macAddress){
        if(list != null){
            for(int i = 0; i < list.size(); i ++){
                DeviceListBean bean = list.get(i);
                if(macAddress.equals(bean.dev_mac)){
                    String pinCode = bean.pin_code;
                    String data = ">pin " + pinCode + "\r\n";
                    KLog.d("pin = " + data);
                    BleTools.writeOldUpdateData(macAddress, data.getBytes());
                }
            }
        }
    }

    /**
     * Connect retry for currDeviceMac: it connects directly with a 2000 ms rescan fallback, or
     * starts discovery when the device is not known remotely.
     */
    Runnable connect = new Runnable() {
        @Override
        public void run() {
            if (!BleControl
                    .isConnectMac(currDeviceMac)) {
                if (BleControl
                        .checkBluetoothDeviceIsRemote(currDeviceMac)) {
                    KLog.d("connectMac");
                    BleControl.connectMac(
                            currDeviceMac,
                            true);

                    mConnNotifyHandler.removeCallbacks(runnableRestScan);
                    mConnNotifyHandler.postDelayed(runnableRestScan, 2000);
                } else {
                    KLog.d("BleControl", "doDiscovery");
                    BleControl.doDiscovery();
                }
            }
            mConnNotifyHandler.removeCallbacks(this);
        }
    };

    /**
     * Flips the link for firmware update: an open link gets setConnectMacState with false,
     * otherwise connectMac is called with false.
     */
    public void changeConnection(String macAddr){
        if (BleControl.isConnectMac(macAddr)) {
            BleControl.setConnectMacState(macAddr, false);
        } else {
            BleControl.connectMac(macAddr, false);
        }
    }

    private CheckVersion checkVersion;
}
