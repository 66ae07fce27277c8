package com.pelsanix.bluetoothlib.bluetooth;

/**
 * Commands of the device's shell. BluetensShell keeps their command words, indexed by ordinal, so
 * the order of the two must match.
 */
public enum EnumCmd {
    COMMAND_HELP,       // 0
    COMMAND_ID,         // 1
    COMMAND_VER,        // 2
    COMMAND_CHNG,       // 3
    COMMAND_LS,         // 4
    COMMAND_RM,         // 5
    COMMAND_BAT,        // 6
    COMMAND_CRC,        // 7
    COMMAND_MD5,        // 8
    COMMAND_PTAB,       // 9
    COMMAND_FTAB,       // 10
    COMMAND_STAB,       // 11
    COMMAND_FREQ,       // 12
    COMMAND_PULS,       // 13
    COMMAND_STR,        // 14
    COMMAND_INTV,       // 15
    COMMAND_OFF,        // 16
    COMMAND_OSTA,       // 17
    COMMAND_OSTO,       // 18
    COMMAND_TICK,       // 19
    COMMAND_SSTA,       // 20
    COMMAND_OTA,        // 21
    COMMAND_ISP,        // 22
    COMMAND_ASK_UP,     // 23
    COMMAND_SETDEF,     // 24
    COMMAND_RST,        // 25
    COMMAND_RENAME,     // 26
    COMMAND_RST_BT,     // 27
    COMMAND_STATE,      // 28
    COMMAND_DUMP,       // 29
    COMMAND_CAT,        // 30
    COMMAND_PIN_CODE,   // 31
}
