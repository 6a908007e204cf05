/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which no registry serves.
 * A plain sliding menu: the behind view sits at the left at the set width over the content, shown by
 * showMenu and hidden by showContent. As the sliding ends after the call, the open and close
 * listeners are called from the view's queue. Only the members the app calls are here.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private View behind;
	private int behindWidth = LayoutParams.MATCH_PARENT;
	private boolean showing;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(INVISIBLE);
		// A tap beside the menu closes it.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		if (behind != null) {
			behind.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		}
	}

	public void setMenu(View view) {
		removeAllViews();
		behind = view;
		behind.setClickable(true);
		addView(behind);
		setBehindWidth(behindWidth);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public void toggle() {
		if (showing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (!showing) {
			showing = true;
			setVisibility(VISIBLE);
			post(new Runnable() {
				@Override
				public void run() {
					if (openListener != null) {
						openListener.onOpen();
					}
				}
			});
		}
	}

	public void showContent() {
		if (showing) {
			showing = false;
			setVisibility(INVISIBLE);
			post(new Runnable() {
				@Override
				public void run() {
					if (closeListener != null) {
						closeListener.onClose();
					}
				}
			});
		}
	}
}
