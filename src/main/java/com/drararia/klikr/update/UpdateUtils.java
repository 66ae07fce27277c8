/*
 * Streams a firmware image to a device in 16-byte packets, with the work queued on a dedicated
 * HandlerThread. sendToIrCmd loads the asset image, computes its CRC16-CCITT and writes a raw
 * ">ota" text command through the callback. startUpdate queues a fresh SendFileThread and records
 * it in list, so setIsExitControl can flag and dequeue every recorded runnable. Replies are not
 * parsed here: the caller feeds the acknowledged offset through setReturnValue and the start state
 * through setOtaStart, and the sender's throttle reads both.
 */
package com.drararia.klikr.update;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import com.pelsanix.bluetoothlib.bluetooth.ControlDeviceCallBack;
import com.pelsanix.bluetoothlib.bluetooth.CrcTest;
import com.pelsanix.bluetoothlib.util.KLog;
import com.pelsanix.bluetoothlib.util.XByteFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class UpdateUtils {
    private static final byte UI_INFO_OTA_NONE = 0x68;   // OTA NO INFO
    private static final byte UI_INFO_OTA_START = 0x69;   // OTA START
    private static final byte UI_INFO_OTA_WRITING = 0x6a; //OTA  WRITING INFO
    private static final byte UI_INFO_OTA_OVER = 0X6b; //OTA OVER INFO
    private static final byte UI_INFO_OTA_FAILED = 0x6c;   // OTA FAILED
    private static final int BLE_SEND_LEN = 16; //一包数据的大小
    private final String TAG = "UpdatePresenter";
    private Context context;
    /**
     * Bound to the background looper, so posted runnables run one at a time in posting order.
     */
    private Handler handler = null;
    /**
     * Starts at -1 and changes only through setReturnValue. The sender waits while its offset is
     * more than 48 bytes past this value.
     */
    private volatile int returnValue = -1;
    private volatile Boolean otaStart = false;
    String fileName = "KlickR.bin";
    private int filelength;
    private byte[] filebuffer;

    /**
     * Runnables created by startUpdate. Only setIsExitControl removes them.
     */
    private ArrayList<SendFileThread> list;
    private ControlDeviceCallBack deviceCallBack;

    public UpdateUtils(Context context) {
        this.context = context;
        // The thread must be started before getLooper, which supplies the looper for the handler
        // below.
        HandlerThread handlerThread = new HandlerThread("leochin.com");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        list = new ArrayList<SendFileThread>();
    }

    public Boolean getOtaStart() {
        return otaStart;
    }

    public void setOtaStart(Boolean otaStart) {
        this.otaStart = otaStart;
    }

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }

    public void setControlDeviceCallBack(ControlDeviceCallBack deviceCallBack) {
        this.deviceCallBack = deviceCallBack;

    }

    /**
     * Returns true once the command has been written. Returns false when context is null or
     * reading the asset fails. deviceCallBack must already be set.
     */
    public boolean sendToIrCmd(String fileName, String macAddr) {

        boolean result = false;
        try {
            if (null != context) {

                InputStream inputStream;
                if (XByteFormat.isAssetsFileExist(context, fileName)) {
                    inputStream = context.getAssets().open(fileName);
                } else {
                    inputStream = context.getAssets().open("KlickR.bin");
                }

                filelength = inputStream.available();

                filebuffer = new byte[filelength];
                inputStream.read(filebuffer);
                short crc16 = CrcTest.CRC16_CCITT(filebuffer, filelength, 0);
                KLog.d("CRC码值：" + (crc16 & 0xffff));
                inputStream.close();
                Log.e(TAG, "发送 OTA 命令--1");
                // 命令+文件长度+CRC
                String ota_cmd = (">ota -s=" + filelength + " -c=" + (crc16 & 0xffff) + "\r\n");
                Log.d(TAG, "deviceCallBack = " + deviceCallBack);
                deviceCallBack.writeData(ota_cmd.getBytes());
                Log.e(TAG, "发送 OTA 命令完毕--2");
                result = true;

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * thread is sleep
     *
     * @param time
     */
    private void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bytes {0x01, 0xAB} are logged as "printForTest:01 AB ".
     */
    public void printForTest(byte[] command) {
        StringBuffer sb = new StringBuffer();
        sb.append("printForTest:");
        for (byte b : command) {
            sb.append(String.format("%02X ", b));
        }
        KLog.d(sb.toString());
    }

    /**
     * The runnable runs later on the handler thread, after any runnable queued before it.
     */
    public void startUpdate() {
        handler.post(createUpdateRunable());
    }

    private SendFileThread createUpdateRunable() {
        SendFileThread sendFileThread = new SendFileThread();
        list.add(sendFileThread);
        return sendFileThread;
    }

    /**
     * Flags each recorded runnable, drops any that have not yet started from the queue, and
     * empties the list. The decrement keeps the index on the element that shifted into the removed
     * slot. A runnable already running stops at its next per-packet check.
     */
    public void setIsExitControl() {
        for (int i = 0; i < list.size(); i++) {
            SendFileThread runable = list.get(i);
            runable.isExitControl = true;
            handler.removeCallbacks(runable);
            list.remove(i);
            i--;
        }
    }

    public class SendFileThread implements Runnable {
        /**
         * Per-runnable flag, so stopping one run leaves no stale flag for a later run.
         */
        public volatile boolean isExitControl = false;

        @Override
        public void run() {
            // Does nothing if no image has been loaded yet.
            if (filebuffer != null) {
                otaSendFile(filebuffer);
            }
        }

        private boolean otaSendFile(byte[] data) {

            if (deviceCallBack == null) {
                return false;
            }
            KLog.d("otaSendFile begin...：");
            int blockNum = (data.length % BLE_SEND_LEN == 0) ? data.length / BLE_SEND_LEN : (data.length / BLE_SEND_LEN + 1);
            int allLength = data.length;
            int sendIndex = 0;
            int mapIndex = 0;
            int iii = 0;
            byte[] sendData = new byte[BLE_SEND_LEN];
            if (deviceCallBack != null) {
                deviceCallBack.sendUpdateInfo(UI_INFO_OTA_START, blockNum, "升级已经开始,请耐心等待");
            }
            // One-second pause between reporting start and sending the first packet.
            sleep(1000);

            while (true) {

                //添加命令退出
                if (isExitControl) {
                    isExitControl = false;
                    if (deviceCallBack != null) {
                        deviceCallBack.sendUpdateInfo((byte) 0x0B, 0, null);
                    }
                    Log.d(TAG, "isExitControl");
                    return false;
                }

                //获取数据
                int tempLen = Math.min(allLength - sendIndex, BLE_SEND_LEN);
                // The final short chunk gets an exact-size array, so its packet carries no
                // leftover bytes.
                if (tempLen < BLE_SEND_LEN) {
                    sendData = new byte[tempLen];
                }
                System.arraycopy(data, sendIndex, sendData, 0, tempLen);

                if (deviceCallBack != null) {
                    // Byte offset of this block in the image: block 3 starts at 48.
                    mapIndex = iii * BLE_SEND_LEN;

                    //20位的重构数据
                    byte[] packet = CrcTest.formatGetOtaPack(sendData, mapIndex);

                    Log.e(TAG, "20位的重构数据：");
                    printForTest(packet);
                    //等待设备确认，已发送但未确认的数据不超过 48 字节
                    while ((mapIndex - returnValue) > BLE_SEND_LEN * 3) {
                        Log.i("ota", "(tmpIndex - returnValue)/16=" + (mapIndex - returnValue) / BLE_SEND_LEN);
                        SystemClock.sleep(5);
                        if (!otaStart) {
                            break;
                        }
                    }

                    deviceCallBack.writeData(packet);
                    sendIndex = sendIndex + tempLen;

                    iii++;
                    Log.e(TAG, "sendindex = " + sendIndex + "  mapIndex=" + mapIndex + "  sendPart=" + (iii - 1));
                    //更新进度
                    if (iii % 80 == 0) {
                        if (deviceCallBack != null) {
                            deviceCallBack.sendUpdateInfo(UI_INFO_OTA_WRITING, iii, "正在升级：");
                        }
                    }

                    if (iii >= blockNum) {
                        break;
                    }
                }
            }

            if (deviceCallBack != null) {
                // Reached only after all blocks have been written.
                deviceCallBack.sendUpdateInfo(UI_INFO_OTA_OVER, blockNum, "数据发送完毕,等待设备重启....");
            }
            KLog.d("otaSendFile send end...：");
            return true;
        }
    }
}
