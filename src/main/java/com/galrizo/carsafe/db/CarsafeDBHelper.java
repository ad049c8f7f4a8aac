/*
 * Keeps alarm (prevention) records in one SQLite table, ptb, where each row has an autoincrement
 * id and a unique alarm_id and belongs to a loginName. Every public operation is synchronized,
 * opens the writable database, runs one insert, update, delete or query, and closes the database
 * in its finally block, so callers do not open or close anything themselves. Reads turn each
 * matching row into a PreventionBean, and inserts skip alarm_ids that are already stored. Failures
 * inside the try blocks are swallowed or printed and come back as a default result: 0, false or
 * null.
 */
package com.galrizo.carsafe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrizo.carsafe.bean.PreventionBean;

import java.util.ArrayList;

public class CarsafeDBHelper extends SQLiteOpenHelper {
	public final static String DB_NAME = "carsafe.db";
	private final static String PM_TBL_NAME = "ptb";
	/**
	 * All columns except id are text, so speed, coordinates and GPS time are stored and read back
	 * as strings. The unique alarm_id would reject a second row with the same alarm; insertNewPM
	 * checks for one before inserting.
	 */
	private static final String CREATE_PREVENTION_TBL = " CREATE TABLE IF NOT EXISTS " +" "
			+ PM_TBL_NAME + "(id integer primary key autoincrement,alarm_id text unique,unit_id text, plate_number text,"
			+ "alarm_type_id text,alarm_type_name text, lon text,lat text,speed text, directionString text, "
			+ "gps_time text,loginName text,isConfirmed text) ";

	/**
	 * Every method reassigns this handle and closes it when done. Because the methods are
	 * synchronized, two calls on the same helper never interleave on it.
	 */
	SQLiteDatabase db;

	public CarsafeDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created; IF NOT EXISTS makes a repeated run
		// harmless.
		this.db = db;
		db.execSQL(CREATE_PREVENTION_TBL);
	}

	/**
	 * A version bump runs no migration, so the table keeps the columns that onCreate created.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Sets isConfirmed on the single row whose primary key equals id. An id with no row changes
	 * nothing, and errors are ignored.
	 */
	public synchronized void updatePMState(String comfirmSate, int id) {

		try {
			db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("isConfirmed",comfirmSate);
			db.update(PM_TBL_NAME, values, "id=?", new String[] { String.valueOf(id) });
		} catch (Exception ex) {
		} finally {
			db.close();
		}
	}
	
	/**
	 * Same update as updatePMState, but applied to every row stored for loginName.
	 */
	public synchronized void updateAllPMStateByLoginName(String comfirmSate, String loginName) {

		try {
			db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("isConfirmed",comfirmSate);
			db.update(PM_TBL_NAME, values, "loginName=?", new String[] { loginName });
		} catch (Exception ex) {
		} finally {
			db.close();
		}
	}

	/**
	 * Removes the row with this primary key; a missing id deletes nothing.
	 */
	public synchronized void deletePMByID(int id) {

		try {
			db = getWritableDatabase();
			db.delete(PM_TBL_NAME, "id=?", new String[] { String.valueOf(id) });
		} catch (Exception ex) {
		} finally {
			db.close();
		}
	}

	/**
	 * With a null state it counts every row for the plate; otherwise it counts only rows whose
	 * isConfirmed equals state. Example: three rows for a plate, one of them with isConfirmed "1":
	 * passing "1" gives 1 and passing null gives 3. Any failure gives 0.
	 */
	public synchronized int countNumberByPlateNumber(String plateNumber,
			String state) {
		int number = 0;
		Cursor cursor = null;
		try {
			db = getWritableDatabase();
			if (state == null) {
				cursor = db.rawQuery("SELECT * FROM ptb WHERE plate_number=?",
						new String[] { plateNumber });
			} else {
				cursor = db.rawQuery(
						"SELECT * FROM ptb WHERE plate_number=? AND isConfirmed=?",
						new String[] { plateNumber, state });
			}
			if (cursor.getCount() > 0) {
				number = cursor.getCount();
			}

		} catch (Exception exc) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return number;
	}

	public synchronized void deleteAllPMByLoginName(String loginName) {

		try {
			db = getWritableDatabase();
			db.delete(PM_TBL_NAME, "loginName=?", new String[] { loginName });
		} catch (Exception ex) {
		} finally {
			db.close();
		}
	}

	/**
	 * 插入一条新的预防 {@link PreventionBean} 的数据库信息
	 * 
	 * @param pm
	 */
	public synchronized boolean insertNewPM(PreventionBean pm, String loginName) {
		Cursor cursor = null;
		boolean isSuccess = false;
		db = getWritableDatabase();
		try {
			// 首先检查有没有这条预防信息
			cursor = db.rawQuery("SELECT * FROM ptb WHERE alarm_id=?",
					new String[] { pm.getAlarm_id() });
			// Inserts only when no row has this alarm_id yet; when one exists, isSuccess stays
			// false.
			if (cursor.getCount() <= 0) {

				ContentValues values = new ContentValues();
				values.put("alarm_id", pm.getAlarm_id());
				values.put("unit_id", pm.getUnit_id());
				values.put("plate_number", pm.getPlate_number());
				values.put("alarm_type_id", pm.getAlarm_type_id());
				values.put("alarm_type_name", pm.getAlarm_type_name());
				values.put("lon", pm.getLon());
				values.put("lat", pm.getLat());
				values.put("isConfirmed", pm.getIsConfirmed());
				values.put("speed", pm.getSpeed());
				values.put("directionString", pm.getDirectionString());
				values.put("gps_time", pm.getGps_time());
				// The stored loginName comes from the bean, not from the loginName argument.
				values.put("loginName", pm.getLoginName());
				// insert returns -1 on failure, so true means a new row was actually written.
				isSuccess = db.insert(PM_TBL_NAME, null, values) != -1;
				// 如果存在该记录的，默认是不修改的
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return isSuccess;
	}

	/**
	 * 从数据库根据登录名读所有的预防
	 */
	public synchronized ArrayList<PreventionBean> readAllPMByLogin(String loginName) {
		// The result is null when no row matches or a query fails; a non-null list always holds at
		// least one bean.
		ArrayList<PreventionBean> arrayList = null;
		db = getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM ptb WHERE loginName=?",  new String[] { loginName });
			arrayList = new ArrayList<PreventionBean>();
			if (cursor.getCount() > 0) {
				// Column indexes are looked up once, before the loop, and reused for every row.
				int idIdx = cursor.getColumnIndex("id");
				int alarm_idIdx = cursor.getColumnIndex("alarm_id");
				int unit_idIdx = cursor.getColumnIndex("unit_id");
				int plate_numberIdx = cursor.getColumnIndex("plate_number");
				int alarm_type_idIdx = cursor.getColumnIndex("alarm_type_id");
				int alarm_type_nameIdx = cursor
						.getColumnIndex("alarm_type_name");
				int lonIdx = cursor.getColumnIndex("lon");
				int latIdx = cursor.getColumnIndex("lat");
				int isConfirmedIdx = cursor.getColumnIndex("isConfirmed");
				int speedIdx = cursor.getColumnIndex("speed");
				int directionStringIdx = cursor.getColumnIndex("directionString");
				int gps_timeIdx = cursor.getColumnIndex("gps_time");
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					int id = cursor.getInt(idIdx);
					String alarm_id = cursor.getString(alarm_idIdx);
					String unit_id = cursor.getString(unit_idIdx);
					String plate_number = cursor.getString(plate_numberIdx);
					String alarm_type_id = cursor.getString(alarm_type_idIdx);
					String alarm_type_name = cursor
							.getString(alarm_type_nameIdx);
					String lon = cursor.getString(lonIdx);
					String lat = cursor.getString(latIdx);
					String isConfirmed = cursor.getString(isConfirmedIdx);
					String speed = cursor.getString(speedIdx);
					String directionString = cursor.getString(directionStringIdx);
					String gps_time = cursor.getString(gps_timeIdx);
					PreventionBean pm = new PreventionBean();
					pm.setId(id);
					pm.setAlarm_id(alarm_id);
					pm.setUnit_id(unit_id);
					pm.setPlate_number(plate_number);
					pm.setAlarm_type_id(alarm_type_id);
					pm.setAlarm_type_name(alarm_type_name);
					pm.setLon(lon);
					pm.setLat(lat);
					pm.setIsConfirmed(isConfirmed);
					pm.setSpeed(speed);
					pm.setDirectionString(directionString);
					pm.setGps_time(gps_time);
					// Filled from the argument, which equals the row's loginName because of the
					// WHERE clause.
					pm.setLoginName(loginName);
					arrayList.add(pm);
				}
			} else {
				// An empty result is reported as null, not as an empty list, so callers must check
				// for null.
				arrayList = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			arrayList = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return arrayList;
	}
	
	
	
	
	
	
	/**
	 * Like readAllPMByLogin, but a row must also match isConfirmed; it returns null when nothing
	 * matches or a query fails.
	 */
	public synchronized ArrayList<PreventionBean> readAllPMByLoginAndComfirm(
			String loginName, String isConfirmed) {
		ArrayList<PreventionBean> arrayList = null;
		db = getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT * FROM ptb WHERE loginName=? AND isConfirmed=?",
					new String[] { loginName, isConfirmed });
			arrayList = new ArrayList<PreventionBean>();
			if (cursor.getCount() > 0) {
				int idIdx = cursor.getColumnIndex("id");
				int alarm_idIdx = cursor.getColumnIndex("alarm_id");
				int unit_idIdx = cursor.getColumnIndex("unit_id");
				int plate_numberIdx = cursor.getColumnIndex("plate_number");
				int alarm_type_idIdx = cursor.getColumnIndex("alarm_type_id");
				int alarm_type_nameIdx = cursor
						.getColumnIndex("alarm_type_name");
				int lonIdx = cursor.getColumnIndex("lon");
				int latIdx = cursor.getColumnIndex("lat");
				int isConfirmedIdx = cursor.getColumnIndex("isConfirmed");
				int speedIdx = cursor.getColumnIndex("speed");
				int directionStringIdx = cursor.getColumnIndex("directionString");
				int gps_timeIdx = cursor.getColumnIndex("gps_time");
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					int id = cursor.getInt(idIdx);
					String alarm_id = cursor.getString(alarm_idIdx);
					String unit_id = cursor.getString(unit_idIdx);
					String plate_number = cursor.getString(plate_numberIdx);
					String alarm_type_id = cursor.getString(alarm_type_idIdx);
					String alarm_type_name = cursor
							.getString(alarm_type_nameIdx);
					String lon = cursor.getString(lonIdx);
					String lat = cursor.getString(latIdx);
					// Named with a trailing underscore so it does not shadow the isConfirmed
					// parameter; the filter makes both values equal.
					String isConfirmed_ = cursor.getString(isConfirmedIdx);
					String speed = cursor.getString(speedIdx);
					String directionString = cursor.getString(directionStringIdx);
					String gps_time = cursor.getString(gps_timeIdx);
					PreventionBean pm = new PreventionBean();
					pm.setId(id);
					pm.setAlarm_id(alarm_id);
					pm.setUnit_id(unit_id);
					pm.setPlate_number(plate_number);
					pm.setAlarm_type_id(alarm_type_id);
					pm.setAlarm_type_name(alarm_type_name);
					pm.setLon(lon);
					pm.setLat(lat);
					pm.setIsConfirmed(isConfirmed_);
					pm.setSpeed(speed);
					pm.setDirectionString(directionString);
					pm.setGps_time(gps_time);
					pm.setLoginName(loginName);
					arrayList.add(pm);
				}
			} else {
				arrayList = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			arrayList = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return arrayList;
	}

}
