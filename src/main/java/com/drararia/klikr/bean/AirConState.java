/*
 * Air conditioner state as ints, plus a dev_local string.
 */
package com.drararia.klikr.bean;

public class AirConState
{
	public int	wind_mode;
	public int	wind_speed;
	public int	temp_state;
	public int	power_state;
	public int	mode_state;
	public String dev_local;
}
