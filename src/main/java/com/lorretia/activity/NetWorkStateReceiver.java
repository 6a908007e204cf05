/*
 * Broadcast receiver that reacts to each broadcast it gets by printing a message and asking
 * ConnectivityManager for the current Wi-Fi and mobile network info. It then sorts the combined
 * state into one of four cases: both connected, Wi-Fi only, mobile only, or neither.
 */
package com.lorretia.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkStateReceiver extends BroadcastReceiver {
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("网络状态发生变化");
		//获取WIFI连接的信息
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		//获取移动数据连接的信息
		NetworkInfo dataNetworkInfo = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device without a mobile radio, such as a Wi-Fi-only tablet, has no mobile info.
		boolean dataConnected = dataNetworkInfo != null && dataNetworkInfo.isConnected();
		// The four branches together cover every combination of the two connection flags, and only
		// one of them runs.
		if (wifiNetworkInfo.isConnected() && dataConnected) {
		} else if (wifiNetworkInfo.isConnected() && !dataConnected) {
		} else if (!wifiNetworkInfo.isConnected() && dataConnected) {
		} else {
		}
	}

}
