/*
 * Holds small helpers. One reads the action bar height in pixels from a dimension resource. The
 * other two load an asset and read a stream into one string.
 */
package com.drararia.klikr.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.drararia.klikr.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CommonUtils {
	
	public static  int getActionbarHeight (Context context ) {
		int actionBarHeight = context.getResources().getDimensionPixelSize(
				R.dimen.abc_action_bar_default_height_material);
		return 		actionBarHeight;
	}
	
	/**
	 * Returns null and prints the stack trace if the asset can't be opened or read.
	 */
	public static String getAssetText(Context ctx, String path)
	{
	    String text = null;
	    try
	    {
	        AssetManager assetManager = ctx.getAssets();
	        InputStream inputStream = assetManager.open(path);
	        text = readFileContent(inputStream);
	        inputStream.close();
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    return text;
	}
	public static String readFileContent(InputStream inputStream) throws IOException
	{
	    // The reader decodes with the platform default charset, and closing it also closes the
	    // stream.
	    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
	    StringBuilder sBuffer = new StringBuilder();
	    String line = "";
	    while ((line = br.readLine()) != null)
	    {
	        // Each line is trimmed and appended with no separator, so lines " a " and "b" become
	        // "ab".
	        sBuffer.append(line.trim());
	    }
	    br.close();  
	    return sBuffer.toString();
	}

}
