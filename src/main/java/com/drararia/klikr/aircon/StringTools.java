/*
 * Converts a hex-digit string to bytes, two characters per byte. uniteBytes decodes each character
 * with Byte.decode, shifts the first left by 4 and XORs in the second, so "DA" gives 0xD0 ^ 0x0A =
 * 0xDA. An odd last character is dropped, a bad digit yields byte 0, and null input gives an empty
 * array.
 */
package com.drararia.klikr.aircon;

public class StringTools
{
	public static byte[] hexString2Byte(String strData)
	{
		byte[] newByteArray = null;
		try
		{
			newByteArray = new byte[strData.length() / 2];
			byte[] tempByteArray = strData.getBytes();
			for(int i = 0; i < strData.length() / 2; i++)
			{
				newByteArray[i] = uniteBytes(tempByteArray[i * 2], tempByteArray[i * 2 + 1]);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			newByteArray = new byte[] {};
		}

		return newByteArray;
	}

	public static byte uniteBytes(byte src0, byte src1)
	{
		byte result = 0;
		try
		{
			byte _b0 = Byte.decode("0x" + new String(new byte[] { (src0) })).byteValue();
			_b0 = (byte) (_b0 << 4);
			byte _b1 = Byte.decode("0x" + new String(new byte[] { src1 })).byteValue();
			result = (byte) (_b0 ^ _b1);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}
}
