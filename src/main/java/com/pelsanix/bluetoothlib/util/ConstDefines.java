/*
 * Holds build-time flags, intensity levels and size limits shared by the library. It also has one
 * helper that makes sure the parameter folder exists under external storage and returns its path.
 */
package com.pelsanix.bluetoothlib.util;

import android.os.Environment;

import java.io.File;

public class ConstDefines {   
	public static final boolean BURN_DATA = true;     // 是否需要烧录数据；
	public static final boolean INDEPENDENCE_RUN = true; //烧录数据完成后，是否需要独立运行；
	
	public static final int DEFAULT_PAD = 0;
	
	public static final int DEFAULT_INTENSION_VAL = 1;  // 弱的强度
	public static final int MIDDLE_INTENSION_VAL = 20;  // 中的强度
	public static final int STRONG_INTENSION_VAL = 45;  // 强的强度
	
	public static final int GENTLE_INTENSION_VAL = 15;// 柔的强度
	public static final int MAX_INTENSION_VAL = 60;     // 最强的强度值；

	public static final int DEFAULT_REPEAT = 0; // 默认重复几个完整的循环
	public static final int DEFAULT_PARAMMODE = 0x00; // 参数模式；
	public static final int DEFAULT_PLANEPOINT = 0;

	public static final int MAX_LENGTH_LIMIT_FROM_DEVICE = 31;

	/**
	 * 以下部分为关于网络下载参数相关的设置
	 */
	public static final boolean HTTP_DOWNLOAD_PARAM = false; // 是否需要从网络上下载参数文件；
	public static final String HTTP_PARAM_URL_PATTERN = "http://203.0.113.10:2345/testcase/";

	public static final String PARAM_DIR_NAME = "imbod";
	
	/**
	 * Creates the folder with a single mkdir, so only the last path level is made. The returned
	 * path always ends in a slash: for example "<storage>/imbod" becomes "<storage>/imbod/".
	 */
	public static String getParamDownloadPath(){
		String prefixPath = Environment.getExternalStorageDirectory() + "/";
		String downloadPathStr = prefixPath + ConstDefines.PARAM_DIR_NAME;
		File downloadFile = new File(downloadPathStr);
		if (!downloadFile.exists()) {
			downloadFile.mkdir();
		}

		// Compares the last character with "/" and appends a slash only when it is missing, so a
		// trailing slash is never doubled.
		if (!downloadPathStr.substring(downloadPathStr.length() - 1)
				.equalsIgnoreCase("/")) {
			downloadPathStr += "/";
		}
		return downloadPathStr;		
	}

}
