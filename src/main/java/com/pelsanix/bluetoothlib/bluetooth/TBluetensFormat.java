/*
 * The formatSend methods each build the bytes of one command line to write to the device. The
 * resolve methods read a reply's bytes back into a number, flag, checksum string or key-to-value
 * map. getFormatData builds a line from any command and an optional value.
 */
package com.pelsanix.bluetoothlib.bluetooth;

import java.util.Map;

/**
 * Builds the device's shell command lines and reads its replies.
 */
public interface TBluetensFormat {

    byte[] getFormatData(EnumCmd cmd, String value);

    byte[] formatSendBluetensHelpData();

    byte[] formatSendBluetensEPKData(String value);

    byte[] formatSendBluetensVerData();

    byte[] formatSendBluetensChng();

    byte[] formatSendBluetensLs(String value);

    /**
     * In BluetensShell a negative offset sends only the file name.
     */
    byte[] formatSendBluetensCRC(String fileName, int offset, int length);

    byte[] formatSendBluetensMD5(String fileName, int offset, int length);

    byte[] formatSendBluetensPULS(int value);

    byte[] formatSendBluetensFREQ(int value);

    byte[] formatSendBluetensSTR(int value);

    byte[] formatSendBluetensIntv(int value);

    /**
     * May return null when the format has no command for the request, as BluetensShell does for
     * on.
     */
    byte[] formatSendBluetensSwitchData(boolean on);

    byte[] formatSendBluetensWorkData(boolean start);

    byte[] formatSendBluetensSsta(String value);

    byte[] formatSendBluetensIsp();

    int resolveBluetensVerData(byte[] data);

    boolean resolveBluetensChng(byte[] data);

    String resolveSendBluetensMD5(byte[] data);

    int resolveBluetensSTab(byte[] data);

    int resolveBluetensTick(byte[] data);

    Map<String, String> resolveBluetensState(byte[] data);
}
