/*
 * Provides static helpers over a prebuilt SQLite file, remote.db, covering rooms, devices, learned
 * infrared keys, the infrared key catalogue, device types, air-conditioner panel state, firmware
 * update records, a version row and a pending-delete queue. Each data method opens its own
 * connection through openDatabase, runs one statement or a few, and on its normal path closes the
 * cursor and the connection before returning. When the file is missing or empty, a method writes
 * nothing and returns a fixed fallback: null, 0, -1, 1, false or an empty string. Table names come
 * from getTableName through the int constants. Query results are copied into bean fields by column
 * position. Most user-data statements also filter on the user column with the passed email value,
 * and some methods call others that open a second connection of their own.
 */
package com.drararia.klikr.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsanix.bluetoothlib.util.KLog;
import com.drararia.klikr.bean.AirConState;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.DeviceTypeBean;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.bean.RoomInfo;
import com.drararia.klikr.bean.RoomTypeBean;
import com.drararia.klikr.bean.SearchDeviceBean;
import com.drararia.klikr.utils.MyResUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 操作数据库的工具类
 */
public class MyDbUtils {
	/**
	 * Selector codes for getTableName, one per table, numbered 0 to 19 without gaps. Each case in
	 * that switch maps one of these codes to a table name, so a new table needs both a constant
	 * here and a matching case there.
	 */
	public static final int	BRAND				= 0;
	public static final int	MACHINE_TYPE		= 1;
	public static final int	IR_MACHINE			= 2;
	public static final int	IR_FORMAT			= 3;
	public static final int	IR_KEY				= 4;
	public static final int	IR_RED				= 5;
	public static final int	RED_VALUE			= 6;
	public static final int	IR_TYPE				= 7;
	public static final int	USER				= 8;
	public static final int	USER_INFO			= 9;
	public static final int	ROOM				= 10;
	public static final int	DEVICE_LIST			= 11;
	public static final int	IR_STUDY			= 12;
	public static final int	OPTER_LOG			= 13;
	public static final int	ROOM_TYPE			= 14;
	public static final int	DEVICE_TYPE			= 15;
	public static final int	AIRCON_LIST			= 16;
	public static final int	AIRCON_STATE		= 17;
	public static final int	UPDATE_RECORD		= 18;
	public static final int	DELETE				= 19;
	
	/**
	 * 打开已存在的数据库文件，文件不存在或为空时返回null
	 */
	public static SQLiteDatabase openDatabase(Context context) {
		// Stays null unless the file check passes and the open succeeds, so every caller tests for
		// null before using the connection.
		SQLiteDatabase database = null;
		try {
			// getDatabasePath resolves remote.db inside the app's private database directory. The
			// file has to be placed there beforehand, because nothing here creates it when it is
			// absent or has zero length.
			String dbDirName = context.getDatabasePath("remote.db").getPath();// 数据库文件路径
			File databaseFile = new File(dbDirName);// 要载入的数据库文件
			// The length check rejects a zero-byte file, which openOrCreateDatabase would
			// otherwise open as an empty database without any of the tables the queries below rely
			// on.
			if (databaseFile.exists() && databaseFile.length() > 0) {
				// 存在，直接打开和操作数据库
				database = SQLiteDatabase.openOrCreateDatabase(dbDirName, null);
			}
		} catch (Exception e) {
		}
		// Any exception from the path lookup or the open is swallowed, so a failure looks the same
		// to callers as a missing file: a null result.
		return database;
	}
	
	/**
	 *
	 * 获取数据库的表名
	 * @params type
	 * @return java.lang.String
	 */
	public static String getTableName(int type) {
		// An unknown code falls to the default branch and leaves this null. For example,
		// getTableName(ROOM), which is 10, returns t_room, while getTableName(20) returns null.
		String tableName = null;
		switch (type) {
		case BRAND:
			tableName = "t_brand";
			break;
		case MACHINE_TYPE:
			tableName = "t_machine_type";
			break;
		case IR_MACHINE:
			tableName = "t_ir_machine";
			break;
		case IR_FORMAT:
			tableName = "t_ir_format";
			break;
		case IR_KEY:
			tableName = "t_ir_key";
			break;
		case IR_RED:
			tableName = "t_red";
			break;
		case RED_VALUE:
			tableName = "t_red_value";
			break;
		case IR_TYPE:
			tableName = "t_ir_type";
			break;
		case USER:
			tableName = "t_user";
			break;
		case USER_INFO:
			tableName = "t_user_info";
			break;
		case ROOM:
			tableName = "t_room";
			break;
		case DEVICE_LIST:
			tableName = "t_device_list";
			break;
		case IR_STUDY:
			tableName = "t_ir_study";
			break;
		case OPTER_LOG:
			tableName = "t_opter_log";
			break;
		case ROOM_TYPE:
			tableName = "t_room_type";
			break;
		case DEVICE_TYPE:
			tableName = "t_device_type";
			break;
		case AIRCON_LIST:
			tableName = "t_aircon_list";
			break;
		case AIRCON_STATE:
			tableName = "t_aircon_state";
			break;
		case UPDATE_RECORD:
			tableName = "t_update_record";
			break;
		case DELETE:
			tableName = "t_delete";
			break;
		default:
			break;
		}
		return tableName;
	}
	
	/**
	 * 补充数据库的过程中的SQL语句
	 * @params version
	 * @return java.util.List<java.lang.String>
	 */
	public static List<String> sqlSentence(int version) {
		// Statements are grouped by database version, and only version 100 has a case. Any other
		// version yields an empty list, so updateDBData then runs nothing.
		String[] sql = null;
		List<String> list = new ArrayList<String>();
		switch (version) {
			case 100:
				// For version 100, the first statement switches device type 9 to ir_type 10 with
				// the television_bg background. The rest insert key codes 53 to 61 into t_ir_key,
				// each with keys_count 2, which getKeyCounts later reports for those codes.
				sql = new String[] {
						"update t_device_type set ir_type=10, background='television_bg' where type_id = 9;",
						"insert into t_ir_key(key_code, key_name, key_display, key_icon, keys_count) values(53, 'TV', 'device_add_television', 'television_icon', 2);",
						"insert into t_ir_key(key_code, key_name, key_display, key_icon, keys_count) values(54, 'BLUE_RAY', 'device_add_bluray', 'blu_ray_player_icon', 2);",
						"insert into t_ir_key(key_code, key_name, key_display, key_icon, keys_count) values(55, 'CABLE_BOX', 'device_add_cable_box', 'cable_box', 2);",
						"insert into t_ir_key(key_code, key_name, key_display, key_icon, keys_count) values(56, 'CD', 'device_add_cd', 'cd_icon', 2);",
						"insert into t_ir_key(key_code, key_name, key_display, key_icon, keys_count) values(57, 'DVD', 'device_add_dvd', 'dvd_player_icon', 2);",
						"insert into t_ir_key(key_code, key_name, key_display, key_icon, keys_count) values(58, 'SPEAKER', 'device_add_speaker', 'speaker_icon', 2);",
						"insert into t_ir_key(key_code, key_name, key_display, key_icon, keys_count) values(59, 'PROJECTOR', 'device_add_projector', 'projector_icon', 2);",
						"insert into t_ir_key(key_code, key_name, key_display, key_icon, keys_count) values(60, 'AV', 'device_add_av', 'audio_video_icon', 2);",
						"insert into t_ir_key(key_code, key_name, key_display, key_icon, keys_count) values(61, 'VCR', 'device_add_vcr', 'vcr_icon', 2);"
				};
				// Arrays.asList gives a fixed-size view, so its entries are copied into the
				// growable list that is returned.
				List<String> temp = Arrays.asList(sql);
				list.addAll(temp);
				break;
		}
		return list;
	}
	
	/**
	 * 更新数据库的数据
	 * @params context
	 * @params version
	 * @return void
	 */
	public static void updateDBData(Context context, int version){
		// Runs the statements from sqlSentence on one fresh connection. A missing or empty file
		// skips the whole update without error.
		SQLiteDatabase database = openDatabase(context);
		if ((database != null) && database.isOpen()) {
			//一句话只能执行一种insert、delete、update、create、drop或begin、end、rollback等SQL语句中的一种。
			List<String> list = sqlSentence(version);
			// Statements execute in list order with no surrounding transaction. If execSQL throws
			// partway, the earlier statements stay applied and the later ones are not run.
			for (int i = 0; i < list.size(); i++){
				String sql = list.get(i);
				// An empty Object array means no bind arguments, so each list entry must be one
				// complete literal statement.
				database.execSQL(sql, new Object[0]);
			}
			database.close();
		}
	}
	
	/**
	 * 获取数据库的版本号
	 * @params context
	 * @return java.lang.String
	 */
	public static String getVersion(Context context) {
		// Reads version_name from t_version. It returns null when the file is missing or when the
		// table does not hold exactly one row.
		SQLiteDatabase database = openDatabase(context);
		if (database == null) {
			return null;
		} else {
			String version;
			String sql = "select version_name from t_version;";
			Cursor cursor = database.rawQuery(sql, null);
			// Exactly one row is required: zero rows or several rows both give null, rather than
			// picking one of them.
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				version = cursor.getString(0);
				cursor.close();
				database.close();
			} else {
				version = null;
				database.close();
			}
			return version;
		}
	}
	
	/**
	 * 更新数据库的版本号
	 * @params version
	 * @params context
	 * @return void
	 */
	public static void updateVersion(String version, Context context) {
		// The update has no where clause, so every row of t_version receives the new version_name.
		// With an empty table, nothing is stored and getVersion keeps returning null.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String sql = "update t_version set version_name = ?;";
			db.execSQL(sql, new Object[] { version });
			db.close();
		}
	}
	
	/**
	 * 从数据库获取房间的list
	 * @params context
	 * @params email
	 * @return java.util.List<RoomInfo>
	 */
	public static List<RoomInfo> getRoomInfoList(Context context, String email) {
		// Returns null both when the file is missing and when the user has no rooms; it never
		// returns an empty list.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			List<RoomInfo> list = new ArrayList<RoomInfo>();
			// ORDER BY room_index makes the list follow the order written by updateRoomIndex.
			String sql = "select * from " + getTableName(ROOM) + " where user = ? ORDER BY room_index;";
			Cursor cursor = db.rawQuery(sql, new String[] { email });
			if ((cursor != null) && (cursor.getCount() > 0)) {
				// Fields are read by column position, so these indexes depend on the column order
				// of t_room. Adding or reordering columns there would shift every getString and
				// getInt below.
				while (cursor.moveToNext()) {
					RoomInfo bean = new RoomInfo();
					bean.room_name = cursor.getString(1);
					bean.room_icon = cursor.getString(4);
					bean.room_type = cursor.getInt(2);
					bean.unique_id = cursor.getString(5);
					bean.is_uploaded = cursor.getInt(6);
					bean.create_time = cursor.getString(7);
					bean.lastDeviceId = cursor.getInt(8);
					bean.is_share = cursor.getInt(9);
					bean.user = cursor.getString(10);
					bean.local_id = cursor.getString(11);
					bean.room_index = cursor.getInt(12);
					// For each row, getDeviceCountByRoom opens its own connection and counts this
					// room's device rows while the outer cursor is still open.
					bean.counts = getDeviceCountByRoom(context, bean.local_id, email);
					list.add(bean);
				}
				cursor.close();
				db.close();
			} else {
				cursor.close();
				db.close();
				list = null;
			}
			return list;
		}
	}
	
	/**
	 * 根据本地的ID获取该房间的名字
	 * @params context
	 * @params room_local
	 * @params email
	 * @return java.lang.String
	 */
	public static String getRoomNameByLocal(Context context, String room_local, String email) {
		// Looks up by local_id together with user, and returns a name only when exactly one room
		// matches; otherwise it returns null.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			String sql = "select room_name from " + getTableName(ROOM) + " where local_id = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { room_local, email });
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				String room_name = cursor.getString(0);
				cursor.close();
				db.close();
				return room_name;
			} else {
				cursor.close();
				db.close();
				return null;
			}
		}
	}
	
	/**
	 * 根据本地的ID获取该房间的所有数据
	 * @params context
	 * @params local_id
	 * @params email
	 * @return RoomInfo
	 */
	public static RoomInfo getRoomInfo(Context context, String local_id, String email) {
		// Reads the same positions as getRoomInfoList except position 8, so lastDeviceId keeps the
		// bean's default value here.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			String sql = "select * from " + getTableName(ROOM) + " where local_id = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { local_id, email });
			// Two rooms that share a local_id for one user count as no match and produce null.
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				RoomInfo bean = new RoomInfo();
				bean.room_name = cursor.getString(1);
				bean.room_type = cursor.getInt(2);
				bean.room_icon = cursor.getString(4);
				bean.unique_id = cursor.getString(5);
				bean.is_uploaded = cursor.getInt(6);
				bean.create_time = cursor.getString(7);
				bean.is_share = cursor.getInt(9);
				bean.user = cursor.getString(10);
				bean.local_id = cursor.getString(11);
				bean.room_index = cursor.getInt(12);
				// counts is filled by a separate query on the device table for this room's
				// local_id.
				bean.counts = getDeviceCountByRoom(context, bean.local_id, email);
				cursor.close();
				db.close();
				return bean;
			} else {
				cursor.close();
				db.close();
				return null;
			}
		}
	}
	
	/**
	 * 获取房间的排列位置顺序
	 * @params context
	 * @params local_id
	 * @params email
	 * @return int
	 */
	public static int getRoomIndex(Context context, String local_id, String email) {
		// Fetches the whole row only to take position 12, the same position getRoomInfoList maps
		// to room_index.
		SQLiteDatabase db = openDatabase(context);
		if (db != null) {
			String sql = "select * from " + getTableName(ROOM) + " where local_id = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { local_id, email });
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				int index = cursor.getInt(12);
				cursor.close();
				db.close();
				return index;
			} else {
				cursor.close();
				db.close();
			}
		}
		// -1 signals a missing file, or a local_id that does not match exactly one room for the
		// user.
		return -1;
	}
	
	/**
	 * 获取当前是否存在相同的房间
	 * @params context
	 * @params unique_id
	 * @params email
	 * @return int
	 */
	public static int getRoomInfoUnique(Context context, String unique_id, String email) {
		// count(*) always yields one row, so the returned number is how many of the user's rooms
		// carry this unique_id. A result of 0 means none, and 0 is also returned when the file is
		// missing.
		SQLiteDatabase db = openDatabase(context);
		if (db != null) {
			String sql = "select count(*) from " + getTableName(ROOM) + " where unique_id = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { unique_id, email });
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				int count = cursor.getInt(0);
				cursor.close();
				db.close();
				return count;
			} else {
				cursor.close();
				db.close();
			}
		}
		return 0;
	}
	
	/**
	 * 获取本地id的房间是否存在
	 * @params context
	 * @params local_id
	 * @params email
	 * @return int
	 */
	public static int getRoomInfoLocal(Context context, String local_id, String email) {
		// Same counting pattern as getRoomInfoUnique but on local_id; a result above 0 means the
		// local room is already stored.
		SQLiteDatabase db = openDatabase(context);
		if (db != null) {
			String sql = "select count(*) from " + getTableName(ROOM) + " where local_id = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { local_id, email });
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				int count = cursor.getInt(0);
				cursor.close();
				db.close();
				return count;
			} else {
				cursor.close();
				db.close();
			}
		}
		return 0;
	}
	
	/**
	 * 获取该用户的房间数
	 * @params context
	 * @params email
	 * @return int
	 */
	public static int getRoomCount(Context context, String email) {
		// Counts every room stored for the user, returning 0 when the file is missing.
		SQLiteDatabase db = openDatabase(context);
		if (db != null) {
			String sql = "select count(*) from " + getTableName(ROOM) + " where user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { email });
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				int count = cursor.getInt(0);
				cursor.close();
				db.close();
				return count;
			} else {
				cursor.close();
				db.close();
			}
		}
		return 0;
	}
	
	/**
	 * 保存房间数据
	 * @params bean
	 * @params context
	 * @return void
	 */
	public static void insertRoomInfo(RoomInfo bean, Context context) {
		// Inserts one room row. Nothing happens when the file is missing, and an SQL error thrown
		// by execSQL propagates to the caller.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			// Twelve columns pair with twelve placeholders and the twelve bound values, in the
			// same order. room_id always gets the constant 1, and reserved receives
			// bean.lastDeviceId.
			String sql = "insert into " + getTableName(ROOM) + "(room_id,room_name, room_icon,room_type, "
					+ "create_time, unique_id,is_share,user,is_uploaded,local_id,reserved,room_index) "
					+ "values(?,?,?,?,?,?,?,?,?,?,?,?);";
			// This array must stay aligned with the column list above; swapping two entries would
			// silently write values into the wrong columns.
			db.execSQL(sql, new Object[] { 1, bean.room_name, bean.room_icon, bean.room_type, bean.create_time,
					bean.unique_id, bean.is_share, bean.user, bean.is_uploaded, bean.local_id, bean.lastDeviceId,
					bean.room_index
			});
			db.close();
		}
	}
	
	/**
	 * 更新房间数据的uniqueId，并标记为已上传
	 * @params unique_id
	 * @params local_id
	 * @params context
	 * @return void
	 */
	public static void updateRoomUnique(String unique_id, String local_id, Context context, String email) {
		// Stores unique_id and sets is_uploaded to 1 in one statement, for the room matched by
		// local_id and user.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String sql = "update " + getTableName(ROOM) + " set unique_id = ?,is_uploaded = 1 "
					+ "where local_id = ? and user = ?;";
			db.execSQL(sql, new Object[] { unique_id, local_id, email });
			db.close();
		}
	}
	
	/**
	 * 更新房间的顺序位置
	 * @params context
	 * @params room_index
	 * @params local_id
	 * @params email
	 * @return void
	 */
	public static void updateRoomIndex(Context context, int room_index, String local_id, String email) {
		// Writes one room's room_index, which getRoomInfoList sorts by. Nothing here keeps indexes
		// distinct across a user's rooms.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String sql = "update " + getTableName(ROOM) + " set room_index = ? where local_id = ? and user = ?;";
			db.execSQL(sql, new Object[] { room_index, local_id, email });
			db.close();
		}
	}
	
	/**
	 * 更新最近进入的设备的本地id（保存在reserved字段中）
	 * @params dev_local
	 * @params room_local
	 * @params email
	 * @params context
	 * @return void
	 */
	public static void updateRoomLastDevLocal(String dev_local, String room_local, String email, Context context) {
		// dev_local goes into the reserved column: the same column insertRoomInfo fills from
		// lastDeviceId and getLastDevLocal reads back as a string.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String sql = "update " + getTableName(ROOM) + " set reserved = ? where local_id = ? and user = ?;";
			db.execSQL(sql, new Object[] { dev_local, room_local, email });
			db.close();
		}
	}
	
	/**
	 * 根据本地id更新房间的unique_id，并标记为已上传
	 * @params context
	 * @params unique_id
	 * @params local_id
	 * @params email
	 * @return void
	 */
	public static void updateRoomUniqueByLocal(Context context, String unique_id, String local_id, String email) {
		// Runs the same statement as updateRoomUnique; only the parameter order differs, with the
		// context first.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String sql = "update " + getTableName(ROOM) + " set unique_id = ?,is_uploaded = 1 "
					+ "where local_id = ? and user = ?;";
			db.execSQL(sql, new Object[] { unique_id, local_id, email });
			db.close();
		}
	}
	
	/**
	 * 根据房间名判断是否有相同的房间
	 * @params context
	 * @params room_name
	 * @return boolean
	 */
	public static boolean getRoomName(Context context, String room_name, String email) {
		// Returns true when any room with exactly this room_name exists for the user. It counts
		// the cursor's rows rather than reading them, and reports false when the file is missing.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return false;
		} else {
			String sql = "select room_id from " + getTableName(ROOM) + " where room_name = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { room_name, email });
			int count = cursor.getCount();
			cursor.close();
			db.close();
			return count != 0;
		}
	}
	
	/**
	 * 根据房间本地id号，获取该房间最近进入的设备的本地id
	 * @params context
	 * @params room_local
	 * @params email
	 * @return java.lang.String
	 */
	public static String getLastDevLocal(Context context, String room_local, String email) {
		// A missing file or no matching room yields an empty string, not null. When several rows
		// match, the first one returned is used.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return "";
		} else {
			String sql = "select reserved from " + getTableName(ROOM) + " where local_id = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { room_local, email });
			if ((cursor != null) && (cursor.getCount() > 0)) {
				cursor.moveToNext();
				String local_id = cursor.getString(0);
				cursor.close();
				db.close();
				return local_id;
			} else {
				cursor.close();
				db.close();
				return "";
			}
		}
	}
	
	/**
	 * 删除单个房间的数据
	 * @params context
	 * @params local_id
	 * @return void
	 */
	public static void deleteRoomInfo(Context context, String local_id, String email) {
		// Deletes only the room row. The room's devices and their learned keys are removed by
		// other calls, such as deleteDeviceAndCmdByRoom.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String sql = "delete from " + getTableName(ROOM) + " where local_id = ? and user = ?;";
			db.execSQL(sql, new Object[] { local_id, email });
			db.close();
		}
	}
	
	/**
	 * 从数据库中获取房间类型的list
	 * @params context
	 * @return java.util.List<RoomTypeBean>
	 */
	public static List<RoomTypeBean> getRoomTypeList(Context context) {
		// Returns null when the file is missing or when t_room_type has no rows.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			List<RoomTypeBean> list = new ArrayList<RoomTypeBean>();
			String sql = "select * from " + getTableName(ROOM_TYPE) + ";";
			Cursor cursor = db.rawQuery(sql, null);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					RoomTypeBean bean = new RoomTypeBean();
					bean.type_id = cursor.getInt(0);
					// The display name comes from MyResUtils keyed by type_id, not from the stored
					// column at position 1.
					bean.type_name = MyResUtils.getRoomName(bean.type_id);
					bean.img_url = cursor.getString(2);
					bean.isDefault = cursor.getInt(3);
					list.add(bean);
				}
				cursor.close();
				db.close();
			} else {
				cursor.close();
				db.close();
				list = null;
			}
			return list;
		}
	}
	
	/**
	 * 获取对应parent_id设备的子设备的list
	 * @params context
	 * @params parent_id
	 * @return java.util.List<DeviceTypeBean>
	 */
	public static List<DeviceTypeBean> getDeviceTypeList(Context context, int parent_id) {
		// parent_id is concatenated into the SQL as a number. With parent_id 3, the statement ends
		// in where parent = 3 ORDER BY type_id;, which returns that parent's child types in
		// ascending type_id order.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			List<DeviceTypeBean> list = new ArrayList<DeviceTypeBean>();
			String sql = "select * from " + getTableName(DEVICE_TYPE) + " where parent = " + parent_id
					+ " ORDER BY type_id;";
			Cursor cursor = db.rawQuery(sql, null);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					DeviceTypeBean bean = new DeviceTypeBean();
					bean.type_id = cursor.getInt(0);
					// As with room types, the name is resolved through MyResUtils.getDeviceName,
					// and position 1 is not read.
					bean.type_name = MyResUtils.getDeviceName(bean.type_id);
					bean.img_url = cursor.getString(2);
					bean.isDefault = cursor.getInt(3);
					bean.ir_type = cursor.getInt(5);
					list.add(bean);
				}
				cursor.close();
				db.close();
			} else {
				cursor.close();
				db.close();
				list = null;
			}
			return list;
		}
	}
	
	/**
	 * 获得设备的类型数量
	 * @params context
	 * @return int
	 */
	public static int getDeviceTypeCount(Context context) {
		// Counts every row of t_device_type by fetching them all and taking the cursor's row
		// count; it returns 0 when the file is missing.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return 0;
		} else {
			String sql = "select * from " + getTableName(DEVICE_TYPE) + ";";
			Cursor cursor = db.rawQuery(sql, null);
			int count = cursor.getCount();
			cursor.close();
			db.close();
			return count;
		}
	}
	
	/**
	 * 插入设备自定义的类型
	 * @params bean
	 * @params context
	 * @return void
	 */
	public static void insertDeviceType(DeviceTypeBean bean, Context context) {
		// Only four columns are written. Any other column of the new row, such as parent or
		// background, is left to the table's defaults.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String sql = "insert into " + getTableName(DEVICE_TYPE)
					+ "(type_id, type_name, img_url, is_default) values(?,?,?,?);";
			db.execSQL(sql, new Object[] { bean.type_id, bean.type_name, bean.img_url, bean.isDefault });
			db.close();
		}
	}
	
	/**
	 * 对应房间中该设备相同名字的个数
	 * @params context
	 * @params room_local
	 * @params email
	 * @return int
	 */
	public static int getDeviceNameCount(Context context, String dev_name, String room_local, String email) {
		// Counts the user's devices in one room whose dev_name equals the given name exactly; it
		// returns 0 when the file is missing.
		SQLiteDatabase db = openDatabase(context);
		if (db != null) {
			String sql = "select * from " + getTableName(DEVICE_LIST)
					+ " where dev_name = ? and room_local = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { dev_name, room_local, email });
			int count = cursor.getCount();
			cursor.close();
			db.close();
			return count;
		}
		return 0;
	}
	
	/**
	 * 从数据库获得房间对应的所有设备list
	 * @params context
	 * @params room_local
	 * @return java.util.List<DeviceListBean>
	 */
	public static List<DeviceListBean> getDeviceList(Context context, String room_local, String email) {
		// Unlike most list readers here, an empty result returns an empty list; null comes only
		// from a missing file.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			List<DeviceListBean> list = new ArrayList<DeviceListBean>();
			String sql = "select * from " + getTableName(DEVICE_LIST) + " where room_local = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { room_local, email });
			if ((cursor != null) && (cursor.getCount() > 0)) {
				// Positions 0, 6, 7, 10 and 11 are not read. Every other field comes from a fixed
				// column position in t_device_list, so the mapping breaks if that table's column
				// order changes.
				while (cursor.moveToNext()) {
					DeviceListBean bean = new DeviceListBean();
					bean.unique_id = cursor.getString(1);
					bean.dev_name = cursor.getString(2);
					bean.type_id = cursor.getInt(3);
					bean.model_id = cursor.getInt(4);
					bean.dev_mac = cursor.getString(5);
					bean.dev_icon = cursor.getString(8);
					bean.create_time = cursor.getString(9);
					bean.is_uploaded = cursor.getInt(12);
					bean.ir_type = cursor.getInt(13);
					bean.is_share = cursor.getInt(14);
					bean.brand = cursor.getString(15);
					bean.pin_code = cursor.getString(16);
					bean.user = cursor.getString(17);
					bean.local_id = cursor.getString(18);
					bean.room_local = cursor.getString(19);
					list.add(bean);
				}
				cursor.close();
				db.close();
			} else {
				cursor.close();
				db.close();
			}
			return list;
		}
	}
	
	/**
	 * 获得所有的设备列表（根据本地用户）
	 * @params context
	 * @params email
	 * @return java.util.List<DeviceListBean>
	 */
	public static List<DeviceListBean> getAllDeviceList(Context context, String email) {
		// Uses the same row mapping as getDeviceList, but across all of the user's rooms. It also
		// returns an empty list, not null, when the user has no devices.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			List<DeviceListBean> list = new ArrayList<DeviceListBean>();
			String sql = "select * from " + getTableName(DEVICE_LIST) + " where user = ?;";
			// String.valueOf turns a null email into the text null, so a null argument is matched
			// as that literal text instead of being passed as a null bind argument.
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(email) });
			if ((cursor != null) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					DeviceListBean bean = new DeviceListBean();
					bean.unique_id = cursor.getString(1);
					bean.dev_name = cursor.getString(2);
					bean.type_id = cursor.getInt(3);
					bean.model_id = cursor.getInt(4);
					bean.dev_mac = cursor.getString(5);
					bean.dev_icon = cursor.getString(8);
					bean.create_time = cursor.getString(9);
					bean.is_uploaded = cursor.getInt(12);
					bean.ir_type = cursor.getInt(13);
					bean.is_share = cursor.getInt(14);
					bean.brand = cursor.getString(15);
					bean.pin_code = cursor.getString(16);
					bean.user = cursor.getString(17);
					bean.local_id = cursor.getString(18);
					bean.room_local = cursor.getString(19);
					list.add(bean);
				}
				cursor.close();
				db.close();
			} else {
				cursor.close();
				db.close();
			}
			return list;
		}
	}
	
	/**
	 * 保存(插入)设备数据
	 * @params bean
	 * @params context
	 * @return void
	 */
	public static void insertDeviceList(DeviceListBean bean, Context context) {
		// Inserts one device row. room_id and dev_id are bound to the constant 1, while the
		// queries here find a room's devices through room_local.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			// Seventeen columns match seventeen placeholders and the seventeen values below, in
			// the same order.
			String sql = "insert into "
					+ getTableName(DEVICE_LIST)
					+ "(room_id,dev_id, dev_name, type_id, dev_icon,ir_type,model_id,is_uploaded,dev_mac,create_time,"
					+ "is_share,unique_id,brand,pin_code,user,local_id,room_local)"
					+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
			db.execSQL(sql, new Object[] { 1, 1, bean.dev_name, bean.type_id, bean.dev_icon, bean.ir_type,
					bean.model_id, bean.is_uploaded, bean.dev_mac, bean.create_time, bean.is_share, bean.unique_id,
					bean.brand, bean.pin_code, bean.user, bean.local_id, bean.room_local
			});
			db.close();
		}
	}
	
	/**
	 * 更新设备数据的uniqueId，并标记为已上传
	 * @params unique_id
	 * @params dev_local
	 * @params context
	 * @return void
	 */
	public static void updateDeviceUnique(String unique_id, String dev_local, Context context, String email) {
		// Stores unique_id and sets is_uploaded to 1 for the device matched by local_id and user.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String sql = "update " + getTableName(DEVICE_LIST) + " set unique_id = ?,is_uploaded = 1 "
					+ "where local_id = ? and user = ?;";
			db.execSQL(sql, new Object[] { unique_id, dev_local, email });
			db.close();
		}
	}
	
	/**
	 * 更新设备的品牌、码库和时间
	 * @params context
	 * @params bean
	 * @params email
	 * @return void
	 */
	public static void updateDevice(Context context, DeviceListBean bean, String email) {
		// Changes only brand, model_id and create_time; name, icon, room and every other stored
		// field stay as they are.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String sql = "update " + getTableName(DEVICE_LIST)
					+ " set brand = ?,model_id = ?,create_time = ? where local_id = ? and user = ?;";
			db.execSQL(sql, new Object[] { bean.brand, bean.model_id, bean.create_time, bean.local_id, email });
			db.close();
		}
	}
	
	/**
	 * 根据本地房间号，获取该房间的设备数量
	 * @params context
	 * @params room_local
	 * @params email
	 * @return int
	 */
	public static int getDeviceCountByRoom(Context context, String room_local, String email) {
		// Counts the matching rows through the cursor. getRoomInfoList and getRoomInfo call this
		// per room to fill counts, and it returns 0 when the file is missing.
		SQLiteDatabase db = openDatabase(context);
		if (db != null) {
			String sql = "select dev_id from " + getTableName(DEVICE_LIST) + " where room_local = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { room_local, email });
			int count = cursor.getCount();
			cursor.close();
			db.close();
			return count;
		}
		return 0;
	}
	
	/**
	 * 根据本地用户邮箱，获取设备数量
	 * @params context
	 * @params email
	 * @return int
	 */
	public static int getAllDeviceCount(Context context, String email) {
		// Counts every device row of the user across all rooms; it returns 0 when the file is
		// missing.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return 0;
		} else {
			String sql = "select dev_id from " + getTableName(DEVICE_LIST) + " where user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(email) });
			int count = cursor.getCount();
			cursor.close();
			db.close();
			return count;
		}
	}
	
	/**
	 * 检测当前用户是否已经存在该设备
	 * @params context
	 * @params dev_mac
	 * @params email
	 * @return int
	 */
	public static int getDeviceListExist(Context context, String dev_mac, String email) {
		// Returns how many of the user's device rows carry this dev_mac; a value above 0 means the
		// device is already stored. String.valueOf turns null arguments into the text null.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return 0;
		} else {
			String sql = "select dev_id from " + getTableName(DEVICE_LIST) + " where dev_mac = ? "
					+ "and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(dev_mac), String.valueOf(email) });
			int count = cursor.getCount();
			cursor.close();
			db.close();
			return count;
		}
	}
	
	/**
	 * 根据本地id号删除对应房间的所有设备
	 * @params context
	 * @params room_local
	 * @params email
	 * @return void
	 */
	public static void deleteDeviceListByRoom(Context context, String room_local, String email) {
		// Deletes only the device rows of one room. Their learned keys in t_ir_study remain unless
		// deleteStudyCmdByDevice runs for each device.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String sql = "delete from " + getTableName(DEVICE_LIST) + " where room_local = ? and user = ?;";
			db.execSQL(sql, new Object[] { room_local, email });
			db.close();
		}
	}
	
	/**
	 * 删除单个设备
	 * @params context
	 * @params local_id
	 * @return void
	 */
	public static void deleteDeviceByLocal(Context context, String local_id, String email) {
		// Removes one device row; its learned keys and air-conditioner state rows are not touched
		// here.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String sql = "delete from " + getTableName(DEVICE_LIST) + " where local_id = ? and user = ?;";
			db.execSQL(sql, new Object[] { local_id, email });
			db.close();
		}
	}
	
	/**
	 * 根据本地房间号，删除相应房间中的所有设备和对应的设备的码库
	 * @params context
	 * @params room_local
	 * @params email
	 * @return void
	 */
	public static void deleteDeviceAndCmdByRoom(Context context, String room_local, String email) {
		// Collects the room's device local_ids first, because once deleteDeviceListByRoom removes
		// those rows they can no longer be looked up to clear their learned keys.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			List<String> deviceList = new ArrayList<String>();
			String sql = "select local_id from " + getTableName(DEVICE_LIST) + " where room_local = ? and user = ? ;";
			Cursor cursor = db.rawQuery(sql, new String[] { room_local, email });
			if ((cursor != null) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					deviceList.add(cursor.getString(0));
				}
				cursor.close();
				db.close();
			}
			// Covers the path where the query returned no rows and the connection was not yet
			// closed, so it is released before the helper calls below open their own.
			if ((db != null) && db.isOpen()) {
				db.close();
			}
			
			// Device rows are deleted first, then each collected local_id's learned keys, and each
			// helper call opens and closes its own connection. For example, a room with devices A
			// and B deletes both device rows, then calls deleteStudyCmdByDevice once for A and
			// once for B.
			deleteDeviceListByRoom(context, room_local, email);
			for (int i = 0; i < deviceList.size(); i++) {
				deleteStudyCmdByDevice(context, deviceList.get(i), email);
			}
		}
	}
	
	/**
	 * 添加学习的红外码库
	 * @params bean
	 * @params context
	 * @return void
	 */
	public static void insertStudyKey(LearningBean bean, Context context) {
		// study_id, dev_id and room_id are all bound to the constant 1; the key is linked to its
		// device through dev_local.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			// Fourteen columns pair with fourteen placeholders and the fourteen values below, in
			// the same order.
			String sql = "insert into "
					+ getTableName(IR_STUDY)
					+ "(study_id,dev_id,room_id,key_code,study_cmd,"
					+ "key_name,is_uploaded,create_time,study_icon,is_share,unique_id,user,local_id,dev_local)"
					+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
			db.execSQL(sql, new Object[] { 1, 1, 1, bean.key_code, bean.study_cmd, bean.key_name, bean.is_uploaded,
					bean.create_time, bean.study_icon, bean.is_share, bean.unique_id, bean.user, bean.local_id,
					bean.dev_local
			});
			db.close();
		}
	}
	
	/**
	 * 更新码库的unique_id，并标记为已上传
	 * @params unique_id
	 * @params local_id
	 * @params context
	 * @return void
	 */
	public static void updateStudykeyUnique(String unique_id, String local_id, Context context, String email) {
		// Stores unique_id and sets is_uploaded to 1 for one learned key matched by local_id and
		// user.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String sql = "update " + getTableName(IR_STUDY) + " set unique_id = ?,is_uploaded = 1 "
					+ "where local_id = ? and user = ?;";
			db.execSQL(sql, new Object[] { unique_id, local_id, email });
			db.close();
		}
	}
	
	/**
	 * 更新码库的数据（只更新码库内容）
	 * @params context
	 * @params bean
	 * @params email
	 * @return void
	 */
	public static void updateStudyInfo(Context context, LearningBean bean, String email) {
		// Rewrites only study_cmd, so create_time keeps its previous value; updateStudyKey sets
		// both.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String sql = "update " + getTableName(IR_STUDY) + " set study_cmd = ? where local_id = ? and user = ?;";
			db.execSQL(sql, new Object[] { bean.study_cmd, bean.local_id, email });
			db.close();
		}
	}
	
	/**
	 * 更新红外码的数据（码库和时间）
	 * @params context
	 * @params bean
	 * @params email
	 * @return void
	 */
	public static void updateStudyKey(Context context, LearningBean bean, String email) {
		// Writes study_cmd and create_time together for the key matched by local_id and user.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String sql = "update " + getTableName(IR_STUDY)
					+ " set study_cmd = ?,create_time = ? where local_id = ? and user = ?;";
			db.execSQL(sql, new Object[] { bean.study_cmd, bean.create_time, bean.local_id, email });
			db.close();
		}
	}
	
	/**
	 * 根据设备获取码库表
	 * @params context
	 * @params dev_local
	 * @return java.util.List<LearningBean>
	 */
	public static List<LearningBean> getStudyList(Context context, String dev_local, String email) {
		// Returns null both for a missing file and when the device has no learned keys.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			List<LearningBean> list = new ArrayList<LearningBean>();
			String sql = "select * from " + getTableName(IR_STUDY) + " where dev_local = ? and user = ? ;";
			Cursor cursor = db.rawQuery(sql, new String[] { dev_local, email });
			if ((cursor != null) && (cursor.getCount() > 0)) {
				// Positions 0, 1, 5 and 6 are not read, and the rest map to fields by fixed column
				// position in t_ir_study. counts is left unset here, whereas getStudyListByDevice
				// fills it.
				while (cursor.moveToNext()) {
					LearningBean bean = new LearningBean();
					bean.key_code = cursor.getInt(2);
					bean.key_name = cursor.getString(3);
					bean.study_icon = cursor.getString(4);
					bean.study_cmd = cursor.getString(7);
					bean.is_uploaded = cursor.getInt(8);
					bean.create_time = cursor.getString(9);
					bean.unique_id = cursor.getString(10);
					bean.dev_local = cursor.getString(11);
					bean.is_share = cursor.getInt(12);
					bean.user = cursor.getString(13);
					bean.local_id = cursor.getString(14);
					list.add(bean);
				}
				cursor.close();
				db.close();
			} else {
				cursor.close();
				db.close();
				list = null;
			}
			return list;
		}
	}
	
	/**
	 * 根据设备本地id获取设备对应的所有码库list
	 * @params context
	 * @params dev_local
	 * @params email
	 * @return java.util.List<LearningBean>
	 */
	public static List<LearningBean> getStudyListByDevice(Context context, String dev_local, String email) {
		// Runs the same query with the same mapping as getStudyList, and also fills counts for
		// every key.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			List<LearningBean> list = new ArrayList<LearningBean>();
			String sql = "select * from " + getTableName(IR_STUDY) + " where dev_local = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { dev_local, email });
			if ((cursor != null) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					LearningBean bean = new LearningBean();
					bean.key_code = cursor.getInt(2);
					// getKeyCounts runs one extra query on t_ir_key per row, on its own
					// connection, and falls back to 1 when the key_code is not listed there.
					bean.counts = getKeyCounts(bean.key_code, context);
					bean.key_name = cursor.getString(3);
					bean.study_icon = cursor.getString(4);
					bean.study_cmd = cursor.getString(7);
					bean.is_uploaded = cursor.getInt(8);
					bean.create_time = cursor.getString(9);
					bean.unique_id = cursor.getString(10);
					bean.dev_local = cursor.getString(11);
					bean.is_share = cursor.getInt(12);
					bean.user = cursor.getString(13);
					bean.local_id = cursor.getString(14);
					list.add(bean);
				}
				cursor.close();
				db.close();
			} else {
				cursor.close();
				db.close();
				list = null;
			}
			return list;
		}
	}
	
	/**
	 * 获取指定用户的所有的码库的list
	 * @params context
	 * @params email
	 * @return java.util.List<LearningBean>
	 */
	public static List<LearningBean> getAllStudyList(Context context, String email) {
		// Lists all of the user's learned keys across devices, with counts filled. It returns null
		// when the file is missing or the user has no keys.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			List<LearningBean> list = new ArrayList<LearningBean>();
			String sql = "select * from " + getTableName(IR_STUDY) + " where user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(email) });
			if ((cursor != null) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					LearningBean bean = new LearningBean();
					bean.key_code = cursor.getInt(2);
					bean.counts = getKeyCounts(bean.key_code, context);
					bean.key_name = cursor.getString(3);
					bean.study_icon = cursor.getString(4);
					bean.study_cmd = cursor.getString(7);
					bean.is_uploaded = cursor.getInt(8);
					bean.create_time = cursor.getString(9);
					bean.unique_id = cursor.getString(10);
					bean.dev_local = cursor.getString(11);
					bean.is_share = cursor.getInt(12);
					bean.user = cursor.getString(13);
					bean.local_id = cursor.getString(14);
					list.add(bean);
				}
				cursor.close();
				db.close();
			} else {
				cursor.close();
				db.close();
				list = null;
			}
			return list;
		}
	}
	
	/**
	 * 根据红外码库本地id，获取码库数据
	 * @params context
	 * @params local_id
	 * @params email
	 * @return LearningBean
	 */
	public static LearningBean getKeyByLocal(Context context, String local_id, String email) {
		// Returns the key only when exactly one row matches local_id and user; counts is not
		// filled.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			String sql = "select * from " + getTableName(IR_STUDY) + " where local_id = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { local_id, email });
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				LearningBean bean = new LearningBean();
				bean.key_code = cursor.getInt(2);
				bean.key_name = cursor.getString(3);
				bean.study_icon = cursor.getString(4);
				bean.study_cmd = cursor.getString(7);
				bean.is_uploaded = cursor.getInt(8);
				bean.create_time = cursor.getString(9);
				bean.unique_id = cursor.getString(10);
				bean.dev_local = cursor.getString(11);
				bean.is_share = cursor.getInt(12);
				bean.user = cursor.getString(13);
				bean.local_id = cursor.getString(14);
				cursor.close();
				db.close();
				return bean;
			} else {
				cursor.close();
				db.close();
				return null;
			}
		}
	}
	
	/**
	 * 根据码库本地id，获取码库的网络id
	 * @params context
	 * @params local_id
	 * @params email
	 * @return java.lang.String
	 */
	public static String getKeyUnique(Context context, String local_id, String email) {
		// Fetches the whole row but returns only position 10, the position the list readers map to
		// unique_id. It returns null unless exactly one row matches.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			String sql = "select * from " + getTableName(IR_STUDY) + " where local_id = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { local_id, email });
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				String unique_id = cursor.getString(10);
				cursor.close();
				db.close();
				return unique_id;
			} else {
				cursor.close();
				db.close();
				return null;
			}
		}
	}
	
	/**
	 * 根据device_local和按键值，获取对应学习到的码库
	 * @params context
	 * @params key_code
	 * @params dev_local
	 * @params email
	 * @return java.lang.String
	 */
	public static String getStudyKeyCmd(Context context, int key_code, String dev_local, String email) {
		// key_code is passed as a string, as are all rawQuery arguments. Exactly one learned key
		// with that code on this device is required; zero or several give null.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			String sql = "select study_cmd from " + getTableName(IR_STUDY)
					+ " where key_code = ? and dev_local = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { key_code + "", dev_local, email });
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				String cmd = cursor.getString(0);
				cursor.close();
				db.close();
				return cmd;
			} else {
				cursor.close();
				db.close();
				return null;
			}
		}
	}
	
	/**
	 * 根据设备本地ID删除该设备所有的码库
	 * @params context
	 * @params dev_local
	 * @params email
	 * @return void
	 */
	public static void deleteStudyCmdByDevice(Context context, String dev_local, String email) {
		// Removes every learned key of one device for the user. deleteDeviceAndCmdByRoom calls
		// this once per device after deleting the device rows.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String sql = "delete from " + getTableName(IR_STUDY) + " where dev_local = ? and user = ?;";
			db.execSQL(sql, new Object[] { dev_local, email });
			db.close();
		}
	}
	
	/**
	 * 删除对应本地id的码库
	 * @params context
	 * @params local_id
	 * @return void
	 */
	public static void deleteStudyCmdByLocal(Context context, String local_id, String email) {
		// Removes a single learned key matched by its local_id and user.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String sql = "delete from " + getTableName(IR_STUDY) + " where local_id = ? and user = ?;";
			db.execSQL(sql, new Object[] { local_id, email });
			db.close();
		}
	}
	
	/**
	 * 获取空调品牌列表
	 * @params context
	 * @return java.util.List<SearchDeviceBean>
	 */
	public static List<SearchDeviceBean> getAirList(Context context) {
		// Maps each row of t_aircon_list to an id at position 0 and a name at position 1. It
		// returns null when the file is missing or the table is empty.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			List<SearchDeviceBean> list = new ArrayList<SearchDeviceBean>();
			String sql = "select * from " + getTableName(AIRCON_LIST) + ";";
			Cursor cursor = db.rawQuery(sql, null);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					SearchDeviceBean bean = new SearchDeviceBean();
					bean.id = cursor.getInt(0);
					bean.name = cursor.getString(1);
					list.add(bean);
				}
				cursor.close();
				db.close();
			} else {
				cursor.close();
				db.close();
				list = null;
			}
			return list;
		}
	}
	
	/**
	 * 根据键值ID获取对应的学习实体类
	 * @params context
	 * @params keyCode
	 * @return LearningBean
	 */
	public static LearningBean getKeyList(Context context, int keyCode) {
		// Reads the shared t_ir_key catalogue, which these queries never filter by user, and
		// returns null unless exactly one row has this key_code.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			String sql = "select * from " + getTableName(IR_KEY) + " where key_code = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { keyCode + "" });
			KLog.d(keyCode + " - cursor.getCount() = " + cursor.getCount());
			LearningBean bean = null;
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				bean = new LearningBean();
				// Positions 0, 2, 3 and 4 fill key_code, key_name, study_icon and counts; position
				// 1 is not read.
				bean.key_code = cursor.getInt(0);
				bean.key_name = cursor.getString(2);
				bean.study_icon = cursor.getString(3);
				bean.counts = cursor.getInt(4);
				cursor.close();
				db.close();
			} else {
				cursor.close();
				db.close();
			}
			return bean;
		}
	}
	
	/**
	 * 根据按键值获取对应的Icon
	 * @params context
	 * @params keyCode
	 * @return java.lang.String
	 */
	public static String getStudyIcon(Context context, int keyCode) {
		// Returns key_icon for a single matching key_code, or null when none or several rows
		// match. After the version 100 statements, code 53 gives television_icon.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			String sql = "select key_icon from " + getTableName(IR_KEY) + " where key_code = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { keyCode + "" });
			String icon;
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				icon = cursor.getString(0);
				cursor.close();
				db.close();
			} else {
				cursor.close();
				db.close();
				icon = null;
			}
			return icon;
		}
	}
	
	/**
	 * 根据按键值获取对应的按键种类数量
	 * @params key_code
	 * @params context
	 * @return int
	 */
	public static int getKeyCounts(int key_code, Context context) {
		// Falls back to 1 both for a missing file and for a key_code that does not match exactly
		// one row. For example, after the version 100 statements code 55 returns 2, while an
		// unlisted code returns 1.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return 1;
		} else {
			// key_code is an int, so concatenating it into the SQL yields only digits.
			String sql = "select keys_count from " + getTableName(IR_KEY) + " where key_code = " + key_code + ";";
			Cursor cursor = db.rawQuery(sql, null);
			int count;
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				count = cursor.getInt(0);
				cursor.close();
				db.close();
			} else {
				count = 1;
				cursor.close();
				db.close();
			}
			return count;
		}
	}
	
	/**
	 * 根据设备类型id获取该设备的窗格面板特殊背景
	 * @params type_id
	 * @params context
	 * @return java.lang.String
	 */
	public static String getPaneBg(int type_id, Context context) {
		// Returns the background column for one device type, or null. After the version 100
		// statements, type_id 9 returns television_bg.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			String sql = "select background from " + getTableName(DEVICE_TYPE) + " where type_id = " + type_id + ";";
			Cursor cursor = db.rawQuery(sql, null);
			String background;
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				background = cursor.getString(0);
				cursor.close();
				db.close();
			} else {
				background = null;
				cursor.close();
				db.close();
			}
			return background;
		}
	}
	
	/**
	 * 根据设备本地ID获取空调面板的状态（获取最后操作状态）
	 * @params dev_local
	 * @params context
	 * @return AirConState
	 */
	public static AirConState getAirconState(String dev_local, Context context) {
		// State rows are matched by dev_local alone, with no user filter. A missing row, or more
		// than one, returns null.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			String sql = "select * from " + getTableName(AIRCON_STATE) + " where dev_local = ?;";
			// String.valueOf turns a null dev_local into the text null before binding.
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(dev_local) });
			AirConState state;
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				state = new AirConState();
				state.dev_local = cursor.getString(0);
				state.power_state = cursor.getInt(1);
				state.mode_state = cursor.getInt(2);
				state.temp_state = cursor.getInt(3);
				state.wind_speed = cursor.getInt(4);
				state.wind_mode = cursor.getInt(5);
				cursor.close();
				db.close();
			} else {
				state = null;
				cursor.close();
				db.close();
			}
			return state;
		}
	}
	
	/**
	 * 删除空调面板的状态的数据
	 * @params context
	 * @params dev_local
	 * @params email
	 * @return void
	 */
	public static void deleteAirconState(Context context, String dev_local, String email) {
		// Deletes the state rows matching dev_local alone, with no user condition in the
		// statement.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String sql = "delete from " + getTableName(AIRCON_STATE) + " where dev_local = ?;";
			db.execSQL(sql, new Object[] { dev_local });
			db.close();
		}
	}
	
	/**
	 * 添加空调面板的状态数据
	 * @params state
	 * @params context
	 * @return void
	 */
	public static void insertAirconState(AirConState state, Context context) {
		// Adds a state row for one device. updateAirconState only changes an existing row, so a
		// device needs this insert before its first update.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String sql = "insert into " + getTableName(AIRCON_STATE)
					+ "(dev_local, power_state, mode_state,temp_state, wind_speed,wind_mode)"
					+ " values(?,?,?,?,?,?);";
			db.execSQL(sql, new Object[] { state.dev_local, state.power_state, state.mode_state, state.temp_state,
					state.wind_speed, state.wind_mode
			});
			db.close();
		}
	}
	
	/**
	 * 更新空调面板的状态数据
	 * @params state
	 * @params context
	 * @return void
	 */
	public static void updateAirconState(AirConState state, Context context) {
		// A null state is ignored: no connection is opened and nothing is written.
		if (state != null) {
			SQLiteDatabase db = openDatabase(context);
			if ((db != null) && db.isOpen()) {
				// dev_local is bound twice, once as the new value and once in the where clause, so
				// the key itself never changes. A device that has no state row is left without
				// one.
				String preSql = " set dev_local = ?,power_state = ?,mode_state = ?,temp_state = ?,wind_speed = ?,"
						+ "wind_mode = ? where dev_local = ?;";
				String sql = "update " + getTableName(AIRCON_STATE) + preSql;
				db.execSQL(sql, new Object[] { state.dev_local, state.power_state, state.mode_state, state.temp_state,
						state.wind_speed, state.wind_mode, state.dev_local
				});
				db.close();
			}
		}
	}
	
	/**
	 * 根据设备类型，获取是否存在这种类型的设备
	 * @params context
	 * @params type_id
	 * @params email
	 * @return int
	 */
	public static int getDeviceCountByType(Context context, int type_id, String email) {
		// count(*) returns one row, so this is the number of the user's devices with this type_id;
		// it returns 0 when the file is missing.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return 0;
		} else {
			String sql = "select count(*) from " + getTableName(DEVICE_LIST) + " where type_id = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { type_id + "", email });
			int count;
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				count = cursor.getInt(0);
				cursor.close();
				db.close();
			} else {
				count = 0;
				cursor.close();
				db.close();
			}
			return count;
		}
	}
	
	/**
	 * 根据设备类型获取设备
	 * @params context
	 * @params type_id
	 * @return DeviceListBean
	 */
	public static DeviceListBean getDeviceIdType(Context context, int type_id, String email) {
		// Returns a device only when the user has exactly one device of this type_id; two devices
		// of the same type give null, as does none. room_local is not filled.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			String sql = "select * from " + getTableName(DEVICE_LIST) + " where type_id = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { type_id + "", email });
			DeviceListBean bean;
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				bean = new DeviceListBean();
				bean.dev_name = cursor.getString(2);
				bean.type_id = cursor.getInt(3);
				bean.model_id = cursor.getInt(4);
				bean.dev_icon = cursor.getString(8);
				bean.ir_type = cursor.getInt(13);
				bean.unique_id = cursor.getString(1);
				bean.dev_mac = cursor.getString(5);
				bean.is_uploaded = cursor.getInt(12);
				bean.is_share = cursor.getInt(14);
				bean.brand = cursor.getString(15);
				bean.pin_code = cursor.getString(16);
				bean.user = cursor.getString(17);
				bean.local_id = cursor.getString(18);
				cursor.close();
				db.close();
			} else {
				bean = null;
				cursor.close();
				db.close();
			}
			return bean;
		}
	}
	
	/**
	 * 获取同一个房间里是否存在与对应type_id的设备相同的设备
	 * @params context
	 * @params type_id
	 * @params room_local
	 * @params email
	 * @return DeviceListBean
	 */
	public static DeviceListBean getDeviceByRoomAndType(Context context, int type_id, String room_local, String email) {
		// Narrows getDeviceIdType to one room; it returns null when that room has zero or several
		// devices of the type.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			String sql = "select * from " + getTableName(DEVICE_LIST)
					+ " where type_id = ? and room_local = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { type_id + "", room_local, email });
			DeviceListBean bean;
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				bean = new DeviceListBean();
				bean.dev_name = cursor.getString(2);
				bean.type_id = cursor.getInt(3);
				bean.model_id = cursor.getInt(4);
				bean.dev_icon = cursor.getString(8);
				bean.ir_type = cursor.getInt(13);
				bean.unique_id = cursor.getString(1);
				bean.dev_mac = cursor.getString(5);
				bean.is_uploaded = cursor.getInt(12);
				bean.is_share = cursor.getInt(14);
				bean.brand = cursor.getString(15);
				bean.pin_code = cursor.getString(16);
				bean.user = cursor.getString(17);
				bean.local_id = cursor.getString(18);
				cursor.close();
				db.close();
			} else {
				bean = null;
				cursor.close();
				db.close();
			}
			return bean;
		}
	}
	
	/**
	 * 根据本地ID获取相应的设备
	 * @params context
	 * @params local_id
	 * @params email
	 * @return DeviceListBean
	 */
	public static DeviceListBean getDeviceByLocal(Context context, String local_id, String email) {
		// Returns the single device with this local_id and user. local_id and room_local are not
		// copied into the bean.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			String sql = "select * from " + getTableName(DEVICE_LIST) + " where local_id = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { local_id, email });
			DeviceListBean bean;
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				bean = new DeviceListBean();
				bean.dev_name = cursor.getString(2);
				bean.type_id = cursor.getInt(3);
				bean.model_id = cursor.getInt(4);
				bean.dev_icon = cursor.getString(8);
				bean.ir_type = cursor.getInt(13);
				bean.unique_id = cursor.getString(1);
				bean.dev_mac = cursor.getString(5);
				bean.is_uploaded = cursor.getInt(12);
				bean.is_share = cursor.getInt(14);
				bean.brand = cursor.getString(15);
				bean.pin_code = cursor.getString(16);
				bean.user = cursor.getString(17);
				cursor.close();
				db.close();
			} else {
				bean = null;
				cursor.close();
				db.close();
			}
			return bean;
		}
	}
	
	/**
	 * 获取当前设备对应的枚举按键是否存在
	 * @params context
	 * @params dev_local
	 * @params key_code
	 * @params email
	 * @return int
	 */
	public static int getDeviceKeyByType(Context context, String dev_local, int key_code, String email) {
		// Counts the learned keys with this key_code on the given device for the user; a value
		// above 0 means the key is already learned.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return 0;
		} else {
			String sql = "select count(*) from " + getTableName(IR_STUDY)
					+ " where dev_local = ? and key_code = ? and user = ?;";
			int count;
			Cursor cursor = db.rawQuery(sql, new String[] { dev_local, key_code + "", email });
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToNext();
				count = cursor.getInt(0);
				cursor.close();
				db.close();
			} else {
				count = 0;
				cursor.close();
				db.close();
			}
			return count;
		}
	}
	
	/**
	 * 获取更新记录的数量
	 * @params context
	 * @params dev_mac
	 * @return int
	 */
	public static int getUpdateRecordCount(Context context, String dev_mac) {
		// Counts the update records stored for one dev_mac, with no user filter; it returns 0 when
		// the file is missing.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return 0;
		} else {
			String sql = "select * from " + getTableName(UPDATE_RECORD) + " where dev_mac = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { dev_mac });
			int count = cursor.getCount();
			cursor.close();
			db.close();
			return count;
		}
	}
	
	/**
	 * 根据设备的mac地址，获取该设备的更新记录版本号
	 * @params context
	 * @params dev_mac
	 * @return java.lang.String
	 */
	public static String getUpdateVersion(Context context, String dev_mac) {
		// Returns the version only when exactly one record exists for dev_mac; none or several
		// give null.
		SQLiteDatabase db = openDatabase(context);
		if (db == null) {
			return null;
		} else {
			String sql = "select version from " + getTableName(UPDATE_RECORD) + " where dev_mac = ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { dev_mac });
			int count = cursor.getCount();
			String version = null;
			if (count == 1) {
				cursor.moveToNext();
				version = cursor.getString(0);
			}
			cursor.close();
			db.close();
			return version;
		}
	}
	
	/**
	 * 插入更新记录
	 * @params context
	 * @params dev_mac
	 * @params version
	 * @return void
	 */
	public static void insertUpdateRecord(Context context, String dev_mac, String version) {
		// Adds a new record for dev_mac; no existing record is checked first.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String sql = "insert into " + getTableName(UPDATE_RECORD) + "(dev_mac, version) values(?,?);";
			db.execSQL(sql, new Object[] { dev_mac, version });
			db.close();
		}
	}
	
	/**
	 * 更新更新记录
	 * @params context
	 * @params dev_mac
	 * @params version
	 * @return void
	 */
	public static void updateUpdateRecord(Context context, String dev_mac, String version) {
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			// Changes every record with this dev_mac and does nothing when there is none, so a
			// record has to be inserted before it can be updated.
			String preSql = " set version = ? where dev_mac = ?;";
			String sql = "update " + getTableName(UPDATE_RECORD) + preSql;
			db.execSQL(sql, new Object[] { version, dev_mac });
			db.close();
		}
	}
	
	/**
	 * 根据当前相同unique判断是否有相同的设备
	 * @params context 
	 * @params unique_id
	 * @params email
	 * @return int
	 */
	public static int getDeviceUniqueCount(Context context, String unique_id, String email){
		// Returns the number of the user's devices that carry this unique_id; a value above 0
		// means the device is already stored. It returns 0 on a missing file.
		SQLiteDatabase db = openDatabase(context);
		if(db != null){
			String sql = "select count(*) from " + getTableName(DEVICE_LIST) + " where unique_id = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[]{ unique_id, email});
			if(cursor != null && cursor.getCount() == 1){
				cursor.moveToNext();
				int count = cursor.getInt(0);
				cursor.close();
				db.close();
				return count;
			}else{
				cursor.close();
				db.close();
			}
		}
		return 0;
	}
	
	/**
	 * 根据本地ID，检测是否有相同的设备
	 * @params context
	 * @params local_id
	 * @params email
	 * @return int
	 */
	public static int getDeviceLocal(Context context, String local_id, String email){
		// Performs the same count as getDeviceUniqueCount, but on local_id for the user's devices.
		SQLiteDatabase db = openDatabase(context);
		if(db != null){
			String sql = "select count(*) from " + getTableName(DEVICE_LIST) + " where local_id = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[]{ local_id, email});
			if(cursor != null && cursor.getCount() == 1){
				cursor.moveToNext();
				int count = cursor.getInt(0);
				cursor.close();
				db.close();
				return count;
			}else{
				cursor.close();
				db.close();
			}
		}
		return 0;
	}
	
	/**
	 * 根据设备的本地ID，更新设备的unique
	 * @params context
	 * @params unique_id
	 * @params local_id
	 * @params email
	 * @return void
	 */
	public static void updateDeviceUniqueByLocal(Context context, String unique_id, String local_id, String email){
		// Runs the same statement as updateDeviceUnique with a different parameter order:
		// unique_id is stored and is_uploaded is set to 1.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String preSql = " set unique_id = ?,is_uploaded = 1 where local_id = ? and user = ?;";
			String sql = "update " + getTableName(DEVICE_LIST) + preSql;
			db.execSQL(sql, new Object[] { unique_id, local_id, email });
			db.close();
		}
	}
	
	/**
	 * 根据当前是否存在相同的unique的码库
	 * @params context
	 * @params unique_id
	 * @params email
	 * @return int
	 */
	public static int getStudyInfoUniqueCount(Context context, String unique_id, String email){
		// Counts the user's learned keys that carry this unique_id; it returns 0 when there are
		// none or the file is missing.
		SQLiteDatabase db = openDatabase(context);
		if(db != null){
			String sql = "select count(*) from " + getTableName(IR_STUDY) + " where unique_id = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[]{ unique_id, email});
			if(cursor != null && cursor.getCount() == 1){
				cursor.moveToNext();
				int count = cursor.getInt(0);
				cursor.close();
				db.close();
				return count;
			}else{
				cursor.close();
				db.close();
			}
		}
		return 0;
	}
	
	/**
	 * 获得是否存在相同的本地ID的码库数据
	 * @params context
	 * @params local_id
	 * @params email
	 * @return int
	 */
	public static int getStudyInfoLocal(Context context, String local_id, String email){
		// Counts the user's learned keys with this local_id; a value above 0 means the key is
		// already stored.
		SQLiteDatabase db = openDatabase(context);
		if(db != null){
			String sql = "select count(*) from " + getTableName(IR_STUDY) + " where local_id = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[]{ local_id, email});
			if(cursor != null && cursor.getCount() == 1){
				cursor.moveToNext();
				int count = cursor.getInt(0);
				cursor.close();
				db.close();
				return count;
			}else{
				cursor.close();
				db.close();
			}
		}
		return 0;
	}
	
	/**
	 * 根据本地的码库，更新码库的unique记录（表示已经上传）
	 * @params context
	 * @params unique_id
	 * @params local_id
	 * @params email
	 * @return void
	 */
	public static void updateStudyUniqueByLocal(Context context, String unique_id, String local_id, String email){
		// Stores unique_id and sets is_uploaded to 1 for one learned key, with the same effect as
		// updateStudykeyUnique.
		SQLiteDatabase db = openDatabase(context);
		if ((db != null) && db.isOpen()) {
			String preSql = " set unique_id = ?,is_uploaded = 1 where local_id = ? and user = ?;";
			String sql = "update " + getTableName(IR_STUDY) + preSql;
			db.execSQL(sql, new Object[] { unique_id, local_id, email });
			db.close();
		}
	}
	
	/**
	 * 根据设备的mac，获取设备的密码
	 * @params context
	 * @params dev_mac
	 * @params email
	 * @return java.lang.String
	 */
	public static String getPinCodeByMac(Context context, String dev_mac, String email){
		// When several rows match, the first one returned supplies the pin_code. It returns null
		// when there is no match or the file is missing.
		SQLiteDatabase db = openDatabase(context);
		if(db != null){
			String sql = "select pin_code from " + getTableName(DEVICE_LIST) + " where dev_mac = ? and user = ?;";
			Cursor cursor = db.rawQuery(sql, new String[]{ dev_mac, email});
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToNext();
				String pin_code = cursor.getString(0);
				cursor.close();
				db.close();
				return pin_code;
			}else{
				cursor.close();
				db.close();
			}
		}
		return null;
	}
	
	/**
	 * 根据id获取设备类型的name
	 * @params context
	 * @params type_id
	 * @return java.lang.String
	 */
	public static String getTypeNameById(Context context, int type_id){
		// Reads the stored type_name column, unlike getDeviceTypeList, which resolves names
		// through MyResUtils. It returns null unless exactly one row matches.
		SQLiteDatabase db = openDatabase(context);
		if(db != null){
			String sql = "select type_name from " + getTableName(DEVICE_TYPE) + " where type_id = ?;";
			Cursor cursor = db.rawQuery(sql, new String[]{ type_id + ""});
			if(cursor != null && cursor.getCount() == 1){
				cursor.moveToNext();
				String type_name = cursor.getString(0);
				cursor.close();
				db.close();
				return type_name;
			}else{
				cursor.close();
				db.close();
			}
		}
		return null;
	}
	
	/**
	 * 将删除的数据添加到待删除的队列当中
	 * @params context
	 * @params local_id
	 * @return void
	 */
	public static void insertDeleteList(Context context, String local_id){
		// Checks the queue first and inserts only when local_id is not there yet, so repeated
		// calls keep a single entry. For example, a second call for the same local_id sees count 1
		// and writes nothing. The check and the insert use separate connections.
		int count = getDeleteExist(context, local_id);
		if(count <= 0){
			SQLiteDatabase db = openDatabase(context);
			if ((db != null) && db.isOpen()) {
				String sql = "insert into " + getTableName(DELETE) + "(local_id) values(?);";
				db.execSQL(sql, new Object[] { local_id});
				db.close();
			}
		}
	}
	
	/**
	 * 删除成功后，将其从待删除的队列中移除
	 * @params context
	 * @params unique_id
	 * @return void
	 */
	public static void deleteSuccessState(Context context, String unique_id){
		// The argument is compared with the local_id column, the same column insertDeleteList
		// fills, so it must be the value that was queued.
		SQLiteDatabase db = openDatabase(context);
		if (db != null && db.isOpen()) {
			String sql = "delete from " + getTableName(DELETE) + " where local_id = ?;";
			db.execSQL(sql, new Object[] { unique_id });
			db.close();
		}
	}
	
	/**
	 * 判断当前设备是否之前已经插入到了待删除的队列中
	 * @params context
	 * @params local_id
	 * @return int
	 */
	public static int getDeleteExist(Context context, String local_id){
		// Returns how many queue entries carry local_id, or 0 when the file is missing.
		// String.valueOf turns a null argument into the text null.
		SQLiteDatabase db = openDatabase(context);
		if(db != null){
			String sql = "select count(*) from " + getTableName(DELETE) + " where local_id = ?;";
			Cursor cursor = db.rawQuery(sql, new String[]{ String.valueOf(local_id)});
			if(cursor != null && cursor.getCount() == 1){
				cursor.moveToNext();
				int count = cursor.getInt(0);
				cursor.close();
				db.close();
				return count;
			}else{
				cursor.close();
				db.close();
			}
		}
		return 0;
	}
}
