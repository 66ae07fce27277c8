/*
 * Integer key codes 1 to 7 for the air conditioner remote: power, temperature up and down, mode,
 * fan speed, and both swing directions.
 */
package com.drararia.klikr.aircon;

public class AirConKeys
{
	public static final int	KEY_POWER		= 1;	//电源
	public static final int	KEY_TEMP_PLUS	= 2;	//升温
	public static final int	KEY_TEMP_SUB	= 3;	//降温
	public static final int	KEY_MODE		= 4;	//模式
	public static final int	KEY_FAN			= 5;	//风速
	public static final int	KEY_SWING		= 6;	//上下摆风
	public static final int	KEY_VANE		= 7;	//左右摆风
}
