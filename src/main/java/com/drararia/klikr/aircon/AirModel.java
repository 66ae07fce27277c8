/*
 * Returns model codes 100 to 102 for brand 102, and null for any other brand.
 */
package com.drararia.klikr.aircon;

public class AirModel
{
	public static int				model;

	public static int[]	getModel(int brand)
	{
		int[] model = null;
		switch(brand)
		{
			case 102:
				model = new int[] { 100, 101, 102 };
				break;
	
		}

		return model;
	}

}
