/*
 * Reply text with an int type; side constants LEFT_SIDE is 0 and RIGHT_SIDE is 1.
 */
package com.drararia.klikr.bean;

public class VoiceReplyBean
{
	public int		type;
	public String	info;
	public static final int LEFT_SIDE = 0;
	public static final int RIGHT_SIDE = 1;
}
