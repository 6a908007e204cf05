/*
 * Keeps the lost records in gps.db. Each static method opens its own helper for a single insert,
 * query or delete. The table's column order matters because LostAddressListFragment reads columns
 * by index.
 */
package com.lorretia.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 丢失记录: columns _id, name, lost address, time, device address and gps ("longitude,latitude").
 */
public class GpsDB extends SQLiteOpenHelper {

	private GpsDB(Context context) {
		// Version 1, and onUpgrade does nothing.
		super(context, "gps.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table gps (_id integer primary key autoincrement, name text, lostaddress text, time text, address text, gps text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static void addstu(Context context, String name, String lostAddress, String time,
			String deviceAddress, String gps) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("lostaddress", lostAddress);
		values.put("time", time);
		values.put("address", deviceAddress);
		values.put("gps", gps);
		GpsDB db = new GpsDB(context);
		db.getWritableDatabase().insert("gps", null, values);
		db.close();
	}

	/** 全部记录, oldest first */
	public static Cursor queryStudentAll(Context context) {
		// Sorted by _id, so records come out in insertion order. The caller must close the cursor.
		return new GpsDB(context).getReadableDatabase().query("gps", null, null, null, null, null, "_id");
	}

	public static void deletestu(Context context, String id) {
		GpsDB db = new GpsDB(context);
		// Deletes by _id, given as a string; an id with no match deletes nothing.
		db.getWritableDatabase().delete("gps", "_id = ?", new String[] { id });
		db.close();
	}
}
