/*
 * Holds integer codes for air-conditioner state: power, mode, fan speed, vane position,
 * temperature unit, limit flags and vane count. Each group starts again at 0x00, so the same
 * number means different things in different groups. A value only has meaning next to the field it
 * belongs to.
 */
package com.drararia.klikr.utils.constant;

public class AirConStr {
    public static final int POWER_OFF = 0x00;
    public static final int POWER_ON = 0x01;

    public static final int AUTO = 0x00;
    public static final int COOL = 0x01;
    public static final int DRY = 0x02;
    public static final int FAN = 0x03;
    public static final int HEAT = 0x04;

    public static final int SPEED_AUTO = 0x00;
    public static final int SPEED_LOW = 0x01;
    public static final int SPEED_MID = 0x02;
    public static final int SPEED_HIGH = 0x03;

    /**
     * SWING shares 0x00 with AUTO, SPEED_AUTO and POWER_OFF, and Vane1 to Vane5 follow it in
     * order.
     */
    public static final int SWING = 0x00;
    public static final int Vane1 = 0x01;
    public static final int Vane2 = 0x02;//中
    public static final int Vane3 = 0x03;//向下
    public static final int Vane4 = 0x04;
    public static final int Vane5 = 0x05;

    public static final int Fahrenheit =0x00;
    public static final int Celsius = 0x01;

    public static final int FLAG_NO_LIMIT = 0x00;
    public static final int FLAG_TEMP_LIMIT = 0x01;
    public static final int FLAG_FAN_LIMIT = 0x02;
    /**
     * Numerically equal to FLAG_TEMP_LIMIT | FLAG_FAN_LIMIT (0x01 | 0x02 = 0x03).
     */
    public static final int FLAG_FAN_TEMP_LIMIT = 0x03;

    public static final int HAS_TWO_VANE = 0x00;
    public static final int HAS_SIX_VANE = 0x01;
}
