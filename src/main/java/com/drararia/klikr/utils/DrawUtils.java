/*
 * Builds lists of LearningBean key records. getPanel maps a panel type to a fixed list of key
 * codes through getKeysId and loads each code with MyDbUtils.getKeyList. It drops codes with no
 * record and stamps each remaining bean with the device MAC, the stored email address and an empty
 * study command. getStudyList reads every row of the t_temp_tv table into beans by column
 * position.
 */
package com.drararia.klikr.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsanix.bluetoothlib.util.KLog;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.db.MyDbUtils;

import java.util.ArrayList;
import java.util.List;

public class DrawUtils {

	/**
	 * key_id must be a type getKeysId handles; for any other value keysId is null and the loop
	 * throws a NullPointerException.
	 */
	public static List<LearningBean> getPanel(Context ctx, int key_id, String dev_mac) {
		int[] keysId = DrawUtils.getKeysId(key_id);
		List<LearningBean> list = new ArrayList<LearningBean>();
		String emailAddr = PreferenceUtils.getEmailAddr(ctx);
		for (int i = 0; i < keysId.length; i++) {
			LearningBean keyList2 = MyDbUtils.getKeyList(ctx, keysId[i]);
			if (keyList2 != null) {
				list.add(keyList2);
			} else {
				KLog.d("null = " + keysId[i]);
			}
		}
		// Beans keep the order of getKeysId, less missing codes, and these fields overwrite
		// whatever the database record held.
		for (int i = 0; i < list.size(); i++) {
			LearningBean learningBean = list.get(i);
			learningBean.dev_local = dev_mac;
			learningBean.study_cmd = "";
			learningBean.user = emailAddr;
		}
		return list;
	}

	/**
	 * For {1, 2} this returns " where key_code = 1 or key_code = 2"; for an empty array it returns
	 * just " where".
	 */
	private static String generateSQLQuery(int[] keysId) {
		StringBuilder query = new StringBuilder();
		query.append(" where");
		for (int i = 0; i < keysId.length; i++) {
			if (i != 0) {
				query.append(" or");
			}
			query.append(" key_code = " + keysId[i]);
		}
		KLog.d(query.toString());
		return query.toString();
	}

	/**
	 * Returns the key codes shown for a panel type, in display order. Types 1 and 3 through 10 are
	 * handled; any other value, including 2, returns null.
	 */
	public static int[] getKeysId(int key_id) {
		int[] keysId = null;
		switch (key_id) {
		case 1:
			keysId = new int[] { 1, 2, 3, 4, 5, 6,
					7, 8, 51,
					9, 10, 11,
					12, 13, 14,
					15, 16, 17,
					18, 19, 20,
					21, 22, 23,
					24, 25, 26,
					27, 28, 29,
					30, 31,
					40 };
			break;

		case 3:
			keysId = new int[] {
					1, 2, 3,
					34, 35, 36, 37,
					8, 51, 9,
					10, 11, 12,
					13, 14, 15,
					16, 17,
					22, 23, 24,
					25, 26, 27,
					28, 29, 30,
					31, 40 };
			break;

		case 4:
			keysId = new int[] {
					1, 2, 3,
					32, 33, 6, 7,
					8, 51, 9,
					10, 11, 12,
					13, 14, 15,
					16, 17,
					18, 19, 20,
					21, 22, 23,
					24, 25, 26,
					27, 28, 29,
					30, 31,
					40 };
			break;

		case 5:
			keysId = new int[] {1,
					43, 41, 42,
					5, 6, 7, 8,
					51,
					9, 10, 11,
					12, 13, 14,
					15, 16, 17,
					22,
					23, 24, 25,
					26, 27, 28,
					29, 30, 31,
					40
			};
			break;
		case 6:
			keysId = new int[] {
					1,
					13, 14, 18, 19, 20, 21
			};

			break;
		case 7:
			keysId = new int[] {
					10,
					8, 51,
					13, 14, 15,
					16, 17
			};
			break;

		case 8:
			keysId = new int[] {
					11,
					38, 10,
					36, 8, 51, 37,
					13, 14, 15,
					16, 17
			};
			break;

		case 9:
			keysId = new int[] {
					10,
					49, 50,
					39,
					36, 8, 51, 37,
					13, 14, 15,
					16, 17
			};
			break;

		case 10:
			keysId = new int[] {
					1, 2, 3, 4, 5, 6,
					7, 8, 51,
					9, 10, 11,
					12, 13, 14,
					15, 16, 17,
					53, 54, 55, 56,
					57, 58, 59, 60, 61
			};
			break;

		}
		return keysId;
	}

	/**
	 * Returns null when the database can't be opened or the table has no rows, and otherwise one
	 * bean per row; the database is closed in both row cases.
	 */
	public static List<LearningBean> getStudyList(Context ctx) {
        SQLiteDatabase db = MyDbUtils.openDatabase(ctx);
        List<LearningBean> moreInfo = null;
        
        if(db != null){
        	moreInfo = new ArrayList<LearningBean>();
        	String queryAll = "select * from t_temp_tv;";
        	Cursor cursor = db.rawQuery(queryAll, null);
        	if (cursor != null && cursor.getCount() > 0) {
        		while(cursor.moveToNext()){
        			// Columns are read by index: 2 key code, 3 name, 4 icon, 7 study command, 8
        			// uploaded flag, 10 unique id, 11 device MAC. A change to the table's column
        			// order breaks this mapping.
        			int keyCode = cursor.getInt(2);
        			String keyName = cursor.getString(3);
        			String studyCode = cursor.getString(7);
        			String unknown = cursor.getString(10);
        			String curr_device_mac = cursor.getString(11);
        			int uploaded = cursor.getInt(8);
        			String studyIcon = cursor.getString(4);
        			LearningBean BrandBean = new LearningBean();
        			BrandBean.key_code = keyCode;
        			BrandBean.key_name = keyName;
        			BrandBean.study_cmd = studyCode;
        			BrandBean.unique_id = unknown;
        			BrandBean.dev_local = curr_device_mac;
        			BrandBean.is_uploaded = uploaded;
        			BrandBean.study_icon = studyIcon;
        			moreInfo.add(BrandBean);
        		}
        		cursor.close();
        		db.close();
        	}else {
        		if (cursor != null) {
        			cursor.close();
        		}
        		db.close();
				// An empty table yields null rather than an empty list, so callers must treat null
				// as "no rows".
				moreInfo = null;
			}
		}
        return moreInfo;
	}

}
