/*
 * Runs one connect attempt for a single device MAC on whichever thread executes it. run() skips an
 * empty MAC, fires the callback if the device is already connected, and otherwise asks BleControl
 * to connect. isRunning is true only while run() is working, so a caller can check whether the
 * task is still busy.
 */
package com.drararia.klikr.utils.thread;

import android.text.TextUtils;

import com.pelsanix.bluetoothlib.util.BleControl;

/**
 * Description:创建和管理连接设备的线程
 */
public class ConnectTask implements Runnable{
    private boolean isRunning;
    private boolean isMacValid;
    private boolean isConnected;
    private String dev_mac;

    public interface ConnectCallback{
        void task(String mac);
    }

    private ConnectCallback callback;

    public boolean isConnected(){
        // The cached flag is refreshed from BleControl on each call, so it reflects the link state
        // at query time.
        isConnected=BleControl.isConnectMac(dev_mac);
        return isConnected;
    }

    public void setIsConnected(){
        if(isMacValid){
            isConnected=BleControl.isConnectMac(dev_mac);
        }else{
            isConnected=false;
        }
    }

    public String getDevMac(){
        return dev_mac;
    }

    public boolean isRunning(){
        return isRunning;
    }

    public void setIsRunning(boolean isRunning){
        this.isRunning=isRunning;
    }

    public void setCallback(ConnectCallback callback){
        this.callback=callback;
    }

    public ConnectTask(String mac){
        dev_mac=mac;
        // A null or empty MAC marks the task invalid, and run() then returns without touching
        // BleControl.
        if(!TextUtils.isEmpty(mac)){
            isMacValid=true;
        }else{
            isMacValid=false;
        }
    }

    @Override
    public void run() {
        isRunning=true;
        if(!isMacValid){
            isRunning=false;
        }else {
            boolean isConnected = BleControl.isConnectMac(dev_mac);
            if (isConnected) {
                if(callback!=null) {
                    callback.task(dev_mac);
                }
            } else {
                BleControl.connectMac(dev_mac, true);
            }
            isRunning=false;
        }
    }
}
