/*
 * Runs a firmware update over a device link that answers in CR LF terminated text lines. A reply
 * containing "v." makes sendToIrCmd load an asset image, compute its CRC16-CCITT and send an OTA
 * command carrying size and CRC. The first "0: ok" reply starts a background thread that streams
 * the image in 16-byte packets. The second "0: ok" reply reports completion. Numeric replies
 * become returnValue, the device's acknowledged byte offset, which throttles the sender. otaStart,
 * isExitControl and returnValue are volatile because the reply path and the sender thread share
 * them.
 */
package com.drararia.klikr.update;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.pelsanix.bluetoothlib.bluetooth.BluetensShell;
import com.pelsanix.bluetoothlib.bluetooth.ControlDeviceCallBack;
import com.pelsanix.bluetoothlib.bluetooth.CrcTest;
import com.pelsanix.bluetoothlib.bluetooth.EnumCmd;
import com.pelsanix.bluetoothlib.bluetooth.TBluetensFormat;
import com.pelsanix.bluetoothlib.util.KLog;
import com.pelsanix.bluetoothlib.util.StrUtils;
import com.pelsanix.bluetoothlib.util.XByteFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class IRUpdateUtils {
    private  static final String TAG = "IRUpdateUtils";

    private static final byte UI_INFO_OTA_NONE   = 0x68;   // OTA NO INFO
    private static final byte UI_INFO_OTA_START  = 0x69;   // OTA START
    private static final byte UI_INFO_OTA_WRITING = 0x6a; //OTA  WRITING INFO
    private static final byte UI_INFO_OTA_OVER = 0X6b; //OTA OVER INFO
    private static final byte UI_INFO_OTA_FAILED  = 0x6c;   // OTA FAILED

    private Context context;
    /**
     * False until the first "0: ok" reply and set true when streaming starts, so the next "0: ok"
     * counts as completion. The throttle loop also stops waiting once this turns false.
     */
    private volatile Boolean otaStart = false;

    /**
     * Polled by the sender before each packet. When true, the loop clears it and returns false.
     */
    private volatile boolean isExitControl;

    private byte[] filebuffer;
    private int filelength = 0;
    private int sendDataLlen = 0;
    private ControlDeviceCallBack mCallBack;
    /**
     * Chunk size for the sender. The block count rounds up, so a 100-byte image gives 7 blocks and
     * the last block carries 4 bytes.
     */
    private  int BLE_SEND_LEN = 16; //一包数据的大小

    String fileName = "KlickR.bin";
    /**
     * Last offset the device reported as a plain number. It starts at -1, so block 0 (mapIndex 0)
     * passes the throttle check because 0 - (-1) = 1 is not above 48.
     */
    private volatile int returnValue = -1;
    TBluetensFormat mBluetensFormat;

    public IRUpdateUtils(Context context){
        this.context=context;
        mBluetensFormat = new BluetensShell();

    }
    public void setCallBack(ControlDeviceCallBack callBack) {
        mCallBack = callBack;
    }
    /**
     * 设置是否需要退出控制数据发送
     */
    public void setIsExitControl(boolean isExit){
        isExitControl = isExit;
    }

    /**
     * 读取升级文件并发送 OTA 命令
     * @param fileName
     */
    private boolean sendToIrCmd(String fileName){
        boolean result = false;
        try {
            InputStream inputStream;
            if (XByteFormat.isAssetsFileExist(context,fileName)) {
                inputStream =  context.getAssets().open(fileName);
            } else {
                inputStream =  context.getAssets().open("KlickR.bin");
            }

            // The buffer is sized from available() and filled by repeated reads until full or end
            // of stream, so the length and CRC cover the bytes read.
            filelength = inputStream.available();

            filebuffer = new byte[filelength];
            XByteFormat.readFully(inputStream, filebuffer);
            short crc16 = CrcTest.CRC16_CCITT(filebuffer,filelength,0);
            KLog.d("CRC码值：" + (crc16 & 0xffff));
            inputStream.close();
            Log.e(TAG,"发送 OTA 命令--1");
            // 命令+文件长度+CRC
            String ota_cmd =  ("-s=" + filelength+" -c=" + (crc16 & 0xffff));
            sendSerialCmd(EnumCmd.COMMAND_OTA,ota_cmd);
            result = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Only COMMAND_OTA produces output, and mCallBack must already be set. Any other command is
     * ignored.
     */
    private void sendSerialCmd(EnumCmd cmd,String param){
        byte[] sendData;
        switch (cmd){
            case COMMAND_OTA:
                sendData = mBluetensFormat.getFormatData(EnumCmd.COMMAND_OTA,param) ;
                mCallBack.writeData(sendData);
                break;
            default:
                break;
        }

    }

    /**
     * 解析返回数据
     * @param readBuffer
     */
    public void displayData(byte[] readBuffer) {
        // Only complete lines ending in CR LF are parsed, so each call must deliver a whole reply.
        if (!isReadBufferEnd(readBuffer)) {
            return ;
        }
        String ret = new String(readBuffer);
        KLog.d("result = " + ret);
        KLog.d("result = " + StrUtils.hexByte2String(readBuffer));
        if (ret.contains("0: ok")) {//准备好
            Log.e("ota"," COMMAND_OTA sendCmdState: readBuffer:"+new String(readBuffer));
            Log.e("ota","收到OTA返回数据:" + new String(readBuffer));
            // The same "0: ok" text means "start streaming" or "finished", depending on this flag.
            if (otaStart) {
                otaStart = false;
                if (mCallBack != null) {
                    isExitControl = true;
                    mCallBack.sendUpdateInfo(UI_INFO_OTA_OVER, filelength,"数据发送完毕,等待设备重启....");
                }
            } else {
                otaStart = true;
                // The image is streamed on its own thread so this reply path stays free to update
                // returnValue while the sender waits.
                irSendFile();
                if (mCallBack != null) {
                    mCallBack.sendUpdateInfo(UI_INFO_OTA_START, filelength,"升级已经开始,请耐心等待(约4min)....");
                }
            }

        } else if (ret.contains("generial failure")) {
            otaStart = false;
            if (mCallBack != null) {
                isExitControl = true;
                mCallBack.sendUpdateInfo(UI_INFO_OTA_FAILED, 0,"升级失败！！！！,请重试");
            }
        } else if(ret.contains("v.")) {

            sendToIrCmd(fileName);
        } else {
            // A reply of "32\r\n" becomes 32. The sender may then send blocks up to mapIndex 80,
            // since 80 - 32 = 48 is not above the limit.
            String strData = new String(readBuffer).replaceAll("\r|\n", "");
            Log.e("ota","收到OTA返回数据:" + strData);
            try{
                // Any reply that is not a decimal number lands in the catch below and ends the
                // update as failed.
                returnValue = Integer.valueOf(strData);
            }catch (Exception e){
                otaStart = false;
                if (mCallBack != null) {
                    isExitControl = true;
                    mCallBack.sendUpdateInfo(UI_INFO_OTA_FAILED, 0,"升级失败！！！！,请重试(错误数据)");
                }
            }
            return;
        }
    }


    /**
     * Needs at least two bytes, and the last two must be 0x0D 0x0A.
     */
    private boolean isReadBufferEnd(byte[] readBuffer) {
        Log.e("ota"," read buffer length:" + readBuffer.length);
        if (readBuffer.length >= 2 ) {
            Log.e("ota", " read buffer:" + readBuffer[readBuffer.length - 2]+ " "+readBuffer[readBuffer.length - 1]);
            if (readBuffer[readBuffer.length - 2] == 0x0D && readBuffer[readBuffer.length - 1] == 0x0A) {
                return true;
            }
        }
        return false;
    }

    public void irSendFile() {
        // filelength is checked first, so before any image is loaded this returns without touching
        // filebuffer.
        if (filelength ==0 ||filebuffer.length == 0) {
            return;
        }
        new Thread(new SendRunnable()).start();


    }
    class SendRunnable implements Runnable {

        @Override
        public void run() {
            otaSendFile(filebuffer);
        }
    }


    /**
     * Returns false when no callback is set or when isExitControl stops it. Returns true after
     * every block has been written.
     */
    public boolean otaSendFile(byte[] data) {

        if (mCallBack == null) {
            return false;
        }
        Log.e("ota", "otaSendFile begin...：");
        int blockNum = (data.length % BLE_SEND_LEN == 0) ? data.length / BLE_SEND_LEN : (data.length/BLE_SEND_LEN + 1);
        int allLength=data.length;
        // This info code, carrying the block count, is sent only when the image spans at least
        // five blocks.
        if (mCallBack != null && blockNum >=5) {
            mCallBack.sendUpdateInfo((byte) 0x09, blockNum,null);
        }
        int sendIndex=0;
        int mapIndex=0;
        int iii=0;
        byte[] sendData = new byte[BLE_SEND_LEN];
        if (mCallBack != null) {
            mCallBack.sendUpdateInfo(UI_INFO_OTA_START, blockNum,"升级已经开始,请耐心等待....");
        }
        while (true) {

            //添加命令退出
            if (isExitControl) {
                isExitControl = false;
                if (mCallBack != null) {
                    mCallBack.sendUpdateInfo((byte) 0x0B, 0,null);
                }
                return false;
            }

            //获取数据
            int tempLen=Math.min(allLength-sendIndex, BLE_SEND_LEN);
            // The final short chunk gets an exact-size array, so its packet carries no leftover
            // bytes from the previous chunk.
            if (tempLen<BLE_SEND_LEN) {
                sendData= new byte[tempLen];
            }
            System.arraycopy(data, sendIndex, sendData, 0, tempLen);

            if (mCallBack != null) {
                // Byte offset of this block in the image: block 3 starts at 48.
                mapIndex = iii*BLE_SEND_LEN;

                //20位的重构数据
                byte[] packet = CrcTest.formatGetOtaPack(sendData, mapIndex);
                //等待设备确认，已发送但未确认的数据不超过 48 字节
                while ((mapIndex - returnValue) > 48) {

                    SystemClock.sleep(10);
                    if (!otaStart) {
                        break;
                    }
                }
                mCallBack.writeData(packet);
                sendIndex =sendIndex+ tempLen;

                iii++;
                Log.e(TAG,"sendindex = "+sendIndex+"  mapIndex="+mapIndex+"  sendPart="+(iii - 1));
                //更新进度
                if (iii % 80 == 0 ) {
                    if (mCallBack != null) {
                        mCallBack.sendUpdateInfo(UI_INFO_OTA_WRITING, iii, "正在升级：");
                    }
                }

                if (iii >= blockNum){
                    break;
                }
            }
        }

        if (mCallBack != null) {
            // The flag is left true after completion, so a later sender run returns at its first
            // check unless setIsExitControl(false) is called first.
            isExitControl = true;
            mCallBack.sendUpdateInfo(UI_INFO_OTA_OVER, blockNum,"数据发送完毕,等待设备重启....");
        }
        Log.e("ota", "otaSendFile send end...：");
        return true;
    }



}
