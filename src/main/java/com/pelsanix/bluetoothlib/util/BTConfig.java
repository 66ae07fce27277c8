/*
 * Keeps one shared set of device settings in memory and persists them to a private
 * SharedPreferences file. Callers take the instance from getInstance and call load with a Context
 * to read stored values. They then change the values through setters and call save to write all
 * seven keys together. Most setters also raise a dirty flag, which load and save clear.
 */
package com.pelsanix.bluetoothlib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class BTConfig {

	public final static int	CONFIG_TYPE_INTENSION			= 1;
	public final static int	CONFIG_TYPE_PAD				    = 2;
	public final static int	CONFIG_TYPE_STRONG_GENTLE		= 3;
	public final static int	CONFIG_TYPE_PLANE_POINT			= 4;
	public final static int	CONFIG_TYPE_REPEAT			    = 5;
	public final static int	CONFIG_TYPE_MODE			    = 6;
	public final static int	CONFIG_TYPE_MODE_CATGORY	    = 7;
	
	
	/**
	 * Changing this name leaves any previously saved settings unread.
	 */
	private static final String PREF_NAME = "BodyTonerPref";
	
	/**
	 * Eagerly created instance returned by getInstance; the protected constructor still lets
	 * subclasses and same-package code create more.
	 */
	private static final BTConfig btConfig  = new BTConfig();
	
	/**
	 * Each field has one key, and load and save must use the same key for it or the value will not
	 * round-trip.
	 */
	private static final String  PARAM_KEY                 = "paramtype";
	private static final String  PARAM_CAT_KEY             = "paramcategory";
	private static final String  RED_WHITE_PAD_KEY         = "redpad";
	private static final String  POINT_PLANE_KEY           = "pointplane";
	private static final String  INTENSION_KEY 	           = "intension";
	private static final String  REPEAT_KEY                = "repeat";
	private static final String  GENTLE_STRONG_KEY         = "gentle";
	
	private int mParamType      = 0;
	private int mParamCategory  = 0;
	private int mRedWhitePadStatus = 0;
	private int mPlanePoint     = 0;
	private int mIntension      = 0;
	private boolean mRepeat     = false;
	private int  mGentleStrong  = 0;
	
	private boolean bDirty = false;
	
	public static BTConfig getInstance()
	{
		return btConfig;
	}

	protected BTConfig(){}
	
	/**
	 * Reads every field, defaulting to 0 or false, except intension, which defaults to 1. A
	 * category outside 0–2 is reset to 0, and an intension outside 0–60 is reset to 0, so a stored
	 * 75 loads as 0 rather than 1. Returns false only when the preferences object is null.
	 */
	public boolean load(Context context)
	{
		boolean bRet = false;
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		if(pref != null)
		{
			mParamType = pref.getInt(PARAM_KEY, 0);
			mParamCategory = pref.getInt(PARAM_CAT_KEY, 0);
			
			if(mParamCategory < 0 || mParamCategory > 2)
			{
				mParamCategory = 0;
			}
			
			mRedWhitePadStatus = pref.getInt(RED_WHITE_PAD_KEY, 0);
			mPlanePoint = pref.getInt(POINT_PLANE_KEY, 0);
			
			mIntension = pref.getInt(INTENSION_KEY, 1);
			if(mIntension < 0 || mIntension > 60)
			{
				mIntension = 0;
			}
			mRepeat = pref.getBoolean(REPEAT_KEY, false);
			mGentleStrong = pref.getInt(GENTLE_STRONG_KEY, 0);
			
			
			bDirty = false;
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * Writes all seven fields with commit, which blocks until stored. The commit result is
	 * ignored, so true only means an editor was obtained.
	 */
	public boolean save(Context context)
	{
		boolean bRet = false;
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		if(pref != null)
		{
			SharedPreferences.Editor editor = pref.edit();
			if(editor != null)
			{
				editor.putInt(PARAM_KEY, mParamType);
				editor.putInt(PARAM_CAT_KEY, mParamCategory);
				editor.putInt(RED_WHITE_PAD_KEY, mRedWhitePadStatus);
				editor.putInt(POINT_PLANE_KEY, mPlanePoint);
				editor.putInt(INTENSION_KEY, mIntension);
				editor.putBoolean(REPEAT_KEY, mRepeat);
				editor.putInt(GENTLE_STRONG_KEY, mGentleStrong);
				
				 editor.commit();
				 bDirty = false;
				 bRet = true;
			}
		}
		
		return bRet;
	}
	
	public void setParamType(int type)
	{
		mParamType = type;
		bDirty = true;
	}
	
	public int getParamType()
	{
		return mParamType;
	}

  public void setParamCategory(int nCategory)
  {
    mParamCategory = nCategory;
    bDirty = true;
  }
	
  public int getParamCategory()
  {
  	return mParamCategory;
  }
  
	public void setRedWhitePadStatus(int status)
	{
		mRedWhitePadStatus = status;
		bDirty = true;
	}
	
	public int getRedWhitePadStatus()
	{
		return mRedWhitePadStatus;
	}
	
  public void setPlanePoint(int nPlanePoint)
  {
    mPlanePoint = nPlanePoint;
    bDirty = true;
  }
  
  public int getPlanePoint()
  {
  	return mPlanePoint;
  }
  
	public void setIntension(int intension)
	{
		mIntension = intension;
		bDirty = true;
	}
	
	public int getIntension()
	{
		return mIntension;
	}
	
  public void setRepeat(boolean bRepeat)
  {
		mRepeat = bRepeat;
		bDirty = true;
  }
  
  public boolean getRepeat()
  {
  	return mRepeat;
  }
  
	public void setGentleStrong(int nGentleStrong)
	{
		mGentleStrong = nGentleStrong;
	}
	
	public int getGentleStrong()
	{
		return mGentleStrong;
	}
	
	/**
	 * Restores type, pad, plane/point, intension (1) and repeat; category and gentle/strong keep
	 * their values, and nothing is stored until save.
	 */
	public void resetToDefault()
	{
		setParamType(0);
		setRedWhitePadStatus(0);
		setPlanePoint(0);
		setIntension(1);
		setRepeat(false);
	}
	
}
