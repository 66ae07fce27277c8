/*
 * Sends one command string to a Bluetooth LE device by MAC, first connecting or scanning if needed
 * and then authenticating with a stored PIN. sendCmd records the target and command, then chooses
 * among a direct write, a direct connect or a scan, and arms a 4-second timeout. The handler
 * installed in the constructor drives the rest: a discovery result triggers a connect, and a
 * successful connection writes the PIN. Device replies then forward the command, report success
 * through receiveCmdCallBack(7), or retry the PIN. The shared send flag keeps the timeout from
 * reporting failure once success has been reported.
 */
package com.drararia.klikr.presenter;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelsanix.bluetoothlib.datasource.NewDeviceDataSource;
import com.pelsanix.bluetoothlib.util.BleControl;
import com.pelsanix.bluetoothlib.util.KLog;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.utils.BleTools;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.view.VoiceControlActivity;
import com.drararia.klikr.view.dialog.DialogBuilder;
import com.drararia.klikr.view.dialog.MessageDialog;

import java.util.ArrayList;
import com.pelsanix.bluetoothlib.notify.ConnectionNotify;

public class VoiceControlPresenter extends BasePresenter<VoiceControlActivity> {
    /**
     * Counts PIN rejections; reset to zero on each successful connection, so one resend is allowed
     * before the error dialog.
     */
    private int failCount = 0;
    private String currDeviceMac;
    private String studyCmd;
    /**
     * Every MAC targeted so far, without duplicates, so disConnection can release all of them.
     */
    private ArrayList<String> macList = new ArrayList<>();
    private String email;
    /**
     * Set when a success reply is reported, reset by sendCmd, and checked by the timeout.
     */
    private boolean send = false;

    public VoiceControlPresenter(VoiceControlActivity context) {
        super(context);
        // The handler is installed before any command can be sent, so connection notifications
        // reach this presenter.
        initHandler();
        email = PreferenceUtils.getEmailAddr(context);
    }

    public void setDeviceMac(String deviceMac) {
        this.currDeviceMac = deviceMac;
        if (!macList.contains(deviceMac)) {
            macList.add(deviceMac);
        }
    }

    public void setStudyCmd(String studyCmd) {
        this.studyCmd = studyCmd;
    }

    private void initHandler() {
        setConnNotifyHandler(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                KLog.d(" mConnNotifyHandler: what:" + msg.what + " arg2:" + msg.arg2 + " arg1:" + msg.arg1);
                switch (msg.what) {
                    case ConnectionNotify.CONN_NOTIFY_DISCOVERY:
                        // Discovery events are ignored until sendCmd has set a target MAC.
                        if (!TextUtils.isEmpty(currDeviceMac)) {
                            NewDeviceDataSource mNewDevices = NewDeviceDataSource.defaultSrc();
                            int nMax = mNewDevices.count();
                            String name;
                            String address;
                            NewDeviceDataSource.ExtBluetoothDevice extBD;
                            BluetoothDevice bd;
                            for (int n = 0; n < nMax; n++) {
                                extBD = mNewDevices.itemAtIndex(n);
                                bd = extBD.bluetoothDevice;
                                name = bd.getName();
                                address = bd.getAddress();
                                // Only the device whose address matches the target and whose
                                // advertised name contains the expected marker is used; a null
                                // name is skipped.
                                if (currDeviceMac.equals(address) && name != null && name.contains("KlickR")) {
                                    if (!BleControl.isConnectMac(address)) {
                                        KLog.d("connectMac");
                                        BleControl.connectMac(address, true);
                                    }
                                    // Stops at the first match, whether or not a connect was
                                    // started.
                                    break;
                                }
                            }
                        }
                        break;
                    case ConnectionNotify.CONN_NOTIFY_CONNECTION:
                        // An arg1 of zero is only logged as a reconnect; any other value counts as
                        // connected.
                        if (msg.arg1 == 0) {
                            KLog.d("重连");
                        } else {
                            // Scanning stops and the failure count resets before the PIN is
                            // written.
                            BleControl.stopDiscovery();
                            KLog.d("连接成功");
                            failCount = 0;
                            sendPin();
                        }
                        break;
                    case ConnectionNotify.CONN_NOTIFY_DATA_RECEIVED:
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            byte[] data = bundle.getByteArray("data");
                            // Bytes are decoded with the platform default charset, and matching
                            // below is by substring, so any reply holding both "ok" and "pin"
                            // forwards the command.
                            String str = new String(data);
                            KLog.d("str = " + str);
                            if (!TextUtils.isEmpty(str)) {
                                if (str.contains("ok") && str.contains("pin")) {
                                    // PIN accepted, send the command
                                    KLog.d("send");
                                    BleTools.writeOldUpdateData(currDeviceMac, studyCmd.getBytes());
                                } else if (str.contains("ok") && (str.contains("irda") || str.contains("ss"))) {
                                    // Reports success once per sendCmd call even if several
                                    // confirmations arrive.
                                    if (!send) {
                                        KLog.d("receiveCmdCallBack");
                                        send = true;
                                        context.receiveCmdCallBack(7);

                                    }
                                    KLog.d("finish");
                                } else if (str.contains("fail") && str.contains("pin")) {
                                    failCount++;
                                    // The first rejection (failCount 1) resends the PIN, and the
                                    // second (failCount 2) shows the error dialog. Later
                                    // rejections do nothing until a new connection resets the
                                    // count.
                                    if (failCount < 2) {
                                        sendPin();
                                    } else if (failCount == 2) {
                                        DialogBuilder.showErrorDialog(context, new MessageDialog.DialogCallback() {
                                            @Override
                                            public void click() {

                                            }
                                        });
                                    }
                                }
                            }
                        }
                        break;
                }
                // Returning false lets the Handler also run its own handleMessage.
                return false;
            }
        }));
    }

    public void sendCmd(String cmd, String macAddr) {
        KLog.d("cmd = " + cmd);
        KLog.d("macAddr = " + macAddr);
        // Cancels any timeout still pending from an earlier command so it cannot end this one
        // early.
        mConnNotifyHandler.removeCallbacks(stop);
        send = false;
        setDeviceMac(macAddr);
        setStudyCmd(cmd);
        // If already connected, the command is written at once with no PIN exchange. If the device
        // is known, it is connected and the PIN follows the connection notification. Otherwise a
        // scan starts and the handler waits for discovery.
        if (BleControl.isConnectMac(macAddr)) {
            directSendCmd();
        } else if (BleControl.checkBluetoothDeviceIsRemote(macAddr)) {
            BleControl.connectMac(macAddr, true);
        } else {
            BleControl.doDiscovery();
        }
        // If no success reply has set send within 4000 ms, stop runs.
        mConnNotifyHandler.postDelayed(stop, 4000);
    }

    // Timeout: gives up if no confirmation arrived
    Runnable stop = new Runnable() {
        @Override
        public void run() {

            mConnNotifyHandler.removeCallbacks(stop);
            // Only when no success was reported: disconnects the target, stops scanning and
            // reports code 8 to the activity.
            if (!send) {
                KLog.d("receiveCmdCallBack");
                BleControl.disconnecttMac(currDeviceMac);
                BleControl.stopDiscovery();
                context.receiveCmdCallBack(8);
            }

        }
    };

    /**
     * Used only when the link is already up; skips the PIN step.
     */
    private void directSendCmd() {
        BleTools.writeOldUpdateData(currDeviceMac, studyCmd.getBytes());
    }

    private void sendPin() {
        if (!TextUtils.isEmpty(currDeviceMac)) {
            // The PIN is looked up by device MAC and by the email read in the constructor.
            String pinCode = MyDbUtils.getPinCodeByMac(context, currDeviceMac, email);
            // Wire format is ">pin ", the code, then CRLF.
            String Pin = ">pin " + pinCode + "\r\n";
            KLog.d("pin = " + Pin);
            BleTools.writeOldUpdateData(currDeviceMac, Pin.getBytes());
        }
    }

    public void disConnection() {
        String mac;
        // Disconnects every recorded MAC, skipping empty entries; the list itself is kept.
        for (int i = 0; i < macList.size(); i++) {
            mac = macList.get(i);
            if (!TextUtils.isEmpty(mac)) {
                BleControl.disconnecttMac(mac);
            }

        }
    }
}
