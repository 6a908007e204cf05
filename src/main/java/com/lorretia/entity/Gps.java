/*
 * Carries one lost record with its four fields set one by one; it has no getters and does no
 * checking.
 */
package com.lorretia.entity;

/**
 * 丢失记录: a row of GpsDB; jindu holds "longitude,latitude".
 */
public class Gps {
	private String deviceAddress;
	private String lostAddress;
	private String time;
	private String jindu;

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public void setLostAddress(String lostAddress) {
		this.lostAddress = lostAddress;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setJindu(String jindu) {
		this.jindu = jindu;
	}
}
