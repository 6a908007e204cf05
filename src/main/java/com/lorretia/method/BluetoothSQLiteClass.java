/*
 * Keeps the saved tags in one SQLite table, with one row per address holding a display name and an
 * avatar file name, opened through SQLiteOpenHelper. Both lookups go through select, which reads
 * the columns in a fixed order and sorts by rowid, so rows come back in the order they were
 * inserted. Insert, rename and delete each open the writable database on every call and find rows
 * by address.
 */
package com.lorretia.method;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorretia.entity.Bluetooth;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存的防丢器: one row per tag with its name, address and avatar file name.
 */
public class BluetoothSQLiteClass extends SQLiteOpenHelper {

	public BluetoothSQLiteClass(Context context) {
		// The schema version is 1 and onUpgrade is empty, so raising the version would leave the
		// existing table unchanged.
		super(context, "bluetooth.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Address is the primary key, so inserting an address that is already saved makes
		// SQLiteDatabase.insert fail and return -1 instead of adding a second row.
		db.execSQL("create table bluetooth (name text, address text primary key, toux text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 按地址查询, null when the address is not saved */
	public Bluetooth SelectBluetooth(String address) {
		List<Bluetooth> list = select("address = ?", new String[] { address });
		// At most one row can match, because address is unique.
		return list.isEmpty() ? null : list.get(0);
	}

	/** 查询全部, in the order they were saved */
	public List<Bluetooth> SelectBluetooth() {
		return select(null, null);
	}

	private List<Bluetooth> select(String selection, String[] args) {
		List<Bluetooth> list = new ArrayList<Bluetooth>();
		// The order of the columns in this array sets the indexes read below: 0 is the name, 1 the
		// address and 2 toux.
		Cursor c = getReadableDatabase().query("bluetooth", new String[] { "name", "address", "toux" },
				selection, args, null, null, "rowid");
		while (c.moveToNext()) {
			Bluetooth bluetooth = new Bluetooth();
			bluetooth.setName(c.getString(0));
			bluetooth.setAddress(c.getString(1));
			bluetooth.setToux(c.getString(2));
			list.add(bluetooth);
		}
		// The cursor is closed only after every row has been copied into plain Bluetooth objects.
		c.close();
		return list;
	}

	public void InsertBluetooth(Bluetooth bluetooth) {
		ContentValues values = new ContentValues();
		values.put("name", bluetooth.getName());
		values.put("address", bluetooth.getAddress());
		values.put("toux", bluetooth.getToux());
		getWritableDatabase().insert("bluetooth", null, values);
	}

	/** 重命名 */
	public void UpdateBluetooth(String address, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		// Only the name changes. An address with no row updates nothing and raises no error.
		getWritableDatabase().update("bluetooth", values, "address = ?", new String[] { address });
	}

	/** 删除 */
	public void DeleteBluetooth(String address) {
		getWritableDatabase().delete("bluetooth", "address = ?", new String[] { address });
	}
}
