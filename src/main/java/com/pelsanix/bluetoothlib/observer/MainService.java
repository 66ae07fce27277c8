/*
 * Runs an Android service that owns the Bluetooth LE adapter, scans for devices, opens and closes
 * GATT connections by device address, and passes received data to the bound client. Client
 * requests arrive as Messages in onIncomingMsgHandling and go to the scan, connect, disconnect,
 * write and close routines; replies go back through sendMessageToActivity with ConnectionNotify
 * codes. Open connections are kept by address in the shared mGattSrc registry, which the connect
 * routines, the GATT callback and the timer tasks all read and change. A connection moves from
 * connected, to service discovery, to enabling notifications, to a successful descriptor write
 * that is reported as connected. Incoming characteristic values pass through btFormatter, whose
 * listener sends finished commands to the client. onCreate starts the main-loop timer and the
 * registry's task session, and onDestroy stops them.
 */
package com.pelsanix.bluetoothlib.observer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.pelsanix.bluetoothlib.bluetooth.XBluetoothGatt;
import com.pelsanix.bluetoothlib.datasource.DeviceConfigDataSource;
import com.pelsanix.bluetoothlib.datasource.GattDataSource;
import com.pelsanix.bluetoothlib.datasource.NewDeviceDataSource;
import com.pelsanix.bluetoothlib.util.BleControl;
import com.pelsanix.bluetoothlib.util.BodyTonerCmdFormater;
import com.pelsanix.bluetoothlib.util.BodyTonerCmdFormaterListener;
import com.pelsanix.bluetoothlib.util.KLog;
import com.pelsanix.bluetoothlib.util.XByteFormat;
import com.pelsanix.bluetoothlib.uuid.CharacteristicUUID;
import com.pelsanix.bluetoothlib.uuid.ServiceUUID;
import com.pelsanix.bluetoothlib.xlib.XBaseService;
import com.pelsanix.bluetoothlib.xlib.XLog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import com.pelsanix.bluetoothlib.notify.ConnectionNotify;
import com.pelsanix.bluetoothlib.notify.ControlNotify;

public class MainService extends XBaseService {
    public static final String TAG = MainService.class.getSimpleName();
    private final static long SCAN_PERIOD = 10000;
    /**
     * Counted in seconds: startReadSession multiplies it by 1000, so the first test read comes
     * after 20 * 1000 = 20000 ms.
     */
    private final static int  TICK_FOR_READ = 20;
    /**
     * Period in milliseconds of GattMainLoopTimerTask, which is also its first delay, so every
     * tracked gatt gets a timeout tick about twice a second.
     */
    private final static int  TICK_FOR_GATT_MAIN_LOOP = 500;
    /**
     * Used as both the first delay and the period, in milliseconds, of the scan watcher timer.
     */
    private final static int  TICK_FOR_SCANING_LOOP = 3000;

    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Bound to the main looper and created in onCreate only when an adapter exists. disconnect and
     * closeBle post their work to it, so that work runs on the main thread, and both need it to be
     * non-null.
     */
    protected Handler mScanHandler = null;
    /**
     * Registry of per-address connection wrappers. It is touched from the message handler, from
     * GATT callback threads, from Timer threads and from the wait thread in
     * checkHaveConnectingGatt.
     */
    private GattDataSource mGattSrc = GattDataSource.defaultSrc();
    /**
     * Set only after startLeScan returns true and cleared only when stopLeScan returns without
     * throwing. A non-forced stop trusts this flag to decide whether to call stopLeScan at all.
     */
    private boolean mIsScanning = false;
    /**
     * Set to the address of the most recent connected callback and reset to null on every teardown
     * path in this class.
     */
    private String mCurAddress = null;

    /**
     * Lower-cases Build.BRAND and compares it with a fixed literal. onCreate caches the result in
     * isSamsung, and connect uses it to pick its reconnect strategy.
     */
    private boolean checkIsSamsung() {
        String brand = Build.BRAND;
        Log.e(TAG, " brand:" + brand);
        return  brand.toLowerCase().equals("samsung");
    }
    private  boolean isSamsung = false;
    // *********************************************************************************************
    // Override methods
    // *********************************************************************************************

    @Override
    public void onCreate() {
        // The receiver and EventBus registrations made here are undone in onDestroy, so the two
        // methods must stay paired.
        super.onCreate();

        // register eventbus
        EventBus.getDefault().register(this);

        // register broadcast
        IntentFilter filter = new IntentFilter();
        // Only adapter power-state changes are delivered to mConnectivityChangeReceiver.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mConnectivityChangeReceiver, filter);

        // initialize Bluetooth adapter
        mBluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth. In that case mScanHandler stays
        // null and BleControl is never handed an adapter.
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        // check Bluetooth enable status
        if(mBluetoothAdapter != null) {
            mScanHandler = new Handler(getMainLooper());

            if(mBluetoothAdapter.isEnabled() == false) {
            }

            // Hands the adapter to BleControl, whose static helpers (connectMac, doDiscovery, the
            // raw writes) are called from this class.
            BleControl.setBluetoothAdapter(mBluetoothAdapter);
        }
        // Started even without an adapter, because GattMainLoopTimerTask checks the adapter for
        // null itself.
        startGattMainLoopSession();

        isSamsung = checkIsSamsung();
        // Paired with stopTaskSession in onDestroy.
        mGattSrc.startTaskSession();
    }

    @Override
    public void onDestroy() {
        // unregister eventbus
        EventBus.getDefault().unregister(this);

        // release timer
        stopScaningWatcherSession();
        // The Timers are cancelled before the receiver and the registry session are torn down, so
        // no further ticks reach the registry afterwards.
        stopGattMainLoopSession();
        stopReadSession();

        // unregister BT change receiver
        unregisterReceiver(mConnectivityChangeReceiver);

        mGattSrc.stopTaskSession();
        super.onDestroy();
    }

    /**
     * Holds the type of the last BluetoothEvent that changed it and starts at 1. While it equals
     * 2, the adapter-state receiver stops re-enabling Bluetooth.
     */
    private int autoStartEvent = 1;
    /**
     * EventBus calls this on the main thread because of the onEventMainThread name. It acts only
     * when the type differs from the stored one: with the initial value 1, a first event of type 1
     * does nothing, while the sequence 2 then 1 stores 2 and then, on 1, turns the adapter on if
     * it is off.
     */
    public void onEventMainThread(BluetoothEvent event) {
        if(autoStartEvent != event.type) {
            autoStartEvent = event.type;
            if(event.type == 1) {
                if(!mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                }
            } else {

            }
        }
    }



    /**
     * Handle incoming message sent from Client.
     */
    @Override
    protected  void onIncomingMsgHandling(Message msg) {
        // msg.obj is cast to String wherever an address is needed, so senders must put the device
        // address there.
        switch(msg.what) {
            // **********************************************************
            // about bluetooh
            // **********************************************************
            case ControlNotify.CTL_NOTIFY_CHECK_BT_ENABLED: {
                XLog.e(TAG, "ControlNotify.CTL_NOTIFY_CHECK_BT_ENABLED");
                // arg1 carries the answer: 1 when the adapter is enabled, 0 otherwise.
                sendMessageToActivity(ConnectionNotify.CONN_NOTIFY_BT_CHECK_RET, mBluetoothAdapter.isEnabled() ? 1 : 0, 0);
            }
            break;

            // **********************************************************
            // about scan
            // **********************************************************
            case ControlNotify.CTL_NOTIFY_DISCOVERY: {
                // The discovered-device list is cleared for every discovery request, including a
                // stop and including when the adapter is off.
                NewDeviceDataSource.defaultSrc().clear();
                if(mBluetoothAdapter.isEnabled()) {
                    // arg1 selects the action: 0 stops the scan, 1 restarts it, and 2 forces a
                    // restart. The forced restart calls stopLeScan even when mIsScanning is false.
                    if (msg.arg1 == 0) {
                        stopBleScanning(false);

                    } else if(1 == msg.arg1) {
                        // restart scan
                        NewDeviceDataSource.defaultSrc().clearScan();
                        startBleScanning(false);

                    } else if((2 == msg.arg1)){
                        // force restart scan
                        NewDeviceDataSource.defaultSrc().clearScan();
                        startBleScanning(true);
                    }
                }
                // This acknowledgement is sent for every discovery request, whether or not a scan
                // was actually started.
                sendMessageToActivity(ConnectionNotify.CONN_NOTIFY_DISCOVERY, 0, 0);
            }
            break;

            // **********************************************************
            // about connect
            // **********************************************************
            case ControlNotify.CTL_NOTIFY_CONNECT: {
                Log.d(TAG, "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ ControlNotify.CTL_NOTIFY_CONNECT:arg1 :" + msg.arg1 + " addr:" + msg.obj);
                // arg1 selects the action: 1 connects, with a countdown when arg2 is non-zero; 0
                // disconnects one address; 2 drops every connection; 3 only switches the countdown
                // state of an existing entry.
                if(1 == msg.arg1) {
                    if(msg.arg2 == 0) {
                        connectCountdown((String)msg.obj, false);
                    } else {
                        connectCountdown((String)msg.obj, true);
                    }
                } else if(msg.arg1 == 0) {
                    disconnect((String)msg.obj);
                } else if(2 == msg.arg1) {
                    mGattSrc.disconnectAll();
                    mCurAddress = null;
                } else if(3 == msg.arg1) {
                    if(msg.arg2 == 0) {
                        mGattSrc.setCountDownState((String)msg.obj, false);
                    } else {
                        mGattSrc.setCountDownState((String)msg.obj, true);
                    }
                }
            }
            break;
            // write raw data
            case ControlNotify.CTL_NOTIFY_WRITE_DATA: {
                // The request is dropped without a reply when the Bundle or its "data" byte array
                // is absent. OnCommandReady uses the same key for data flowing the other way.
                Bundle bundle = msg.getData();
                if(bundle != null) {
                    byte[] data = bundle.getByteArray("data");
                    if(data != null) {
                        BleControl.writeSrcDataDirectWithMsg((String) msg.obj, data, 20);
                    }
                }
            }
            break;
            // close ble
            case ControlNotify.CTL_NOTIFY_CLOSE_BLE: {
                // arg1 == 1 asks closeBle to rescan and reconnect the same address after closing.
                closeBle((String)msg.obj, msg.arg1 == 1 ? true : false);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Hook method to initial Client after Client register successfully.
     */
    @Override
    protected  void onClientRegister(Object clientObj) {
        // This registration links btFormatter output to the client. Without it, OnCommandReady
        // never fires and no CONN_NOTIFY_DATA_RECEIVED messages are sent.
        btFormatter.registerListener(btFormatterListener);
    }

    /**
     * Hook method to release assets after Client unregister.
     */
    @Override
    protected  void onClientUnregister(Object clientObj) {
        // stop scan
        stopBleScanning(false);
        // disconnect all gatts
        mGattSrc.clear();
        // clear devices and config info
        NewDeviceDataSource.defaultSrc().clear();
        // The scan is stopped and the gatts cleared before the device and config stores are
        // emptied, so no scan or GATT callback can refill them while the client is gone.
        DeviceConfigDataSource.defaultSrc().clear();
    }

    // *********************************************************************************************
    // Extend methods
    // *********************************************************************************************
    private void startBleScanning(boolean bForce) {
        // Stopping first turns this into a restart when a scan is running. If a non-forced stop
        // throws, mIsScanning stays true and the check below starts no new scan.
        stopBleScanning(bForce);

        if(!mIsScanning) {
            // A successful start resets the failure counter. On failure the adapter is switched
            // off and the client told Bluetooth is off, but only while mScanErrorCount is 0 to 3;
            // from the fifth consecutive failure on, nothing happens. The STATE_OFF branch of the
            // receiver then turns the adapter back on unless autoStartEvent is 2.
            if (mBluetoothAdapter.startLeScan(mLeScanCallback)) {
                XLog.e(TAG, "mBluetoothAdapter.startLeScan ok!");
                mIsScanning = true;
                mScanErrorCount = 0;
            } else {
                XLog.e(TAG, "mBluetoothAdapter.startLeScan filan ! mScanErrorCount:" + mScanErrorCount);
                if (mBluetoothAdapter != null) {
                    if (mScanErrorCount < 4) {
                        if ( mBluetoothAdapter.isEnabled()) {
                            mBluetoothAdapter.disable();
                            XLog.e(TAG, "*************  mBluetoothAdapter.disable ! CONN_NOTIFY_BT_CHECK_RET**********");
                            sendMessageToActivity(ConnectionNotify.CONN_NOTIFY_BT_CHECK_RET, 0, 0);
                        }
                        mScanErrorCount++;
                    }
                }
            }
        }
    }

    /**
     * A non-forced stop calls stopLeScan only when this class believes a scan is running, while a
     * forced stop always calls it. Any exception, including a NullPointerException from a null
     * adapter, is caught and leaves mIsScanning unchanged.
     */
    protected void stopBleScanning(boolean bForce) {
        if(!bForce) {
            if (mIsScanning) {
                try {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    mIsScanning = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                mIsScanning = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Tears down a passed-in gatt and drops its registry entry before opening a new connection
     * through mGattCallback. The new gatt is not added to mGattSrc here, unlike in connect and
     * connectStart.
     */
    public void connectGatt(BluetoothDevice device, BluetoothGatt gatt) {
        if(device != null) {
            if(gatt != null) {
                gatt.close();
                gatt.disconnect();
                mGattSrc.removeItem(gatt.getDevice().getAddress());
                gatt.close();
                mCurAddress = null;
            }
            device.connectGatt(this, false, mGattCallback);
        } else {
            Log.e(TAG, "the bluetoothDevice is null, please reset the bluetoothDevice");
        }
    }
    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     *
     * @return Return true if the connection is initiated successfully. The connection result
     *         is reported asynchronously through the
     *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     *         callback.
     */
    public boolean connect(final String address) {
        boolean result = false;
        if(mBluetoothAdapter == null || address == null) {
            XLog.v(TAG, "BluetoothAdapter not initialized or unspecified address.");
        } else {
            XLog.v(TAG, "CCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCC connect address:" + address);

            // A colon-separated MAC such as AA:BB:CC:DD:EE:FF is six two-digit groups plus five
            // colons, which is 17 characters; any other length is rejected.
            if(address.length() != 17) {
                XLog.v(TAG, "Invalid address to connect:" + address);
            } else {
                if(mBluetoothAdapter.isEnabled()) {
                    // stop scan before connect
                    XLog.v(TAG, "Stop scan before connect!");
                    // Any running scan is stopped before a connection attempt is made.
                    stopBleScanning(false);
                }

                // reconnect ?
                BluetoothGatt gatt = mGattSrc.itemForCore(address);
                XLog.v(TAG, "connect gatt:" + gatt);
                // When an entry already exists and the brand check matched at startup, the same
                // gatt is reused: after a 300 ms pause, gatt.connect() is returned directly.
                // Otherwise the old gatt is disconnected, given 30 ms, dropped from the registry
                // and closed, and the code falls through to a fresh connection. Both pauses block
                // the calling thread.
                if(gatt != null) {
                    XLog.v(TAG, "Reconnt isSamsung:" + isSamsung);
                    if( isSamsung) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return gatt.connect();
                    } else {
                        gatt.disconnect();
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mGattSrc.removeItem(address);
                        gatt.close();
                        mCurAddress = null;
                    }
                }

                // new connect
                final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                if (device == null) {
                    XLog.v(TAG, "Device not found.  Unable to connect.");
                } else {
                    // We want to directly connect to the device, so we are setting the autoConnect
                    // parameter to false.
                    gatt = device.connectGatt(this, false, mGattCallback);
                    XLog.v(TAG, "connect device.connectGatt gatt:" + gatt);
                    if(gatt != null) {
                        // The wrapper is stored under the gatt's own device address, which is the
                        // key that the callbacks later use with itemFor.
                        mGattSrc.addItem(gatt.getDevice().getAddress(), new XBluetoothGatt(gatt));
                    }
                    XLog.v(TAG, "Trying to create a new connection.");
                    result=true;
                }
            }
        }
        return result;
    }
    /**
     * Waits on a new thread until no gatt is connecting any more,
     * then connects to the given device.
     */
    private void checkHaveConnectingGatt(final String macAddr) {
        // Polls every 50 ms on a new thread until the registry reports no connecting gatt, then
        // asks BleControl to connect the address. This keeps a second attempt from starting while
        // one is pending. The lock taken inside belongs to this call's own Runnable instance.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    while (mGattSrc.isHaveConnectingGatt()) {
                        XLog.e(TAG, "******* checkHaveConnectingGatt ************");
                        SystemClock.sleep(50);
                    }
                    XLog.d(TAG, "******* checkHaveConnectingGatt ************mac:"+macAddr);
                    BleControl.connectMac(macAddr);
                }
            }
        }).start();
    }

    /**
     * Opens a direct connection (autoConnect false) and registers the wrapper with the countdown
     * flag. It returns true only when connectGatt returns a gatt.
     */
    private boolean connectStart(String address, boolean bCountDown) {
        boolean result = false;
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            XLog.v(TAG, "Device not found.  Unable to connect.");
        } else {
            // We want to directly connect to the device, so we are setting the autoConnect
            // parameter to false.
            BluetoothGatt gatt = device.connectGatt(this, false, mGattCallback);
            XLog.v(TAG, "connect device.connectGatt gatt:" + gatt);
            if(gatt != null) {
                mGattSrc.addItem(gatt.getDevice().getAddress(), new XBluetoothGatt(gatt), bCountDown);
                XLog.v(TAG, "Trying to create a new connection.");
                result = true;
            }
        }
        return result;
    }

    /**
     * Connects to the device, optionally with a countdown.
     */
    public boolean connectCountdown(String address, boolean bCountDown) {
        // Returns false when the address is invalid, when this address is already connecting, when
        // another gatt is connecting (the work is handed to a background thread instead), or when
        // connectStart fails. It returns true when the address is already connected or when
        // connectStart succeeds.
        boolean result = false;
        if(mBluetoothAdapter == null || address == null) {
            XLog.v(TAG, "BluetoothAdapter not initialized or unspecified address.");
        } else {
            XLog.v(TAG, "CCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCC connect address:" + address);

            if(address.length() != 17) {
                XLog.v(TAG, "Invalid address to connect:" + address);
            } else {
                // reconnect ?
                BluetoothGatt gatt = mGattSrc.itemForCore(address);
                // Both lookups use the same registry and key: gatt is the platform object and gat
                // is the wrapper holding connection state and countdown data.
                XBluetoothGatt gat = mGattSrc.itemFor(address);

                XLog.v(TAG, "connect gatt:" + gatt + " gat:" + gat);
                // A duplicate request for an address that is still connecting is dropped, so only
                // one connectGatt is outstanding per address.
                if(gat != null && gat.isConnecting()) {
                    XLog.v(TAG, ".......... Connecting ........... ");
                    return false;
                }

                if(gatt != null) {
                    // For an address that is already linked, the countdown tick time is reset to
                    // zero and no new connection is made.
                    if(gat.isConnected() || gat.isConnecting()) {
                        XLog.v(TAG, "connect gatt is connect ... :" + gatt);
                        if(gat != null) {
                            gat.setCountdownTickTimeZero();
                        }
                        return true;
                    } else if(gatt != null && gat.isDisconnecting()) {
                        // disconnect and close
                        gatt.disconnect();
                        gatt.close();
                        if(mGattSrc.isConnectCountOut(gat)) {
                            sendMessageToActivity(ConnectionNotify.CONN_NOTIFY_CONNECTION_COUNT_DOWN, 0, 1, address);
                        }
                        mGattSrc.removeItem(address);
                        mCurAddress = null;
                        SystemClock.sleep(30);
                    }
                }


                // While another address is mid-connect, the request is deferred to
                // checkHaveConnectingGatt and result stays false, because the outcome is not known
                // yet.
                if(mGattSrc.isHaveConnectingGatt()) {
                    checkHaveConnectingGatt(address);
                } else {
                    if(mBluetoothAdapter.isEnabled()) {
                        // stop scan before connect
                        XLog.v(TAG, "Stop scan before connect!");
                        stopBleScanning(false);
                    }

                    // When the registry reports the connection limit is reached,
                    // disconnectMaxTickTime is called first. The 30 ms pause follows only when it
                    // returns a non-null address, and a new connection is attempted either way.
                    if(mGattSrc.isConnectExceedMax()) {
                        // need to disconnect some peripheral
                        final String macAddr = mGattSrc.disconnectMaxTickTime();
                        if(macAddr != null) {
                            SystemClock.sleep(30);
                        }
                        result = connectStart(address, bCountDown);
                    } else {
                        // direct connect peripheral
                        result = connectStart(address, bCountDown);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean disconnect(final String address) {
        // The work is posted to the main-thread handler with no delay, and true is returned at
        // once. The real outcome arrives later through onConnectionStateChange.
        mScanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Null adapter, null address or a length other than 17 are ignored without any
                // reply.
                if(mBluetoothAdapter == null || address == null) {
                    ;
                } else if(address.length() != 17) {
                    ;
                } else {
                    if(mBluetoothAdapter.isEnabled()) {
                        XLog.v(TAG, "Stop scan before disconnect!");
                        stopBleScanning(false);
                    }

                    XLog.v(TAG, "DDDDDDDDDDDDDDDDDDDDDDDDDDDDDD disconnect address:" + address);
                    XBluetoothGatt gat = mGattSrc.itemFor(address);
                    XLog.v(TAG, "disconnect gat:" + gat);
                    if(gat != null) {
                        // The wrapper's pending work is cleared before the link is dropped.
                        gat.clearAll();
                    }
                    BluetoothGatt gatt = mGattSrc.itemForCore(address);
                    XLog.v(TAG, "disconnect gatt:" + gatt);
                    if(gatt != null) {
                        XLog.v(TAG, "disconnect");
                        // The wrapper's connect/disconnect tick time is reset before disconnect is
                        // called.
                        gat.mConnOrDsconnIngTickTime = 0;
                        gatt.disconnect();

                        // After 30 ms the registry is checked again, because the
                        // STATE_DISCONNECTED callback, which runs on another thread, may already
                        // have removed and closed this entry. Only a gatt still registered is
                        // removed and closed here.
                        try {
                            Thread.sleep(30);
                            gatt = mGattSrc.itemForCore(address);
                            XLog.v(TAG, "!!! disconnect sleep 30 gatt:" + gatt);
                            if (gatt != null) {
                                mGattSrc.removeItem(address);
                                gatt.close();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        mCurAddress = null;
                    }

                }
            }
        }, 0);
        return true;
    }
    /**
     * Close the bluetoothGatt, optionally reconnecting afterwards.
     */
    public boolean closeBle(final String address, final boolean  isReconnection) {
        // Posted to the main-thread handler like disconnect, and true is returned at once. Unlike
        // disconnect, it neither stops a scan nor waits: the gatt is disconnected and closed
        // immediately, and the registry entry is removed even when no gatt was found.
        mScanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mBluetoothAdapter == null || address == null) {
                    ;
                } else if(address.length() != 17) {
                    ;
                } else {
                    XLog.v(TAG, "GGGGGGGGGGGGGGGGGGGGGGGGG disconnect address:" + address);
                    XBluetoothGatt gat = mGattSrc.itemFor(address);
                    XLog.v(TAG, "close ble gat:" + gat);
                    if(gat != null) {
                        gat.clearAll();
                    }

                    BluetoothGatt gatt = mGattSrc.itemForCore(address);
                    XLog.v(TAG, "close ble gatt:" + gatt);
                    if(gatt != null) {
                        gatt.disconnect();
                        gatt.close();
                    }
                    mGattSrc.removeItem(address);
                    mCurAddress = null;
                    // For a reconnect, after a 100 ms pause on the main thread, a discovery is
                    // started through BleControl and the same address is connected again.
                    if(isReconnection) {
                        SystemClock.sleep(100);
                        BleControl.doDiscovery();
                        BleControl.connectMac(address);
                    }
                }
            }
        }, 0);
        return true;
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // Body-toner
    /////////////////////////////////////////////////////////////////////////////////////
    private void setupGattServices(BluetoothGatt gatt, boolean bNotification) {
        // Called with true after service discovery and with false after a disconnect. btFormatter
        // is reset each time. Only the read characteristic is used, to switch notifications; the
        // write characteristic is only logged.
        XLog.v(TAG, "setupGattServices:" + gatt.getDevice().getAddress());
        btFormatter.clear();

        // this will get read and write characteristics
        BluetoothGattCharacteristic readCharacteristic = getCharacteristicByUuid(gatt, ServiceUUID.SERVICE_BOLUTEK, CharacteristicUUID.BODY_TONER_BOLUTEK);
        BluetoothGattCharacteristic writeCharacteristic = getCharacteristicByUuid(gatt, ServiceUUID.SERVICE_BOLUTEK, CharacteristicUUID.BODY_TONER_WRITE);

        XLog.v(TAG, "setupGattServices readCharacteristic:" + readCharacteristic + " writeCharacteristic:" + writeCharacteristic);

        if(readCharacteristic != null) {
            setCharacteristicNotification(gatt, readCharacteristic, bNotification);
        }
    }

    /**
     * Looks up the read characteristic in the button service, then keeps the gatt and that
     * characteristic for the timed test reads. When enabling, it reports the connection to the
     * client at once, whatever the descriptor write later returns.
     */
    private void setupGattServicesByOneKey(BluetoothGatt gatt, boolean bNotification) {
        XLog.v(TAG, "setupGattServicesByOneKey:" + gatt.getDevice().getAddress() + " UUID_SMART_BUTTION:"+ CharacteristicUUID.UUID_SMART_BUTTION);
        btFormatter.clear();

        // this will get read and write characteristics
        BluetoothGattCharacteristic readCharacteristic = getCharacteristicByUuid(gatt, ServiceUUID.SERVICE_BOLUTEK_BUTTION, CharacteristicUUID.UUID_SMART_BUTTION);
        BluetoothGattCharacteristic writeCharacteristic = getCharacteristicByUuid(gatt, ServiceUUID.SERVICE_BOLUTEK, CharacteristicUUID.UUID_SMART_BUTTION);

        XLog.v(TAG, "setupGattServicesByOneKey readCharacteristic:" + readCharacteristic + " writeCharacteristic:" + writeCharacteristic);

        if(readCharacteristic != null) {
            setCharacteristicNotification(gatt, readCharacteristic, bNotification);
        }
        mTestGatt = gatt;
        mTestReadCharacteristic = readCharacteristic;

        // send message
        if(bNotification) {
            sendMessageToActivity(ConnectionNotify.CONN_NOTIFY_CONNECTION, 1, 0, gatt.getDevice().getAddress());
        }

    }
    /**
     * These hold the last gatt and characteristic set up by setupGattServicesByOneKey. They are
     * read from the Timer thread by testReadCharacteristic.
     */
    private BluetoothGatt mTestGatt;
    private BluetoothGattCharacteristic mTestReadCharacteristic;
    /**
     * Issues a read only when both test fields are set. The value comes back through
     * onCharacteristicRead and is dispatched like notification data.
     */
    private void testReadCharacteristic() {
        if(mTestGatt != null && mTestReadCharacteristic != null) {
            boolean isRead =  mTestGatt.readCharacteristic(mTestReadCharacteristic);
            XLog.d(TAG, " setCharacteristicNotification isRead:" + isRead);
        }
    }

    /**
     * Does nothing while the adapter is off or absent. It returns without writing when the
     * characteristic has no client configuration descriptor, and then onDescriptorWrite never
     * fires, so setupGattServices sends no connection report for that device.
     */
    private void setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            XLog.d(TAG, " setCharacteristicNotification:" + characteristic + " enabled:" + enabled);
            boolean isSet =  gatt.setCharacteristicNotification(characteristic, enabled);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CharacteristicUUID.CLIENT_CHARACTERISTIC_CONFIG);
            XLog.d(TAG, "   **** isSet:" + isSet + " descriptor:" + descriptor);
            if (descriptor == null) {
                return;
            }
            byte[] theValue = descriptor.getValue();
            // With a cached value, a disable always writes, and an enable writes unless the first
            // byte is already 1. For example, a cached {0x01, 0x00} skips an enable but still
            // writes DISABLE_NOTIFICATION_VALUE for a disable.
            if(theValue != null && theValue.length > 0) {
                // ENABLE_NOTIFICATION_VALUE begins with 0x01, so a cached first byte of 1 skips
                // the write when enabling.
                if(1 != theValue[0] || !enabled) {
                    if(enabled) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    } else {
                        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    }
                    gatt.writeDescriptor(descriptor);
                    XLog.e(TAG, "Write desc");
                }
            } else {
                // With no cached value, the descriptor is always written with the requested
                // setting.
                if(enabled) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                gatt.writeDescriptor(descriptor);
                XLog.e(TAG, "Write desc");
            }
        }
    }


    /**
     * Returns null when the gatt lacks the service or the service lacks the characteristic, so
     * callers must check for null.
     */
    private final BluetoothGattCharacteristic getCharacteristicByUuid(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattCharacteristic characteristic = null;
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service != null) {
            characteristic =  service.getCharacteristic(characteristicUuid);
        }
        return characteristic;
    }


    // *********************************************************************************************
    // Broadcast receiver
    // *********************************************************************************************
    private BroadcastReceiver mConnectivityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the extra gives -1, which matches no case and only logs a null
            // msg.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

            // autoStartEvent 2 turns this receiver off; every other value lets it react.
            if (autoStartEvent == 2) {
            } else {
                String msg = null;
                switch (state) {
                    case BluetoothAdapter.STATE_TURNING_ON: {
                        msg = "turning on";
                        break;
                    }
                    case BluetoothAdapter.STATE_ON: {
                        msg = "on";
                        break;
                    }
                    case BluetoothAdapter.STATE_TURNING_OFF: {
                        msg = "turning off";
                        break;
                    }
                    // Turns the adapter back on whenever it reaches off. This completes the off/on
                    // cycle started by the disable calls in startBleScanning and in the connection
                    // callback.
                    case BluetoothAdapter.STATE_OFF: {
                        msg = "off";
                        if (!mBluetoothAdapter.isEnabled()) {
                            mBluetoothAdapter.enable();
                        }
                        break;
                    }
                    default:
                        break;
                }
                KLog.d("msg = " + msg);
            }
        }
    };


    // *********************************************************************************************
    // Callback object list
    // *********************************************************************************************
    /// Device scan callback.
    protected BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    // The first sighting of a device stores it and sends its address to the
                    // client. Later sightings only update its rssi and scan record, with no
                    // message.
                    if(!NewDeviceDataSource.defaultSrc().contain(device)) {
                        NewDeviceDataSource.defaultSrc().addItem(device, rssi, scanRecord);
                        sendMessageToActivity(ConnectionNotify.CONN_NOTIFY_DISCOVERY, 0, 0, device.getAddress());
                    } else {
                        NewDeviceDataSource.defaultSrc().changItemRssi(device, rssi, scanRecord);
                    }
                }
            };

    /**
     * Counts consecutive failures of startLeScan and is held below 5 by the check in
     * startBleScanning.
     */
    private byte mScanErrorCount = 0;
    /**
     * Calls the hidden BluetoothGatt.refresh() to clear the cached services of the remote device.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt)
    {
        Log.d(TAG, "refreshDeviceCache ...");
        try
        {
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            Log.d(TAG, "refreshDeviceCache ...localMethod:"+refreshMethod);
            if (refreshMethod != null)
            {
                boolean bool = ((Boolean)refreshMethod.invoke(gatt)).booleanValue();
                Log.d(TAG, "refreshDeviceCache ...bool:" + bool);
                return bool;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "An exception occured while refreshing device");
        }
        return false;
    }
    private boolean isRefresh = false;
    /// Notify the activity of the connection status callback.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Connection status updates the callback.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            XLog.w(TAG, "************** onConnectionStateChange:" + newState + " satus:" + status);

            // update the connection state of the tracked gatt
            final String macAddr = gatt.getDevice().getAddress();
            final XBluetoothGatt gat = mGattSrc.itemFor(macAddr);
            if(gat != null) {
                gat.setConnectionState(newState);
            }

            // For status 0x85, the service cache is refreshed; only if that fails is the adapter
            // switched off, and the receiver then turns it back on. The gatt is then disconnected,
            // closed and removed without any message to the client.
            if(status == 0x85) {
                if(!refreshDeviceCache(gatt)) {
                    if (mBluetoothAdapter.isEnabled()) {
                        mBluetoothAdapter.disable();
                    }
                }
                XLog.e(TAG, "SSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS BluetoothGattCallback  mBluetoothAdapter.disable ! CONN_NOTIFY_BT_CHECK_RET********** macAddr:" + macAddr);

                XLog.w(TAG, "************** onConnectionStateChange gatt close:" + gatt);
                gatt.disconnect();
                gatt.close();
                mGattSrc.removeItem(macAddr);
                mCurAddress = null;
            } else {
                if(newState == BluetoothProfile.STATE_DISCONNECTING) {
                    KLog.d("STATE_DISCONNECTING");
                }

                // On connect, the address is recorded, service discovery is started (its result
                // arrives in onServicesDiscovered), and the wrapper's countdown is started.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    mCurAddress = macAddr;
                    XLog.v(TAG, "Connected:" + macAddr);

                    gatt.discoverServices();
                    if(gat != null) {
                        // start count down for tick count
                        mGattSrc.startCountDown(gat);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // On disconnect, notifications are switched off, choosing the setup path by
                    // comparing the device name with a literal, and the gatt is closed. The client
                    // then gets one message: countdown time up (arg2 0) takes priority, then
                    // connect count out (arg2 1), otherwise a plain CONN_NOTIFY_CONNECTION with
                    // arg1 0. Only after that is the entry removed.
                    KLog.d("STATE_DISCONNECTED");
                    XLog.v(TAG, "DisConnected:" + macAddr +" name:"+gatt.getDevice().getName());
                    if( "tyDisc&".equals(gatt.getDevice().getName())) {
                        setupGattServicesByOneKey(gatt, false);
                    } else {
                        setupGattServices(gatt, false);
                    }
                    gatt.close();
                    if( gat != null && mGattSrc.isCountdownTimeUp(gat)) {
                        sendMessageToActivity(ConnectionNotify.CONN_NOTIFY_CONNECTION_COUNT_DOWN, 0, 0, macAddr);
                    } else if (gat != null && mGattSrc.isConnectCountOut(gat)) {
                        sendMessageToActivity(ConnectionNotify.CONN_NOTIFY_CONNECTION_COUNT_DOWN, 0, 1, macAddr);
                    } else {
                        sendMessageToActivity(ConnectionNotify.CONN_NOTIFY_CONNECTION, 0, 0,macAddr);
                    }
                    mGattSrc.removeItem(macAddr);
                    mCurAddress = null;
                }
            }
        }
        // New service discovered callback.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            XLog.v(TAG, "onServicesDiscovered:" + gatt.getDevice().getAddress() + " name:" + gatt.getDevice().getName());
            // Only a successful discovery enables notifications. A failure is just logged, so the
            // client gets no connection report for that attempt.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String macAddr = gatt.getDevice().getAddress();
                if( "tyDisc&".equals(gatt.getDevice().getName())) {
                    setupGattServicesByOneKey(gatt, true);
                } else {
                    setupGattServices(gatt, true);
                }
            } else {
                XLog.v(TAG, "onServicesDiscovered received: " + status);
            }
        }
        // Descriptor callback.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A successful descriptor write is what tells the client a normal device is connected
            // (arg1 1). A failed write only refreshes the service cache.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                XLog.v(TAG, "Callback: Wrote GATT Descriptor successfully.");
                sendMessageToActivity(ConnectionNotify.CONN_NOTIFY_CONNECTION, 1, 0, gatt.getDevice().getAddress());
            }
            else{
                XLog.v(TAG, "Callback: Error writing GATT Descriptor: "+ status);
                refreshDeviceCache(gatt);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            XLog.i(TAG, "onReadRemoteRssi:"+rssi);
        }
        // Characteristic read callback.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            XLog.v(TAG, "onCharacteristicRead ****** status:" + status);
            // Only successful reads are dispatched; failed reads are logged and dropped.
            if(status == BluetoothGatt.GATT_SUCCESS) {
                doCharacteristicDataDispatch(gatt, characteristic);
            }
        }
        // Characteristic notification data callback.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            XLog.v(TAG, "************ onCharacteristicChanged :" + characteristic.getUuid());
            doCharacteristicDataDispatch(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Write completions go to the address's wrapper and are dropped when it is no longer
            // registered.
            final XBluetoothGatt gat = mGattSrc.itemFor(gatt.getDevice().getAddress());
            if(gat != null) {
                gat.doSpeedTestOnWriteOver();
                gat.onWriteResult(characteristic, status);
            }
        }
        // Other callbacks
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            XLog.v(TAG, "onDescriptorRead:");
        }
        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            XLog.v(TAG, "onReliableWriteCompleted:");
        }
    };

    // *********************************************************************************************
    // Communication layer object list
    // *********************************************************************************************
    private  void doCharacteristicDataDispatch(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // dispatch data by characteristic type
        UUID characteristicUuid = characteristic.getUuid();
        XLog.d(TAG, " doCharacteristicDataDispatch: characteristic.getUuid()" + characteristic.getUuid() + " characteristicUuid:" + characteristicUuid);
        // Null or empty values are dropped. Values are routed by characteristic UUID to one of two
        // btFormatter entry points, and any other UUID is only logged.
        byte[] rawData = characteristic.getValue();
        if(rawData != null) {
            if(rawData.length >= 1) {
                XLog.i(TAG, "CharacRead:" + XByteFormat.bytesToStr(rawData, 0, rawData.length));

                String macAddr = gatt.getDevice().getAddress();
                XLog.d(TAG, " doCharacteristicDataDispatch: macAddr:" + macAddr);
                if (characteristicUuid.equals(CharacteristicUUID.BODY_TONER_BOLUTEK)) {
                    btFormatter.pushReceivedData(rawData, macAddr);
                } else if( characteristicUuid.equals(CharacteristicUUID.UUID_SMART_BUTTION) ){
                    XLog.d(TAG, " doCharacteristicDataDispatch: pushReceivedDataNotification:"+rawData.length);
                    btFormatter.pushReceivedDataNotification(rawData, macAddr);
                }
            }
        }
    }

    // *********************************************************************************************
    // Timer lay object list
    // *********************************************************************************************
    private Timer   mReadTaskTimer = null;
    private Timer   mScanWatcherTimer = null;
    private Timer   mGattMainLoopTaskTimer = null;
    /**
     * Drives testReadCharacteristic on the Timer thread once startReadSession has scheduled it.
     */
    private class ReadTimerTask extends TimerTask {

        @Override
        public void run() {
            XLog.d(TAG, " ReadTimerTask run");
            testReadCharacteristic();
        }
    }

    private class ScanWatcherTimerTask extends TimerTask {
        @Override
        public void run() {
            if(mBluetoothAdapter != null) {
                if(mBluetoothAdapter.isEnabled()) {
                    XLog.v(TAG, "Rest scaning");
                    Collection<XBluetoothGatt> gats  = mGattSrc.allItems();
                    for(XBluetoothGatt gat : gats) {
                        BluetoothGatt gatt = gat.getGatt();
                        String macAddr = gatt.getDevice().getAddress();
                        if(macAddr != null) {
                            if( gat.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED ) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every 500 ms, while the adapter is on, gives every tracked wrapper a timeout check. It runs
     * on the Timer's thread, alongside the GATT callbacks.
     */
    private class GattMainLoopTimerTask extends TimerTask {
        @Override
        public void run() {
            if(mBluetoothAdapter != null) {
                if(mBluetoothAdapter.isEnabled()) {
                    Collection<XBluetoothGatt> gatts  = mGattSrc.allItems();
                    for(XBluetoothGatt gatt : gatts) {
                        gatt.onTimeoutCheckTick();
                    }
                }
            }
        }
    }

    /**
     * Any earlier read timer is cancelled first, so only one runs. The first read comes after
     * TICK_FOR_READ * 1000 = 20000 ms, then one every 40 ms.
     */
    public void startReadSession() {
        stopReadSession();
        mReadTaskTimer = new Timer();
        mReadTaskTimer.schedule(new ReadTimerTask(), TICK_FOR_READ*1000, 40);
    }
    /**
     * Timer.cancel drops the pending runs, and the field is nulled so a later start creates a
     * fresh Timer.
     */
    public void stopReadSession() {
        if(mReadTaskTimer != null) {
            mReadTaskTimer.cancel();
            mReadTaskTimer= null;
        }
    }

    public void startScaningWatcherSession()
    {
        stopScaningWatcherSession();
        mScanWatcherTimer = new Timer();
        mScanWatcherTimer.schedule(new ScanWatcherTimerTask(), TICK_FOR_SCANING_LOOP, TICK_FOR_SCANING_LOOP);
    }

    public void stopScaningWatcherSession() {
        if(mScanWatcherTimer != null) {
            mScanWatcherTimer.cancel();
            mScanWatcherTimer= null;
        }
    }

    /**
     * The previous timer is cancelled first, so repeated starts never stack ticks. The first run
     * comes after 500 ms and then every 500 ms.
     */
    public void startGattMainLoopSession() {
        stopGattMainLoopSession();
        mGattMainLoopTaskTimer = new Timer();
        mGattMainLoopTaskTimer.schedule(new GattMainLoopTimerTask(), TICK_FOR_GATT_MAIN_LOOP, TICK_FOR_GATT_MAIN_LOOP);
    }
    public void stopGattMainLoopSession() {
        if(mGattMainLoopTaskTimer != null) {
            mGattMainLoopTaskTimer.cancel();
            mGattMainLoopTaskTimer = null;
        }
    }

    // *********************************************************************************************
    // Body-toner object list
    // *********************************************************************************************
    private BodyTonerCmdFormater btFormatter= new BodyTonerCmdFormater();
    /**
     * Each finished command from btFormatter is wrapped in a Bundle under "data" and sent to the
     * client as CONN_NOTIFY_DATA_RECEIVED together with the source address.
     */
    private BodyTonerCmdFormaterListener btFormatterListener = new BodyTonerCmdFormaterListener() {
        @Override
        public void OnCommandReady(byte[] data, String macAddress) {
            XLog.i(TAG, "OnCommandReady:" + XByteFormat.bytesToStr(data, 0, data.length));
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            sendMessageToActivity(ConnectionNotify.CONN_NOTIFY_DATA_RECEIVED, 0, 0, macAddress, bundle);
        }
    };
}
