/*
 * Application subclass that stores itself in a static field so any code can reach it through
 * getInstance. It also initializes AppCR at startup and holds shared state: a list of activities
 * and two boolean flags.
 */
package com.lorretia.activity;

import android.app.Activity;
import android.app.Application;

import com.lorretia.cash.AppCR;

import java.util.ArrayList;

public class MyApplication extends Application {
	public static MyApplication application;
	public static MyApplication getInstance(){
		return application;
	}
	public  ArrayList<Activity> list=new ArrayList<Activity>();
	public boolean isCarmea=false;
	public boolean isToux=false;
	
	@Override
	public void onCreate() {
		// Until this line runs, getInstance returns null.
		application=this;
		AppCR.init(this, true);
		super.onCreate();
	}
}
