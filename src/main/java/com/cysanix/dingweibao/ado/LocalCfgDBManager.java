/*
 * Stores and reads the app's devices, phone models, accounts, location history, offline track
 * nodes, authorizations, corrected positions, fences and fence notifications in one SQLite
 * database, and maps each row to and from the model objects. All instances and the static methods
 * share one static database handle. openLocalDB must run first, and the create methods after it,
 * because the open helper's onCreate makes no tables. Writers build ContentValues or UPDATE and
 * DELETE strings. Readers load the whole cursor and pick columns by position, so the column order
 * in each create statement is a contract with its readers. The updata methods pair a delete with a
 * loop of inserts or updates to bring a table in line with a list. Times are kept as text and
 * turned back into Timestamp values with Timestamp.valueOf.
 */
package com.cysanix.dingweibao.ado;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.AccountInfo;
import com.cysanix.dingweibao.model.AuthorizedInfo;
import com.cysanix.dingweibao.model.CorrectLocationInfo;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.model.FenceInfo;
import com.cysanix.dingweibao.model.FenceNotifyInfo;
import com.cysanix.dingweibao.model.LocationInfo;
import com.cysanix.dingweibao.model.ModelInfo;
import com.cysanix.dingweibao.utility.DebugFactory;
import com.cysanix.dingweibao.utility.NumberFactory;
import com.cysanix.dingweibao.utility.TimeFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each method uses the static handle without checking it first, so every call made before
 * openLocalDB, or after closeLocalDB, hits a null or closed database. Static and instance methods
 * both work on the same connection, whichever instance opened it.
 */
public class LocalCfgDBManager {
	
	/**
	 * The application object supplies the debug flag for the log calls, and gives device sync and
	 * model copying their access to the account manager and the model manager.
	 */
	private MainApp mContext = null;
	/**
	 * The field is static, so the connection opened by any instance is the one every instance and
	 * static method uses. Closing it through one instance closes it for all of them.
	 */
	private static SQLiteDatabase mLocalDataBase = null;
	
	/**
	 * Table names are joined straight into SQL strings, so they must stay plain identifiers;
	 * onUpgrade in the helper also refers to ACCOUNT_TBL through this constant.
	 */
	public static final String DEVICE_TBL = "DB_DEVICE_TBL";
	public static final String LOCATION_TBL = "DB_LOCATION_TBL";
	public static final String MODEL_TBL = "DB_MODEL_TBL";
	public static final String ACCOUNT_TBL = "DB_ACCOUNT_TBL";
	public static final String RECORD_TBL = "DB_RECORD_TBL";
	public static final String OFFLINE_TBL = "DB_OFFLINE_TBL";
	public static final String AUTHORIZED_TBL = "DB_AUTHORIZED_TBL";
	public static final String CORRECT_TBL = "DB_CORRECT_TBL";
	public static final String FENCE_TBL = "DB_FENCE_TBL";
	public static final String FENCE_RUN_TBL = "DB_FENCE_RUN_TBL";
	public static final String FENCE_NOTIFY_TBL = "DB_FENCE_NOTIFY_TBL";
	
	public LocalCfgDBManager(MainApp aContext) {
		
		mContext = aContext;
	}
	
	public void openLocalDB() {
		
		// The helper receives version 3. A file at a lower version triggers onUpgrade when
		// getWritableDatabase runs. A new file only gets the empty onCreate, so the create methods
		// still have to be called afterwards.
		String DBNAME = "dingweibao.db";
		int dbVersion = 3;
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, DBNAME, null, dbVersion);
		// getWritableDatabase opens or creates the file and runs onCreate or onUpgrade before it
		// returns. It throws SQLiteException when the file cannot be opened for writing, and
		// nothing here catches that.
		mLocalDataBase = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Create device table
	 */
	public void createDeviceTBL() {
		// getListFromDeviceTBL reads this table by position: 0 LocalIndex, 1 name, 2 phone, 3
		// ModelIndex, 4 Status, 5 LocationPrivacy, 6 notice, 7 account, 8 totalTime, 9
		// totalNumber, 10 timingLocate, 11 beginTime, 12 period. The table has no key, so the same
		// phone and account pair can appear in several rows. The declared type String matches none
		// of SQLite's affinity keywords and so gets NUMERIC affinity, which means digit-only text
		// may be stored as a number.
		String sql = "create table IF NOT EXISTS " + DEVICE_TBL + "(" +
				"LocalIndex" + " " + "integer not null, " +
				"name" + " " + "String not null, " +
				"phone" + " " + "String not null, " +
				"ModelIndex" + " " + "integer not null, " +
				"Status" + " " + "integer not null, " +
				"LocationPrivacy" + " " + "integer not null, " +
				"notice" + " " + "String, " +
				"account" + " " + "String not null, " +
				"totalTime" + " " + "integer not null, " +
				"totalNumber" + " " + "integer not null, " +
				"timingLocate" + " " + "integer, " +
				"beginTime" + " " + "TimeStamp, " +
				"period" + " " + "integer)";
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Create model table
	 */
	public void createModelTBL() {
		// getItem and getListFromModelTBL read these 24 columns by position, from ModelIndex at 0
		// to notice at 23. Nothing here is unique, so adding the same model twice leaves two rows.
		String sql = "create table IF NOT EXISTS " + MODEL_TBL + " (" +
				"ModelIndex" + " " + "integer , " +
                "manufacturer" + " " + "String , " +
                "model" + " " + "String ," +
                "imageUrl" + " " + "String , " +
                "dwCmd" + " " + "String , " +
                "wlCmd" + " " + "String ," +
                "bdCmd" + " " + "String , " +
                "ubdCmd" + " " + "String , " +
                "powTimeCmd" + " " + "String ," +
                "powerCmd" + " " + "String , " +
                "skhbCmd" + " " + "String , " +
                "uskhbCmd" + " " + "String ," +
                "dshbCmd" + " " + "String , " +
                "udshbCmd" + " " + "String , " +
                "zdbjCmd" + " " + "String ," +
                "uzdbjCmd" + " " + "String , " +
                "analysisType" + " " + "String , " +
                "mcc" + " " + "String ," +
                "mnc" + " " + "String , " +
                "lac" + " " + "String , " +
                "cellid" + " " + "String ," +
                "advantage" + " " + "String , " +
                "disadvantage" + " " + "String , " +
                "notice" + " " + "String )";
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Create location table
	 */
	public void createLocationTBL() {
		// LOCALINDEX autoincrements. SRVINDEX holds the index from the location object, and the
		// readers use that column as the item index. Longitude is column 6 and latitude column 7,
		// which is why every location reader takes latitude from 7 and longitude from 6.
		String sql = "create table IF NOT EXISTS " + LOCATION_TBL + " (" +
				"LOCALINDEX" + " " + "integer primary key autoincrement, " +
				"SRVINDEX" + " " + "integer, " +
				"SRCPHONE" + " " + "varchar(12), " +
				"DSTPHONE" + " " + "varchar(12), " +
				"ADDRESS" + " " + "varchar(128), " +
				"COORTYPE" + " " + "varchar(12), " +
				"LONGITUDE" + " " + "double, " +
				"LATITUDE" + " " + "double, " +
				"ALTITUDE" + " " + "double, " +
				"PHONETIME" + " " + "TimeStamp, " +
				"ISOPEN" + " " + "integer, " +
				"STATUS" + " " + "integer, " +
				"RADIUS" + " " + "integer, " +
				"SPEED" + " " + "integer)";
		// IF NOT EXISTS lets every create method run on each start without touching tables that
		// already exist or their rows.
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Create account table
	 */
	public void createAccountTBL() {
		
		// phone is the primary key, so inserting a phone that already exists fails.
		// SQLiteDatabase.insert then returns -1 instead of throwing. level and score are created
		// here, and onUpgrade adds them to files from older versions.
		String sql = "create table IF NOT EXISTS " + ACCOUNT_TBL + " (" +
				"AccountIndex" + " " + "integer , " +
                "phone" + " " + "String primary key, " +
                "registered" + " " + "integer ," +
                "registeredTime" + " " + "String , " +
                "expiredTime" + " " + "String , " +
                "confirmCode" + " " + "String ," +
                "confirmCodeExpiredTime" + " " + "String , " +
                "cost" + " " + "integer , " +
                "status" + " " + "integer , " +
                "level" + " " + "integer , " +
                "score" + " " + "integer )";
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Create record table
	 */
	public void createRecordTBL() {
		
		// File paths are the key, so one path can hold only one record row.
		String sql = "create table IF NOT EXISTS " + RECORD_TBL + " (" +
				"RecordIndex" + " " + "integer , " +
				"RecordFilePath" + " " + "String primary key, " +
				"RecordTime" + " " + "integer )";
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Create offline table
	 */
	public void createOffLineTBL() {
		
		// The layout matches the location table except that PHONETIME is declared String.
		// addOfflineTrack fills it with seconds-only yyyy-MM-dd HH:mm:ss text, and
		// deleteOfflineTrack matches that same text exactly.
		String sql = "create table IF NOT EXISTS " + OFFLINE_TBL + " (" +
				"LOCALINDEX" + " " + "integer primary key autoincrement, " +
				"SRVINDEX" + " " + "integer, " +
				"SRCPHONE" + " " + "varchar(12), " +
				"DSTPHONE" + " " + "varchar(12), " +
				"ADDRESS" + " " + "varchar(128), " +
				"COORTYPE" + " " + "varchar(12), " +
				"LONGITUDE" + " " + "double, " +
				"LATITUDE" + " " + "double, " +
				"ALTITUDE" + " " + "double, " +
				"PHONETIME" + " " + "String, " +
				"ISOPEN" + " " + "integer, " +
				"STATUS" + " " + "integer, " +
				"RADIUS" + " " + "integer, " +
				"SPEED" + " " + "integer)";
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Create authorized table
	 */
	public void createAuthorizedTBL() {
		
		// Column 1, ACCOUNT, is the owning account that getListFromAuthorizedTBL filters on.
		// addAuthorized2Local writes LOCALINDEX itself instead of leaving it to autoincrement.
		String sql = "create table IF NOT EXISTS " + AUTHORIZED_TBL + " (" +
				"LOCALINDEX" + " " + "integer primary key autoincrement, " +
				"ACCOUNT" + " " + "String, " +
				"PHONE" + " " + "String, " +
				"NICKNAME" + " " + "String)";
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Create correctted location table
	 */
	public void createCorrectTBL() {
		
		// Unlike the location table, latitude comes before longitude here: 5 LATITUDE, 6
		// LONGITUDE, 7 ALTITUDE, then the three SD columns at 8 to 10. Both correct-table readers
		// follow this order.
		String sql = "create table IF NOT EXISTS " + CORRECT_TBL + " (" +
				"LOCALINDEX" + " " + "integer primary key autoincrement, " +
				"SRVINDEX" + " " + "integer, " +
				"SRCPHONE" + " " + "varchar(12), " +
				"ADDRESS" + " " + "varchar(128), " +
				"COORTYPE" + " " + "varchar(12), " +
				"LATITUDE" + " " + "double, " +
				"LONGITUDE" + " " + "double, " +
				"ALTITUDE" + " " + "double, " +
				"LATITUDESD" + " " + "double, " +
				"LONGITUDESD" + " " + "double, " +
				"ALTITUDESD" + " " + "double)";
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Create fence table
	 */
	public void createFenceTBL() {
		
		// fenceid is the primary key, so a second insert with an existing id fails and insert
		// returns -1. updataFenceTBLInLocalCfg deletes the source phone's fences first so that the
		// same ids can be inserted again.
		String sql = "create table IF NOT EXISTS " + FENCE_TBL + "(" +
				"fenceid" + " " + "varchar(64) not null PRIMARY KEY, " +
				"name" + " " + "varchar(32) not null, " +
				"mode" + " " + "integer not null, " +
				"srcphone" + " " + "varchar(20) not null, " +
				"dstphone" + " " + "varchar(256) not null, " +
				"creator" + " " + "varchar(20) not null, " +
				"coortype" + " " + "varchar(12), " +
				"latitude" + " " + "double, " +
				"longitude" + " " + "double, " +
				"radius" + " " + "integer)";
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Create fence notify table
	 */
	public void createFenceNotifyTBL() {
		
		// The table has no key, so one fence can have any number of notification rows. Columns 10
		// to 13 hold the previous position and time and columns 14 to 17 the current ones, the
		// order getListFromFenceNotifyTBLBySrc reads them in.
		String sql = "create table IF NOT EXISTS " + FENCE_NOTIFY_TBL + "(" +
				"fenceid" + " " + "varchar(64) not null, " +
				"name" + " " + "varchar(32) not null, " +
				"mode" + " " + "integer not null, " +
				"srcphone" + " " + "varchar(20) not null, " +
				"dstphone" + " " + "varchar(256) not null, " +
				"creator" + " " + "varchar(20) not null, " +
				"coortype" + " " + "varchar(12), " +
				"latitude" + " " + "double, " +
				"longitude" + " " + "double, " +
				"radius" + " " + "integer, " +
				"lastcoortype" + " " + "varchar(12), " +
				"lastlatitude" + " " + "double, " +
				"lastlongitude" + " " + "double, " +
				"lasttime" + " " + "TimeStamp, " +
				"currcoortype" + " " + "varchar(12), " +
				"currlatitude" + " " + "double, " +
				"currlongitude" + " " + "double, " +
				"currtime" + " " + "TimeStamp)";
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Delete device table
	 */
	public static void destroyDeviceTBL() {
		
		// A drop removes the table itself. createDeviceTBL must run again before any device read
		// or write, since the helper's onCreate does not recreate it.
		String sql = "DROP TABLE IF EXISTS " + DEVICE_TBL;
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Delete model table
	 */
	public static void destroyModelTBL() {
		
		// Like the other drops, this is static and needs the shared handle to be open already.
		String sql = "DROP TABLE IF EXISTS " + MODEL_TBL;
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Delete account table
	 */
	public static void destroyAccountTBL() {
		
		String sql = "DROP TABLE IF EXISTS " + ACCOUNT_TBL;
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Delete location table
	 */
	public void destroyLocationTBL() {
		
		String sql = "DROP TABLE IF EXISTS " + LOCATION_TBL;
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Delete offline table
	 */
	public static void destroyOffLineTBL() {
		
		String sql = "DROP TABLE IF EXISTS " + OFFLINE_TBL;
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Delete authorized table
	 */
	public static void destroyAuthorizedTBL() {
		
		String sql = "DROP TABLE IF EXISTS " + AUTHORIZED_TBL;
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Delete correctted location table
	 */
	public static void destroyCorrectTBL() {
		
		String sql = "DROP TABLE IF EXISTS " + CORRECT_TBL;
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Delete fence table
	 */
	public static void destroyFenceTBL() {
		
		String sql = "DROP TABLE IF EXISTS " + FENCE_TBL;
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Delete fence notify table
	 */
	public static void destroyFenceNotifyTBL() {
		
		String sql = "DROP TABLE IF EXISTS " + FENCE_NOTIFY_TBL;
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Clean device table
	 */
	private static void cleanDeviceTBL() {
		
		// DELETE without WHERE removes every row and keeps the table and its schema, unlike the
		// destroy methods.
		String sql = "DELETE FROM " + DEVICE_TBL;
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Clean model table
	 */
	public static void cleanModelTBL() {
		
		String sql = "DELETE FROM " + MODEL_TBL;
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Clean account table
	 */
	private static void cleanAccountTBL() {
		
		String sql = "DELETE FROM " + ACCOUNT_TBL;
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Clean offline table
	 */
	public void cleanOffLineTBL() {
		
		// The offline queue is emptied in one statement, without the per-time matching used by
		// deleteOfflineTrack.
		String sql = "DELETE FROM " + OFFLINE_TBL;
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Clean authorized table
	 */
	public void cleanAuthorizedTBL() {
		
		// updataAuthorizedTBLInLocalCfg calls this, so authorizations of every account are
		// removed, not only those of one account.
		String sql = "DELETE FROM " + AUTHORIZED_TBL;
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Clean correctted location table
	 */
	public void cleanCorrectTBL() {
		
		String sql = "DELETE FROM " + CORRECT_TBL;
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Clean fence table
	 */
	public void cleanFenceTBL() {
		
		String sql = "DELETE FROM " + FENCE_TBL;
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Clean fence notify table
	 */
	public void cleanFenceNotifyTBL() {
		
		String sql = "DELETE FROM " + FENCE_NOTIFY_TBL;
		mLocalDataBase.execSQL(sql);
	}
	
	/**
	 * Update device table with devList, dropping devices of other accounts
	 */
	public void updataDeviceTBLInLocalCfg(List<DeviceInfo> devList) {
		
		// Rows whose account does not match the signed-in account's phone under LIKE are removed
		// first. If that phone is null or empty, the helper returns without deleting anything.
		// Rows of the same account that are missing from devList stay in the table.
		deleteNotAccountDevice2Local(mContext.mAccountManager.getAccountInfo().getPhone());
		
		// Each item is updated in place if its account and phone pair already exists, which keeps
		// the stored totalTime and totalNumber; otherwise a full row is inserted. Example: with
		// stored A:p1 and B:p2, signed-in account A and a list of A:p1 and A:p3, A:p1 is updated,
		// A:p3 is added and B:p2 is deleted.
		for (int i = 0; i < devList.size(); i++) {
			
			String account = devList.get(i).getAccount();
			String phone = devList.get(i).getPhone();
			if (isExistDevice(account,phone)) {
				modifyDevice2LocalEx(account,phone,devList.get(i));
			}else {
				addDevice2Local(devList.get(i));
			}
		}
	}
	
	/**
	 * Replace auth table content with authorizedList
	 */
	public void updataAuthorizedTBLInLocalCfg(List<AuthorizedInfo> authorizedList) {
		
		// Every row is deleted before the list is inserted, so an empty list leaves the table
		// empty.
		cleanAuthorizedTBL();
		
		for (int i = 0; i < authorizedList.size(); i++) {
			addAuthorized2Local(authorizedList.get(i));
		}
	}
	
	/**
	 * Replace correctted items of srcPhone with correctList
	 */
	public void updataCorrectTBLInLocalCfg(String srcPhone, List<CorrectLocationInfo> correctList) {
		
		// Only the rows of srcPhone are replaced. If srcPhone is null or empty, the delete does
		// nothing but the list is still inserted on top of the existing rows.
		deleteCorrect2LocalByPhone(srcPhone);
		
		for (int i = 0; i < correctList.size(); i++) {
			addCorrect2Local(correctList.get(i));
		}
	}
	
	/**
	 * Replace fences of srcPhone with fenceList
	 */
	public void updataFenceTBLInLocalCfg(String srcPhone, List<FenceInfo> fenceList) {
		
		// If a fence in the list has an id still held by another source phone, its insert fails on
		// the fenceid key and the old row stays.
		deleteFence2LocalBySrc(srcPhone);
		
		for (int i = 0; i < fenceList.size(); i++) {
			addFence2Local(fenceList.get(i));
		}
	}
	
	/**
	 * Add device to database
	 */
	public boolean addDevice2Local(DeviceInfo deviceInfo) {
		
		ContentValues values = new ContentValues();
		// Numeric values are written as text through String.valueOf and the columns convert them
		// under SQLite affinity. name goes through String.valueOf too, so a null name becomes the
		// text null, while a null notice stays SQL NULL.
		values.put("LocalIndex", String.valueOf(deviceInfo.getLocalIndex()));
        values.put("name", String.valueOf(deviceInfo.getName()));
        values.put("phone", deviceInfo.getPhone());
        values.put("ModelIndex", deviceInfo.getModelIndex());
        values.put("Status", deviceInfo.getStatus());
        values.put("LocationPrivacy", deviceInfo.getLocationPrivacy());
        values.put("notice", deviceInfo.getNotice());
        values.put("account", deviceInfo.getAccount());
        values.put("totalTime", String.valueOf(deviceInfo.getTotalTime()));
        values.put("totalNumber", String.valueOf(deviceInfo.getTotalNumber()));
        // timingLocate is stored as the text true or false, and getListFromDeviceTBL turns it back
        // with Boolean.valueOf.
        values.put("timingLocate", String.valueOf(deviceInfo.isTimingLocate()));
        // getBeginTime must not be null. Its Timestamp.toString text is the form that
        // Timestamp.valueOf parses back on read.
        values.put("beginTime", deviceInfo.getBeginTime().toString());
        values.put("period", String.valueOf(deviceInfo.getPeriod()));
		// The insert result is not checked, so the method returns true even when insert reports
		// -1.
		mLocalDataBase.insert(DEVICE_TBL, null, values);
		return true;
	}
	
	/**
	 * Get the valid device local index
	 */
	public int getValidDeviceLocalIndex() {
		
		// The result is one more than the largest LocalIndex in column 0, or 0 for an empty table.
		// Example: LocalIndex values 2, 5 and 3 give 6, and a single row with 0 gives 1. The
		// running maximum starts at 0, so negative values never lower the result.
		int index = 0;
		Cursor cursor = mLocalDataBase.query(DEVICE_TBL, null, null, null, null, null, null);
		if (cursor.getCount() == 0) {	
			index = 0;
		} else {
			for (int i = 0; i < cursor.getCount(); i++) {
				if (cursor.moveToPosition(i)) {
					if (cursor.getInt(0) > index) {
						index = cursor.getInt(0);
					}
				}
			}
			index++;
		}
		cursor.close();
		return index;
	}
	
	/**
	 * Get the valid authorized local index
	 */
	public int getValidAuthorizedLocalIndex() {
		
		// This is the same maximum-plus-one scan as getValidDeviceLocalIndex, done over LOCALINDEX
		// of the authorization table, so it produces a key that addAuthorized2Local can insert
		// without a clash.
		int index = 0;
		Cursor cursor = mLocalDataBase.query(AUTHORIZED_TBL, null, null, null, null, null, null);
		if (cursor.getCount() == 0) {	
			index = 0;
		} else {
			for (int i = 0; i < cursor.getCount(); i++) {
				if(cursor.moveToPosition(i)) {
					if (cursor.getInt(0) > index) {
						index = cursor.getInt(0);
					}
				}
			}
			index++;
		}
		cursor.close();
		return index;
	}
	
	/**
	 * Add a authorized device to local config, and return result
	 */
	public boolean addAuthorized2Local(AuthorizedInfo authorizedInfo) {
		
		ContentValues values = new ContentValues();
		// The keys Account, Phone and Nickname differ in case from the column names. SQLite column
		// names are case-insensitive, so the values land in ACCOUNT, PHONE and NICKNAME.
		// LOCALINDEX is the primary key, so the caller must supply an unused index.
		values.put("LOCALINDEX", String.valueOf(authorizedInfo.getIndex()));
        values.put("Account", String.valueOf(authorizedInfo.getAccount()));
        values.put("Phone", authorizedInfo.getPhone());
        values.put("Nickname", authorizedInfo.getName());
		mLocalDataBase.insert(AUTHORIZED_TBL, null, values);
		return true;
	}
	
	
	/**
	 * Add model to database
	 */
	public boolean addItem(ModelInfo modelInfo) {

		ContentValues values = new ContentValues();
		// ModelIndex is not unique, so a model added twice leaves two rows, and getItem then fills
		// its result from the last matching row.
		values.put("ModelIndex", String.valueOf(modelInfo.getModelIndex()));
        values.put("manufacturer", modelInfo.getManufacturer());
        values.put("model", modelInfo.getModel());
        values.put("imageUrl", modelInfo.getImageUrl());
        values.put("dwCmd", modelInfo.getDwCmd());
        values.put("wlCmd", modelInfo.getWlCmd());
        values.put("bdCmd", modelInfo.getBdCmd());
        values.put("ubdCmd", modelInfo.getUbdCmd());
        values.put("powTimeCmd", modelInfo.getPowTimeCmd());
        values.put("powerCmd", modelInfo.getPowerCmd());
        values.put("skhbCmd", modelInfo.getSkhbCmd());
        values.put("uskhbCmd", modelInfo.getUskhbCmd());
        values.put("dshbCmd", modelInfo.getDshbCmd());
        values.put("udshbCmd", modelInfo.getUdshbCmd());
        values.put("zdbjCmd", modelInfo.getZdbjCmd());
        values.put("uzdbjCmd", modelInfo.getUzdbjCmd());
        values.put("analysisType", modelInfo.getAnalysisType());
        values.put("mcc", modelInfo.getMcc());
        values.put("mnc", modelInfo.getMnc());
        values.put("lac", modelInfo.getLac());
        values.put("cellid", modelInfo.getCellid());
        values.put("advantage", modelInfo.getAdvantage());
        values.put("disadvantage", modelInfo.getDisadvantage());
        values.put("notice", modelInfo.getNotice());
		mLocalDataBase.insert(MODEL_TBL, null, values);	
		return true;
	}
	
	public boolean addLocation2Local(LocationInfo location) {
		
		// isOpen is stored as 1 or 0, and the readers treat only 1 as open.
		int iOpen = 0;
		if (location.isOpen()) {
			iOpen = 1;
		}
		// PHONETIME uses Timestamp.toString, which includes fractional seconds, unlike the
		// seconds-only text of the offline table. Readers parse it with Timestamp.valueOf and sort
		// on it as text.
		String phoneTime = location.getPhoneTime().toString();
		
		ContentValues values = new ContentValues();
		values.put("SRVINDEX", location.getIndex());
        values.put("SRCPHONE", location.getSrcPhone());
        values.put("DSTPHONE", location.getDstPhone());
        values.put("ADDRESS", location.getAddress());
        values.put("COORTYPE", location.getCoorType());
        values.put("LONGITUDE", location.getLongitude());
        values.put("LATITUDE", location.getLatitude());
        values.put("ALTITUDE", location.getAltitude());
        values.put("PHONETIME", phoneTime);
        values.put("ISOPEN", iOpen);
        values.put("STATUS", location.getStatus());
        values.put("RADIUS", location.getRadius());
        values.put("SPEED", location.getSpeed());
        // LOCALINDEX is left out so that it autoincrements. The row id or -1 is only logged, and
        // true is returned either way.
        long ret = mLocalDataBase.insert(LOCATION_TBL, null, values);
        
        // debug
        new DebugFactory().debug(mContext.isDebug(),"DB","Post insert local location DB, result: " + ret);
        
		return true;
	}
	
	/**
	 * Whether the account exists in the account table
	 */
	public boolean isExistAccount(String account) {
		
		boolean bRet = false;
		String selection = "phone" + " LIKE ?";
		
		// Parameter check
		if (null == account || 0 == account.length()) {	
			// A null or empty account returns false before any query runs.
			return false;
		}
		
		// LIKE ignores ASCII letter case and treats % and _ in the account as wildcards. The
		// result is true as soon as at least one row matches.
		Cursor cursor = mLocalDataBase.query(ACCOUNT_TBL, null, selection, new String[] {account}, null, null, null);
		
		if (cursor.getCount() > 0) {	
			bRet = true;
		}
		cursor.close();
		return bRet;
	}
	
	/**
	 * Add account to database
	 */
	public boolean addAccount2Local(AccountInfo accountInfo) {
		
		int isRegistered = 0;
		// registered is stored as 1 or 0, and the account readers treat only 1 as registered.
		if (true == accountInfo.isRegistered()) {
			isRegistered = 1;
		}
		
		ContentValues values = new ContentValues();
		values.put("phone", accountInfo.getPhone());
		values.put("registered", String.valueOf(isRegistered));
		// The registered, expired and confirm-code expiry times must not be null. Their toString
		// text is parsed back with Timestamp.valueOf by the account readers. AccountIndex is not
		// set here.
		values.put("registeredTime", accountInfo.getRegisteredTime().toString());
		values.put("expiredTime", accountInfo.getExpiredTime().toString());
		values.put("confirmCode", accountInfo.getConfirmCode());
		values.put("confirmCodeExpiredTime", accountInfo.getConfirmCodeExpiredTime().toString());
		values.put("cost", String.valueOf(accountInfo.getCost()));
		values.put("status", String.valueOf(accountInfo.getStatus()));
		values.put("level", String.valueOf(accountInfo.getLevel()));
		values.put("score", String.valueOf(accountInfo.getScore()));
		mLocalDataBase.insert(ACCOUNT_TBL, null, values);
		return true;
	}
	
	/**
	 * Add offline track node to local
	 */
	public boolean addOfflineTrack(LocationInfo offlineInfo) {
		
		int iOpen = 0;
		if (offlineInfo.isOpen()) {
			iOpen = 1;
		}
		// The time is formatted to whole seconds so that deleteOfflineTrack can build the same
		// text from the same timestamp and match it with =.
		String phoneTime = TimeFactory.TimestampToString(offlineInfo.getPhoneTime(), "yyyy-MM-dd HH:mm:ss");
		
		ContentValues values = new ContentValues();
		values.put("SRVINDEX", offlineInfo.getIndex());
        values.put("SRCPHONE", offlineInfo.getSrcPhone());
        values.put("DSTPHONE", offlineInfo.getDstPhone());
        values.put("ADDRESS", offlineInfo.getAddress());
        values.put("COORTYPE", offlineInfo.getCoorType());
        values.put("LONGITUDE", offlineInfo.getLongitude());
        values.put("LATITUDE", offlineInfo.getLatitude());
        values.put("ALTITUDE", offlineInfo.getAltitude());
        values.put("PHONETIME", phoneTime);
        values.put("ISOPEN", iOpen);
        values.put("STATUS", offlineInfo.getStatus());
        values.put("RADIUS", offlineInfo.getRadius());
        values.put("SPEED", offlineInfo.getSpeed());
        // As in addLocation2Local, the row id or -1 is only logged and the method returns true.
        long ret = mLocalDataBase.insert(OFFLINE_TBL, null, values);
        
        // debug
        new DebugFactory().debug(mContext.isDebug(),
        		"DB","Post insert local offline DB, result: " + ret);
		return true;
	}
	
	/**
	 * Add correctted location item to local database, and return result
	 */
	private boolean addCorrect2Local(CorrectLocationInfo correct) {
		
		ContentValues values = new ContentValues();
		values.put("SRVINDEX", correct.getIndex());
		// SRCPHONE takes the item's account. updataCorrectTBLInLocalCfg and
		// getListFromCorrectTBLByPhone later match this column against a source phone.
		values.put("SRCPHONE", correct.getAccount());
		values.put("ADDRESS", correct.getAddress());
		values.put("COORTYPE", correct.getCoorType());
		values.put("LONGITUDE", correct.getLongitude());
		values.put("LATITUDE", correct.getLatitude());
		values.put("ALTITUDE", correct.getAltitude());
		values.put("LONGITUDESD", correct.getLongitudeSD());
		values.put("LATITUDESD", correct.getLatitudeSD());
		values.put("ALTITUDESD", correct.getAltitudeSD());
		long ret = mLocalDataBase.insert(CORRECT_TBL, null, values);
        
        // debug
        new DebugFactory().debug(mContext.isDebug(),
        		"DB","Post insert local correct location DB, result: " + ret);
		return true;
	}
	
	/**
	 * Add fence item to local database, and return result
	 */
	public boolean addFence2Local(FenceInfo fence){

		ContentValues values = new ContentValues();
		// The fence id is the primary key, so a duplicate id makes insert return -1, which is only
		// logged.
		values.put("fenceid", fence.getFenceId());
		values.put("name", fence.getFenceName());
		values.put("mode", fence.getMode());
		values.put("srcphone", fence.getSrcPhone());
		values.put("dstphone", fence.getDstPhone());
		values.put("creator", fence.getCreator());
		values.put("coortype", fence.getCoorType());
		values.put("latitude", fence.getLatitude());
		values.put("longitude", fence.getLongitude());
		values.put("radius", fence.getRadius());
		long ret = mLocalDataBase.insert(FENCE_TBL, null, values);
		
		// debug
    	new DebugFactory().debug(mContext.isDebug(),
    			"DB","Post insert local fence DB, result: " + ret);
		return true;
	}
	
	/**
	 * Add fence notify to local database, and return result
	 */
	private boolean addFenceNotify2Local(FenceNotifyInfo notifyInfo){

		ContentValues values = new ContentValues();
		values.put("fenceid", notifyInfo.getFenceId());
		values.put("name", notifyInfo.getFenceName());
		values.put("mode", notifyInfo.getMode());
		values.put("srcphone", notifyInfo.getSrcPhone());
		values.put("dstphone", notifyInfo.getDstPhone());
		values.put("creator", notifyInfo.getCreator());
		values.put("coortype", notifyInfo.getCoorType());
		values.put("latitude", notifyInfo.getLatitude());
		values.put("longitude", notifyInfo.getLongitude());
		values.put("radius", notifyInfo.getRadius());
		// getLastTime and getCurrTime must not be null. Their toString text is what
		// getListFromFenceNotifyTBLBySrc parses back with Timestamp.valueOf.
		values.put("lasttime", notifyInfo.getLastTime().toString());
		values.put("lastcoortype", notifyInfo.getLastCoorType());
		values.put("lastlatitude", notifyInfo.getLastLantitude());
		values.put("lastlongitude", notifyInfo.getLastLongitude());
		values.put("currtime", notifyInfo.getCurrTime().toString());
		values.put("currcoortype", notifyInfo.getCurrCoorType());
		values.put("currlatitude", notifyInfo.getCurrLantitude());
		values.put("currlongitude", notifyInfo.getCurrLongitude());
		long ret = mLocalDataBase.insert(FENCE_NOTIFY_TBL, null, values);
		
		// debug
    	new DebugFactory().debug(mContext.isDebug(),
    			"DB","Post insert local fence notify DB, result: " + ret);
		return true;
	}
	
	public void copyModelInfo(DeviceInfo devInfo) {
		
		// The model fields come from the model manager's copy of this ModelIndex. If that returns
		// null, the device is left unchanged.
		int modelIndex = devInfo.getModelIndex();
    	ModelInfo modelInfo = mContext.mModelManager.getModelInfoByModelIndex(modelIndex);
    	// advantage and disadvantage are not copied. The model notice goes to setModelNotice, so
    	// the device's own notice is kept.
    	if (null != modelInfo) {
    		
    		devInfo.setManufacturer(modelInfo.getManufacturer());
    		devInfo.setModel(modelInfo.getModel());
    		devInfo.setImageUrl(modelInfo.getImageUrl());
    		devInfo.setDwCmd(modelInfo.getDwCmd());
    		devInfo.setWlCmd(modelInfo.getWlCmd());
    		devInfo.setBdCmd(modelInfo.getBdCmd());
    		devInfo.setUbdCmd(modelInfo.getUbdCmd());
    		devInfo.setPowTimeCmd(modelInfo.getPowTimeCmd());
    		devInfo.setPowerCmd(modelInfo.getPowerCmd());
    		devInfo.setSkhbCmd(modelInfo.getSkhbCmd());
    		devInfo.setUskhbCmd(modelInfo.getUskhbCmd());
    		devInfo.setDshbCmd(modelInfo.getDshbCmd());
    		devInfo.setUdshbCmd(modelInfo.getUdshbCmd());
    		devInfo.setZdbjCmd(modelInfo.getZdbjCmd());
    		devInfo.setUzdbjCmd(modelInfo.getUzdbjCmd());
    		devInfo.setAnalysisType(modelInfo.getAnalysisType());
    		devInfo.setMcc(modelInfo.getMcc());
    		devInfo.setMnc(modelInfo.getMnc());
    		devInfo.setLac(modelInfo.getLac());
    		devInfo.setCellid(modelInfo.getCellid());
    		devInfo.setModelNotice(modelInfo.getNotice());
    	}
	}
	
	public void copyModelInfoToDeviceInfo(ModelInfo modelInfo, DeviceInfo devInfo) {
		
		// This is the same field mapping as copyModelInfo, but from a model the caller supplies,
		// which must not be null.
		devInfo.setManufacturer(modelInfo.getManufacturer());
		devInfo.setModel(modelInfo.getModel());
		devInfo.setImageUrl(modelInfo.getImageUrl());
		devInfo.setDwCmd(modelInfo.getDwCmd());
		devInfo.setWlCmd(modelInfo.getWlCmd());
		devInfo.setBdCmd(modelInfo.getBdCmd());
		devInfo.setUbdCmd(modelInfo.getUbdCmd());
		devInfo.setPowTimeCmd(modelInfo.getPowTimeCmd());
		devInfo.setPowerCmd(modelInfo.getPowerCmd());
		devInfo.setSkhbCmd(modelInfo.getSkhbCmd());
		devInfo.setUskhbCmd(modelInfo.getUskhbCmd());
		devInfo.setDshbCmd(modelInfo.getDshbCmd());
		devInfo.setUdshbCmd(modelInfo.getUdshbCmd());
		devInfo.setZdbjCmd(modelInfo.getZdbjCmd());
		devInfo.setUzdbjCmd(modelInfo.getUzdbjCmd());
		devInfo.setAnalysisType(modelInfo.getAnalysisType());
		devInfo.setMcc(modelInfo.getMcc());
		devInfo.setMnc(modelInfo.getMnc());
		devInfo.setLac(modelInfo.getLac());
		devInfo.setCellid(modelInfo.getCellid());
		devInfo.setModelNotice(modelInfo.getNotice());
	}
	
	/**
	 * Get device list from device database
	 */
	public void getListFromDeviceTBL(List<DeviceInfo> deviceList) {
		
		// All rows are read, whatever account they belong to; column 2 holds the phone.
		Cursor cursor = mLocalDataBase.query(DEVICE_TBL, null, null, null, null, null, null);
		
		// The list is an output parameter and is cleared first, so anything it held before is
		// lost.
		if (deviceList.size() > 0) {	
			deviceList.clear();
		}
		
		// One ModelInfo is reused for every device. getItem overwrites it on each successful
		// lookup, and copyModelInfoToDeviceInfo copies its field values into the device.
		ModelInfo modelInfo = new ModelInfo();
		for (int i = 0; i < cursor.getCount(); i++) {
			if (cursor.moveToPosition(i)) {
				
				// Phones are passed through fillPhoneNumber before the duplicate check, so rows
				// whose phones give the same text produce one device, taken from the first such
				// row in cursor order. Example: the same phone stored under two accounts yields a
				// single entry.
				String phone = NumberFactory.fillPhoneNumber(cursor.getString(2));
				boolean isExist = false;
				for (DeviceInfo item : deviceList) {
					if(item.getPhone().equals(phone)) {
						isExist = true;
						break;
					}
				}
				
				if (!isExist) {
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.setLocalIndex(cursor.getInt(0));
					deviceInfo.setName(cursor.getString(1));
					deviceInfo.setPhone(phone);
					deviceInfo.setModelIndex(cursor.getInt(3));
					deviceInfo.setStatus(cursor.getInt(4));
					deviceInfo.setLocationPrivacy(cursor.getInt(5));
					deviceInfo.setNotice(cursor.getString(6));
					deviceInfo.setAccount(cursor.getString(7));
					deviceInfo.setTotalTime(cursor.getInt(8));
					deviceInfo.setTotalNumber(cursor.getInt(9));
					
					// The stored Status read just above is always replaced by STATUS_OFFLINE.
					deviceInfo.setStatus(DeviceInfo.STATUS_OFFLINE);
					
					// The local model table is tried first. copyModelInfo asks the model manager
					// only when no local row has this ModelIndex.
					if (getItem(deviceInfo.getModelIndex(), modelInfo)) {
						copyModelInfoToDeviceInfo(modelInfo, deviceInfo);
					} else {
						copyModelInfo(deviceInfo);
					}
					
					// Columns 10 to 12 are read after the model copy. beginTime must be timestamp
					// text, or Timestamp.valueOf throws. refeshNextTime is called only after
					// timing, begin time and period are all set.
					deviceInfo.setTimingLocate(Boolean.valueOf(cursor.getString(10)));
					deviceInfo.setBeginTime(Timestamp.valueOf(cursor.getString(11)));
					deviceInfo.setPeriod(cursor.getInt(12));
					deviceInfo.refeshNextTime();	
					
					deviceList.add(deviceInfo);
				}
			}
		}
		cursor.close();
	}
	
	/**
	 * Get listed authorized devices of the account from authorized database
	 */
	public void getListFromAuthorizedTBL(String account, List<AuthorizedInfo> authorizedList) {
		
		// All rows are read and then filtered in Java on column 1 with TextUtils.equals, which
		// also counts as a match when both the stored account and the argument are null.
		Cursor cursor = mLocalDataBase.query(AUTHORIZED_TBL, null, null, null, null, null, null);
		
		if (authorizedList.size() > 0) {
			authorizedList.clear();
		}
		
		// The array has one slot per row, so slots for other accounts' rows stay null; only the
		// list carries the results.
		AuthorizedInfo[] authorizedInfo = new AuthorizedInfo[cursor.getCount()];
		for (int i = 0; i < cursor.getCount(); i++) {
			if (cursor.moveToPosition(i) && TextUtils.equals(cursor.getString(1), account)) {
				authorizedInfo[i] = new AuthorizedInfo(cursor.getInt(0), cursor.getString(1), 
						cursor.getString(2), cursor.getString(3));
				authorizedList.add(authorizedInfo[i]);
			}
		}
		cursor.close();
	}
	
	public boolean getItem(int modelIndex, ModelInfo modelInfo) {
		
		// Every row is scanned without stopping, so when several rows share modelIndex the last
		// one wins. modelInfo is changed only if a match exists.
		Cursor cursor = mLocalDataBase.query(MODEL_TBL, null, null, null, null, null, null);
		boolean isSuccess = false;
		
		for (int i = 0; i < cursor.getCount(); i++) {
			if (cursor.moveToPosition(i)) {
				
				if (modelIndex == cursor.getInt(0)) {
					modelInfo.setModelIndex(cursor.getInt(0));
					modelInfo.setManufacturer(cursor.getString(1));
					modelInfo.setModel(cursor.getString(2));
					modelInfo.setImageUrl(cursor.getString(3));
					modelInfo.setDwCmd(cursor.getString(4));
					modelInfo.setWlCmd(cursor.getString(5));
					modelInfo.setBdCmd(cursor.getString(6));
					modelInfo.setUbdCmd(cursor.getString(7));
					modelInfo.setPowTimeCmd(cursor.getString(8));
					modelInfo.setPowerCmd(cursor.getString(9));
					modelInfo.setSkhbCmd(cursor.getString(10));
					modelInfo.setUskhbCmd(cursor.getString(11));
					modelInfo.setDshbCmd(cursor.getString(12));
					modelInfo.setUdshbCmd(cursor.getString(13));
					modelInfo.setZdbjCmd(cursor.getString(14));
					modelInfo.setUzdbjCmd(cursor.getString(15));
					modelInfo.setAnalysisType(cursor.getString(16));
					modelInfo.setMcc(cursor.getString(17));
					modelInfo.setMnc(cursor.getString(18));
					modelInfo.setLac(cursor.getString(19));
					modelInfo.setCellid(cursor.getString(20));
					modelInfo.setAdvantage(cursor.getString(21));
					modelInfo.setDisadvantage(cursor.getString(22));
					modelInfo.setNotice(cursor.getString(23));
					
					isSuccess = true;
				}
			}
		}
		cursor.close();
		return isSuccess;
	}

	/**
	 * Get support model list from model table 
	 */
	public void getListFromModelTBL(List<ModelInfo> modelList) {
		
		Cursor cursor = mLocalDataBase.query(MODEL_TBL, null, null, null, null, null, null);
		
		if (modelList.size() > 0) {	
			modelList.clear();
		}
		
		// The array length comes from a separate count query. It equals cursor.getCount as long as
		// the table does not change between the two queries.
		ModelInfo[] modelInfo = new ModelInfo[getListAmountOfModelTBL()];
		for (int i = 0; i < cursor.getCount(); i++) {
			// A ModelInfo is created for each position, but only the ones the cursor reaches are
			// filled and added to modelList.
			modelInfo[i] = new ModelInfo();
			if (cursor.moveToPosition(i)) {
				
				modelInfo[i].setModelIndex(cursor.getInt(0));
				modelInfo[i].setManufacturer(cursor.getString(1));
				modelInfo[i].setModel(cursor.getString(2));
				modelInfo[i].setImageUrl(cursor.getString(3));
				modelInfo[i].setDwCmd(cursor.getString(4));
				modelInfo[i].setWlCmd(cursor.getString(5));
				modelInfo[i].setBdCmd(cursor.getString(6));
				modelInfo[i].setUbdCmd(cursor.getString(7));
				modelInfo[i].setPowTimeCmd(cursor.getString(8));
				modelInfo[i].setPowerCmd(cursor.getString(9));
				modelInfo[i].setSkhbCmd(cursor.getString(10));
				modelInfo[i].setUskhbCmd(cursor.getString(11));
				modelInfo[i].setDshbCmd(cursor.getString(12));
				modelInfo[i].setUdshbCmd(cursor.getString(13));
				modelInfo[i].setZdbjCmd(cursor.getString(14));
				modelInfo[i].setUzdbjCmd(cursor.getString(15));
				modelInfo[i].setAnalysisType(cursor.getString(16));
				modelInfo[i].setMcc(cursor.getString(17));
				modelInfo[i].setMnc(cursor.getString(18));
				modelInfo[i].setLac(cursor.getString(19));
				modelInfo[i].setCellid(cursor.getString(20));
				modelInfo[i].setAdvantage(cursor.getString(21));
				modelInfo[i].setDisadvantage(cursor.getString(22));
				modelInfo[i].setNotice(cursor.getString(23));
				
				modelList.add(modelInfo[i]);
			}
		}	
		cursor.close();
	}
	
	/**
	 * Get up to 20 locations, newest first, beginning at the 1-based position startNum
	 */
	private void getLocationListFromLocationTBL(String srcPhone,
			final String dstPhone, final int startNum, List<LocationInfo> locationList) {
		
		// STATUS = 0 restricts results to rows with status 0. Both phones use LIKE, so ASCII case
		// is ignored and % and _ act as wildcards.
		String sectionString = "SRCPHONE" + " LIKE ?" + " AND "
				+ "DSTPHONE" + " LIKE ?" + " AND "
				+ " STATUS = 0";
				
		// PHONETIME DESC sorts the stored text. That follows time order because the
		// Timestamp.toString form starts with the year, then the month, then the day.
		Cursor cursor = mLocalDataBase.query(LOCATION_TBL, null, sectionString, new String[] {srcPhone, dstPhone}, null, null, "PHONETIME DESC");
		
		// Start number is out of range of count
		if (startNum > cursor.getCount()) {
			cursor.close();
			return;
		}
		
		// last is the exclusive end position, which allows at most 20 rows. Example: with 50
		// matches and startNum 1, last is 20 and positions 0 to 19 are read. With 30 matches and
		// startNum 21, last is 30 and positions 20 to 29 are read.
		int last = 0;
		if ((startNum+19) < cursor.getCount()) {
			last = startNum+19;
		} else {
			last = cursor.getCount();
		}
		
		// debug
		new DebugFactory().debug(mContext.isDebug(),"DB",
				"locationList   getLocationListFromLocationTBL:"
				+ "startNum=" + startNum
				+ " last=" + last);
		
		// Results are appended to locationList, not written over what it already holds.
		for (int i = startNum-1 ; i < last; i++) {
			if (cursor.moveToPosition(i)) {
				
				// from local database 
				int index = cursor.getInt(1);
				String src = cursor.getString(2);
				String dst = cursor.getString(3);
				String address = cursor.getString(4);
				String coorType = cursor.getString(5);
				double latitude = cursor.getDouble(7);
				double longitude = cursor.getDouble(6);
				double altitude = cursor.getDouble(8);
				// Column 9 must be timestamp text. Timestamp.valueOf throws
				// IllegalArgumentException on anything else, and nothing here catches it. The same
				// value is passed for both time arguments of LocationInfo.
				Timestamp phoneTime = Timestamp.valueOf(cursor.getString(9));
				boolean bOpen = false;
				int iOpen = (cursor.getInt(10));
				if (iOpen == 1) {
					bOpen = true;
				}
				int status = cursor.getInt(11);
				int radius = cursor.getInt(12);
				int speed = cursor.getInt(13);
				
				LocationInfo item = new LocationInfo(index, src, dst, address, coorType,
						latitude, longitude, altitude, phoneTime, phoneTime, bOpen, status, radius, speed);
				
				locationList.add(item);
			}
		}
		
		cursor.close();
	}
	
	public LocationInfo getFirstOffLineTrackFromOffLineTBL(boolean bDesc) {
		
		// With bDesc false, no ORDER BY is given and SQLite decides which row comes first. With
		// bDesc true, the highest LOCALINDEX, which is the latest insert under autoincrement,
		// comes first.
		String orderBy = null;
		if (bDesc) {
			orderBy = "LOCALINDEX DESC";
		}
		
		Cursor cursor = null;
		int numCount = 0;
		try {
			// Limit 0,1 means offset 0 and one row. A failing query is caught and returns null,
			// the same result as an empty table.
			cursor = mLocalDataBase.query(OFFLINE_TBL, null, null, null, null, null, orderBy, "0,1");
			numCount = cursor.getCount();
			new DebugFactory().debug(mContext.isDebug(),"DB", "Local cfg DB: get first offline node,"
					+ " bDesc:" + bDesc + ", number:" + numCount);

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			return null;

		}

		if (0 == numCount) {
			cursor.close();
			return null;

		}
		
		// The return value of moveToPosition is not checked, which is sound only because numCount
		// was found to be above zero.
		cursor.moveToPosition(0);

		// from local database
		int index = cursor.getInt(1);
		String srcPhone = cursor.getString(2);
		String dstPhone = cursor.getString(3);
		String address = cursor.getString(4);
		String coorType = cursor.getString(5);
		double latitude = cursor.getDouble(7);
		double longitude = cursor.getDouble(6);
		double altitude = cursor.getDouble(8);
		// Offline PHONETIME is seconds-only text, which Timestamp.valueOf accepts without a
		// fractional part.
		Timestamp phoneTime = Timestamp.valueOf(cursor.getString(9));
		boolean bOpen = false;
		int iOpen = (cursor.getInt(10));
		if (iOpen == 1) {
			bOpen = true;
		}
		int status = cursor.getInt(11);
		int radius = cursor.getInt(12);
		int speed = cursor.getInt(13);

		LocationInfo item = new LocationInfo(index, srcPhone, dstPhone, address,
				coorType, latitude, longitude, altitude, phoneTime, phoneTime,
				bOpen, status, radius, speed);

		cursor.close();

		return item;
	}
	
	/**
	 * Get the local list of location info
	 */
	public List<LocationInfo> getListFromLocationTBL(String srcPhone,
			final String dstPhone) {
		
		List<LocationInfo> localList = new ArrayList<LocationInfo>();
		// Only the first page is fetched: up to 20 of the newest status-0 rows, starting at
		// position 1.
		getLocationListFromLocationTBL(srcPhone,dstPhone,1,localList);
		return localList;
	}
	
	/**
	 * Get location most latest one item from location database
	 */
	public LocationInfo getLatestLocationFromLocationTBL(String srcPhone,
			final String dstPhone) {
		
		String sectionString = "SRCPHONE" + " LIKE ?" + " AND "
				+ "DSTPHONE" + " LIKE ?" + " AND "
				+ " STATUS = 0";
				
		// The filter is the same as in the paged reader, limited to one row with 0,1. null is
		// returned when no status-0 row exists.
		Cursor cursor = mLocalDataBase.query(LOCATION_TBL, null, sectionString, new String[] {srcPhone, dstPhone}, null, null, "PHONETIME DESC","0,1");
		
		int numCount = cursor.getCount();
		if (0 == numCount) {
			cursor.close();
			return null;
		} 
		
		cursor.moveToPosition(0);
		
		// from local database 
		int index = cursor.getInt(1);
		String src = cursor.getString(2);
		String dst = cursor.getString(3);
		String address = cursor.getString(4);
		String coorType = cursor.getString(5);
		double latitude = cursor.getDouble(7);
		double longitude = cursor.getDouble(6);
		double altitude = cursor.getDouble(8);
		Timestamp phoneTime = Timestamp.valueOf(cursor.getString(9));
		
		boolean bOpen = false;
		int iOpen = (cursor.getInt(10));
		int status = cursor.getInt(11);
		int radius = cursor.getInt(12);
		int speed = cursor.getInt(13);
		if (iOpen == 1) {
			bOpen = true;
		}

		LocationInfo item = new LocationInfo(index, src, dst, address, coorType,
				latitude, longitude, altitude, phoneTime, phoneTime, bOpen, status, radius, speed);

		cursor.close();
		return item;
	}
	
	/**
	 * Get the local list latest num of location info
	 */
	public List<LocationInfo> getLocationInfoFromLocalCfgByLatest(String srcPhone, final String dstPhone, int numOfItem) {
		
		List<LocationInfo> localList = new ArrayList<LocationInfo>();
		String sectionString = "SRCPHONE" + " LIKE ?" + " AND "
				+ "DSTPHONE" + " LIKE ?" + " AND "
				+ " STATUS = 0";
				
		Cursor cursor = mLocalDataBase.query(LOCATION_TBL, null, sectionString, new String[] {srcPhone, dstPhone}, null, null, "PHONETIME DESC");
		// numOfItem is clamped to the number of matches, and zero or a negative value gives an
		// empty list. Example: asking for 5 when 3 rows match gives 3.
		int modifiedNumOfItem = 0;
		if(numOfItem > cursor.getCount()) {
			modifiedNumOfItem = cursor.getCount();
		} else {
			modifiedNumOfItem = numOfItem;
		}
		for (int i = 0; i < modifiedNumOfItem; i++) {
			
			if (cursor.moveToPosition(i)) {
				
				// from local database 
				int index = cursor.getInt(1);
				String src = cursor.getString(2);
				String dst = cursor.getString(3);
				String address = cursor.getString(4);
				String coorType = cursor.getString(5);
				double latitude = cursor.getDouble(7);
				double longitude = cursor.getDouble(6);
				double altitude = cursor.getDouble(8);
				Timestamp phoneTime = Timestamp.valueOf(cursor.getString(9));
				boolean bOpen = false;
				int iOpen = (cursor.getInt(10));
				if (iOpen == 1) {
					bOpen = true;
				}
				int status = cursor.getInt(11);
				int radius = cursor.getInt(12);
				int speed = cursor.getInt(13);

				LocationInfo item = new LocationInfo(index, src, dst, address, coorType,
						latitude, longitude, altitude, phoneTime, phoneTime, bOpen, status, radius, speed);
				
				// Add to local list
				localList.add(item);
			}
		}

		cursor.close();
		
		return localList;
	}
	
	/**
	 * Append up to 30 older locations to the given list
	 */
	public List<LocationInfo> getLocationInfoFromLocalCfgByNext(String srcPhone, final
			String dstPhone, List<LocationInfo> localList) {
		
		// The list's last item, the oldest one already shown when the list is newest first, sets
		// the SRVINDEX bound. A null or empty list is returned as it is.
		if (localList == null || localList.size() == 0) {
			return localList;
		}
		
		int localIndex = localList.get(localList.size()-1).getIndex();
		
		// The bound is an int joined into the SQL. Rows with SRVINDEX below it come back newest
		// first, at most 30, and are appended to localList itself, which is also the return value.
		// Example: a last index of 120 fetches up to 30 rows with SRVINDEX under 120.
		String sectionString = "SRCPHONE" + " LIKE ?" + " AND "
				+ "DSTPHONE" + " LIKE ?" + " AND "
				+ "SRVINDEX" + " < " + String.valueOf(localIndex) + " AND "
				+ " STATUS = 0";
		Cursor cursor = mLocalDataBase.query(LOCATION_TBL, null, sectionString, new String[] {srcPhone, dstPhone}, null, null, "PHONETIME DESC","30");
		for (int i = 0; i < cursor.getCount(); i++) {
			
			if (cursor.moveToPosition(i)) {
				
				// from local database 
				int index = cursor.getInt(1);
				String src = cursor.getString(2);
				String dst = cursor.getString(3);
				String address = cursor.getString(4);
				String coorType = cursor.getString(5);
				double latitude = cursor.getDouble(7);
				double longitude = cursor.getDouble(6);
				double altitude = cursor.getDouble(8);
				Timestamp phoneTime = Timestamp.valueOf(cursor.getString(9));
				boolean bOpen = false;
				int iOpen = (cursor.getInt(10));
				if (iOpen == 1) {
					bOpen = true;
				}
				int status = cursor.getInt(11);
				int radius = cursor.getInt(12);
				int speed = cursor.getInt(13);

				LocationInfo item = new LocationInfo(index, src, dst, address, coorType,
						latitude, longitude, altitude, phoneTime, phoneTime, bOpen, status, radius, speed);
				
				// Add to local list
				localList.add(item);
			}
		}

		cursor.close();
		
		return localList;
	}
	
	/**
	 * Get the server index of the latest local location
	 */
	public int getLatestIndexOfLocationInfoInLocal(String srcPhone, final String dstPhone) {
		
		int latestIndex = 0;
		// Unlike the other location readers, this one does not filter on STATUS, so the newest row
		// of any status counts. 0 is returned when no row matches.
		String selection = "SRCPHONE" + " LIKE ?" + " AND "
				+ "DSTPHONE" + " LIKE ?";
		Cursor cursor = mLocalDataBase.query(LOCATION_TBL, null, selection, new String[] {srcPhone, dstPhone}, null, null, "PHONETIME DESC");
		if (cursor.moveToPosition(0)) {
			latestIndex = cursor.getInt(1);
		}
		cursor.close();
		return latestIndex;
	}
	
	/**
	 * Get the track info from local cfg DB between start and end date
	 */
	public List<LocationInfo> getLocationInfoFromLocalCfgByTrack(String srcPhone, String dstPhone, 
			Timestamp startDate, Timestamp endDate) {
		
		List<LocationInfo> localList = new ArrayList<LocationInfo>();
		
		// Invalid input returns null: a null or empty phone, a null date, or a start after the
		// end. A valid query with no rows returns an empty list. A start equal to the end is
		// allowed.
		if (srcPhone == null || dstPhone == null || srcPhone.length() == 0 || dstPhone.length() == 0
				|| startDate == null || endDate == null || startDate.after(endDate)) {
			return null;
		}
		
		// The bounds are seconds-only text, and BETWEEN compares them with the stored PHONETIME
		// text as strings. Results come back in ascending time order.
		String startFormatDate = TimeFactory.DateToString(startDate, "yyyy-MM-dd HH:mm:ss");
		String endFormatDate = TimeFactory.DateToString(endDate, "yyyy-MM-dd HH:mm:ss");
		
		String sectionString = "SRCPHONE" + " LIKE ?" + " AND "
				+ "DSTPHONE" + " LIKE ?" + " AND "
				+ "PHONETIME" + " BETWEEN ? AND ?" + " AND "
				+ " STATUS = 0";
		Cursor cursor = mLocalDataBase.query(LOCATION_TBL, null, sectionString,
				new String[] {srcPhone, dstPhone, startFormatDate, endFormatDate}, null, null, "PHONETIME ASC");
		for (int i = 0; i < cursor.getCount(); i++) {
			
			if (cursor.moveToPosition(i)) {
				
				// from local database 
				int index = cursor.getInt(1);
				String src = cursor.getString(2);
				String dst = cursor.getString(3);
				String address = cursor.getString(4);
				String coorType = cursor.getString(5);
				double latitude = cursor.getDouble(7);
				double longitude = cursor.getDouble(6);
				double altitude = cursor.getDouble(8);
				Timestamp phoneTime = Timestamp.valueOf(cursor.getString(9));
				boolean bOpen = false;
				int iOpen = (cursor.getInt(10));
				if (iOpen == 1) {
					bOpen = true;
				}
				int status = cursor.getInt(11);
				int radius = cursor.getInt(12);
				int speed = cursor.getInt(13);

				LocationInfo item = new LocationInfo(index, src, dst, address, coorType,
						latitude, longitude, altitude, phoneTime, phoneTime, bOpen, status, radius, speed);
				
				// Add to local list
				localList.add(item);
			}
		}
		cursor.close();
		return localList;
	}
	
	/**
	 * Get the account info from local account database with index
	 */
	public boolean getItem(int index, AccountInfo accInfo) {
		
		// index is a cursor position in whatever order SQLite returns the rows, not the
		// AccountIndex column. A position out of range leaves accInfo unchanged and returns false.
		Cursor cursor = mLocalDataBase.query(ACCOUNT_TBL, null, null, null, null, null, null);
		boolean isSuccess = false;
		
		if (cursor.moveToPosition(index)) {
			accInfo.setPhone(cursor.getString(1));
			boolean isRegistered = false;
			if (1 == cursor.getInt(2)) {
				isRegistered = true;
			}
			accInfo.setRegistered(isRegistered);
			accInfo.setRegisteredTime(Timestamp.valueOf(cursor.getString(3)));
			accInfo.setExpiredTime(Timestamp.valueOf(cursor.getString(4)));
			// Only this reader passes the confirm code through fillConfirmCode; the phone lookup
			// and the list reader store the raw column text.
			accInfo.setConfirmCode(NumberFactory.fillConfirmCode(cursor.getString(5)));
			accInfo.setConfirmCodeExpiredTime(Timestamp.valueOf(cursor.getString(6)));
			accInfo.setCost(cursor.getInt(7));
			accInfo.setStatus(cursor.getInt(8));
			accInfo.setLevel(cursor.getInt(9));
			accInfo.setScore(cursor.getInt(10));

			isSuccess = true;
		}
		cursor.close();
		return isSuccess;
	}
	
	/**
	 * Offline track lookup by index; reads nothing and always returns false
	 */
	public boolean getOffLineTrack(int index, LocationInfo offlineInfo) {
		
		Cursor cursor = mLocalDataBase.query(OFFLINE_TBL, null, null, null, null, null, null);
		boolean isSuccess = false;
		
		
		cursor.close();
		return isSuccess;
	}
	
	/**
	 * Get listed correct items from local database
	 */
	public void getListFromCorrectTBL(List<CorrectLocationInfo> correctList) {
		
		// The list is cleared first, then every row is appended in table order.
		correctList.clear();
		Cursor cursor = mLocalDataBase.query(CORRECT_TBL, null, null, null, null, null, null);
		int total = cursor.getCount();
		for (int i = 0; i < total; i++) {
			
			if (cursor.moveToPosition(i)) {
				
				// from local database 
				int index = cursor.getInt(1);
				String srcPhone = cursor.getString(2);
				String address = cursor.getString(3);
				String coorType = cursor.getString(4);
				double latitude = cursor.getDouble(5);
				double longitude = cursor.getDouble(6);
				double altitude = cursor.getDouble(7);
				double latitudeSD = cursor.getDouble(8);
				double longitudeSD = cursor.getDouble(9);
				double altitudeSD = cursor.getDouble(10);
				CorrectLocationInfo item = new CorrectLocationInfo(index, srcPhone, address, 
						coorType, latitude, longitude, altitude, latitudeSD, longitudeSD, altitudeSD);
				correctList.add(item);
			}
		}
		cursor.close();
	}
	
	/**
	 * Get listed correct items by phone from local database
	 */
	public void getListFromCorrectTBLByPhone(String srcPhone, List<CorrectLocationInfo> correctList) {
		
		// Parameter check
		if (srcPhone == null || srcPhone.length() == 0) {
			return;
		}
		// Unlike getListFromCorrectTBL, this method does not clear the list, so results are
		// appended. A null or empty srcPhone returns without touching the list.
		String selection = "SRCPHONE LIKE ?";
		Cursor cursor = mLocalDataBase.query(CORRECT_TBL, null, selection, new String[] {srcPhone}, null, null, null);
		int total = cursor.getCount();
		for (int i = 0; i < total; i++) {
			
			if (cursor.moveToPosition(i)) {
				
				// from local database 
				int index = cursor.getInt(1);
				String src = cursor.getString(2);
				String address = cursor.getString(3);
				String coorType = cursor.getString(4);
				double latitude = cursor.getDouble(5);
				double longitude = cursor.getDouble(6);
				double altitude = cursor.getDouble(7);
				double latitudeSD = cursor.getDouble(8);
				double longitudeSD = cursor.getDouble(9);
				double altitudeSD = cursor.getDouble(10);
				CorrectLocationInfo item = new CorrectLocationInfo(index, src, address, 
						coorType, latitude, longitude, altitude, latitudeSD, longitudeSD, altitudeSD);
				correctList.add(item);
			}
		}
		cursor.close();
	}
	
	/**
	 * Get the account info from local account database by query phone
	 */
	public boolean getItem(String phone, AccountInfo accountInfo) {
		
		Cursor cursor = mLocalDataBase.query(ACCOUNT_TBL, null, null, null, null, null, null);
		boolean isSuccess = false;
		
		for (int i = 0; i < cursor.getCount(); i++) {
			if (cursor.moveToPosition(i)) {
				
				// The comparison is an exact, case-sensitive equals on column 1, unlike the LIKE
				// queries, and the scan stops at the first match.
				if (cursor.getString(1).equals(phone)) {
					accountInfo.setPhone(cursor.getString(1));
					boolean isRegistered = false;
					if (1 == cursor.getInt(2)) {
						isRegistered = true;
					}
					accountInfo.setRegistered(isRegistered);
					accountInfo.setRegisteredTime(Timestamp.valueOf(cursor.getString(3)));
					accountInfo.setExpiredTime(Timestamp.valueOf(cursor.getString(4)));
					accountInfo.setConfirmCode(cursor.getString(5));
					accountInfo.setConfirmCodeExpiredTime(Timestamp.valueOf(cursor.getString(6)));
					accountInfo.setCost(cursor.getInt(7));
					accountInfo.setStatus(cursor.getInt(8));
					accountInfo.setLevel(cursor.getInt(9));
					accountInfo.setScore(cursor.getInt(10));
					
					isSuccess = true;
					break;
				}
			}
		}
		cursor.close();
		return isSuccess;
	}
	
	/**
	 * Get listed account items from local database
	 */
	public void getListFromAccountTBL(List<AccountInfo> accountList) {
		
		Cursor cursor = mLocalDataBase.query(ACCOUNT_TBL, null, null, null, null, null, null);
		
		// accountList is not cleared first, so each call appends one new object per row.
		AccountInfo[] accInfo = new AccountInfo[cursor.getCount()];
		for (int i = 0; i < cursor.getCount(); i++) {
			if (cursor.moveToPosition(i)) {
				accInfo[i] = new AccountInfo();
				accInfo[i].setPhone(cursor.getString(1));
				boolean isRegistered = false;
				if (1 == cursor.getInt(2)) {
					isRegistered = true;
				}
				accInfo[i].setRegistered(isRegistered);
				accInfo[i].setRegisteredTime(Timestamp.valueOf(cursor.getString(3)));
				accInfo[i].setExpiredTime(Timestamp.valueOf(cursor.getString(4)));
				accInfo[i].setConfirmCode(cursor.getString(5));
				accInfo[i].setConfirmCodeExpiredTime(Timestamp.valueOf(cursor.getString(6)));
				accInfo[i].setCost(cursor.getInt(7));
				accInfo[i].setStatus(cursor.getInt(8));
				accInfo[i].setLevel(cursor.getInt(9));
				accInfo[i].setScore(cursor.getInt(10));
				accountList.add(accInfo[i]);
			}
		}
		cursor.close();
	}
	
	/**
	 * Get listed fence items from local database
	 */
	public void getListFromFenceTBL(List<FenceInfo> fenceList) {
		
		// Every fence is appended in table order, and fenceList is not cleared first.
		Cursor cursor = mLocalDataBase.query(FENCE_TBL, null, null, null, null, null, null);
		int total = cursor.getCount();
		for (int i = 0; i < total; i++) {
			
			if (cursor.moveToPosition(i)) {
				
				// from local database 
				String fenceId = cursor.getString(0);
				String name = cursor.getString(1);
				int mode = cursor.getInt(2);
				String src = cursor.getString(3);
				String dst = cursor.getString(4);
				String creator = cursor.getString(5);
				String coorType = cursor.getString(6);
				double latitude = cursor.getDouble(7);
				double longitude = cursor.getDouble(8);
				int radius = cursor.getInt(9);

				FenceInfo item = new FenceInfo(fenceId, name, mode, src, dst, creator,
						coorType, latitude, longitude, radius);
				fenceList.add(item);
			}
		}
		cursor.close();
	}
	
	/**
	 * Get listed fence items from local database by srcPhone
	 */
	public void getListFromFenceTBLBySrc(String srcPhone, List<FenceInfo> fenceList) {
		
		// Parameter check
		if (srcPhone == null || srcPhone.length() == 0) {
			return;
		}
		
		// The list is cleared only after the srcPhone check, so an invalid phone leaves its old
		// contents in place.
		fenceList.clear();
		
		String selection = "srcphone LIKE ?";
		Cursor cursor = mLocalDataBase.query(FENCE_TBL, null, selection, new String[] {srcPhone}, null, null, null);
		int total = cursor.getCount();
		for (int i = 0; i < total; i++) {
			
			if (cursor.moveToPosition(i)) {
				
				// from local database 
				String fenceId = cursor.getString(0);
				String name = cursor.getString(1);
				int mode = cursor.getInt(2);
				String src = cursor.getString(3);
				String dst = cursor.getString(4);
				String creator = cursor.getString(5);
				String coorType = cursor.getString(6);
				double latitude = cursor.getDouble(7);
				double longitude = cursor.getDouble(8);
				int radius = cursor.getInt(9);

				FenceInfo item = new FenceInfo(fenceId, name, mode, src, dst, creator,
						coorType, latitude, longitude, radius);
				
				fenceList.add(item);
			}
		}
		cursor.close();
	}
	
	/**
	 * Get listed fence notify items from local database by srcPhone
	 */
	public void getListFromFenceNotifyTBLBySrc(String srcPhone, List<FenceNotifyInfo> notifyList) {
		
		// Parameter check
		if (srcPhone == null || srcPhone.length() == 0) {
			return;
		}
		
		notifyList.clear();
		
		String selection = "srcphone LIKE ?";
		Cursor cursor = mLocalDataBase.query(FENCE_NOTIFY_TBL, null, selection, new String[] {srcPhone}, null, null, null);
		int total = cursor.getCount();
		for (int i = 0; i < total; i++) {
			
			if (cursor.moveToPosition(i)) {
				
				// from local database 
				String fenceId = cursor.getString(0);
				String name = cursor.getString(1);
				int mode = cursor.getInt(2);
				String src = cursor.getString(3);
				String dst = cursor.getString(4);
				String creator = cursor.getString(5);
				String coorType = cursor.getString(6);
				double latitude = cursor.getDouble(7);
				double longitude = cursor.getDouble(8);
				int radius = cursor.getInt(9);
				
				// Columns 10 to 17 follow the create order of the notify table: the last
				// coordinate type, latitude, longitude and time, then the same four for the
				// current position.
				String lastCoorType = cursor.getString(10);
				double lastLatitude = cursor.getDouble(11);
				double lastLongitude = cursor.getDouble(12);
				// lasttime and currtime must hold timestamp text, because Timestamp.valueOf throws
				// on NULL or on any other format.
				Timestamp lastTime = Timestamp.valueOf(cursor.getString(13));
				
				String currCoorType = cursor.getString(14);
				double currLatitude = cursor.getDouble(15);
				double currLongitude = cursor.getDouble(16);
				Timestamp currTime = Timestamp.valueOf(cursor.getString(17));
				
				FenceNotifyInfo item = new FenceNotifyInfo(fenceId, name, mode, src, dst, creator,
						coorType, latitude, longitude, radius, 
						lastTime, lastCoorType, lastLatitude, lastLongitude, 
						currTime, currCoorType, currLatitude, currLongitude);
				
				notifyList.add(item);
			}
		}
		cursor.close();
	}
	
	
	/**
	 * Count the rows of device table
	 */
	public static int getListAmountOfDeviceTBL() {
		
		// Rows are counted by loading them all into a cursor. The method is static, so it can run
		// without an instance once the database is open.
		Cursor cursor = mLocalDataBase.query(DEVICE_TBL, null, null, null, null, null, null);
		int numCount = cursor.getCount();
		cursor.close();
		return numCount;
	}
	
	/**
	 * Count the rows of model table
	 */
	public static int getListAmountOfModelTBL() {
		
		Cursor cursor = mLocalDataBase.query(MODEL_TBL, null, null, null, null, null, null);
		int numCount = cursor.getCount();
		cursor.close();
		return numCount;
	}
	
	/**
	 * Count the rows of account table
	 */
	public static int getListAmountOfAccountTBL() {
		
		Cursor cursor = mLocalDataBase.query(ACCOUNT_TBL, null, null, null, null, null, null);
		int numCount = cursor.getCount();
		cursor.close();
		return numCount;
	}
	
	/**
	 * Count the rows of offline table
	 */
	public int getListAmountOfOffLineTBL() {
		
		Cursor cursor = mLocalDataBase.query(OFFLINE_TBL, null, null, null, null, null, null);
		int numCount = cursor.getCount();
		cursor.close();
		return numCount;
	}
	
	/**
	 * Count the rows of authorized table
	 */
	public int getListAmountOfAuthorizedTBL() {
		
		Cursor cursor = mLocalDataBase.query(AUTHORIZED_TBL, null, null, null, null, null, null);
		int numCount = cursor.getCount();
		cursor.close();
		return numCount;
	}
	
	
	/**
	 *  Delete device from local config
	 */
	public boolean deleteDevice2Local(String devPhone, String account) {
		
		// Both phone and account must match exactly with =, and every row with that pair is
		// deleted. true is returned whether or not any row matched.
		String sql = "DELETE FROM " + DEVICE_TBL + " WHERE "
				+ "phone" + " = ?" + " AND "
				+ "account" + " = ?";
		mLocalDataBase.execSQL(sql, new Object[] {devPhone, account});
		return true;
	}
	
	/**
	 *  Delete not account device from local config
	 */
	private boolean deleteNotAccountDevice2Local(String account) {
		
		// A null or empty account deletes nothing and returns false.
		if (null == account || 0 == account.length()) {
			return false;
		}
		
		// The account is bound to NOT LIKE, so rows whose account matches it while ignoring ASCII
		// case are kept.
		String sql = "DELETE FROM " + DEVICE_TBL + " WHERE "
				+ "account" + " NOT LIKE ?";
		mLocalDataBase.execSQL(sql, new Object[] {account});
		return true;
	}
	
	/**
	 *  Delete location one week ago from local config
	 */
	public boolean deleteLocationOneWeekAgo() {
		
		// The cutoff is the current time minus one week, as seconds-only text. PHONETIME text
		// compares as a string, which follows time order for these year-first formats.
		Date oneWeekAgoDate = TimeFactory.addWeeks(new Date(), -1);
		String phoneTime = TimeFactory.DateToString(oneWeekAgoDate, "yyyy-MM-dd HH:mm:ss");
		String sql = "DELETE FROM " + LOCATION_TBL + " WHERE "
				+ "PHONETIME" + " < " + "'" + phoneTime + "'";
		
		// debug
		new DebugFactory().debug(mContext.isDebug(),
        		                  "DB","Track: "
        		                  + "delete location one week ago from local, " + "sql string: " + sql);
		
		mLocalDataBase.execSQL(sql);
		return true;
	}
	
	/**
	 *  Delete one offline node from local config
	 */
	public boolean deleteOfflineTrack(LocationInfo offlineInfo) {
		
		// A null phone time is logged and rejected, since there would be no text to match.
		if (offlineInfo.getPhoneTime() == null) {
			// debug
			new DebugFactory().debug(mContext.isDebug(),
	        		                  "DB","Track: "
	        		                  + "delete offline node from local, " + "phone time is null");
			return false;
		}
		// This rebuilds the seconds-only text used by addOfflineTrack and deletes every offline
		// row with exactly that time, so two nodes stored in the same second are removed together.
		String phoneTime = TimeFactory.TimestampToString(offlineInfo.getPhoneTime(), "yyyy-MM-dd HH:mm:ss");
		String sql = "DELETE FROM " + OFFLINE_TBL + " WHERE "
				+ "PHONETIME" + " = " + "'" + phoneTime + "'";
		mLocalDataBase.execSQL(sql);
		return true;
	}
	
	/**
	 * Delete correct item from local database by index
	 */
	public boolean deleteCorrect2Local(int index, String srcPhone) {
		
		// The index int is joined into the SQL, while srcPhone is bound and matched with LIKE.
		String sql = "DELETE FROM " + CORRECT_TBL + " WHERE "
				+ "SRVINDEX" + " = " + index + " AND "
				+ "SRCPHONE" + " LIKE ?";
		mLocalDataBase.execSQL(sql, new Object[] {srcPhone});
		return true;
	}
	
	/**
	 * Delete correct items from local database by phone
	 */
	private boolean deleteCorrect2LocalByPhone(String srcPhone) {
		
		// Parameter check
		if (srcPhone == null || srcPhone.length() == 0) {
			return false;
		}
		
		// All corrected items of the phone go in one statement. updataCorrectTBLInLocalCfg relies
		// on this to clear the phone's rows before it inserts again.
		String sql = "DELETE FROM " + CORRECT_TBL + " WHERE "
				+ "SRCPHONE" + " LIKE ?";
		mLocalDataBase.execSQL(sql, new Object[] {srcPhone});
		
		return true;
	}
	
	/**
	 * Delete fence item from local database by id
	 */
	public boolean deleteFence2Local(String fenceId) {
		
		// Parameter check
		if (fenceId == null || fenceId.length() == 0) {
			return false;
		}
		
		// Fences whose id matches fenceId under LIKE are removed, and true is returned even when
		// nothing matched.
		String sql = "DELETE FROM " + FENCE_TBL + " WHERE "
				+ "fenceid" + " LIKE ?";
		mLocalDataBase.execSQL(sql, new Object[] {fenceId});
		
		return true;
	}
	
	/**
	 * Delete fence item from local database by phone
	 */
	private boolean deleteFence2LocalBySrc(String srcPhone) {
		
		// Parameter check
		if (srcPhone == null || srcPhone.length() == 0) {
			return false;
		}
		
		// This is the delete half of updataFenceTBLInLocalCfg, matched on srcphone with LIKE.
		String sql = "DELETE FROM " + FENCE_TBL + " WHERE "
				+ "srcphone" + " LIKE ?";
		mLocalDataBase.execSQL(sql, new Object[] {srcPhone});
		
		return true;
	}
	
	/**
	 * Whether the device of the account exists in the device table
	 */
	public boolean isExistDevice(String account, String phone) {
		
		boolean bRet = false;
		
		// Both fields are matched with LIKE, so ASCII case is ignored. updataDeviceTBLInLocalCfg
		// uses the result to choose between an update and an insert.
		String selection = "phone" + " LIKE ?" + " AND "
				+ "account" + " LIKE ?";
		
		// Parameter check
		if (null == account || 0 == account.length() ||
				null == phone || 0 == phone.length()) {
			// An empty or null account or phone reports that no device exists, which sends the
			// sync to addDevice2Local.
			return false;
		}
		
		Cursor cursor = mLocalDataBase.query(DEVICE_TBL, null, selection, new String[] {phone, account}, null, null, null);
		
		if (cursor.getCount() > 0) {	
			bRet = true;
		}
		cursor.close();
		return bRet;
	}
	
	/**
	 * Modify device to local config, and return result
	 */
	private boolean modifyDevice2LocalEx(String account, String phone, DeviceInfo newDevInfo) {
		
		// Parameter check
		if (null == account || 0 == account.length() ||
				null == phone || 0 == phone.length()) {
			return false;
		}
		
		// name, phone and the settings are updated, while account, LocalIndex, totalTime and
		// totalNumber keep their stored values. Text fields are bound and numbers are quoted into
		// the SQL. The phone column can change to the new device's phone. WHERE uses LIKE, unlike
		// modifyDevice2Local.
		String sql = "UPDATE " + DEVICE_TBL + " SET " + " "
				 + "name" + " = ?, " 
				 + "phone" + " = ?, " 
				 + "ModelIndex" + " = " + "'" + String.valueOf(newDevInfo.getModelIndex()) + "', " 
				 + "Status" + " = " + "'" + String.valueOf(newDevInfo.getStatus()) + "', " 
				 + "LocationPrivacy" + " = " + "'" + String.valueOf(newDevInfo.getLocationPrivacy()) + "', " 
				 + "notice" + " = ?, " 
				 + "timingLocate" + " = " + "'" + String.valueOf(newDevInfo.isTimingLocate()) + "', " 
				 + "beginTime" + " = " + "'" + newDevInfo.getBeginTime().toString() + "', " 
				 + "period" + " = " + "'" + String.valueOf(newDevInfo.getPeriod()) + "'" 
				+ " WHERE " + "phone" + " LIKE ?" + " AND "
				+ "account" + " LIKE ?";
		// String.valueOf turns a null name, phone or notice into the text null. getBeginTime must
		// not be null.
		mLocalDataBase.execSQL(sql, new Object[] {String.valueOf(newDevInfo.getName()),
				String.valueOf(newDevInfo.getPhone()), String.valueOf(newDevInfo.getNotice()),
				phone, account});
		return true;
	}
	
	/**
	 * Modify location to local config - modify the status in besure of unique index
	 */
	public boolean modifyLocation2Local(LocationInfo location) {
		
		// Only STATUS changes, matched on SRVINDEX alone, so every location row with that server
		// index changes, whatever its phones.
		String sql = "UPDATE " + LOCATION_TBL + " SET " 
				 + " " + "STATUS" + " = " + "'" + location.getStatus() + "' " 
				+ " WHERE SRVINDEX = " + location.getIndex();
		mLocalDataBase.execSQL(sql);
		return true;
	}
	
	/**
	 * Modify device to local config, and return result
	 */
	public boolean modifyDevice2Local(String account, String phone, DeviceInfo newDevInfo) {
		
		// Parameter check
		if (null == account || 0 == account.length() ||
				null == phone || 0 == phone.length()) {
			return false;
		}
		
		// The statement matches modifyDevice2LocalEx and also writes totalTime and totalNumber,
		// matching phone and account exactly with =.
		String sql = "UPDATE " + DEVICE_TBL + " SET " + " "
				 + "name" + " = ?, " 
				 + "phone" + " = ?, " 
				 + "ModelIndex" + " = " + "'" + String.valueOf(newDevInfo.getModelIndex()) + "', " 
				 + "Status" + " = " + "'" + String.valueOf(newDevInfo.getStatus()) + "', " 
				 + "LocationPrivacy" + " = " + "'" + String.valueOf(newDevInfo.getLocationPrivacy()) + "', " 
				 + "notice" + " = ?, " 
				 + "totalTime" + " = " + "'" + String.valueOf(newDevInfo.getTotalTime()) + "', " 
				 + "totalNumber" + " = " + "'" + String.valueOf(newDevInfo.getTotalNumber()) + "', " 
				 + "timingLocate" + " = " + "'" + String.valueOf(newDevInfo.isTimingLocate()) + "', " 
				 + "beginTime" + " = " + "'" + newDevInfo.getBeginTime().toString() + "', " 
				 + "period" + " = " + "'" + String.valueOf(newDevInfo.getPeriod()) + "'" 
				+ " WHERE " + "phone" + " = ?" + " AND "
				+ "account" + " = ?";
		mLocalDataBase.execSQL(sql, new Object[] {String.valueOf(newDevInfo.getName()),
				String.valueOf(newDevInfo.getPhone()), String.valueOf(newDevInfo.getNotice()),
				phone, account});
		return true;
	}
	
	public boolean modifyAccount2Local(String account, AccountInfo accountInfo) {
		
		// Parameter check
		if (null == account || 0 == account.length()) {
			return false;
		}
		
		int isRegistered = 0;
		if (accountInfo.isRegistered()) {
			isRegistered = 1;
		}
		// Every field except phone itself is rewritten, and all three timestamps must not be null.
		// Only the confirm code and the phone are bound; the other values are quoted into the SQL.
		String sql = "UPDATE " + ACCOUNT_TBL + " SET " + " "
				 + "registered" + " = " + "'" + String.valueOf(isRegistered) + "', " 
				 + "registeredTime" + " = " + "'" + accountInfo.getRegisteredTime().toString() + "', " 
				 + "expiredTime" + " = " + "'" + accountInfo.getExpiredTime().toString() + "', " 
				 + "confirmCode" + " = ?, " 
				 + "confirmCodeExpiredTime" + " = " + "'" + accountInfo.getConfirmCodeExpiredTime().toString() + "', " 
				 + "cost" + " = " + "'" + String.valueOf(accountInfo.getCost()) + "', "
				 + "status" + " = " + "'" + String.valueOf(accountInfo.getStatus()) + "', "
				 + "level" + " = " + "'" + String.valueOf(accountInfo.getLevel()) + "', "
				 + "score" + " = " + "'" + String.valueOf(accountInfo.getScore()) + "' "
				+ "WHERE phone = ?";
		mLocalDataBase.execSQL(sql, new Object[] {String.valueOf(accountInfo.getConfirmCode()), account});
		return true;
	}
	
	/**
	 * Modify account cost to local config, and return result
	 */
	public boolean modifyAccountCost2Local(String account, int cost) {
		
		// Parameter check
		if (null == account || 0 == account.length()) {
			return false;
		}
		
		// true is returned even if no row has this phone.
		String sql = "UPDATE " + ACCOUNT_TBL + " SET " + " "
				 + "cost" + " = " + "'" + String.valueOf(cost) + "' "
				+ "WHERE phone = ?";
		mLocalDataBase.execSQL(sql, new Object[] {account});
		return true;
	}
	
	/**
	 * Modify account confirm code and expired time to local config
	 */
	public boolean modifyAccountConfirm2Local(String phone,
			String confirmCode,
			String confirmCodeExpiredTime) {
		
		String sql = "UPDATE " + ACCOUNT_TBL + " SET " + " "
				 + "confirmCode" + " = ?, " 
				 + "confirmCodeExpiredTime" + " = ? "
				+ "WHERE phone = ?";
		// String.valueOf turns a null code or expiry into the text null. The expiry is stored as
		// given, so it must be timestamp text for the readers' Timestamp.valueOf.
		mLocalDataBase.execSQL(sql, new Object[] {String.valueOf(confirmCode),
				String.valueOf(confirmCodeExpiredTime), phone});
		return true;
	}
	
	/**
	 * Modify correctted location item to local database, and return result
	 */
	public boolean modifyCorrect2Local(CorrectLocationInfo correct) {
		
		// Parameter check
		if (correct == null) {
			return false;
		}
		
		// As in addCorrect2Local, the item's account serves as SRCPHONE. A null or empty account
		// returns false.
		String srcPhone = correct.getAccount();
		if (srcPhone == null || srcPhone.length() == 0) {
			return false;
		}
		
		int index = correct.getIndex();
		// Rows are matched on the server index and an exact = on SRCPHONE. Coordinates are quoted
		// into the SQL, while address and coordinate type are bound.
		String sql = "UPDATE " + CORRECT_TBL + " SET " + " "
				 + "ADDRESS" + " = ?, " 
				 + "COORTYPE" + " = ?, "
				 + "LATITUDE" + " = " + "'" + String.valueOf(correct.getLatitude()) + "', "
				 + "LONGITUDE" + " = " + "'" + String.valueOf(correct.getLongitude()) + "', "
				 + "ALTITUDE" + " = " + "'" + String.valueOf(correct.getAltitude()) + "', "
				 + "LATITUDESD" + " = " + "'" + String.valueOf(correct.getLatitudeSD()) + "', "
				 + "LONGITUDESD" + " = " + "'" + String.valueOf(correct.getLongitudeSD()) + "', "
				 + "ALTITUDESD" + " = " + "'" + String.valueOf(correct.getAltitudeSD()) + "' "
				+ "WHERE " 
				+ "SRVINDEX" + " = " + index
				+ " AND "
				+ "SRCPHONE" + " = ?";
		mLocalDataBase.execSQL(sql, new Object[] {String.valueOf(correct.getAddress()),
				String.valueOf(correct.getCoorType()), srcPhone});
		return true;
	}
	
	/**
	 * Modify fence item to local database by fenceid, and return result
	 * and it can't modify the fence id
	 */
	public boolean modifyFence2Local(String fenceId, FenceInfo newFenceInfo) {
		
		// Parameter check
		if (null == fenceId || 0 == fenceId.length()) {
			return false;
		}
		
		// fenceid, the phones and creator keep their stored values. Name and coordinate type are
		// bound, the rest is quoted in, and the id is matched with LIKE.
		String sql = "UPDATE " + FENCE_TBL + " SET " + " "
				 + "name" + " = ?, " 
				 + "coortype" + " = ?, " 
				 + "mode" + " = " + "'" + String.valueOf(newFenceInfo.getMode()) + "', " 
				 + "latitude" + " = " + "'" + String.valueOf(newFenceInfo.getLatitude()) + "', " 
				 + "longitude" + " = " + "'" + String.valueOf(newFenceInfo.getLongitude()) + "', " 
				 + "radius" + " = " + "'" + String.valueOf(newFenceInfo.getRadius()) + "' "
				+ " WHERE fenceid LIKE ?";
		mLocalDataBase.execSQL(sql, new Object[] {String.valueOf(newFenceInfo.getFenceName()),
				String.valueOf(newFenceInfo.getCoorType()), fenceId});
		return true;
	}
	
	/**
	 * Close local database
	 */
	public void closeLocalDB() {
		
		// This closes the shared static handle, so every instance loses access until openLocalDB
		// runs again.
		mLocalDataBase.close();
	}
	
    /**
     * The helper only opens the file and handles the version check; creating tables is left to the
     * create methods of the outer class.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
    	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    		super(context, name, factory, version);
    	}

		/**
		 * No tables are created here, so a new file stays empty until the create methods run.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			// This runs on any move to version 3, for example from 1 or from 2, and adds level and
			// score to the account table. Any other target version changes nothing. The account
			// table must already exist in the old file, or ALTER TABLE throws.
			if ((oldVersion != newVersion) && (newVersion == 3)) {
				db.execSQL(" alter table " + ACCOUNT_TBL + " add level int");
				db.execSQL(" alter table " + ACCOUNT_TBL + " add score int");
			}
		}
	}
}
