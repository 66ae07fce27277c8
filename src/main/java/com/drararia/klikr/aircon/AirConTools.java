/*
 * Builds infrared command text for three air conditioner models, using the model codes declared at
 * the end of the class. Callers fetch per-model fragments from getPower, getTemperature, getMode,
 * getWind and getSwing, then pass the chosen fragments to getTotalCmd. That method splices them
 * between fixed frame literals and ends the frame with a checksum from getCrc. Fragment widths and
 * counts differ per model, so the getters and both switch blocks must stay in step. An unknown
 * model yields an empty command, null from the other getters, and empty lists from getWind and
 * getSwing.
 */
package com.drararia.klikr.aircon;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AirConTools
{
	/**
	 * @return 完整命令
	 */
	public static String getTotalCmd(int model, String[] power, String[] mode, String temperature, String wind, String swing)
	{
		String[] crc;
		StringBuffer tempString = new StringBuffer();
		// A model code outside the three cases leaves the buffer empty, so an empty string is
		// logged and returned.
		switch(model)
		{
			case DAIKIN1:
				// getCrc sums this frame's last data section with each " L0" separator removed;
				// for example, " L000" here contributes "00", so getCrc's string has "0000" after
				// swing. A literal changed in one method must change the same way in the other.
				crc = getCrc(model, power, mode, temperature, wind, swing);
				tempString.append(">irda M38000 B14,27,1,14,65,1 P186,76 L011DA27F00D000F P14,760,186,76 L011DA2701D3");
				tempString.append(mode[0]);
				tempString.append(power[0]);
				tempString.append(swing);
				tempString.append("00");
				tempString.append(" L000");
				tempString.append(temperature);
				tempString.append("0");
				tempString.append(wind);
				tempString.append("00");
				tempString.append(crc[0]);
				tempString.append(" P14\r\n");
				break;
			case DAIKIN3:
				crc = getCrc(model, power, mode, temperature, wind, swing);
				tempString.append(">irda M38000 B18,21,1,18,50,1 P133,65 L011DA27F000000002 P18,1102,133,65 L011DA270000");
				tempString.append(mode[0]);
				tempString.append(power[0]);
				tempString.append(temperature);
				tempString.append("00");
				tempString.append(" L0");
				tempString.append(wind);
				tempString.append(swing);
				tempString.append("000000000000C0");
				tempString.append(" L00000");
				tempString.append(crc[0]);
				tempString.append(" P18\r\n");

				break;
			case DAIKIN6:
				// This model alone reads two entries from both mode and power, so it needs the
				// two-element arrays that getMode and getPower return for DAIKIN6; one-element
				// arrays would throw ArrayIndexOutOfBoundsException.
				crc = getCrc(model, power, mode, temperature, wind, swing);
				tempString.append(">irda M38000 B14,27,1,14,65,1 P186,76 L011DA171804001E P14,1140,186,76 L011DA171800");
				tempString.append(mode[0]);// con mode
				tempString.append(power[0]);// power
				tempString.append(mode[1]);// mode
				tempString.append(power[1]);// power
				tempString.append(" L00000");// com tail
				tempString.append(temperature);// temp
				tempString.append(wind);// fan
				tempString.append(swing);// updown
				tempString.append("0020");// leftright
				tempString.append(crc[0]);
				tempString.append(" P14\r\n");
				break;
			default:
				break;
		}
		Log.d("air", tempString.toString());
		return tempString.toString();
	}

	// 校验值为各字节之和的低8位
	private static String[] getCrc(int model, String[] power, String[] mode, String temperature, String wind,
			String swing)
	{
		String[] crc = null;
		byte[] temp;
		String tempHex;
		// crcByte is signed, so the running sum wraps at 8 bits, and the 0xFF mask maps it to 0 to
		// 255 before formatting: 0x11 + 0xDA = 0xEB wraps to -21, and -21 & 0xFF = 235, which
		// prints as "EB".
		byte crcByte = 0;
		switch(model)
		{
			case DAIKIN1:
				crc = new String[1];
				// Fragment widths keep this string an even number of hex digits (one digit each
				// for mode, power and wind, two for swing and temperature), since hexString2Byte
				// drops an odd trailing digit.
				temp = StringTools.hexString2Byte("11DA2701D3" + mode[0] + power[0] + swing + "0000" + temperature
						+ "0" + wind + "00");
				for(int i = 0; i < temp.length; i++)
					crcByte += temp[i];
				tempHex = Integer.toHexString(crcByte & 0xFF).toUpperCase();
				// A low byte below 0x10 prints as one digit, so it is padded to keep the checksum
				// two characters wide.
				if(tempHex.length() == 1)
					tempHex = "0" + tempHex;
				crc[0] = tempHex;
				break;
			case DAIKIN3:
				crc = new String[1];
				temp = StringTools.hexString2Byte("11DA270000" + mode[0] + power[0] + temperature + "00" + wind + swing
						+ "000000000000C00000");
				for(int i = 0; i < temp.length; i++)
					crcByte += temp[i];
				tempHex = Integer.toHexString(crcByte & 0xFF).toUpperCase();
				if(tempHex.length() == 1)
					tempHex = "0" + tempHex;
				crc[0] = tempHex;
				break;
			case DAIKIN6:
				crc = new String[1];

				temp = StringTools.hexString2Byte("11DA171800" + mode[0] + power[0] + mode[1] + power[1] + "0000"
						+ temperature + wind + swing + "0020");
				for(int i = 0; i < temp.length; i++)
					crcByte += temp[i];
				tempHex = Integer.toHexString(crcByte & 0xFF).toUpperCase();
				if(tempHex.length() == 1)
					tempHex = "0" + tempHex;
				crc[0] = tempHex;
				break;
			default:
				break;
		}
		return crc;
	}

	// 从温度控件获取温度代码
	public static String getTemperature(int model, int temperature)
	{
		String result = null;
		switch(model)
		{
			case DAIKIN1:
				// The code rises by 2 per degree from a base at 16 degrees: here 25 degrees gives
				// (25 - 16) * 2 + 14 = 32, hex "20", while DAIKIN3 uses base 32, so 30 degrees
				// gives 60, hex "3C".
				result = Integer.toHexString((temperature - 16) * 2 + 14).toUpperCase();
				break;
			case DAIKIN3:
				result = Integer.toHexString((temperature - 16) * 2 + 32).toUpperCase();
				break;
			case DAIKIN6:
				result = Integer.toHexString((temperature - 16) * 2 + 14).toUpperCase();
				break;
		}
		// 16 gives 14, one hex digit "E"; the frames take two.
		if(result != null && result.length() == 1)
			result = "0" + result;
		return result;
	}

	// 获取电源代码，因为电源代码可能是多个，所以返回字符串数组
	public static String[] getPower(int model, int on)
	{
		String[] result = null;
		switch(model)
		{
			case DAIKIN1:
				result = new String[1];
				// Any nonzero value of on selects the on code.
				result[0] = on == 0 ? "0" : "1";
				break;
			case DAIKIN3:
				result = new String[1];
				result[0] = on == 0 ? "0" : "1";
				break;
			case DAIKIN6:
				// getTotalCmd places the two-digit code right after mode[0] and the one-digit code
				// right after mode[1].
				result = new String[2];
				result[0] = on == 0 ? "00" : "04";
				result[1] = on == 0 ? "0" : "1";
				break;
		}
		return result;
	}

	// 从模式控件获取模式代码
	public static List<AirconMode> getMode(int model)
	{
		// Entries are added in id order 0 to 4, so list position equals id. Each DAIKIN6 entry
		// holds its two-digit fragment first, which lines up with mode[0] in getTotalCmd. An
		// unknown model returns null, not an empty list.
		List<AirconMode> mode = null;
		switch(model)
		{
			case DAIKIN1:
				mode = new ArrayList<AirconMode>();
				mode.add(createMode(0, "AUTO", new String[] { "1" }));
				mode.add(createMode(1, "COOL", new String[] { "3" }));
				mode.add(createMode(2, "DRY", new String[] { "2" }));
				mode.add(createMode(3, "FAN", new String[] { "6" }));
				mode.add(createMode(4, "HEAT", new String[] { "4" }));
				break;
			case DAIKIN3:
				mode = new ArrayList<AirconMode>();
				mode.add(createMode(0, "AUTO", new String[] { "0" }));
				mode.add(createMode(1, "COOL", new String[] { "3" }));
				mode.add(createMode(2, "DRY", new String[] { "2" }));
				mode.add(createMode(3, "FAN", new String[] { "6" }));
				mode.add(createMode(4, "HEAT", new String[] { "4" }));
				break;
			case DAIKIN6:
				mode = new ArrayList<AirconMode>();
				mode.add(createMode(0, "AUTO", new String[] { "73", "3" }));
				mode.add(createMode(1, "COOL", new String[] { "23", "2" }));
				mode.add(createMode(2, "DRY", new String[] { "23", "7" }));
				mode.add(createMode(3, "FAN", new String[] { "63", "0" }));
				mode.add(createMode(4, "HEAT", new String[] { "73", "1" }));
				break;
		}
		return mode;
	}

	public static List<AirconWind> getWind(int model)
	{
		// AUTO has id 0 but is added last, and DAIKIN6 has only LOW and AUTO, so look up a wind
		// setting by id, not by list position.
		List<AirconWind> wind = new ArrayList<AirconWind>();
		switch(model)
		{
			case DAIKIN1:
				wind.add(createWind(1, "LOW", "3"));
				wind.add(createWind(2, "MID", "5"));
				wind.add(createWind(3, "HIGH", "7"));
				wind.add(createWind(0, "AUTO", "A"));
				break;
			case DAIKIN3:
				wind.add(createWind(1, "LOW", "3"));
				wind.add(createWind(2, "MID", "5"));
				wind.add(createWind(3, "HIGH", "7"));
				wind.add(createWind(0, "AUTO", "A"));
				break;
			case DAIKIN6:
				wind.add(createWind(1, "LOW", "1"));
				wind.add(createWind(0, "AUTO", "3"));
				break;
		}
		return wind;
	}

	public static List<AirconSwing> getSwing(int model)
	{
		// DAIKIN1 swing codes have two hex digits and the others one, matching the width each
		// model's frame and checksum string give swing.
		List<AirconSwing> swing = new ArrayList<AirconSwing>();
		switch(model)
		{
			case DAIKIN1:
				swing.add(createSwing(0, "AUTO", "F1"));
				swing.add(createSwing(1, "MAN", "01"));
				break;
			case DAIKIN3:
				swing.add(createSwing(0, "AUTO", "A"));
				swing.add(createSwing(1, "MAN", "3"));
				break;
			case DAIKIN6:
				swing.add(createSwing(0, "AUTO", "5"));
				swing.add(createSwing(1, "MAN", "6"));
				break;
		}
		return swing;
	}

	public static AirconMode createMode(int id, String name, String[] cmd)
	{
		AirconMode mode = new AirconMode();
		mode.id = id;
		mode.name = name;
		mode.cmd = cmd;
		return mode;
	}

	public static AirconWind createWind(int id, String name, String cmd)
	{
		AirconWind wind = new AirconWind();
		wind.id = id;
		wind.name = name;
		wind.cmd = cmd;
		return wind;
	}

	public static AirconSwing createSwing(int id, String name, String cmd)
	{
		AirconSwing swing = new AirconSwing();
		swing.id = id;
		swing.name = name;
		swing.cmd = cmd;
		return swing;
	}

	/**
	 * These are the model codes switched on throughout this class; AirModel.getModel returns the
	 * same three values for brand 102.
	 */
	public static final int	DAIKIN1	= 100;
	public static final int	DAIKIN3	= 101;
	public static final int	DAIKIN6	= 102;
}
