/*
 * Sends a firmware image, read from the app's assets at construction, to a device through a write
 * callback, with each step driven by the device's text replies. A start method sends the pin code,
 * and each reply passed to resultDataOpter moves a stage variable forward: pin code, then version
 * query, then a size/CRC header, then data. The version reply decides whether the update runs by
 * comparing it with the bundled version. runSendDataTime streams 16-byte packets on its own
 * thread, held back by the acknowledged offset that resultDataOpter stores in shared volatile
 * fields; for newer device firmware it also resends packets still listed as unacknowledged.
 * isExitUpdate, set by success, by error replies or by firmwareUpdateExit, makes the sending loop
 * return.
 */
package com.drararia.klikr.update;

import android.content.Context;
import android.os.SystemClock;

import com.pelsanix.bluetoothlib.bluetooth.BluetensShell;
import com.pelsanix.bluetoothlib.bluetooth.ControlDeviceCallBack;
import com.pelsanix.bluetoothlib.bluetooth.CrcTest;
import com.pelsanix.bluetoothlib.bluetooth.EnumCmd;
import com.pelsanix.bluetoothlib.bluetooth.TBluetensFormat;
import com.pelsanix.bluetoothlib.util.KLog;
import com.pelsanix.bluetoothlib.util.XByteFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirmwareUpdate {
    private static final String TAG = "FirmwareUpdate";

    /**
     * Compared with the version the device reports; versinStr2Int turns "v.1.0.17" into 10017.
     */
    public static final String FU_LOCAL_VERSION = "v.1.0.17"; // 固件版本

    /**
     * 固件升级标识： 0：初始状态； 1：开始；2：获取固件版本;  3:获取要升级的文件信息;  4:发送升级数据 ;  5:升级完成; 6:升级失败
     */
    public static final byte FU_UPDATE_OPTER_STATE = 0;
    /**
     * These stage codes also go as the first argument of sendUpdateInfo, so the listener can tell
     * which stage a report belongs to.
     */
    public static final byte FU_UPDATE_OPTER_PING_CODE = 1;
    public static final byte FU_UPDATE_OPTER_VERSION = 2;
    public static final byte FU_UPDATE_OPTER_SEND_OTA_INFO = 3;
    public static final byte FU_UPDATE_OPTER_SEND_OTA_DATA = 4;
    public static final byte FU_UPDATE_OPTER_UPDATE_SUCCESS = 5;
    public static final byte FU_UPDATE_OPTER_UPDATE_FAIL = 6;

    /**
     * Second argument of sendUpdateInfo in the version stage: the EXE pair is used during a real
     * update, the GET pair when only querying.
     */
    public final static byte FU_UPDATE_VERSION_EXE_IS_NO = 0x0;         // 当前不需要升级，状态给UI
    public final static byte FU_UPDATE_VERSION_EXE_IS_YES = 0x1;        // 准备升级，状态给UI
    public final static byte FU_UPDATE_VERSION_GET_IS_NO = 0x2;         // 当前不需要升级，状态给UI
    public final static byte FU_UPDATE_VERSION_GET_IS_YES = 0x3;        // 准备升级，状态给UI

    private ControlDeviceCallBack mCallBack;
    /**
     * Payload bytes per data packet, and also the step by which mSendDataOffsetIdx grows after
     * each packet.
     */
    private static final byte FU_BLE_SEND_BLOCK_MAX = 16;
    /**发送 Update Old Data 变量*/
    private static final int FU_CHECK_SEND_BLOCK_SIZE = 40*1024; // 40k
    /**
     * In runSendDataTime this limit is compared with a difference of byte offsets, so sending
     * pauses once 64 bytes (four 16-byte packets) are ahead of the last acknowledgement.
     */
    private static final int FU_CHECK_SEND_BLOCK_MAX_COUNT = 64; // 64*16*40 = 40*1024

    /**** 升级文件 ****/
    private byte[] mFilebuffer;
    /**
     * Asset used when no name is given or the named asset does not exist.
     */
    private static final String FU_UPDATE_FILENAME = "KlickR.bin";
    /**
     * CRC-16 of the whole image; sent as an unsigned value in the OTA header.
     */
    private short mFileCrcCode;
    /**
     * True when the device reports a version above V.1.0.5; it turns on per-packet acknowledgement
     * tracking and resending.
     */
    private boolean isNewUpdateModle; // 判断是否是新的升级方式
    private static final String FU_OLD_UPDATE_VERSION = "V.1.0.5";

    // KLickR BLE 返回结果 Result 定义
    private static final String FU_RESULT_GENERIAL_FAILURE = "generial failure";   // KLickR BLE 返回结果错误

    private static final String FU_RESULT_NOT_FOUND = "command not understood";   // KLickR BLE 返回结果错误
    // KLickR BLE
    private static final String FU_RESULT_CRC_ERROR = "crc error"; // KLickR BLE 返回结果错误
    /**
     * resultDataOpter matches replies against these substrings in order: "0: ok" moves the stage
     * on, a "v." prefix is a version, the three error texts fail the update, and anything else is
     * read as an acknowledged offset.
     */
    private static final String FU_RESULT_UPDATE_OK = "0: ok"; // KLickR Update返回
    private static final String FU_RESULT_VERSION = "v."; // KLickR 版本返回

    // 升级数据包数变量
    private long mFilelength= 0; // 升级文件长度
    /**
     * Byte offset of the next packet to send; only the sending thread writes it.
     */
    private volatile long mSendDataOffsetIdx = 0;
    /**
     * Last acknowledged offset that was not beyond mSendDataOffsetIdx; the reply handler writes it
     * and the sending thread reads it to hold back.
     */
    private volatile long mResultDataOffsetIdx = 0;

    private String mPinCode;
    private boolean isGetVersion = false; // 获取版本还是进行版本升级， true - 获取版本，false - 升级版本
    private volatile boolean isExitUpdate = false; // 是否退出升级
    /**
     * In the newer mode, keys are byte offsets of packets sent but not yet acknowledged; created
     * in runSendDataTime, so it is null before the first data stage.
     */
    private ConcurrentHashMap<Integer, Boolean> mSendIdxMap = null;

    /**
     * Current handshake stage; changed by the start methods and by resultDataOpter.
     */
    private byte mFuUpdateOpterState = FU_UPDATE_OPTER_STATE;
    /**
     * Sub-state of the data stage: SEND streams packets in order, CLICK resends unacknowledged
     * ones after the whole image has been sent.
     */
    private byte mFuUpdateOpterSendOtaState = FU_UPDATE_OPTER_SEND_OTA_DATA_SEND;
    private static final byte FU_UPDATE_OPTER_SEND_OTA_DATA_SEND = 0;
    private static final byte FU_UPDATE_OPTER_SEND_OTA_DATA_CLICK = 1;	// 发送完成后，等待

    private TBluetensFormat mBluetensFormat;

    /**
     * If the asset cannot be opened, the exception is only printed and mFilelength stays 0, so
     * sendOtaUpdateData never sends a packet.
     */
    public FirmwareUpdate(Context mContext, String btFirmwareUpdate) {
        mBluetensFormat = new BluetensShell();

        try {
            InputStream istr;
            if(btFirmwareUpdate != null) {
                if(XByteFormat.isAssetsFileExist(mContext, btFirmwareUpdate)) {
                    istr = mContext.getAssets().open(btFirmwareUpdate);
                } else {
                    istr = mContext.getAssets().open(FirmwareUpdate.FU_UPDATE_FILENAME);
                }
            } else {
                istr = mContext.getAssets().open(FirmwareUpdate.FU_UPDATE_FILENAME);
            }
            // The value from available() sets both the reported length and the buffer size.
            mFilelength = istr.available();

            mFilebuffer = new byte[(int) mFilelength];
            XByteFormat.readFully(istr, mFilebuffer);

            // CRC over the full buffer, with 0 as the starting value.
            mFileCrcCode = CrcTest.CRC16_CCITT(mFilebuffer, (int)mFilelength, 0);

            // Masking prints the short as unsigned; for example a CRC of -1 prints as 65535.
            KLog.d("CRC码值：" + (((int)mFileCrcCode) & 0x0000FFFF));

            istr.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置回调
     */
    public void setCallBack(ControlDeviceCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * 发送 OTA 命令
     */
    private boolean sendOtaFileInfoToIrCmd() {
        KLog.e(TAG, "发送 OTA 命令--1");
        // For a 1000-byte image whose CRC short is -2, the value is "-s=1000 -c=65534".
        String value = "-s=" + mFilelength + " -c=" + ((int)mFileCrcCode & 0x0000FFFF);
        return sendSerialCmd(EnumCmd.COMMAND_OTA, value);
    }

    /**
     * 发送控制命令
     *
     * @param enumCmd 枚举
     * @param value   值
     */
    private boolean sendSerialCmd(EnumCmd enumCmd, String value) {
        // Only these three commands are formatted and written; any other returns false. The result
        // is true only when a callback exists and writeData reports success.
        switch (enumCmd) {
            case COMMAND_OTA:
            case COMMAND_VER:
            case COMMAND_PIN_CODE:
                byte[] sendData = mBluetensFormat.getFormatData(enumCmd, value);
                KLog.d(TAG, " sendSerialCmd: sendData:" + new String(sendData));
                return mCallBack != null && mCallBack.writeData(sendData);
            default:
                break;
        }
        return false;
    }

    /**
     * 根据升级状态，进行相应的处理
     */
    private void runUpdateWithOpterState(byte mFuUpdateOpterState) {
        // Each stage sends one command, and the device's reply then comes back through
        // resultDataOpter, which picks the next stage.
        switch (mFuUpdateOpterState) {
            case FU_UPDATE_OPTER_STATE:
            // Stage 0 also sends the pin code, so either value starts the handshake.
            case FU_UPDATE_OPTER_PING_CODE:	// 执行 setPinCode
                sendSerialCmd(EnumCmd.COMMAND_PIN_CODE, mPinCode);
                break;

            case FU_UPDATE_OPTER_VERSION:	// 获取固件版本 或者 继续获取固件版本
                sendSerialCmd(EnumCmd.COMMAND_VER, null);
                break;

            // The listener gets the total length here; an "ok" reply to this header moves the
            // stage on to data sending.
            case FU_UPDATE_OPTER_SEND_OTA_INFO:
                sendOtaFileInfoToIrCmd();
                if (mCallBack != null) {
                    mCallBack.sendUpdateInfo(FU_UPDATE_OPTER_SEND_OTA_INFO, (int) mFilelength, "update begin");
                }
                break;

            case FU_UPDATE_OPTER_SEND_OTA_DATA:
                // Data is sent on a new thread so that waits and sleeps do not block the caller
                // that feeds replies in. The exit flag is cleared before that thread starts.
                isExitUpdate = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        KLog.d(TAG, " runSendDataTime start:");
                        runSendDataTime();
                    }
                }).start();
                break;

            // Setting the exit flag makes any running sender loop return at its next check.
            case FU_UPDATE_OPTER_UPDATE_SUCCESS:
                if (mCallBack != null) {
                    mCallBack.sendUpdateInfo(FU_UPDATE_OPTER_UPDATE_SUCCESS, 100, "update success!");
                }
                isExitUpdate = true;
                KLog.d(TAG, "************** update end:" + System.currentTimeMillis() + " : ****************");
                break;

            case FU_UPDATE_OPTER_UPDATE_FAIL:
                if (mCallBack != null) {
                    mCallBack.sendUpdateInfo(FU_UPDATE_OPTER_UPDATE_FAIL, 100, "update fail!");
                }
                isExitUpdate = true;
                break;

            default:
                break;
        }
    }

    /**
     *  要升级数据的包序号
     */
    public boolean sendOtaUpdateData(long offsetIdx) {
        // The last packet may be short: for a 1000-byte file at offset 992, min(8, 16) gives 8
        // bytes. Offsets at or past the end, or a missing callback, return false.
        if(offsetIdx < mFilelength) {

            int minLen = (int) Math.min((mFilelength - offsetIdx), FU_BLE_SEND_BLOCK_MAX);

            byte[] sendData = CrcTest.formatGetOtaPack(mFilebuffer, offsetIdx, minLen, offsetIdx);

            if(mCallBack != null) {
                return mCallBack.writeData(sendData);
            }
        }

        return false;
    }

    /**
     * 升级过程中，发送的解决方式（新、老版本）
     */
    private boolean runUpdateSendOtaData(byte sendDataState, long offsetIdx) {
        // Only the SEND sub-state writes a packet; any other value returns false.
        switch (sendDataState) {
            case FU_UPDATE_OPTER_SEND_OTA_DATA_SEND:
                return sendOtaUpdateData(offsetIdx);

            default:
                break;
        }
        return false;
    }

    /**
     * 根据结果改变状态
     */
    private byte changFuUpdateOpterState(byte updateState, boolean isResultSuccess) {
        // On success a stage moves forward, and on failure it repeats itself. The data stage ends
        // in success or fail, and the end stages or unknown values go back to 0.
        byte updateResultState = FU_UPDATE_OPTER_STATE;
        switch (updateState) {
            case FU_UPDATE_OPTER_STATE:
            case FU_UPDATE_OPTER_PING_CODE:

                if (isResultSuccess) {
                    updateResultState = FU_UPDATE_OPTER_VERSION;
                } else {
                    updateResultState = FU_UPDATE_OPTER_PING_CODE;
                }
                break;

            case FU_UPDATE_OPTER_VERSION:
                if (isResultSuccess) {
                    updateResultState = FU_UPDATE_OPTER_SEND_OTA_INFO;
                } else {
                    updateResultState = FU_UPDATE_OPTER_VERSION;
                }
                break;

            case FU_UPDATE_OPTER_SEND_OTA_INFO:
                if (isResultSuccess) {
                    updateResultState = FU_UPDATE_OPTER_SEND_OTA_DATA;
                } else {
                    updateResultState = FU_UPDATE_OPTER_SEND_OTA_INFO;
                }
                break;

            case FU_UPDATE_OPTER_SEND_OTA_DATA:
                if (isResultSuccess) {
                    updateResultState = FU_UPDATE_OPTER_UPDATE_SUCCESS;
                } else {
                    updateResultState = FU_UPDATE_OPTER_UPDATE_FAIL;
                }
                break;

            case FU_UPDATE_OPTER_UPDATE_SUCCESS:
            case FU_UPDATE_OPTER_UPDATE_FAIL:
            default:
                updateResultState = FU_UPDATE_OPTER_STATE;
                break;
        }

        return updateResultState;
    }

    /**
     * 更新进度计算 （反馈给UI）
     * @return 当前升级进度（百分制）
     */
    private int calculateUpdateProgress() {
        // The newer mode leaves out bytes still waiting for acknowledgement. For a 1600-byte file
        // at offset 800 with 5 pending, that is (800-80)*100/1600 = 45, while the older mode gives
        // 50.
        if (isNewUpdateModle) {
            return (int) ((mSendDataOffsetIdx - mSendIdxMap.size() * FU_BLE_SEND_BLOCK_MAX) * 100 / mFilelength);
        } else {
            return (int) (mSendDataOffsetIdx * 100 / mFilelength);
        }

    }

    /**
     * Runs on the thread started for the data stage. It returns on the exit flag, on a failed
     * write, or once nothing is left to resend. In the older mode it ends as soon as every byte is
     * sent, and success is then reported only through an "ok" reply.
     */
    public void runSendDataTime() {
        mFuUpdateOpterSendOtaState = FU_UPDATE_OPTER_SEND_OTA_DATA_SEND;

        // _oldIdx holds the newest acknowledged offset seen; _clickMaxSize holds the count of
        // pending packets at the last check.
        long _oldIdx = 0;
        int _clickMaxSize = 0;

        // Clearing the map stops entries from an earlier run from counting as pending.
        if (isNewUpdateModle) {
            if (mSendIdxMap == null) {
                mSendIdxMap = new ConcurrentHashMap<Integer, Boolean>();

            } else {
                mSendIdxMap.clear();
            }
        }

        for (; ; ) {
            KLog.d(TAG, "runSendDataTime isExitUpdate:" + isExitUpdate);
            if (isExitUpdate) {
                return ;
            }

            if (mSendDataOffsetIdx >= mFilelength) {
                if (!isNewUpdateModle) { // 老升级机制，只需要全部发完就可以
                    break;
                }

                // Switches to CLICK only once, taking the count of pending packets at that moment.
                if (FU_UPDATE_OPTER_SEND_OTA_DATA_CLICK != mFuUpdateOpterSendOtaState) {
                    mFuUpdateOpterSendOtaState = FU_UPDATE_OPTER_SEND_OTA_DATA_CLICK;
                    _clickMaxSize = mSendIdxMap.size();
                }
            }

            switch (mFuUpdateOpterSendOtaState) {
                case FU_UPDATE_OPTER_SEND_OTA_DATA_SEND:
                    if (mResultDataOffsetIdx > _oldIdx) {
                        _oldIdx = mResultDataOffsetIdx;
                    }

                    int _count = 0;
                    // Waits in 5 ms steps while 64 or more bytes are unacknowledged, for at most
                    // 36 tries (about 180 ms), then sends anyway. Example: sent 128 and
                    // acknowledged 48 gives 80, so it waits.
                    while (mSendDataOffsetIdx - _oldIdx >= FU_CHECK_SEND_BLOCK_MAX_COUNT) {
                        SystemClock.sleep(5);
                        if (mResultDataOffsetIdx > _oldIdx) {
                            _oldIdx = mResultDataOffsetIdx;
                        }

                        if(isExitUpdate) {
                            return ;
                        }

                        if (++_count >= (180 / 5)) {
                            break;
                        }
                    }

                    KLog.d(TAG, "1 _count :" + _count);

                    // A failed write ends the thread without telling the listener.
                    if (runUpdateSendOtaData(FU_UPDATE_OPTER_SEND_OTA_DATA_SEND, mSendDataOffsetIdx)) {
                        KLog.d(TAG, "<<<< send end mSendDataOffsetIdx :" + mSendDataOffsetIdx);

                        if (isNewUpdateModle) {
                            // The offset is recorded before the index moves on, so a later
                            // acknowledgement for it can remove it.
                            mSendIdxMap.put((int) mSendDataOffsetIdx, false);
                        }

                        if (mCallBack != null) {
                            mCallBack.sendUpdateInfo(FU_UPDATE_OPTER_SEND_OTA_DATA,
                                    calculateUpdateProgress(), "update..." + calculateUpdateProgress() + "%");
                        }

                        // The last step can pass the file length (992 + 16 = 1008 for a 1000-byte
                        // file), and that still meets the end test above.
                        mSendDataOffsetIdx += FU_BLE_SEND_BLOCK_MAX;

                    } else {
                        KLog.d(TAG, "1 mSendDataOffsetIdx:" + mSendDataOffsetIdx);
                        return ;
                    }
                    break;

                case FU_UPDATE_OPTER_SEND_OTA_DATA_CLICK:
                    KLog.d(TAG, " FU_UPDATE_OPTER_SEND_OTA_DATA_CLICK ***** size:" + mSendIdxMap.size());

                    // Waits up to 18 × 10 ms for the pending count to drop below the snapshot,
                    // that is, for at least one more acknowledgement.
                    _count = 0;
                    while (mSendIdxMap.size() >= _clickMaxSize) {
                        SystemClock.sleep(10);

                        if(isExitUpdate) {
                            return ;
                        }

                        if (++_count >= (180 / 10)) {
                            break;
                        }
                    }

                    // With packets still pending, one packet is resent in each pass, followed by a
                    // 30 ms pause; an empty map means everything was acknowledged, so the thread
                    // returns.
                    if (mSendIdxMap.size() > 0) {
                        int count = 0;
                        _clickMaxSize = mSendIdxMap.size();
                        Iterator<Map.Entry<Integer, Boolean>> iter = mSendIdxMap.entrySet().iterator();

                        KLog.d(TAG, " *** while iter.hasNext begin...");
                        // 每轮只重发第一个未确认的数据包
                        while(!isExitUpdate && iter.hasNext()) {
                            Map.Entry<Integer, Boolean> entry = iter.next();
                            int sendIdx = entry.getKey();
                            Boolean isSend = entry.getValue();
                            // Values are only ever put as false, so the first entry the iterator
                            // yields is the one resent.
                            if(!isSend) {
                                count++;
                                if (!runUpdateSendOtaData(FU_UPDATE_OPTER_SEND_OTA_DATA_SEND, sendIdx)) {
                                    KLog.d(TAG, "a ... mSendDataOffsetIdx:" + mSendDataOffsetIdx);
                                    return ;
                                }

                                if(!isExitUpdate) {
                                    KLog.d(TAG, "2<<<< ... sendIdx:" + sendIdx);

                                    if (mCallBack != null) {
                                        mCallBack.sendUpdateInfo(FU_UPDATE_OPTER_SEND_OTA_DATA,
                                                calculateUpdateProgress(), "update..." + calculateUpdateProgress() + "%");
                                    }
                                }
                                break;
                            }
                        }
                        KLog.d(TAG, " *** while iter.hasNext end...");

                        KLog.d(TAG, " FU_UPDATE_OPTER_SEND_OTA_DATA_CLICK *****count:" + count);
                        if(count != 0) {
                            SystemClock.sleep(30);
                        } else {
                            return ;
                        }
                    } else {
                        return ;
                    }
                    break;
            }
        }
    }

    /**
     * Called with each chunk read from the device; chunks that do not end in CR LF are ignored.
     * The order of checks matters, because "0: ok" holds a digit and would otherwise be read as an
     * offset.
     */
    public void resultDataOpter(byte[] data) {
        if(isReadBufferEnd(data)) {
            String resultDataMSG = new String(data);
            KLog.d(TAG, "result = " + resultDataMSG);
            if (resultDataMSG != null) {
                if (resultDataMSG.contains(FU_RESULT_UPDATE_OK)) {
                    // OK 更新状态
                    if(!isExitUpdate) {
                        KLog.d(TAG, "mFuUpdateOpterState 1= " + mFuUpdateOpterState);
                        // An "ok" during the version stage is ignored, because the version reply
                        // branch below moves the stage on.
                        if (mFuUpdateOpterState != FU_UPDATE_OPTER_VERSION) {
                            mFuUpdateOpterState = changFuUpdateOpterState(mFuUpdateOpterState, true);
                            KLog.d(TAG, "mFuUpdateOpterState 2= " + mFuUpdateOpterState);
                            runUpdateWithOpterState(mFuUpdateOpterState);
                        }
                    }

                } else if (resultDataMSG.startsWith(FU_RESULT_VERSION)) {

                    int _localVer = versinStr2Int(FU_LOCAL_VERSION);
                    // Line endings are stripped before parsing: "v.1.0.9\r\n" gives 10009, which
                    // is below 10017, so an update is needed.
                    int _resultVer = versinStr2Int(resultDataMSG.replaceAll("\r|\n", ""));

                    KLog.d(TAG, " localVer: " + _localVer + " == resultVer:" + _resultVer);
                    if(!isExitUpdate) {
                        // Query mode only reports the comparison and does not move the stage on.
                        if(isGetVersion) {	// 获取版本

                            if (mCallBack != null) {
                                // 需要升级
                                if (_resultVer < _localVer) {
                                    mCallBack.sendUpdateInfo(FU_UPDATE_OPTER_VERSION,
                                            FU_UPDATE_VERSION_GET_IS_YES, resultDataMSG.replaceAll("\r|\n", ""));
                                    // 不需要升级
                                } else {
                                    mCallBack.sendUpdateInfo(FU_UPDATE_OPTER_VERSION,
                                            FU_UPDATE_VERSION_GET_IS_NO, resultDataMSG.replaceAll("\r|\n", ""));
                                }
                            }

                        } else {		// 正常升级
                            if (_resultVer < _localVer) {
                                // For example 10009 > 10005, so the newer acknowledgement mode is
                                // used.
                                isNewUpdateModle = getIsNewUpdateModel(_resultVer);
                                if (mCallBack != null) {
                                    mCallBack.sendUpdateInfo(FU_UPDATE_OPTER_VERSION,
                                            FU_UPDATE_VERSION_EXE_IS_YES, resultDataMSG.replaceAll("\r|\n", ""));
                                }

                                // Goes straight from the version stage to sending the OTA header.
                                mFuUpdateOpterState = changFuUpdateOpterState(FU_UPDATE_OPTER_VERSION, true);
                                runUpdateWithOpterState(mFuUpdateOpterState);
                                KLog.d(TAG, "************** update begin:" + System.currentTimeMillis() + " : ****************");
                            } else {
                                if (mCallBack != null) {
                                    mCallBack.sendUpdateInfo(FU_UPDATE_OPTER_VERSION,
                                            FU_UPDATE_VERSION_EXE_IS_NO, resultDataMSG.replaceAll("\r|\n", ""));
                                }
                            }
                        }
                    }

                } else if (resultDataMSG.contains(FU_RESULT_GENERIAL_FAILURE) || resultDataMSG.contains(FU_RESULT_NOT_FOUND) || resultDataMSG.contains(FU_RESULT_CRC_ERROR)) {
                    // 更新状态失败

                    KLog.d(TAG, ":...");

                    // Any error text fails the update whatever the current stage is, and the
                    // listener gets the failure report.
                    mFuUpdateOpterState = changFuUpdateOpterState(FU_UPDATE_OPTER_SEND_OTA_DATA, false);
                    isExitUpdate = true;
                    runUpdateWithOpterState(mFuUpdateOpterState);

                } else {
                    // 更新状态
                    int returnValue = stringExtractNum(resultDataMSG);
                    KLog.e(TAG, ">>>> OTA rest: returnValue:" + returnValue);
                    // All digits in the reply make the offset; for example "160\r\n" gives 160. It
                    // counts for holding back only if it is not beyond what was sent, but in the
                    // newer mode it is removed from the pending map either way.
                    if (returnValue >= 0) {
                        if(returnValue <= mSendDataOffsetIdx) {
                            mResultDataOffsetIdx = returnValue;
                        }

                        if (isNewUpdateModle) {
                            // The Integer key matches the (int) offset used when the packet was
                            // recorded.
                            mSendIdxMap.remove(returnValue);
                        }
                    } else {
                        // 返回标识错误
                        KLog.d(TAG, "....:...");
                        // A reply with no digits gives -1 and ends the update as a failure.
                        mFuUpdateOpterState = changFuUpdateOpterState(FU_UPDATE_OPTER_SEND_OTA_DATA, false);
                        isExitUpdate = true;
                        runUpdateWithOpterState(mFuUpdateOpterState);
                    }
                }
            }
        }
    }

    /**
     * Buffer 数据结束判断条件： 1、最后一位是\r\n
     * @param buffer 读取的原始数据
     * @return 是否是读取结束
     */
    private boolean isReadBufferEnd(byte[] buffer) {
        // Needs at least two bytes, with CR (13) and LF (10) as the last two.
        boolean isRead = false;
        String _readTag = "ota";
        KLog.e(_readTag, " read buffer length:" + buffer.length);
        if(buffer.length >= 2) {
            KLog.e(_readTag, " read buffer:" + buffer[buffer.length - 2] + " " + buffer[buffer.length - 1]);
            if (buffer[buffer.length - 2] == 13 && buffer[buffer.length - 1] == 10) { // \r\n
                isRead = true;
            }
        }

        return isRead;
    }

    /**
     * 将字符串版本号转换为整型, 只针对这种格式版本号【v.1.0.1】或【v.1.0.11】的转换，其它格式没有考虑
     */
    public static int myVersinStr2Int(String verStr) {
        // "v.1.0.17" splits into four parts and becomes "010017", which is 10017. Other shapes
        // drop dots and V/v and parse what is left, so "1.2" gives 12. A parse failure returns 0.
        int version = 0;
        String[] rs = verStr.split("\\.");
        try {
            if (rs.length == 4) {
                // Zero-padding each part makes 1.0.17 (10017) rank above 1.0.9 (10009).
                version = Integer.valueOf(String.format("%02d%02d%02d", Integer.valueOf(rs[1]), Integer.valueOf(rs[2]), Integer.valueOf(rs[3])));
            } else {
                version = Integer.valueOf(verStr.replace(".","").replace("V", "").replace("v", ""));
            }
        } catch (Exception e) {
            KLog.d("versionStr = " + verStr);
            KLog.d("rs = " + Arrays.toString(rs));
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 将字符串版本号转换为整型
     */
    public static int versinStr2Int(String versionStr) {
        int version = 0;
        // Gives the same numbers as myVersinStr2Int, here using regex replaceAll with an escaped
        // dot.
        String[] rs = versionStr.split("\\.");
        try {
            if (rs.length == 4) {
                version = Integer.valueOf(String.format("%02d%02d%02d", Integer.valueOf(rs[1]), Integer.valueOf(rs[2]), Integer.valueOf(rs[3])));
            } else {
                version = Integer.valueOf(versionStr.replaceAll("\\.", "").replaceAll("V", "").replaceAll("v", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    private boolean getIsNewUpdateModel(int resultVer) {
        // Strictly greater than 10005, so a device reporting V.1.0.5 itself uses the older mode.
        return resultVer > versinStr2Int(FU_OLD_UPDATE_VERSION);
    }

    /**
     * 字符串提取数字
     * @param orgStr 包含数字的原始数据
     * @return 返回提取后的数字，异常情况返回 -1 处理
     */
    public int stringExtractNum(String orgStr) {
        // Joins every ASCII digit in the text, so "ack 12, 3" gives 123. No digits gives -1, and a
        // number above Integer.MAX_VALUE makes Integer.valueOf throw NumberFormatException.
        orgStr = orgStr.trim();
        String str = "";
        if (orgStr != null && !"".equals(orgStr)) {
            for (int i = 0; i < orgStr.length(); i++) {
                if (orgStr.charAt(i) >= 48 && orgStr.charAt(i) <= 57) {
                    str += orgStr.charAt(i);
                }
            }
        }
        if (str.isEmpty()) {
            return -1;
        }
        return Integer.valueOf(str);
    }

    /**
     * 字string 类型的byte[]数据提取数字
     * @param orgBytes 从蓝牙读取的原始数据
     * @return 返回提取后的数字，没有数字时返回 0
     */
    public int byteDataExtractNum(byte[] orgBytes) {
        // Same joining of digits, but returns 0 when there are none, so that case looks the same
        // as a real "0".
        String str = "";

        if (orgBytes != null) {
            for (int i = 0; i < orgBytes.length; i++) {
                if (orgBytes[i] >= 48 && orgBytes[i] <= 57) {
                    str += String.format("%c", orgBytes[i]);
                }
            }
        }
        if (str.isEmpty()) {
            return 0;
        }
        return Integer.valueOf(str);
    }

    /**
     * 获取版本
     */
    public void getVersionStart(String pinCode, ControlDeviceCallBack controlDeviceCallBack) {
        // Query only: the pin code reply leads to the version command, and the version reply is
        // only reported to the listener.
        KLog.d(TAG, "getVersionStart pinCode:" + pinCode);

        isGetVersion = true;
        isExitUpdate = false;
        mPinCode = pinCode;
        mFuUpdateOpterState = FU_UPDATE_OPTER_PING_CODE;
        mCallBack = controlDeviceCallBack;

        runUpdateWithOpterState(mFuUpdateOpterState);
    }

    /**
     * 开始启动升级
     *
     * @param pinCode 初始化设置PinCode
     */
    public void firmwareUpdateStart(String pinCode, ControlDeviceCallBack controlDeviceCallBack) {

        KLog.d(TAG, "firmwareUpdateStart pinCode:" + pinCode);

        // Resetting both offsets makes a restarted update begin again from byte 0.
        isGetVersion = false;
        mPinCode = pinCode;
        mFuUpdateOpterState = FU_UPDATE_OPTER_PING_CODE;
        mFuUpdateOpterSendOtaState = FU_UPDATE_OPTER_SEND_OTA_DATA_SEND;
        mCallBack = controlDeviceCallBack;
        mSendDataOffsetIdx = 0;
        mResultDataOffsetIdx = 0;
        isExitUpdate = false;

        runUpdateWithOpterState(mFuUpdateOpterState);
    }

    /**
     * 开始启动升级
     *
     */
    public void firmwareUpdateStart(ControlDeviceCallBack controlDeviceCallBack) {

        // Skips the pin code and version steps. isNewUpdateModle keeps whatever the last version
        // reply set, and false if there was none.
        isGetVersion = false;
        mFuUpdateOpterState = FU_UPDATE_OPTER_SEND_OTA_INFO;
        mFuUpdateOpterSendOtaState = FU_UPDATE_OPTER_SEND_OTA_DATA_SEND;
        mCallBack = controlDeviceCallBack;
        mSendDataOffsetIdx = 0;
        mResultDataOffsetIdx = 0;
        isExitUpdate = false;

        runUpdateWithOpterState(mFuUpdateOpterState);
    }

    /**
     * 退出升级
     */
    public void firmwareUpdateExit() {
        KLog.d(TAG, "firmwareUpdateExit .....");
        // Only sets the flag; the sending thread sees it at its next check, and nothing is sent to
        // the device.
        isExitUpdate = true;
    }

}
