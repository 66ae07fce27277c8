/*
 * Decides whether a device's firmware is older than the version built into the client and, if so,
 * asks the caller to start an update. Device replies go to receive or directCheckVersion. A PIN
 * reply or a plain ok reply runs checkMac, which reads the per-MAC update record and, when there
 * is no record or the stored version is older, sends ">ver" through the callback. The version
 * reply comes back through receive, is stored the first time it is seen, and is compared with the
 * client version. The updating flag marks a version query in flight, and no query or update
 * request happens without a callback.
 */
package com.drararia.klikr.update;

import android.content.Context;
import android.text.TextUtils;

import com.drararia.klikr.db.MyDbUtils;

public class CheckVersion {
    public Context context;
    public String macAddr;
    private CheckCallBack mCallBack;
    /**
     * True while a version query is outstanding; receive then treats "v." replies as versions and
     * ignores plain ok replies.
     */
    private boolean updating;

    public CheckVersion(Context context) {
        this.context = context;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public void setCallBack(CheckCallBack callBack) {
        this.mCallBack = callBack;
    }

    public void receive(String str, String mac) {
        // 返回结果进行分析

        if (!TextUtils.isEmpty(str)) {
            // A PIN reply, or an ok reply with no query pending, starts the record check for this
            // device.
            if (str.contains("pin") || (str.contains("ok") && !updating)) {
                setMacAddr(mac);
                checkMac();

            } else if (str.contains("v.") && updating) {
                // get current version
                if (TextUtils.isEmpty(macAddr)) {
                    setMacAddr(mac);
                }
                // "v.1.0.17" splits into four parts and packs to "010017", giving 10017.
                int clientCurrVer = versinStr2Int("v.1.0.17");
                // Strips CR and LF so the line ending does not break the integer parse.
                String replace = str.replaceAll("\r|\n", "");
                int deviceCurrVer = versinStr2Int(replace);
                int count = MyDbUtils.getUpdateRecordCount(context, mac);
                // Inserts the reply only the first time a MAC is seen; afterwards the record is
                // refreshed only when no upgrade is needed.
                if (count == 0) {

                    MyDbUtils.insertUpdateRecord(context, mac, str);
                }

                // For an older device, update is requested and updating stays true; otherwise the
                // query ends and the stored version is refreshed.
                if (deviceCurrVer < clientCurrVer) {
                    // 当前设备可升级
                    if (mCallBack != null)
                        mCallBack.update(mac);
                } else {
                    updating = false;
                    MyDbUtils.updateUpdateRecord(context, mac, str);
                }
            }
        }
    }

    /**
     * Same version handling as receive, but without the PIN/ok branch or the updating check;
     * returns true only when update was called on a set callback.
     */
    public boolean directCheckVersion(String str, String mac) {
        boolean upgradeing = false;
        if (!TextUtils.isEmpty(str)) {

            if (str.contains("v.")) {
                // get current version
                if (TextUtils.isEmpty(macAddr)) {
                    setMacAddr(mac);
                }
                int clientCurrVer = versinStr2Int("v.1.0.17");
                String replace = str.replaceAll("\r|\n", "");
                int deviceCurrVer = versinStr2Int(replace);
                int count = MyDbUtils.getUpdateRecordCount(context, mac);
                if (count == 0) {

                    MyDbUtils.insertUpdateRecord(context, mac, str);
                }

                if (deviceCurrVer < clientCurrVer) {
                    // 当前设备可升级
                    if (mCallBack != null) {
                        mCallBack.update(mac);
                        upgradeing = true;
                    }
                } else {
                    updating = false;
                    MyDbUtils.updateUpdateRecord(context, mac, str);
                }
            }
        }

        return upgradeing;
    }

    /**
     * 检查当前版本和历史版本
     */
    private void checkMac() {
        // With an empty MAC nothing is checked and updating keeps its value.
        if (!TextUtils.isEmpty(macAddr)) {
            int count = MyDbUtils.getUpdateRecordCount(context, macAddr);
            if (count > 0) {
                // 有记录
                String deviceVer = MyDbUtils.getUpdateVersion(context, macAddr);
                // A record with no stored version counts as up to date.
                if (TextUtils.isEmpty(deviceVer)) {
                    updating = false;
                } else {
                    int clientCurrVer = versinStr2Int("v.1.0.17");
                    String replace = deviceVer.replaceAll("\r|\n", "");
                    int deviceCurrVer = versinStr2Int(replace);

                    if (deviceCurrVer >= clientCurrVer) {
                        // 无需升级
                        updating = false;
                    } else {
                        // 还需要升级,先获取当前版本信息
                        if (mCallBack != null) {
                            // updating is set before sending so that receive handles the reply as
                            // a version.
                            updating = true;
                            String s = ">ver\r\n";
                            mCallBack.send(s.getBytes(), macAddr);
                        }
                    }


                }
            } else {
                // 没有记录，先获取当前版本
                if (mCallBack != null) {
                    updating = true;
                    String s = ">ver\r\n";
                    mCallBack.send(s.getBytes(), macAddr);
                }
            }

        }

    }

    /**
     * 将版本转成整型，用于进行比较
     */
    public int versinStr2Int(String verStr) {
        // Stays zero when parsing fails, so an unparseable device version compares below 10017 and
        // leads to an update request.
        int ver_int = 000000;
        int fistVer;
        int secondVer;
        int thirdVer;
        String verStr_int;
        String[] split = verStr.split("\\.");
        try {

            // With four dot-separated parts, each number is packed as two digits: "v.1.2.3" gives
            // "010203", then 10203. Any other form drops dots and V/v, so "v1.0.1" gives 101.
            if (split.length == 4) {
                // v.1.0.1
                fistVer = Integer.valueOf(split[1]);
                secondVer = Integer.valueOf(split[2]);
                thirdVer = Integer.valueOf(split[3]);
                verStr_int = String.format("%02d" + "%02d" + "%02d", fistVer, secondVer, thirdVer);
                ver_int = Integer.valueOf(verStr_int);
            } else {
                // v1.0.1
                verStr_int = verStr.replaceAll("\\.", "").replaceAll("V", "").replaceAll("v", "");
                ver_int = Integer.valueOf(verStr_int);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ver_int;
    }

    /**
     * Implemented by the caller: send writes bytes to the device with the given MAC, and update
     * starts an upgrade for that MAC.
     */
    public interface CheckCallBack {
        void send(byte[] data, String mac);

        void update(String mac);
    }
}
