package com.pelsanix.bluetoothlib.bluetooth;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device's shell: a command is one line, ">" + command word, then a space and the value when
 * there is one, then CR LF, e.g. ">pin 123456\r\n", ">ver\r\n", ">ota -s=1024 -c=4660\r\n".
 */
public class BluetensShell implements TBluetensFormat {

    private static final String CMD_END = "\r\n";
    /**
     * The ordinals of EnumCmd index this array, so its order must match that enum.
     */
    private static final String[] StrCmd = {
            ">help", ">id", ">ver", ">chng", ">ls", ">rm", ">bat", ">crc", ">md5",
            ">ptab", ">ftab", ">stab", ">freq", ">puls", ">str", ">intv", ">off",
            ">osta", ">osto", ">tick", ">ssta", ">ota", ">isp", "?", ">setdef",
            ">rst", ">rename", ">rst_bt", ">state", ">dump", ">cat", ">pin" };

    private static final Pattern NUMBER = Pattern.compile("\\d+");
    private static final Pattern MD5 = Pattern.compile("[0-9a-fA-F]{32}");

    @Override
    public byte[] getFormatData(EnumCmd cmd, String value) {
        String line = StrCmd[cmd.ordinal()];
        if (value != null) {
            line += " " + value;
        }
        return (line + CMD_END).getBytes();
    }

    @Override
    public byte[] formatSendBluetensHelpData() {
        return getFormatData(EnumCmd.COMMAND_HELP, null);
    }

    @Override
    public byte[] formatSendBluetensEPKData(String value) {
        return getFormatData(EnumCmd.COMMAND_ID, value);
    }

    @Override
    public byte[] formatSendBluetensVerData() {
        return getFormatData(EnumCmd.COMMAND_VER, null);
    }

    @Override
    public byte[] formatSendBluetensChng() {
        return getFormatData(EnumCmd.COMMAND_CHNG, null);
    }

    @Override
    public byte[] formatSendBluetensLs(String value) {
        return getFormatData(EnumCmd.COMMAND_LS, value);
    }

    /**
     * A negative offset asks for the whole file.
     */
    @Override
    public byte[] formatSendBluetensCRC(String fileName, int offset, int length) {
        return getFormatData(EnumCmd.COMMAND_CRC, fileRange(fileName, offset, length));
    }

    @Override
    public byte[] formatSendBluetensMD5(String fileName, int offset, int length) {
        return getFormatData(EnumCmd.COMMAND_MD5, fileRange(fileName, offset, length));
    }

    /**
     * A negative value reads the pulse table instead of setting the pulse; so for FREQ and STR.
     */
    @Override
    public byte[] formatSendBluetensPULS(int value) {
        return value < 0 ? getFormatData(EnumCmd.COMMAND_PTAB, null)
                : getFormatData(EnumCmd.COMMAND_PULS, String.valueOf(value));
    }

    @Override
    public byte[] formatSendBluetensFREQ(int value) {
        return value < 0 ? getFormatData(EnumCmd.COMMAND_FTAB, null)
                : getFormatData(EnumCmd.COMMAND_FREQ, String.valueOf(value));
    }

    @Override
    public byte[] formatSendBluetensSTR(int value) {
        return value < 0 ? getFormatData(EnumCmd.COMMAND_STAB, null)
                : getFormatData(EnumCmd.COMMAND_STR, String.valueOf(value));
    }

    @Override
    public byte[] formatSendBluetensIntv(int value) {
        return getFormatData(EnumCmd.COMMAND_INTV, String.valueOf(value));
    }

    /**
     * The shell only has a command to switch off, so switching on gives null.
     */
    @Override
    public byte[] formatSendBluetensSwitchData(boolean on) {
        return on ? null : getFormatData(EnumCmd.COMMAND_OFF, null);
    }

    @Override
    public byte[] formatSendBluetensWorkData(boolean start) {
        return getFormatData(start ? EnumCmd.COMMAND_OSTA : EnumCmd.COMMAND_OSTO, null);
    }

    @Override
    public byte[] formatSendBluetensSsta(String value) {
        return getFormatData(EnumCmd.COMMAND_SSTA, value);
    }

    @Override
    public byte[] formatSendBluetensIsp() {
        return getFormatData(EnumCmd.COMMAND_ISP, null);
    }

    /**
     * The digits of the version reply as one number: "v.1.0.2" gives 102.
     */
    @Override
    public int resolveBluetensVerData(byte[] data) {
        String digits = new String(data).replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * True when the charger reply holds a number other than 0.
     */
    @Override
    public boolean resolveBluetensChng(byte[] data) {
        return firstNumber(data) != 0;
    }

    @Override
    public String resolveSendBluetensMD5(byte[] data) {
        Matcher matcher = MD5.matcher(new String(data));
        return matcher.find() ? matcher.group() : null;
    }

    @Override
    public int resolveBluetensSTab(byte[] data) {
        return firstNumber(data);
    }

    @Override
    public int resolveBluetensTick(byte[] data) {
        return firstNumber(data);
    }

    /**
     * The "key=value" pairs of a state line, e.g. "tick=12 lmd5=... dmd5=... str=3".
     */
    @Override
    public Map<String, String> resolveBluetensState(byte[] data) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : new String(data).trim().split("[\\s,]+")) {
            int idx = pair.indexOf('=');
            if (idx > 0) {
                map.put(pair.substring(0, idx), pair.substring(idx + 1));
            }
        }
        return map;
    }

    private static String fileRange(String fileName, int offset, int length) {
        return offset < 0 ? fileName : fileName + " " + offset + " " + length;
    }

    /**
     * The first number in the reply, 0 when it has none.
     */
    private static int firstNumber(byte[] data) {
        Matcher matcher = NUMBER.matcher(new String(data));
        return matcher.find() ? Integer.parseInt(matcher.group()) : 0;
    }
}
