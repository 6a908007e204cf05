/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity, which no registry serves: a
 * FragmentActivity whose behind view is laid over its content by a plain SlidingMenu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
		}
		return slidingMenu;
	}

	/** Puts the layout into the menu and the menu into the activity's view tree. */
	public void setBehindContentView(int layoutResID) {
		SlidingMenu menu = getSlidingMenu();
		menu.setMenu(getLayoutInflater().inflate(layoutResID, menu, false));
		if (menu.getParent() == null) {
			addContentView(menu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}
