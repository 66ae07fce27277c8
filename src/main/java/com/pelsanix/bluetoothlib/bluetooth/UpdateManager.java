/*
 * Runs a line-based command and reply exchange with a device through a ControlDeviceCallBack, and
 * drives a firmware upload over that link. sendSerialCmd formats a command with mBluetensFormat,
 * writes it, and records the command and the time in the shared mRestData. opterReplyData sorts
 * each incoming buffer into one of these kinds: an AT+ line, ISP update data, a NOTIFY message, an
 * unsolicited tick report, or a reply to the pending command, which opterReadData handles. A state
 * query starts in askBluetensState and chains commands such as VER, CHNG, STATE and STAB until it
 * reports through responseAskWorkStateOver. The firmware upload starts in irOTA and streams
 * 16-byte blocks on a background thread once the device accepts the OTA command.
 */
package com.pelsanix.bluetoothlib.bluetooth;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.pelsanix.bluetoothlib.util.BodyTonerCmdFormater;
import com.pelsanix.bluetoothlib.util.KLog;
import com.pelsanix.bluetoothlib.util.MD5Util;
import com.pelsanix.bluetoothlib.util.XByteFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class UpdateManager {
    private final String TAG = "UpdateManager";
    private final static String BEGIN_STR_AT = "AT+";
    /**
     * Payload bytes per OTA block. A 100-byte image is sent as 7 blocks: six full blocks and a
     * last block of 4 bytes.
     */
    private static final int BLE_SEND_LEN = 16;
    //work state
    public static final byte BLE_WORK_STATE_NORMAL = 0;
    /**
     * Values stored in RestData.mWorkState and reported to the callback once a query or reset
     * sequence finishes.
     */
    public static final byte BLE_WORK_STATE_RUNING = 1;
    public static final byte BLE_WORK_STATE_UPDATE_ISP = 2;
    public static final byte BLE_WORK_STATE_UPDATE_CAN = 3;
    public static final byte BLE_WORK_STATE_POWER_ON = 4;
    public static final byte BLE_WORK_STATE_AT_RESET = 5;
    public static final byte BLE_WORK_STATE_IS_CHNG = 6;
    //ask state
    public static final byte BLE_ASK_STATE_NORMAL = 0;
    /**
     * Steps of a multi-command exchange, kept in RestData.mAskState. opterReplyData returns null
     * while a GET_STATE or SEND_FILE step is in progress, and resets to NORMAL once an _OVER or
     * FINAL value is reached.
     */
    public static final byte BLE_ASK_GET_STATE = 1;//get state
    public static final byte BLE_ASK_GET_STATE_OVER = 2;
    public static final byte BLE_ASK_SEND_FILE_SSTA = 3;
    public static final byte BLE_ASK_SEND_FILE_SSTA_OVER = 4;
    public static final byte BLE_ASK_SEND_FILE_SDEF = 5;
    public static final byte BLE_ASK_SEND_FILE_SDEF_OVER = 6;
    public static final byte BLE_ASK_CHECK_DEF_MD5_YES = 7;
    public static final byte BLE_ASK_CHECK_DEF_MD5_NO = 8;
    /**
     * These reuse the numeric values 7 and 8 of the two MD5 constants above, so an mAskState of 7
     * matches both names.
     */
    public static final byte BLE_ASK_SEND_RST = 7;
    public static final byte BLE_ASK_SEND_RST_OVER = 8;
    /**
     * Set when the device's MD5 differs from the local file. opterReplyData treats it as terminal
     * and resets mAskState to NORMAL.
     */
    public static final byte BLE_ASK_FINAL = 99;
   //notification state
    public static final byte BLE_NOTIFY_NONE = 0;
    /**
     * Kinds of NOTIFY message written into RestData.mNotifyMsg by isNotifyData.
     */
    public static final byte BLE_NOTIFY_STRENGTH = 1;
    public static final byte BLE_NOTIFY_SHUTDOWN = 2;
    public static final byte BLE_NOTIFY_NOLOAD = 3;
    //data key
    public static final String BLE_STATE_TICK = "tick";
    public static final String BLE_STATE_MD5_LAST = "lmd5";
    public static final String BLE_STATE_MD5_DEF = "dmd5";
    public static final String BLE_STATE_STR = "str";

    /**
     * First argument of sendUpdateInfo. otaSendFile passes the literals 106 and 107, which equal
     * OTA_WRITING and OTA_OVER.
     */
    private final static byte UI_INFO_VERSION = 101;
    private final static byte UI_INFO_DEFFILE = 102;
    private final static byte UI_INFO_RST = 103;
    private final static byte UI_INFO_OTA_NONE = 104;
    private final static byte UI_INFO_OTA_START = 105;
    private final static byte UI_INFO_OTA_WRITING = 106;
    private final static byte UI_INFO_OTA_OVER = 107;
    private final static byte UI_INFO_OTA_FAILED = 108;

    private final static byte SEND_CMD_UPDATE_STATE = 100;
    /**
     * A firmware version below this value triggers irOTA. For example, version 101 starts an
     * upload, while 102 or higher is reported as needing no update.
     */
    private final static int mLocalFileVer = 102;
    /**
     * When this is set and reports an update in progress, opterReplyData hands every incoming
     * buffer to it instead of the command handlers.
     */
    private IspUpdate mIspUpdate = null;
    /**
     * Cleared by the ISP charging reply and by clearCmdState.
     */
    private boolean isUpdate = false;

    private ControlDeviceCallBack mControlDeviceCallBack;

    /**
     * Builds the outgoing command bytes and parses the replies. The constructor sets it to a
     * BluetensShell.
     */
    public TBluetensFormat mBluetensFormat;

    /**
     * Holds the state shared by the sending and reply paths. The same instance is passed to the
     * callbacks, so a receiver sees any later changes to its fields.
     */
    public static class RestData {
        /**
         * File bytes supplied by setSendData. Their MD5 is compared with the MD5 the device
         * reports in MD5 and STATE replies.
         */
        private byte[] mSendData;
        public String mSendName;//the operator file name
        /**
         * Set from lastSendCmd at the start of opterReplyData, so a caller still learns which
         * command a reply belonged to after the handler has cleared lastSendCmd.
         */
        public EnumCmd mSendCmd;//last send cmd
        public byte[] mData;
        public byte mWorkState;
        public byte mAskState;
        public int mVerCode;
        public int mStr;
        public int mTickTime;
        /**
         * Chooses the branch in opterReadData. sendSerialCmd sets it only after a successful
         * write, and null means no reply is awaited.
         */
        private EnumCmd lastSendCmd;//上次发送的指令
        public byte mNotifyMsg;
        public int mNotifyValue;//if mNotifyMsg = 1 notify value
        /**
         * Acts as a gate: sendSerialCmd refuses new commands while this is not SEND_CMD_NONE. Only
         * some commands close the gate, and a reply end or the 3-second timeout reopens it.
         */
        private byte sendCmdState = SEND_CMD_NONE;
         /**
          * Leaves mSendName, mSendData and mSendCmd alone, so a file queued with setSendData
          * survives a reset.
          */
         public void clean() {
        	sendCmdState = SEND_CMD_NONE;
        	lastSendCmd = null;
            mData = null;
            mAskState = BLE_ASK_STATE_NORMAL;
            mWorkState = BLE_WORK_STATE_NORMAL;
            mVerCode = 0;
            mStr = 0;
            mTickTime = 0;
            mNotifyMsg = BLE_NOTIFY_NONE;
            mNotifyValue = 0;
        }

        /**
         * Resets only the notify fields and leaves the query and work state unchanged.
         */
        public void clearNotify() {
            mNotifyMsg = BLE_NOTIFY_NONE;
            mNotifyValue = 0;
        }
    }
    private static final byte SEND_CMD_NONE = 0x00;
    private static final byte SEND_CMD_SEND_OVER = 0x01;//指令发送后，等待串口回传...
    private static final byte SEND_CMD_REPLY_OVER = 0x02;//应答完成

    /**
     * Keyed by the byte offset of each OTA block. An entry is set to false when that block is
     * written, so block 3 has the key 48.
     */
    private Map<Integer, Boolean> returnValue = new HashMap<Integer, Boolean>();

    /**
     * Receives the output of a dump. It is freed and set to null when the end-of-dump marker
     * arrives.
     */
    private WriteFile mWriteFile = null;
    /**
     * Updated after each successful write. It is set to 0 before SETDEF is sent so that the next
     * timeout check reopens the gate at once.
     */
    private long lastSendCmdTime;//上次发送指令时间

    /**
     * Reopens the gate if a reply has been awaited for at least 3000 ms. For example, a command
     * sent at t=10000 is released by a call at t=13000. A lastSendCmdTime of 0 makes the
     * difference large enough to release the gate immediately.
     */
    private void checkSendCmdCount() {
        if (mRestData.sendCmdState != SEND_CMD_NONE) {
            long diffTime = System.currentTimeMillis() - lastSendCmdTime ;
            //超时时间3秒
            if (diffTime >= 3000) {
                mRestData.sendCmdState = SEND_CMD_NONE;
            }
        }
    }
    /**
     * Polled by the OTA block loop and by the AT reset loop in askBluetensState, each of which
     * stops when it is true. It is set by an OTA failure reply and cleared by clearCmdState and by
     * the OTA loop itself.
     */
    public boolean isExitControl = false;//退出控制
    /**
     * Set when COMMAND_RST is sent.
     */
    private boolean restBluetens = false;
    /**
     * Used to open asset files in sendToIrCmd, so it must be non-null before irOTA runs.
     */
    private Context context;

    /**
     * Asset opened by irOTA. If it is absent, sendToIrCmd falls back to KlickR.bin.
     */
    private String fileName = "KlickR2.bin";
    /**
     * Filled by sendToIrCmd, then read by irSendFile and by the upload thread.
     */
    private int filelength;
    private byte[] filebuffer;

    /**
     * Only the formatter is created here. The callback and the context are supplied separately.
     */
    public UpdateManager(){
        mBluetensFormat = new BluetensShell();
    }

    /**
     * read the firmware file from assets and send the OTA command with its size and CRC
     * @param fileName firmware file name in assets
     * @return true if the command was prepared and sent
     */
    private boolean sendToIrCmd(String fileName) {
        boolean result = false;
        try {
            InputStream in;
            if (XByteFormat.isAssetsFileExist(context, fileName)) {
                in = context.getAssets().open(fileName);
            } else {
                in = context.getAssets().open("KlickR.bin");
            }

            // The buffer is sized from in.available() and then filled by readFully.
            filelength = in.available();
            filebuffer = new byte[filelength];
            XByteFormat.readFully(in, filebuffer);

            // CRC-16 over the whole image with an initial value of 0. It is masked to unsigned
            // before sending, so a short of -1 goes out as 65535.
            short crc = CrcTest.CRC16_CCITT(filebuffer, filelength, 0);
            KLog.d("CRC码值：" + (crc & 0xffff));
            in.close();
            Log.e(TAG, "发送 OTA 命令--1");
            // For example, a 1024-byte image whose CRC is 4660 produces "-s=1024 -c=4660".
            String _value = "-s=" + filelength + " -c=" + (crc & 0xFFFF);
            sendSerialCmd(EnumCmd.COMMAND_OTA, _value);
            Log.e(TAG, "发送 OTA 命令完毕--2");
            // Becomes true once the file has been read, whatever sendSerialCmd returned.
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * send serial port cmd
     * @param cmdEnum cmd enum that it is enum EnumCmd
     * @param value cmd params
     * @return is sucess
     */
    public boolean sendSerialCmd(EnumCmd cmdEnum, String value){
        logPrintf("sendSerialCmd 1：cmdEnum: " + cmdEnum + " value: " + value
        		+ " sendCmdState:" + mRestData.sendCmdState);
        // The timeout check runs first, so a gate left closed by an unanswered command does not
        // block this send.
        checkSendCmdCount();
        // Nothing is written unless a callback is set and no reply is awaited. Otherwise the
        // method returns false.
        if (mControlDeviceCallBack != null && mRestData.sendCmdState == SEND_CMD_NONE) {
            byte[] sendData = null;
            // Only HELP, LS, RM, FREQ, PULS, STR, INTV, SETDEF and RST close the gate here. The
            // other commands leave it open, so a follow-up command can be sent straight away.
            switch (cmdEnum) {
                case COMMAND_HELP:
                	sendData = mBluetensFormat.formatSendBluetensHelpData();
                    mRestData.sendCmdState = SEND_CMD_SEND_OVER;
                    break;
                case COMMAND_ID:
                	sendData = mBluetensFormat.formatSendBluetensEPKData(value);
                    break;
                case COMMAND_VER:
                	sendData = mBluetensFormat.formatSendBluetensVerData();
                    break;
                case COMMAND_CHNG:
                	sendData = mBluetensFormat.formatSendBluetensChng();
                    break;
                case COMMAND_LS:
                	sendData = mBluetensFormat.formatSendBluetensLs(value);
                    mRestData.sendCmdState = SEND_CMD_SEND_OVER;
                    break;
                case COMMAND_RM:
                	sendData = mBluetensFormat.getFormatData(cmdEnum, value);
                    mRestData.sendCmdState = SEND_CMD_SEND_OVER;
                    break;
                case COMMAND_BAT:
                	sendData = mBluetensFormat.getFormatData(cmdEnum, null);
                    break;
                case COMMAND_CRC:
                	sendData = mBluetensFormat.formatSendBluetensCRC(value,-1,-1);
                    break;
                case COMMAND_MD5:
                	sendData = mBluetensFormat.formatSendBluetensMD5(value,-1,-1);
                    break;
                case COMMAND_PTAB:
                	sendData = mBluetensFormat.formatSendBluetensPULS(-1);
                    break;
                case COMMAND_FTAB:
                	sendData = mBluetensFormat.formatSendBluetensFREQ(-1);
                    break;
                case COMMAND_STAB:
                	sendData = mBluetensFormat.formatSendBluetensSTR(-1);
                    break;
                case COMMAND_FREQ:
                    // value must be a decimal string. A non-numeric value throws
                    // NumberFormatException out of this method, and this also applies to PULS, STR
                    // and INTV.
                    sendData = mBluetensFormat.formatSendBluetensFREQ(Integer.valueOf(value));
                    mRestData.sendCmdState = SEND_CMD_SEND_OVER;
                    break;
                case COMMAND_PULS:
                    sendData = mBluetensFormat.formatSendBluetensPULS(Integer.valueOf(value));
                    mRestData.sendCmdState = SEND_CMD_SEND_OVER;
                    break;
                case COMMAND_STR:
                    sendData = mBluetensFormat.formatSendBluetensSTR(Integer.valueOf(value));
                    mRestData.sendCmdState = SEND_CMD_SEND_OVER;
                    break;
                case COMMAND_INTV:
                	sendData = mBluetensFormat.formatSendBluetensIntv(Integer.valueOf(value));
                    mRestData.sendCmdState = SEND_CMD_SEND_OVER;
                    break;
                case COMMAND_OFF:
                	sendData = mBluetensFormat.formatSendBluetensSwitchData(false);
                    break;
                case COMMAND_OSTA:
                	sendData = mBluetensFormat.formatSendBluetensWorkData(true);
                    break;
                case COMMAND_OSTO:
                	sendData = mBluetensFormat.formatSendBluetensWorkData(false);
                    break;
                case COMMAND_TICK:
                	sendData = mBluetensFormat.getFormatData(cmdEnum, null);
                    break;
                case COMMAND_SSTA:
                	sendData = mBluetensFormat.formatSendBluetensSsta(value);
                    break;
                case COMMAND_OTA:
                	sendData = mBluetensFormat.getFormatData(EnumCmd.COMMAND_OTA, value);
                    printForTest(sendData);
                    Log.e(TAG, "发送OTA指令：" + new String(sendData));
                    break;
                case COMMAND_ISP:
                    sendData = mBluetensFormat.formatSendBluetensIsp();
                    break;
                // The result of mIspUpdate is returned directly, and lastSendCmd is not recorded.
                // Without mIspUpdate, sendData stays null and the method returns false.
                case COMMAND_ASK_UP:
                    if (mIspUpdate != null) {
                        return mIspUpdate.sendCmd2BeginUpdate();
                    }
                    break;
                case COMMAND_SETDEF:
                    cmdEnum = EnumCmd.COMMAND_SETDEF;
                    sendData = mBluetensFormat.getFormatData(cmdEnum, value);
                    mRestData.sendCmdState = SEND_CMD_SEND_OVER;
                    break;
                case COMMAND_RST:
                    restBluetens = true;
                    cmdEnum = EnumCmd.COMMAND_RST;
                    // Built from a literal here rather than by the formatter.
                    sendData = ">rst \r\n".getBytes();
                    mRestData.sendCmdState = SEND_CMD_SEND_OVER;
                    break;
                case COMMAND_RENAME:
                    sendData = mBluetensFormat.getFormatData(cmdEnum, value);
                	break;
                case COMMAND_RST_BT:
                	sendData = mBluetensFormat.getFormatData(cmdEnum, null);
                	break;
                case COMMAND_STATE:
                	sendData = mBluetensFormat.getFormatData(cmdEnum, null);
                	break;
            }
            // Any command without a case in the switch, such as COMMAND_DUMP or COMMAND_CAT,
            // leaves sendData null and returns false. If the write fails, a gate closed above
            // stays closed until the 3-second timeout.
            if (sendData != null){
            	logPrintf("sendSerialCmd:"+new String(sendData));
            	if(mControlDeviceCallBack != null && mControlDeviceCallBack.writeData(sendData)){
            		mRestData.lastSendCmd = cmdEnum;
                    lastSendCmdTime = System.currentTimeMillis();
            	}else{
            		return false;
            	}
            }else{
            	return false;
            }
            return true;
        }
        return false;
    }

    private void logPrintf(String msg) {
        KLog.d(TAG + ":" + msg);
    }

    public void setControlDeviceCallBack(ControlDeviceCallBack callBack){
        this.mControlDeviceCallBack = callBack;
    }

    /**
     * Logs each byte as two hex digits, so {0x0D, 0x0A} is logged as "0D 0A ".
     */
    public void printForTest(byte[]input){
        StringBuffer sb = new StringBuffer();
        sb.append("printForTest:");
        for(byte b : input){
            sb.append(String.format("%02X ", b));
        }
        logPrintf(sb.toString());
    }

    /**
     * Handles a reply according to lastSendCmd. Callers set lastSendCmd to a non-null value first,
     * because a switch on a null enum throws NullPointerException.
     */
    private void opterReadData(byte[] readBuffer) {
        switch (mRestData.lastSendCmd) {
            case COMMAND_VER:// mBluetensFormat.formatSendBluetensVerData()
                // Most branches act only on a buffer that ends in CRLF, and buffers that do not
                // are ignored.
                if (isReadBufferEnd(readBuffer)) {
                	mRestData.sendCmdState = SEND_CMD_NONE;
                    mRestData.lastSendCmd = null;
                    if(mRestData.mAskState == BLE_ASK_GET_STATE){
                    	 // If the version is below 100, VER is sent again. From 100 up to
                    	 // mLocalFileVer-1 an upload starts, and at mLocalFileVer or above the
                    	 // device is reported up to date.
                    	 int ver = mBluetensFormat.resolveBluetensVerData(readBuffer);
                         logPrintf("dispatchReceivedData ver:" + ver + " mLocalFileVer:" + mLocalFileVer);
                         String versionString = new String(readBuffer);
                         if (mControlDeviceCallBack != null) {
                             mControlDeviceCallBack.sendUpdateInfo(UI_INFO_VERSION, 0,
                                     versionString.replace("\r\n", ""));
                         }
                         if (ver < 100) {
                             //补发指令
                        	 mRestData.sendCmdState = SEND_CMD_NONE;
                             sendSerialCmd(EnumCmd.COMMAND_VER, null);
                         } else if (ver < mLocalFileVer) {
                        	 mRestData.sendCmdState = SEND_CMD_NONE;
                        	 mRestData.lastSendCmd = null;
                             mRestData.mAskState = BLE_ASK_GET_STATE_OVER;
                             if(mControlDeviceCallBack != null){
                            	 irOTA();
                             }
                         }  else {
                             if (mControlDeviceCallBack != null) {
                                 mControlDeviceCallBack.sendUpdateInfo(UI_INFO_OTA_NONE, 0,
                                         "已经是最新版本");
                             }
                             mRestData.mAskState = BLE_ASK_GET_STATE_OVER;
                         }
                    }
                }
                break;
            case COMMAND_CHNG:// mBluetensFormat.formatSendBluetensChng()
                if (isReadBufferEnd(readBuffer)) {
                	mRestData.sendCmdState = SEND_CMD_NONE;
                    mRestData.lastSendCmd = null;
                    // If the device is charging, the query ends with IS_CHNG. Otherwise the query
                    // continues with COMMAND_STATE.
                    if(mRestData.mAskState == BLE_ASK_GET_STATE){
                        boolean isChngr = mBluetensFormat.resolveBluetensChng(readBuffer);
                        logPrintf("dispatchReceivedData isChngr:" + isChngr);
                        if(isChngr){//在充电
                        	mRestData.sendCmdState = SEND_CMD_NONE;
                            mRestData.lastSendCmd = null;
                            mRestData.mWorkState = BLE_WORK_STATE_IS_CHNG;
                            mRestData.mAskState = BLE_ASK_GET_STATE_OVER;
                            if(mControlDeviceCallBack != null){
                            	mControlDeviceCallBack.responseAskWorkStateOver(mRestData);
                            }
                        }else{//未在充电，获取激活状态
                        	//补发指令
                            sendSerialCmd(EnumCmd.COMMAND_STATE, null);
                        }
                    }
                }
                break;
            case COMMAND_LS://同步列表 mBluetensFormat.formatSendBluetensLs()
                // LS, DUMP and CAT wait for their own end marker because their output spans
                // several buffers. DUMP writes each buffer before the marker to mWriteFile.
                if (isReadBufferEnd(readBuffer, "1: end of ls")) {
                	mRestData.sendCmdState = SEND_CMD_NONE;
                    mRestData.lastSendCmd = null;
                }
                break;
            case COMMAND_DUMP://dump
                if (isReadBufferEnd(readBuffer, "2: end of dump")) {
                	mRestData.sendCmdState = SEND_CMD_NONE;
                    mRestData.lastSendCmd = null;
                    if (mWriteFile != null) {
                        mWriteFile.free();
                        mWriteFile = null;
                    }
                } else if (mWriteFile != null) {
                    mWriteFile.writeData(readBuffer);
                }
                break;
            case COMMAND_CAT://cat
                if (isReadBufferEnd(readBuffer, "3: end of cat")) {
                	mRestData.sendCmdState = SEND_CMD_NONE;
                    mRestData.lastSendCmd = null;
                    // When a cat ends during a file-send step, the MD5 of mSendName is requested
                    // next.
                    if ((mRestData.mAskState == BLE_ASK_SEND_FILE_SSTA)
                            || (mRestData.mAskState == BLE_ASK_SEND_FILE_SDEF)) {
                        sendSerialCmd(EnumCmd.COMMAND_MD5, mRestData.mSendName);
                    }
                }
                break;
            case COMMAND_RM://rm
                if (isReadBufferEnd(readBuffer)){
                    logPrintf(" COMMAND_RM sendCmdState:" + mRestData.sendCmdState + " readBuffer:" + new String(readBuffer));
                    mRestData.sendCmdState = SEND_CMD_NONE;
                    mRestData.lastSendCmd = null;
                    if(new String(readBuffer).contains("0: ok")){
                        mControlDeviceCallBack.sendUpdateInfo(UI_INFO_DEFFILE, 0, "test_50hz.lok已删除");
                    }
                }
                break;
            case COMMAND_MD5://md5
            	if (isReadBufferEnd(readBuffer)){
                    //md5应答
                	mRestData.sendCmdState = SEND_CMD_NONE;
                    mRestData.lastSendCmd = null;

                    if ((mRestData.mAskState == BLE_ASK_SEND_FILE_SSTA)
                            || (mRestData.mAskState == BLE_ASK_SEND_FILE_SDEF)) {
                        // If the device MD5 matches the MD5 of mSendData, the state moves to SDEF
                        // and SETDEF follows. If they differ, the exchange ends in FINAL. A null
                        // parse result leaves the state unchanged.
                        String _md5 = mBluetensFormat.resolveSendBluetensMD5(readBuffer);
                        if (_md5 != null) {
                            String _localMd5 = MD5Util.getMD5String(mRestData.mSendData);
                            logPrintf(" md5:" + _md5 + " localMd5:" + _localMd5);
                            if (_md5.equalsIgnoreCase(_localMd5)) {
                            	//MD5相同,直接设置默认文件
                                Log.e(TAG, "设置默认文件---1");
                            	mRestData.mAskState = BLE_ASK_SEND_FILE_SDEF;
                            	if (mRestData.mAskState == BLE_ASK_SEND_FILE_SDEF){
                                    //setdef
                                	mRestData.sendCmdState = SEND_CMD_SEND_OVER;
                                    this.lastSendCmdTime = 0;
                                    sendSerialCmd(EnumCmd.COMMAND_SETDEF,mRestData.mSendName);
                                }
                            } else {
                            	//MD5 不同
                            	mRestData.mAskState = BLE_ASK_FINAL;//自动终止流程了
                                if (mControlDeviceCallBack != null) {
                                    mControlDeviceCallBack.responseAskWorkStateOver(mRestData);
                                }
                            }
                        }
                    }
                }
                break;
            case COMMAND_STAB://read Tab
                if (isReadBufferEnd(readBuffer)){
                	mRestData.sendCmdState = SEND_CMD_NONE;
                    mRestData.lastSendCmd = null;
                    if (mRestData.mAskState == BLE_ASK_GET_STATE) {
                        // Stores the strength read from the table and ends the query.
                        int str = mBluetensFormat.resolveBluetensSTab(readBuffer);
                        logPrintf(" COMMAND_STAB str:" + str + " newstr:" + new String(readBuffer));
                        mRestData.mStr = str;
                        mRestData.mAskState = BLE_ASK_GET_STATE_OVER;
                        if (mControlDeviceCallBack != null) {
                            mControlDeviceCallBack.responseAskWorkStateOver(mRestData);
                        }
                    }
                }
                break;
            case COMMAND_OTA://OTA指令
                // A reply containing "0: ok" starts the block upload, and "generial failure" stops
                // it and reports failure. The gate and lastSendCmd are not cleared in this branch,
                // so lastSendCmd stays COMMAND_OTA.
                if (isReadBufferEnd(readBuffer)){
                    printForTest(readBuffer);
                    Log.e(TAG,"收到OTA返回数据:" + new String(readBuffer));
                    if(new String(readBuffer).contains("0: ok")){
                        logPrintf(" COMMAND_OTA sendCmdState:" + mRestData.sendCmdState + " readBuffer:" + new String(readBuffer));
                        irSendFile();
                    }else if(new String(readBuffer).contains("generial failure")){
                        //ota升级失败
                        if(mControlDeviceCallBack != null){
                            isExitControl = true;
                            mControlDeviceCallBack.sendUpdateInfo(UI_INFO_OTA_FAILED, 0, "升级失败！！！！,请重试");
                        }
                    }
                }
                break;
            case COMMAND_TICK://read Tab
                if (isReadBufferEnd(readBuffer)){
                	mRestData.sendCmdState = SEND_CMD_NONE;
                    mRestData.lastSendCmd = null;
                    if (mRestData.mAskState == BLE_ASK_GET_STATE) {
                        // A positive tick marks the device as running and requests STAB. Otherwise
                        // the query ends with the work state NORMAL.
                        int _tick = mBluetensFormat.resolveBluetensTick(readBuffer);
                        if(_tick > 0){//激活过
                        	mRestData.mTickTime = _tick;
                        	mRestData.mWorkState = BLE_WORK_STATE_RUNING;
                            sendSerialCmd(EnumCmd.COMMAND_STAB, null);
                        }else{//没激活
                        	mRestData.mTickTime = 0;
                            mRestData.mWorkState = BLE_WORK_STATE_NORMAL;
                            mRestData.mAskState = BLE_ASK_GET_STATE_OVER;
                            if (mControlDeviceCallBack != null) {
                                mControlDeviceCallBack.responseAskWorkStateOver(mRestData);
                            }
                        }
                    }
                }
                break;
            case COMMAND_STATE://激活状态 mBluetensFormat.getFormatData()
                if (isReadBufferEnd(readBuffer)){
                	mRestData.sendCmdState = SEND_CMD_NONE;
                    mRestData.lastSendCmd = null;
                    if (mRestData.mAskState == BLE_ASK_GET_STATE) {
                        // The reply is treated as running only when the reported lmd5 equals the
                        // MD5 of mSendData and both tick and str are positive. If a key is missing
                        // or a value is malformed, an exception is thrown and caught below, and
                        // the query ends with the work state NORMAL.
                        Map<String, String> _dataMap = mBluetensFormat.resolveBluetensState(readBuffer);
                        if (_dataMap != null && _dataMap.size() > 0) {
                            try {
                                int _tick = Integer.valueOf(_dataMap.get(BLE_STATE_TICK));
                            	String _md5 = _dataMap.get(BLE_STATE_MD5_LAST);
                                String _localMd5 = MD5Util.getMD5String(mRestData.mSendData);
                                logPrintf(" BLE_ASK_CHECK_MD5 md5:" + _md5 + " localMd5:" + _localMd5 + " tick:" + _tick);
                                if (_md5.equalsIgnoreCase(_localMd5)) {//md5一样
                                	try {
                                        // CRLF is stripped before parsing, so "35\r\n" gives 35.
                                        // An unparsable value gives 0.
                                        mRestData.mStr = Integer.valueOf(_dataMap.get(BLE_STATE_STR).replace("\r\n", ""));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        mRestData.mStr=0;
                                    }
                                	//激活过，并且强度在0之上，说明正常工作
                                	if(_tick > 0 && mRestData.mStr > 0){
                                		mRestData.mTickTime = _tick;
                                		mRestData.mWorkState = BLE_WORK_STATE_RUNING;
                                		logPrintf(" COMMAND_STAB str:" + mRestData.mStr + " mTickTime:" + _tick);
                                        mRestData.mAskState = BLE_ASK_GET_STATE_OVER;
                                        if (mControlDeviceCallBack != null) {
                                            mControlDeviceCallBack.responseAskWorkStateOver(mRestData);
                                        }
                                	}else{//未激活
                                		mRestData.mTickTime = 0;
                                		// CHECK_DEF_MD5_YES is in neither state list checked by
                                		// opterReplyData, so that call returns mRestData to its
                                		// caller.
                                		mRestData.mAskState = BLE_ASK_CHECK_DEF_MD5_YES;
                                        mRestData.mWorkState = BLE_WORK_STATE_NORMAL;
                                        //结束流程
                                        if (mControlDeviceCallBack != null) {
                                            mControlDeviceCallBack.responseAskWorkStateOver(mRestData);
                                        }
                                	}
                                } else {//md5失败
                                    mRestData.mTickTime = 0;
                                    mRestData.mWorkState = BLE_WORK_STATE_NORMAL;
                                    mRestData.mAskState = BLE_ASK_GET_STATE_OVER;
                                    //结束流程
                                    if (mControlDeviceCallBack != null) {
                                        mControlDeviceCallBack.responseAskWorkStateOver(mRestData);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mRestData.mTickTime = 0;
                                mRestData.mWorkState = BLE_WORK_STATE_NORMAL;
                                mRestData.mAskState = BLE_ASK_GET_STATE_OVER;
                                if (mControlDeviceCallBack != null) {
                                    mControlDeviceCallBack.responseAskWorkStateOver(mRestData);
                                }
                            }
                        }
                    }
                }
                break;
            case COMMAND_ISP:
                //1检查是否  在充电
                if(isReadBufferEnd(readBuffer,"isp mode need charging be connected")){
                    isUpdate = false;
                }
                mRestData.sendCmdState = SEND_CMD_NONE;
                mRestData.lastSendCmd = null;
                break;
            case COMMAND_ASK_UP:
                // Only a buffer ending in "Synchronized" plus CRLF completes this step, and the
                // work state then becomes UPDATE_ISP.
                if(isReadBufferEnd(readBuffer,"Synchronized")){
                    mRestData.sendCmdState = SEND_CMD_NONE;
                    mRestData.lastSendCmd = null;
                    //response
                    mRestData.mWorkState = BLE_WORK_STATE_UPDATE_ISP;
                    mRestData.mAskState = BLE_ASK_GET_STATE_OVER;
                    if (mControlDeviceCallBack != null) {
                        //设备应答Synchronized,进入ISP 模式 UI界面提示
                        mControlDeviceCallBack.responseAskWorkStateOver(mRestData);
                    }
                }
                break;
            case COMMAND_SETDEF:
                if (isReadBufferEnd(readBuffer)){
                	mRestData.sendCmdState = SEND_CMD_NONE;
                    mRestData.lastSendCmd = null;
                    if (mRestData.mAskState == BLE_ASK_SEND_FILE_SDEF) {
                        // Increments SDEF (5) to SDEF_OVER (6), so opterReplyData resets the state
                        // afterwards.
                        mRestData.mAskState++;
                        if (mControlDeviceCallBack != null) {
                            mControlDeviceCallBack.responseAskWorkStateOver(mRestData);
                        }
                    }
                }
                break;
            case COMMAND_RST:
                if (isReadBufferEnd(readBuffer)){
                    // Only a buffer containing "Manufacturing" counts. The state is set to SSTA
                    // and incremented to SSTA_OVER (3 to 4) before the callback runs.
                    if(new String(readBuffer).contains("Manufacturing")){
                        //收到复位
                        Log.e(TAG,"进入工厂模式！！！！！！！！");
                        mRestData.sendCmdState = SEND_CMD_NONE;
                        mRestData.lastSendCmd = null;
                        mRestData.mWorkState = BLE_WORK_STATE_NORMAL;
                        mRestData.mAskState = BLE_ASK_SEND_FILE_SSTA;
                        if (mRestData.mAskState == BLE_ASK_SEND_FILE_SSTA) {
                            mRestData.mAskState++;
                            if (mControlDeviceCallBack != null) {
                                mControlDeviceCallBack.responseAskWorkStateOver(mRestData);
                            }
                        }
                    }
                }
                break;
            case COMMAND_RENAME:
                if (isReadBufferEnd(readBuffer)){
                    logPrintf(" COMMAND_RENAME sendCmdState:" + mRestData.sendCmdState);
                    mRestData.sendCmdState = SEND_CMD_NONE;
                    mRestData.mAskState = BLE_ASK_STATE_NORMAL;
                    mRestData.lastSendCmd = null;
                }
                break;
            case COMMAND_RST_BT:
                // The gate reopens on any buffer, with no check for an end marker.
                logPrintf(" COMMAND_RST_BT sendCmdState:" + mRestData.sendCmdState + " readBuffer:" + new String(readBuffer));
                mRestData.sendCmdState = SEND_CMD_NONE;
                mRestData.mAskState = BLE_ASK_STATE_NORMAL;
                mRestData.lastSendCmd = null;
                break;
            default:
                // For other commands, a CRLF-terminated buffer is taken as the whole reply.
                if (isReadBufferEnd(readBuffer)){
                	mRestData.sendCmdState = SEND_CMD_NONE;
                    mRestData.lastSendCmd = null;
                }
                break;
        }
    }

    /**
     * Returns true only when the last two bytes are CR (0x0D) and LF (0x0A). A buffer shorter than
     * 2 bytes returns false.
     */
    private boolean isReadBufferEnd(byte[] readBuffer){
    	printForTest(readBuffer);
    	logPrintf(" read buffer length:" + readBuffer.length);
        if(readBuffer.length >= 2){
             logPrintf(" read buffer:" + readBuffer[readBuffer.length - 2] + " " + readBuffer[readBuffer.length - 1]);
        	if(readBuffer[readBuffer.length - 2] == 0xD && readBuffer[readBuffer.length - 1] == 0xA){
        		return true;
        	}
        }
        return false;
    }

    /**
     * Returns true only when endStr sits immediately before the closing CRLF. For example, "ok 1:
     * end of ls\r\n" matches "1: end of ls". A buffer shorter than endStr plus 2 bytes returns
     * false.
     */
    private boolean isReadBufferEnd(byte[] readBuffer, String endStr){
    	boolean result = false;
    	byte[] _strByte = endStr.getBytes();
    	printForTest(readBuffer);
    	if(readBuffer.length >= _strByte.length + 2 && readBuffer[readBuffer.length - 2] == 0xD && readBuffer[readBuffer.length - 1] == 0xA){
    		int matchIndex = 0;
    		for(int i = readBuffer.length - 2 - _strByte.length;i < readBuffer.length - 2;i++){
    			if(readBuffer[i] == _strByte[matchIndex++]){
    				//match
    			}else{
    				//not match
    				return result;
    			}
    		}
    		return true;
    	}
    	return result;
    }

    public void irSendFile(){
        // Requires sendToIrCmd to have loaded the image. The length check runs first, so an image
        // that was never loaded, with a length of 0, starts no thread.
        if(filelength!=0&&filebuffer.length!=0) {
            new Thread(new SendRunnable()).start();
        }
    }

    /**
     * Blocks the calling thread. It reports START, waits 2 s, then wraps each 16-byte slice with
     * formatGetOtaPack at its byte offset and writes it. For example, 1000 bytes produce 63
     * blocks, 62 of 16 bytes and one of 8.
     */
    public boolean otaSendFile(byte[] data){
        if(mControlDeviceCallBack!=null){
            logPrintf("otaSendFile begin...：");
            int i;
            int _sendBlockLen = data.length / BLE_SEND_LEN;
            if (data.length % BLE_SEND_LEN != 0) {
                _sendBlockLen += 1;
            }
            i = 0; //序号
            int sendLen = 0;
            int fileLen = data.length;
            byte[] _buffer = new byte[BLE_SEND_LEN];

            if (mControlDeviceCallBack != null) {
                mControlDeviceCallBack.sendUpdateInfo(UI_INFO_OTA_START, _sendBlockLen, "升级已经开始,请耐心等待");
            }
            sleep(2000);
            // A do-while runs at least once, so empty data would still write one zero-length
            // block. irSendFile prevents this by requiring a non-zero length.
            do {
                if(isExitControl){
                    //exit
                    isExitControl = false;
                    if(mControlDeviceCallBack != null){
                        mControlDeviceCallBack.sendUpdateInfo((byte) 11, 0, null);
                    }
                    return false;
                }
                // The same buffer is reused for full blocks. Only the last, shorter block gets a
                // new array sized to the remainder.
                int _len = Math.min(fileLen - sendLen, BLE_SEND_LEN);
                if (_len < BLE_SEND_LEN) {
                    _buffer = new byte[_len];
                }
                System.arraycopy(data, sendLen, _buffer, 0, _len);
                if (mControlDeviceCallBack != null) {
                    //下面需要把二进制数据重构 serOtaPack
                    int tmpIndex = i*BLE_SEND_LEN;
                    byte[] tmp = CrcTest.formatGetOtaPack(_buffer, tmpIndex);
                    Log.e(TAG,"20位的重构数据：");
                    printForTest(tmp);
                    mControlDeviceCallBack.writeData(tmp);
                    Integer intl = new Integer(tmpIndex);
                    returnValue.put(intl, false);
                    sendLen += _len;
                    i++;
                    Log.e(TAG, "sendindex = " + sendLen + "  mapIndex=" + tmpIndex + "  sendPart=" + (i - 1));

                    // Progress is reported every 80 blocks, that is every 1280 bytes.
                    if (i % 80 == 0 && mControlDeviceCallBack != null) {
                        mControlDeviceCallBack.sendUpdateInfo((byte) 106, i, "正在升级：");
                    }
                }
            } while (i < _sendBlockLen);
            if (mControlDeviceCallBack != null) {
                mControlDeviceCallBack.sendUpdateInfo((byte) 107, _sendBlockLen, "数据发送完毕,等待设备重启....");
            }
            logPrintf("otaSendFile send end...：");
            return true;
        }
        return false;
    }

    /**
     * An interruption is printed and the wait ends early.
     */
    private void sleep(int time){
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    class SendRunnable implements Runnable {
        @Override
        public void run() {
            // Reads filebuffer when the thread runs, not when it is created.
            otaSendFile(filebuffer);
        }
    }

    public boolean irOTA(){
        return sendToIrCmd(fileName);
    }

    /**
     * Must be called before an MD5 or STATE reply arrives, because both compare the device MD5
     * with the MD5 of these bytes.
     */
    public void setSendData(String fileName, byte[] data){
        mRestData.mSendName = fileName;
        mRestData.mSendData = data;
    }

    /**
     * ask ble state
     * @return if ok回复true
     */
    public synchronized boolean askBluetensState(){
        mRestData.mAskState = BLE_ASK_GET_STATE;
    	if (mControlDeviceCallBack != null) {
            mRestData.lastSendCmd = EnumCmd.COMMAND_ASK_UP;
            new Thread() {
                @Override
                public void run() {
                    // Here this refers to the thread object. The blocks that change mRestData lock
                    // UpdateManager.this to serialise with opterReplyData.
                    synchronized (this) {
                        try {
                            Thread.sleep(1000);

                            if (BodyTonerCmdFormater.getPushReceivedZeroCount() >= 2) {
                                sendCmd2ATResetWithSync(false); //进入升级模式需要发送一个AT+RESET
                                SystemClock.sleep(500);
                                // Every 500 ms the loop resends AT+RESET twice plus a switch-off
                                // command and zeroes the counter. It ends when the counter is at
                                // or below 0 or when isExitControl is set.
                                while(true){
                                    if (BodyTonerCmdFormater.getPushReceivedZeroCount() <= 0) {
                                        //可以升级了
                                        synchronized (UpdateManager.this) {
                                        mRestData.sendCmdState = SEND_CMD_NONE;
                                        mRestData.lastSendCmd = null;
                                        mRestData.mWorkState = BLE_WORK_STATE_AT_RESET;//ok
                                        mRestData.mAskState = BLE_ASK_GET_STATE_OVER;
                                        if (mControlDeviceCallBack != null) {
                                            mControlDeviceCallBack.responseAskWorkStateOver(mRestData);
                                        }
                                        }
                                        return;
                                    } else {
                                        Log.d(TAG, "***********************  sendCmd2ATReset ...");
                                        Log.d(TAG, "------------------------- send AT+RESET ..---------------:");
                                        if (mControlDeviceCallBack != null) {
                                            mControlDeviceCallBack.writeData("AT+RESET\r\nAT+RESET\r\n".getBytes());
                                            byte[] _cmd = mBluetensFormat.formatSendBluetensSwitchData(false);
                                            if(_cmd != null){
                                                mControlDeviceCallBack.writeData(_cmd);
                                            }
                                        }
                                        BodyTonerCmdFormater.setPushReceivedZeroCountZero();
                                        SystemClock.sleep(500);
                                    }
                                    if(isExitControl){
                                        return;
                                    }
                                }
                            } else {
                                synchronized (UpdateManager.this) {
                                logPrintf("askBluetensState mRestData.mAskState:" + mRestData.mAskState);
                                if (mRestData.mAskState == BLE_ASK_GET_STATE) {
                                    //ver
                                	sendSerialCmd(EnumCmd.COMMAND_VER, null);
                                }
                                }
                            }
                        }catch (InterruptedException e){}
                    }
                }
            }.start();
			return true;
		}
        return false;
    }

    /**
     * Writes an optional "?", then "Synchronized", then AT+RESET twice, 500 ms apart, so the
     * caller is blocked for about 1 s, or 1.5 s with "?". Only the result of the last write is
     * returned.
     */
    public boolean sendCmd2ATResetWithSync(boolean isAskQ){
        if (mControlDeviceCallBack != null) {
            if(isAskQ){
                //1 请求进BL 一个?
                Log.d(TAG, "------------------------- send ? ..---------------:");
                mControlDeviceCallBack.writeData("?".getBytes());
                SystemClock.sleep(500);
            }
            //2 发送 Synchronized
            Log.d(TAG, "------------------------- send Synchronized ..---------------:");
            if (mControlDeviceCallBack != null) {
                mControlDeviceCallBack.writeData("Synchronized\r\n".getBytes());
            }
            SystemClock.sleep(500);

            //3 发送 AT+RESET
            Log.d(TAG, "------------------------- send AT+RESET ..---------------:");
            if (mControlDeviceCallBack != null) {
                return mControlDeviceCallBack.writeData("AT+RESET\r\nAT+RESET\r\n".getBytes());
            }
        }
        return false;
    }

    /**
     * opter reply data
     * @param readBuffer read buff
     * @return if ok return resp data,not return null
     */
    public synchronized RestData opterReplyData(byte[] readBuffer){
    	mRestData.mSendCmd = mRestData.lastSendCmd;
    	if(mRestData.lastSendCmd == EnumCmd.COMMAND_RENAME && new String(readBuffer).startsWith("AT+NAME")){
    		mRestData.mSendName = new String(readBuffer).replace("AT+NAME", "").replace("\r\n", "");
    		logPrintf("opterReplyData COMMAND_RENAME :" + mRestData.mSendName);
    	}else if(isBeginStrAt(readBuffer)){
            if (mRestData.mAskState != BLE_ASK_GET_STATE) {
                clearCmdState();
                mRestData.mWorkState = BLE_WORK_STATE_POWER_ON;
                if (mControlDeviceCallBack != null){
                	mControlDeviceCallBack.responseAskWorkStateOver(mRestData);
                }
            }
            return null;
        }
    	// In update mode every buffer goes to mIspUpdate, and mRestData is returned.
    	if(isUpdateMode()){
    		if(readBuffer != null) {
                //determineing is  mIspUpdate==null
                if (mIspUpdate != null) {
                    mIspUpdate.resolveReadData(readBuffer);
                    mRestData.mData = readBuffer;
                }
                mRestData.mWorkState = BLE_WORK_STATE_UPDATE_ISP;
                mRestData.sendCmdState = SEND_CMD_NONE;
            }
        } else if(isNotifyData(readBuffer)){//判断是否是BLE_ASK_NOTIFY，并且处理
        	mRestData.sendCmdState = SEND_CMD_NONE;//这里直接判断本次接收的数据，而非发送的指令
        	return mRestData;            
        } else if(isReadDataByTick(readBuffer)) {//判断是否为设备主动上报的状态数据
            EnumCmd _lastCmd = mRestData.lastSendCmd;
            byte _askState = mRestData.mAskState;
            byte _cmdState = mRestData.sendCmdState;
            mRestData.mAskState = BLE_ASK_GET_STATE;
            mRestData.lastSendCmd = EnumCmd.COMMAND_STATE;
                opterReadData(readBuffer);
            mRestData.lastSendCmd = _lastCmd;
            mRestData.mAskState = _askState;
            mRestData.sendCmdState = _cmdState;
                return null;
        }else if(mRestData.lastSendCmd != null){
        	if(readBuffer != null){
        		mRestData.mSendCmd = mRestData.lastSendCmd;
        		mRestData.mData = readBuffer;
        		opterReadData(readBuffer);
        		if (mRestData.mAskState == BLE_ASK_GET_STATE || mRestData.mAskState == BLE_ASK_SEND_FILE_SSTA
                        || mRestData.mAskState == BLE_ASK_SEND_FILE_SDEF) {
                    return null;
                } else if (mRestData.mAskState == BLE_ASK_GET_STATE_OVER
                        || mRestData.mAskState == BLE_ASK_SEND_FILE_SSTA_OVER
                        || mRestData.mAskState == BLE_ASK_SEND_FILE_SDEF_OVER||mRestData.mAskState == BLE_ASK_FINAL) {
                    mRestData.mAskState = BLE_ASK_STATE_NORMAL;
                    return null;            	
                }
        	}
        }else{
        	// With no command pending, the raw buffer is returned to the caller.
        	mRestData.mData = readBuffer;
        	mRestData.sendCmdState = SEND_CMD_NONE;
        }
    	return mRestData;
    }

    private boolean isBeginStrAt(byte[] readBuffer){
        // Matches AT+ anywhere in the buffer, not only at its start.
        return new String(readBuffer).contains(BEGIN_STR_AT);
    }

    /**
     * Besides resetting RestData, this empties the byte cache and clears the update and exit
     * flags.
     */
    public void clearCmdState() {
        mRestData.clean();
        if(mByteBuffer != null){
        	mByteBuffer.clear();
        }
        isUpdate = false;
        isExitControl = false;
    }

    public boolean isUpdateMode() {
        return mIspUpdate != null?mIspUpdate.getIsUpdateIng():false;
    }

    private final byte[] NOTIFY_SHUTDOWN_BYTE = "NOTIFY shutdown".getBytes();
    private final byte[] NOTIFY_STRENGTH_BYTE = "NOTIFY strength".getBytes();
    private final byte[] NOTIFY_NOLOAD_BYTE = "NOTIFY noload".getBytes();
    /**
     * Requires at least 13 bytes, the length of the noload text, and tests the strength, shutdown
     * and noload prefixes in that order.
     */
    private boolean isNotifyData(byte[] readBuffer){
    	boolean result = false;
    	//检测是否为 NOTIFY shutdown   4E 4F 54 49 46 59 20 73 68 75 74 64 6F 77 6E
    	//检测是否为 NOTIFY strength 0  4E 4F 54 49 46 59 20 73 74 72 65 6E 67 74 68 20 30 0D 0A 
    	if(readBuffer.length >= NOTIFY_NOLOAD_BYTE.length){
    		int i = 0;
    		for(i = 0;i < NOTIFY_STRENGTH_BYTE.length;i++){
    			if(readBuffer[i] != NOTIFY_STRENGTH_BYTE[i]){
    				break;
    			}
    		}
    		if(i >= NOTIFY_STRENGTH_BYTE.length){
    			mRestData.mNotifyMsg = BLE_NOTIFY_STRENGTH;
    			// This takes the two digits after "NOTIFY strength ". For example, "NOTIFY
    			// strength 35\r\n" is 20 bytes long, giving _len 2, so bytes 16 and 17 yield 35.
    			// "NOTIFY strength 5\r\n" gives 5. A value with more than two digits is cut to its
    			// first two. When _len is not positive, mNotifyMsg is set but false is returned.
    			int _len = readBuffer.length - NOTIFY_STRENGTH_BYTE.length - 3;
    			if(_len > 0){
    				int _mineLen = Math.min(_len, 2);
        			byte[] _data = new byte[_mineLen];
        			System.arraycopy(readBuffer, NOTIFY_STRENGTH_BYTE.length + 1, _data, 0, _mineLen);
        			//测试数据是否 是 xx类型，十进制
        			if(_data[0] >= 0x30 && _data[0] <= 0x39 && _data[_data.length - 1] >= 0x30 && _data[_data.length - 1] <= 0x39){
        				mRestData.mNotifyValue = Integer.valueOf(new String(_data));
        			}else{
        				mRestData.mNotifyValue = 0;
        			}
                    result = true;
        		}
    		}else{
    			for(i = 0;i < NOTIFY_SHUTDOWN_BYTE.length;i++){
        			if(readBuffer[i] != NOTIFY_SHUTDOWN_BYTE[i]){
        				break;
        			}
        		}
    			if(i >= NOTIFY_SHUTDOWN_BYTE.length){
        			mRestData.mNotifyMsg = BLE_NOTIFY_SHUTDOWN;
                    result = true;
        		}else{
        			for(i = 0;i < NOTIFY_NOLOAD_BYTE.length;i++){
            			if(readBuffer[i] != NOTIFY_NOLOAD_BYTE[i]){
            				break;
            			}
            		}
        			// The last byte of the noload text is allowed to differ, so a 12-byte prefix
        			// match is enough.
        			if(i >= NOTIFY_NOLOAD_BYTE.length - 1){
            			mRestData.mNotifyMsg = BLE_NOTIFY_NOLOAD;
            			result = true;
            		}
        		}
    		}
    	}
    	return result;
    }

    private boolean isReadDataByTick(byte[] readBuff) {
        // Returns false while COMMAND_STATE is pending, so the normal reply path handles the
        // report. Otherwise it returns true for text that starts with "tick=" and contains
        // "dmd5=".
        if (readBuff == null ||  mRestData.lastSendCmd == EnumCmd.COMMAND_STATE) {
            return false;
        }
        String _readStr = new String(readBuff);
        if (_readStr.startsWith("tick=") && _readStr.contains("dmd5=")) {
            Log.d(TAG, "isReadDataByTick ...");
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * The single state object that every method reads and changes, and the one passed to the
     * callbacks.
     */
    private RestData mRestData = new RestData();
    
    /**
     * Created with 1024 and emptied by clearCmdState.
     */
    private BufferCache mByteBuffer = new BufferCache(1024);
}
