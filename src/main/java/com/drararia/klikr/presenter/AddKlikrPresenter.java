/*
 * Drives discovery, selection and the first handshake of a KlickR-type Bluetooth device for
 * AddKlikrActivity, through one Handler registered with the connection notification center. A
 * discovery pass collects self-named devices that are not yet stored for the signed-in email. Five
 * seconds after the first result, each candidate is probed in turn with a version query and
 * dropped if it stays silent for six seconds or reports a pin failure. With exactly one survivor
 * it connects for real, then exchanges battery, pin and version commands and hands off to firmware
 * update or learning. macAddr, isSearching and addrList are shared by all these callbacks and
 * runnables.
 */
package com.drararia.klikr.presenter;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pelsanix.bluetoothlib.datasource.NewDeviceDataSource;
import com.pelsanix.bluetoothlib.notify.ConnectionNotificationCenter;
import com.pelsanix.bluetoothlib.util.BleControl;
import com.pelsanix.bluetoothlib.util.KLog;
import com.pelsanix.bluetoothlib.xlib.XLog;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.KeyCmdCollection;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.event.AddDeviceEvent;
import com.drararia.klikr.event.UploadData;
import com.drararia.klikr.update.CheckVersion;
import com.drararia.klikr.utils.BleTools;
import com.drararia.klikr.utils.CommonUtils;
import com.drararia.klikr.utils.MyStrUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.utils.constant.Constant;
import com.drararia.klikr.view.AddKlikrActivity;
import com.drararia.klikr.view.RoomDetailActivity;
import com.drararia.klikr.view.UpdateFirmActivity;
import com.drararia.klikr.view.dialog.DialogBuilder;
import com.drararia.klikr.view.dialog.MessageDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import com.pelsanix.bluetoothlib.notify.ConnectionNotify;

public class AddKlikrPresenter {

    public AddKlikrActivity context;
    private final String mNewBluetensName = "KlickR";

    private final String TAG = "AddKlikrPresenter";

    /**
     * Reset to zero in startRealConnecet; replyCounts then counts the version replies seen in
     * searchCompleteParse.
     */
    private int replyCounts;
    /**
     * Pin failures reported by the connected device: the first resends the pin, the second shows
     * the error dialog and disconnects.
     */
    private int failCount;
    private boolean isUpdating;
    /**
     * Address being worked with, set by a chosen or single remaining candidate, by the update
     * target, or by the connection callback. While it is non-empty, a discovery result connects to
     * it at once instead of collecting candidates.
     */
    private String macAddr;
    private boolean receive;

    private boolean isReceiveInfo;
    /**
     * Counts battery replies that parse to zero. Only the first such reply schedules a re-query,
     * so the retry happens at most once until setInit resets it.
     */
    private int checkBatteryCount;

    private CheckVersion checkVersion;

    private String email;

    /**
     * True while candidates are being probed or an update target was set. It routes a new
     * connection to sendCheckCmd and incoming data to checkPin, instead of the full handshake.
     */
    private boolean isSearching;

    private String updateDeviceMac;
    /**
     * Candidate addresses, kept unique, gathered during discovery and pruned as probes fail;
     * checkCounts decides the outcome from its size.
     */
    private List<String> addrList = new ArrayList<>();

    /**
     * openRoom does nothing when this equals Constant.OPEN_ROOM.
     */
    private int refer;
    private int count;

    /**
     * Guards the one-time scheduling of check after the first discovery result; setInit(false)
     * re-arms it.
     */
    private boolean init = false;

    /**
     * Set once the chosen device sends any data outside probing; the ten-second connect watchdog
     * reads it.
     */
    private boolean isConnected = false;
    /**
     * Queue of candidates still to probe, rebuilt from addrList by addItem and consumed from the
     * front by checkAvailable.
     */
    private List<ConnectItem> tempList = new ArrayList<>();
    /**
     * Candidate currently being probed; checkPin marks it connected so that checkConnection does
     * not drop it.
     */
    private ConnectItem lastCheckItem;

    private int retryCount;

    /**
     * Selects how discovery results are handled: 0 collects candidates, 1 looks only for
     * updateDeviceMac.
     */
    private int type;

    /**
     * Probe state for one candidate address; isConnected flips to true once the candidate replies.
     */
    public static class ConnectItem {

        public String macAddress;
        public boolean isConnected;
    }

    public AddKlikrPresenter(AddKlikrActivity context) {
        this.context = context;
        checkVersion = new CheckVersion(context);
        // Read once; it scopes the database lookups for already-stored devices and for room data.
        email = PreferenceUtils.getEmailAddr(context);
        initUpdate();
    }

    private void initUpdate() {
        // Update bytes go out over the same command write as other commands. An update request
        // sets isUpdating, which stops searchCompleteParse from acting on version replies, and
        // then opens UpdateFirmActivity for that address.
        checkVersion.setCallBack(new CheckVersion.CheckCallBack() {
            @Override
            public void send(byte[] data, String macAddr) {
                BleTools.writeOldUpdateData(macAddr, data);
            }

            @Override
            public void update(String macAddr) {
                isUpdating = true;
                Intent intent = new Intent(context, UpdateFirmActivity.class);
                intent.putExtra("macAddr", macAddr);
                context.startActivity(intent);
            }
        });
    }

    public void setRefer(int refer) {
        this.refer = refer;
    }

    /**
     * Also makes the address the current macAddr and marks the presenter as searching, so a
     * connection to it takes the probe path (sendCheckCmd) rather than the battery handshake.
     */
    public void setUpdateDeviceMac(String updateDeviceMac) {
        KLog.d("updateDeviceMac = " + updateDeviceMac);
        this.updateDeviceMac = updateDeviceMac;
        macAddr = updateDeviceMac;
        isSearching = true;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setIsUpdating(boolean isUpdating) {
        this.isUpdating = isUpdating;
    }

    /**
     * Clears the updating flag both here and in checkVersion, then closes the activity.
     */
    public void setUpdateFinish() {
        setIsUpdating(false);
        checkVersion.setUpdating(false);
        context.finish();

    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }


    /**
     * Must run before discovery so that mConnectionHandler receives discovery, connection and data
     * notifications; removeNotication undoes it.
     */
    public void addConnectionNotificationCenterHandler() {
        ConnectionNotificationCenter connNotifyCenter = ConnectionNotificationCenter.defaultCenter();
        connNotifyCenter.addObserver(context, mConnectionHandler);
    }

    /**
     * Skips duplicates, because every discovery pass walks all found devices again.
     */
    private void addMacAddress(String mac) {
        if (!addrList.contains(mac)) {
            addrList.add(mac);
        }

        KLog.d("addrList = " + addrList.size());
    }

    /**
     * Drops the link to mac, shows the timeout dialog and forgets the current address.
     */
    private void timeOut(String mac) {
        BleControl.disconnecttMac(mac);

        context.createTimeOutDialog();
        this.macAddr = null;
    }

    /**
     * Rebuilds tempList from addrList with every item unconnected; addrList itself is left intact
     * so failed probes can later be removed from it.
     */
    private void addItem() {
        tempList.clear();
        for (int i = 0; i < addrList.size(); i++) {
            ConnectItem item = new ConnectItem();
            item.macAddress = addrList.get(i);
            tempList.add(item);
        }
    }

    public void changeConnection(String mac) {
        if (!TextUtils.isEmpty(mac)) {
            BleControl.setConnectMacState(mac, true);
        }

    }

    /**
     * Probes one candidate at a time. The head of tempList is connected and checkConnection is
     * armed for six seconds; the chain continues from checkPin or checkConnection. When the queue
     * is empty, probing ends and checkCounts runs two seconds later.
     */
    private void checkAvailable() {
        KLog.d("step3");
        int devices = tempList.size();

        KLog.d("devices = " + devices);

        if (devices > 0) {
            lastCheckItem = tempList.remove(0);
            String mac = lastCheckItem.macAddress;
            BleControl.connectMac(mac, false);
            mConnectionHandler.postDelayed(checkConnection, 6 * 1000);
        } else {
            isSearching = false;
            mConnectionHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkCounts();
                }
            }, 2000);

        }
    }

    /**
     * Decides from how many candidates survived probing. Example: three found, one timed out and
     * one reported a pin failure, which leaves one; it is connected under a ten-second watchdog.
     * None left shows the timeout dialog, and more than one asks the user to pick.
     */
    private void checkCounts() {
        KLog.d("step5");

        count = addrList.size();
        KLog.d("count = " + count);
        if (count == 1) {
            String tempMacAddr = addrList.get(0);
            if (!TextUtils.isEmpty(tempMacAddr)) {
                mConnectionHandler.removeCallbacks(connect);
                BleControl.stopDiscovery();

                // Setting macAddr and clearing isConnected before connecting lets the connect
                // runnable spot a device that never sends data.
                macAddr = tempMacAddr;
                isConnected = false;

                KLog.d("connect = " + tempMacAddr);
                BleControl.connectMac(tempMacAddr, false);

                mConnectionHandler.postDelayed(connect, 10 * 1000);
            } else {
                BleControl.stopDiscovery();
            }
        } else if (count == 0) {
            BleControl.stopDiscovery();

            context.createTimeOutDialog();
        } else if (count > 1) {
            context.createMoreDeviceDialog();

            BleControl.stopDiscovery();
        }
    }

    /**
     * One Handler receives every notification and also runs every delayed step, so removeCallbacks
     * on it is how pending steps are cancelled.
     */
    private final Handler mConnectionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            XLog.v(TAG, "mConnectionHandler :" + message.what);
            switch (message.what) {
                //收到蓝牙搜索到的所有设备
                case ConnectionNotify.CONN_NOTIFY_DISCOVERY: {
                    XLog.e(TAG, "ConnectionNotify.CONN_NOTIFY_DISCOVERY");

                    // 获取搜索到的所有设备
                    NewDeviceDataSource mNewDevices = NewDeviceDataSource.defaultSrc();
                    int nMax = mNewDevices.count();

                    // Each notification walks all devices in the shared data source, not only the
                    // newest one, which is why addMacAddress must skip repeats.
                    if (type == 0) {
                        // 循环当前所有设备列表
                        for (int n = 0; n < nMax; n++) {
                            // 得到蓝牙设备详细信息：bluetoothdevice、mac等...
                            NewDeviceDataSource.ExtBluetoothDevice extBD = mNewDevices.itemAtIndex(n);
                            final BluetoothDevice bd = extBD.bluetoothDevice;
                            int rssi = extBD.rssi;

                            String name = bd.getName();
                            String mac = bd.getAddress();
                            if (!TextUtils.isEmpty(name) && Constant.isSelfDeviceName(name)) {
                                context.addList(bd);
                            }
                            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(mac)) {

                                // A known target short-circuits here: discovery stops, the target
                                // is connected, and the handler returns before refresh and before
                                // the five-second check is scheduled.
                                if (!TextUtils.isEmpty(macAddr)) {
                                    BleControl.stopDiscovery();
                                    BleControl.connectMac(macAddr);
                                    return false;
                                } else {
                                    int deviceListExist = MyDbUtils.getDeviceListExist(context, mac, email);
                                    KLog.d("deviceListExist = " + deviceListExist);
                                    KLog.d("name = " + name);
                                    KLog.d("mac = " + mac);
                                    KLog.d("rssi = " + rssi);
                                    // Only self-named devices with no stored entry for this email
                                    // (count 0) become candidates.
                                    if (Constant.isSelfDeviceName(name) && deviceListExist == 0) {
                                        addMacAddress(mac);
                                    }
                                }

                            }
                        }

                        context.refresh();

                        // The candidate window lasts five seconds from the first result; later
                        // results still extend addrList until check runs.
                        if (!init) {
                            KLog.d("step1");
                            init = true;
                            mConnectionHandler.postDelayed(check, 5 * 1000);
                        }
                    } else if (type == 1) {
                        // Update mode connects only if updateDeviceMac is among the found
                        // self-named devices; otherwise checkUpdateDevice is posted for ten
                        // seconds later.
                        if (!TextUtils.isEmpty(updateDeviceMac)) {
                            boolean isMatch = false;
                            for (int n = 0; n < nMax; n++) {
                                NewDeviceDataSource.ExtBluetoothDevice extBD = mNewDevices.itemAtIndex(n);
                                BluetoothDevice bd = extBD.bluetoothDevice;
                                String name = bd.getName();
                                String mac = bd.getAddress();
                                KLog.d(mac + " - " + updateDeviceMac);
                                if (mac.equals(updateDeviceMac) && Constant.isSelfDeviceName(name)) {
                                    isMatch = true;
                                    BleControl.stopDiscovery();
                                    BleControl.connectMac(updateDeviceMac);
                                    break;
                                }
                            }

                            if (!isMatch) {
                                mConnectionHandler.postDelayed(checkUpdateDevice, 10 * 1000);
                            }

                        }

                    }

                    break;
                }
                //收到通知 当前上线的新设备
                case ConnectionNotify.CONN_NOTIFY_CONNECTION: {
                    if (message.arg1 == 0) {
                        if (!isSearching) {
                            KLog.d("重连");

                            KLog.d("BleControl", "doDiscovery");
                        }


                    }


                    // A non-zero arg1, with the address in obj, is handled as a completed
                    // connection; cancelling check stops candidate collection from restarting.
                    if (message.arg1 != 0) {
                        mConnectionHandler.removeCallbacks(check);
                        String currMacAddr = (String) message.obj;

                        BleControl.stopDiscovery();
                        KLog.d("连接成功");

                        // While probing, the new link only gets the version query; otherwise the
                        // full handshake starts with a battery query.
                        if (!isSearching) {
                            startRealConnecet(currMacAddr);
                        } else {
                            sendCheckCmd(currMacAddr);
                        }
                    }

                    break;
                }

                // 收到设备发来的数据
                case ConnectionNotify.CONN_NOTIFY_DATA_RECEIVED: {
                    Bundle bundle = message.getData();
                    if (bundle != null) {
                        isReceiveInfo = true;
                        byte[] data = bundle.getByteArray("data");
                        // Replies are decoded with the platform default charset and then matched
                        // by substring.
                        String str = new String(data);
                        String currMacAddr = (String) message.obj;

                        KLog.d(TAG, currMacAddr + ", " + "str = " + str);

                        if (TextUtils.isEmpty(str)) {
                            return false;
                        }

                        // Same split as on connection: probe replies go to checkPin, handshake
                        // replies go to searchCompleteParse.
                        if(!isSearching){
                            searchCompleteParse(currMacAddr, str);
                        } else {
                            checkPin(currMacAddr, str);
                        }

                        break;
                    }


                    break;
                }


            }
            return false;
        }
    });

    /**
     * Ends the candidate window: it copies addrList into the probe queue, stops discovery and
     * starts probing.
     */
    private Runnable check = new Runnable() {
        @Override
        public void run() {
            KLog.d("step2");
            addItem();

            BleControl.stopDiscovery();
            isSearching = true;
            checkAvailable();
            mConnectionHandler.removeCallbacks(this);
        }
    };

    /**
     * Fires six seconds after a probe connect. A candidate that has not replied is removed from
     * addrList and disconnected, and the next one is probed.
     */
    private Runnable checkConnection = new Runnable() {
        @Override
        public void run() {
            KLog.d("step8");
            if (lastCheckItem != null && !lastCheckItem.isConnected) {
                String mac = lastCheckItem.macAddress;
                deleteFailList(mac);
                BleControl.disconnecttMac(mac);

                checkAvailable();
            }
        }
    };

    /**
     * Ten-second watchdog for the single remaining candidate: if no data has arrived, it
     * disconnects and shows the timeout dialog.
     */
    private Runnable connect = new Runnable() {

        @Override
        public void run() {
            KLog.d("reconnect = " + macAddr);
            KLog.d("isConnected = " + isConnected);

            mConnectionHandler.removeCallbacks(this);

            if (!isConnected && !TextUtils.isEmpty(macAddr)) {
                BleControl.disconnecttMac(macAddr);
                context.createTimeOutDialog();
            }

        }
    };

    /**
     * Several non-matching discovery results can each post this; removing the remaining posts
     * after one run keeps it to a single attempt.
     */
    private Runnable checkUpdateDevice = new Runnable() {
        @Override
        public void run() {
            checkUpdateDevice();
            mConnectionHandler.removeCallbacks(this);
        }
    };

    /**
     * Retries the update target if an address is set; otherwise it gives up with the timeout
     * dialog.
     */
    private void checkUpdateDevice() {
        if (!TextUtils.isEmpty(macAddr)) {
            BleControl.connectMac(macAddr);
        } else {
            BleControl.stopDiscovery();

            context.createTimeOutDialog();
        }
    }

    /**
     * Cancels the four named delayed steps, stops discovery and unregisters from notifications.
     * Anonymous posts, such as the battery re-query and the two-second checkCounts, are not
     * cancelled here.
     */
    public void closeMission() {
        mConnectionHandler.removeCallbacks(checkConnection);
        mConnectionHandler.removeCallbacks(check);
        mConnectionHandler.removeCallbacks(connect);
        mConnectionHandler.removeCallbacks(checkUpdateDevice);
        BleControl.stopDiscovery();

        removeNotication();
    }

    public void closeConnection() {
        KLog.d("macAddr = " + macAddr);
        // Disconnects only when the library reports the current address as connected.
        if (!TextUtils.isEmpty(macAddr) && BleControl.isConnectMac(macAddr)) {
            BleControl.disconnecttMac(macAddr);
        }

    }

    public void removeNotication() {
        ConnectionNotificationCenter.defaultCenter().removeObserver(context);
    }

    /**
     * Resets for a fresh search by clearing flags, the candidate list and the activity's list, and
     * by cancelling pending probe steps. Passing false lets the next discovery result schedule
     * check again.
     */
    public void setInit(boolean init) {
        this.init = init;
        isSearching = false;
        checkBatteryCount = 0;
        mConnectionHandler.removeCallbacks(checkConnection);
        mConnectionHandler.removeCallbacks(connect);
        mConnectionHandler.removeCallbacks(checkUpdateDevice);

        context.clearList();
        addrList.clear();
    }

    public void search(){
        KLog.d("BleControl", "doDiscovery");
        // Results arrive as CONN_NOTIFY_DISCOVERY messages in mConnectionHandler.
        BleControl.doDiscovery();
        context.clearList();
    }

    /**
     * For a device the user chose: init true blocks the automatic candidate check, and isSearching
     * false sends the coming connection into the full handshake. Nothing happens if the library
     * already reports the device connected.
     */
    public void connectDevice(String mac) {
        if (!TextUtils.isEmpty(mac)) {
            isSearching = false;
            init = true;

            if (!BleControl.isConnectMac(mac)) {
                macAddr = mac;
                KLog.d("mac = " + mac);
                BleControl.connectMac(mac, false);
            }
        }
    }

    /**
     * Resets the per-connection counters and starts the handshake with a battery query; the
     * replies are handled in searchCompleteParse.
     */
    private void startRealConnecet(String currMacAddr) {
        KLog.d("step6");

        replyCounts = 0;
        retryCount = 0;
        failCount = 0;
        receive = false;

        macAddr = currMacAddr;
        BleTools.writeOldUpdateData(currMacAddr, ">bat\r\n".getBytes());
        isReceiveInfo = false;
    }

    /**
     * Handles one handshake reply by substring. A pin failure resends the pin once and then gives
     * up; a pin ok re-queries the battery. A battery reply such as "battery=3000 mv" plus CRLF
     * becomes 3000, above 2500, so the version is requested; 2400 shows the low-battery dialog
     * instead. An unparsable value counts as 0 and is re-queried once after one second.
     */
    private void searchCompleteParse(String currMacAddr, String str) {
        isConnected = true;
        KLog.d("step7");

        if (str.contains("fail") && str.contains("pin")) {
            failCount++;
            if (failCount < 2) {
                BleTools.sendPin(context, currMacAddr);
            } else if (failCount == 2) {
                DialogBuilder.showErrorDialog(context, new MessageDialog.DialogCallback() {
                    @Override
                    public void click() {
                        context.finish();
                    }
                });

                BleControl.disconnecttMac(currMacAddr);
            }

        } else if (str.contains("ok") && str.contains("pin")) {
            BleTools.writeOldUpdateData(currMacAddr, ">bat\r\n".getBytes());
        } else if (str.contains("battery") && !str.contains("fail")) {
            String battery = str.replace("battery=", "");
            String battery1 = battery.replace(" mv", "");
            String battery2 = battery1.replace("\r\n", "");

            int num = 0;
            try {
                num = Integer.valueOf(battery2);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            KLog.d("num = " + num);

            if (num > 0) {
                if (num <= 2500) {
                    context.showLowBatteryDialog();
                } else {
                    BleTools.writeOldUpdateData(currMacAddr, ">ver\r\n".getBytes());
                }
            } else if (num == 0) {
                checkBatteryCount++;
                if (checkBatteryCount < 2) {
                    mConnectionHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mConnectionHandler.removeCallbacks(this);
                            BleTools.writeOldUpdateData(currMacAddr, ">bat\r\n".getBytes());
                        }
                    }, 1000);
                }
            }
        }

        // Runs separately from the branches above: while not updating, any reply containing "v."
        // is a version report. When directCheckVersion returns false, the activity moves on to
        // learning.
        if (!isUpdating) {
            if (str.contains("v.")) {
                replyCounts++;
                receive = true;
                if (!checkVersion.directCheckVersion(str, currMacAddr)) {
                    KLog.d("check = true");
                    context.learn();
                }
            }
        }
    }

    private void sendCheckCmd(String currMacAddr) {
        KLog.d("step4");
        // Probe step: the candidate is asked for its version, and any reply lands in checkPin.
        BleTools.writeOldUpdateData(currMacAddr, ">ver\r\n".getBytes());
    }

    /**
     * Any reply counts as a live candidate: the item is marked and its six-second timeout
     * cancelled. The address is dropped only when the reply contains "pin" together with "fail" or
     * "ure"; then the link is closed and the next candidate is probed.
     */
    private void checkPin(String currMacAddr, String str) {
        KLog.d("step5");

        if (lastCheckItem != null) {
            lastCheckItem.isConnected = true;
        }
        mConnectionHandler.removeCallbacks(checkConnection);
        if (str.contains("fail") || str.contains("ure")) {
            if (str.contains("pin")) {
                deleteFailList(currMacAddr);
            }
        }

        BleControl.disconnecttMac(currMacAddr);
        checkAvailable();
    }

    /**
     * Removes every entry that contains the address. Stepping i back after a removal keeps the
     * element that shifted into slot i from being skipped.
     */
    private void deleteFailList(final String currMacAddr) {
        for (int i = 0; i < addrList.size(); i++) {
            String mac = addrList.get(i);
            if (mac.contains(currMacAddr)) {
                addrList.remove(i);
                i = i - 1;
            }
        }
    }

    /**
     * Opens the new device's room as newly created, with its name and last device local looked up
     * for this email.
     */
    public void openRoom(DeviceListBean bean) {
        if (refer != Constant.OPEN_ROOM) {
            Intent intent = new Intent(context, RoomDetailActivity.class);
            intent.putExtra("room_local", bean.room_local);
            intent.putExtra("roomName", MyDbUtils.getRoomNameByLocal(context, bean.room_local, email));
            intent.putExtra("lastDevLocal", MyDbUtils.getLastDevLocal(context, bean.room_local, email));

            intent.putExtra("firstCreate", true);
            context.startActivity(intent);

        }
    }

    /**
     * Only ir_type 7 and 9 have bundled key sets. For any other type, or when no text or learnList
     * is obtained, nothing is stored or sent. Otherwise each key is stamped with the user, one
     * shared creation time and the device's local id, and study_icon "text:" entries get type 1.
     * The batch is then posted for upload and saved locally, the stored pin is sent to the device,
     * and AddDeviceEvent(2) is posted.
     */
    public void addDevice(DeviceListBean bean, int ir_type, String mac) {
        bean.dev_mac = mac;
        // Created before the keys are stamped, because each key's dev_local is taken from it.
        bean.local_id = MyStrUtils.createLocalCode(bean, bean.dev_name);

        String text = null;

        if (ir_type == 7) {//apple TV
            text = CommonUtils.getAssetText(context, "appletv.json");
        } else if (ir_type == 9) {//roku
            text = CommonUtils.getAssetText(context, "roku.json");
        }


        if (text != null) {
            KeyCmdCollection collection = JSON.parseObject(text, KeyCmdCollection.class);
            String createTime = MyStrUtils.getTime();

            if (collection != null) {
                if (collection.learnList != null) {
                    String email = PreferenceUtils.getEmailAddr(context);

                    for (int i = 0; i < collection.learnList.size(); i++) {
                        LearningBean temp = collection.learnList.get(i);
                        if (temp.study_icon.contains("text:")) {
                            temp.type = 1;
                        }
                        temp.user = email;
                        temp.create_time = createTime;
                        temp.dev_local = bean.local_id;
                        temp.local_id = MyStrUtils.createLocalCode(temp, temp.key_name);
                    }


                    UploadData uploadData = new UploadData();
                    uploadData.learnList = new ArrayList<>();
                    // The upload list holds the same LearningBean objects that are inserted into
                    // the database below.
                    uploadData.learnList.addAll(collection.learnList);
                    uploadData.deviceBean = bean;
                    uploadData.deviceBean.dev_mac = mac;
                    EventBus.getDefault().post(uploadData);

                    MyDbUtils.insertDeviceList(bean, context);

                    for (int i = 0; i < collection.learnList.size(); i++) {
                        MyDbUtils.insertStudyKey(collection.learnList.get(i), context);
                    }

                    String pinCode = PreferenceUtils.getPinCode(context);
                    String cmd = ">pin " + pinCode + "\r\n";
                    BleTools.writeOldUpdateData(mac, cmd.getBytes());

                    EventBus.getDefault().post(new AddDeviceEvent(2));
                }
            }
        }
    }

}
