/*
 * One saved tag as BluetoothSQLiteClass returns it, a plain holder with no checks.
 */
package com.lorretia.entity;

/**
 * 保存的防丢器: name, address and the avatar file name (ADDRESS.jpg).
 */
public class Bluetooth {
	private String name;
	private String address;
	private String toux;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getToux() {
		return toux;
	}

	public void setToux(String toux) {
		this.toux = toux;
	}
}
