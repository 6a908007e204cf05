/*
 * Shows a small Edit/Delete popup beside a list row, then either a rename dialog or, separately, a
 * naming dialog for a Lamp, all sized and placed as fractions of the display size. The fields
 * carry state between calls: dialogMenu stores title, name and index that the later rename dialog
 * and callbacks read, and dialogMenuAdd stores the lamp that the add OK button renames. Every
 * button in all three dialogs is routed to the single onClick, which tells them apart by view id
 * and reports results through whichever of the two listener interfaces has been set.
 */
package com.lorretia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entity.Lamp;

public class MenuDialog implements View.OnClickListener {
	Context context;
	/**
	 * Holds the dialog shown most recently; each dialogMenu* call replaces it, so onClick always
	 * dismisses the latest one.
	 */
	Dialog dialog;
	LayoutInflater inflater;
	/**
	 * width and height are the default display's pixel size, read once in the constructor and not
	 * refreshed afterwards; stateHeight comes from the caller and only shifts the popup's vertical
	 * offset.
	 */
	int width, height, stateHeight;
	private onBluetoothMenuDialog onBluetoothMenuDialog;
	private onCollectMenuDialog onCollectMenuDialog;
	String title, name;
	/**
	 * Row position given to dialogMenu; the delete and edit callbacks hand it back unchanged.
	 */
	int index;
	boolean isAdd;
	/**
	 * Kept as fields so the text watchers can switch the OK buttons' clickability as the user
	 * types.
	 */
	Button bt_dialog_menu_add_ok, bt_dialog_menu_edit_ok;
	Lamp lamp;
	EditText et_dialog_menu_add, et_dialog_menu_edit;

	public void setOnBluetoothMenuDialog(
			onBluetoothMenuDialog onBluetoothMenuDialog) {
		this.onBluetoothMenuDialog = onBluetoothMenuDialog;
	}

	public void setOnCollectMenuDialog(
			onCollectMenuDialog onCollectMenuDialog) {
		this.onCollectMenuDialog = onCollectMenuDialog;
	}

	/**
	 * Display.getWidth and getHeight are deprecated, hence the suppression; the size is captured
	 * at construction only.
	 */
	@SuppressWarnings("deprecation")
	public MenuDialog(Context context, int stateHeight) {
		this.context = context;
		this.stateHeight = stateHeight;
		WindowManager m = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = m.getDefaultDisplay();
		this.width = display.getWidth();
		this.height = display.getHeight();
	}

	/**
	 * 
	 * @param direction
	 *            设备在什么位置,true左,false右
	 */
	public void dialogMenu(String title, String name, Boolean direction,
			int index) {
		this.title = title;
		this.name = name;
		this.index = index;
		// The edit and delete TextViews inflated below are sized from the display and wired to
		// this object's onClick.
		dialog = new Dialog(context, R.style.MenuDialog);
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_menu, null);
		TextView bt_dialog_menu_edit = (TextView) view
				.findViewById(R.id.bt_dialog_menu_edit);
		TextView bt_dialog_menu_delete = (TextView) view
				.findViewById(R.id.bt_dialog_menu_delete);

		WindowManager.LayoutParams lp;
		Window window = dialog.getWindow();
		lp = window.getAttributes();
		// Worked example with width 1080, height 1920, stateHeight 1800, index 2: the left case
		// gives x = -108 and y = 1920*0.25 - 60 = 420, the right case gives x = 108 and y =
		// 1920*0.19 - 60 = 304, so for the same index the left popup sits one 6% step lower.
		if (direction) {
			lp.x = -(int) (width * 0.1);
			lp.y = (int) (height * (0.1 + 0.06 * (index + 1) - 0.03) - (height - stateHeight)
					* 0.5);
		} else {
			lp.x = (int) (width * 0.1);
			lp.y = (int) (height * (0.1 + 0.06 * index - 0.03) - (height - stateHeight)
					* 0.5);
		}
		lp.width = (int) (width * 0.24);
		lp.height = (int) (height * 0.06);
		ViewGroup.LayoutParams lp_bt_dialog_menu_edit = bt_dialog_menu_edit
				.getLayoutParams();
		lp_bt_dialog_menu_edit.width = (int) (width * 0.18);
		lp_bt_dialog_menu_edit.height = (int) (height * 0.09);
		ViewGroup.LayoutParams lp_bt_dialog_menu_delete = bt_dialog_menu_delete
				.getLayoutParams();
		lp_bt_dialog_menu_delete.width = (int) (width * 0.18);
		lp_bt_dialog_menu_delete.height = (int) (height * 0.09);
		// Window attributes are applied before the content view is set and the dialog shown.
		window.setAttributes(lp);
		bt_dialog_menu_edit.setOnClickListener(this);
		bt_dialog_menu_delete.setOnClickListener(this);
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 编辑
	 */
	private void dialogMenuEdit(String title) {
		dialog = new Dialog(context, R.style.MenuEditDialog);
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_menu_edit, null);
		LinearLayout linear_dialog_menu_edit = (LinearLayout) view
				.findViewById(R.id.linear_dialog_menu_edit);
		TextView tv_dialog_menu_edit = (TextView) view
				.findViewById(R.id.tv_dialog_menu_edit);
		et_dialog_menu_edit = (EditText) view
				.findViewById(R.id.et_dialog_menu_edit);
		Button bt_dialog_menu_edit_remov = (Button) view
				.findViewById(R.id.bt_dialog_menu_edit_remov);
		Button bt_dialog_menu_edit_no = (Button) view
				.findViewById(R.id.bt_dialog_menu_edit_no);
		bt_dialog_menu_edit_ok = (Button) view
				.findViewById(R.id.bt_dialog_menu_edit_ok);
		TextView iv_dialog_menu_edit_no = (TextView) view
				.findViewById(R.id.iv_dialog_menu_edit_no);
		TextView iv_dialog_menu_edit_ok = (TextView) view
				.findViewById(R.id.iv_dialog_menu_edit_ok);

		WindowManager.LayoutParams lp;
		Window window = dialog.getWindow();
		lp = window.getAttributes();
		lp.width = (int) (width * 0.6);
		lp.height = (int) (height * 0.24);
		ViewGroup.LayoutParams lp_et_dialog_menu_edit = et_dialog_menu_edit
				.getLayoutParams();
		lp_et_dialog_menu_edit.width = (int) (width * 0.5);
		lp_et_dialog_menu_edit.height = (int) (height * 0.05);
		ViewGroup.LayoutParams lp_linear_dialog_menu_edit = linear_dialog_menu_edit
				.getLayoutParams();
		lp_linear_dialog_menu_edit.width = (int) (width * 0.6);
		lp_linear_dialog_menu_edit.height = (int) (height * 0.24);
		ViewGroup.LayoutParams lp_bt_dialog_menu_edit_remov = bt_dialog_menu_edit_remov
				.getLayoutParams();
		// Both sides of the clear button come from the height, so it stays square whatever the
		// aspect ratio.
		lp_bt_dialog_menu_edit_remov.width = (int) (height * 0.03);
		lp_bt_dialog_menu_edit_remov.height = (int) (height * 0.03);
		ViewGroup.LayoutParams lp_iv_dialog_menu_edit_no = iv_dialog_menu_edit_no
				.getLayoutParams();
		lp_iv_dialog_menu_edit_no.width = (int) (width * 0.2);
		lp_iv_dialog_menu_edit_no.height = (int) (height * 0.04);
		ViewGroup.LayoutParams lp_iv_dialog_menu_edit_ok = iv_dialog_menu_edit_ok
				.getLayoutParams();
		lp_iv_dialog_menu_edit_ok.width = (int) (width * 0.2);
		lp_iv_dialog_menu_edit_ok.height = (int) (height * 0.04);
		window.setAttributes(lp);

		tv_dialog_menu_edit.setText(title);
		et_dialog_menu_edit.setText(name);
		// Places the cursor after the prefilled name so typing appends to it.
		et_dialog_menu_edit.setSelection(et_dialog_menu_edit.getText()
				.toString().length());
		bt_dialog_menu_edit_no.setOnClickListener(this);
		bt_dialog_menu_edit_ok.setOnClickListener(this);
		bt_dialog_menu_edit_remov.setOnClickListener(this);

		// On every change the OK button becomes unclickable if the text is empty and clickable
		// otherwise.
		et_dialog_menu_edit.addTextChangedListener(new TextWatcher() {
			int start, count;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Prints each change's length, start, before and count to standard output.
				System.out.println(s.length() + "-" + start + "-" + before
						+ "-" + count);
				if (s.length() == 0) {
					if (bt_dialog_menu_edit_ok != null) {
						bt_dialog_menu_edit_ok.setClickable(false);
					}
				} else if (s.length() > 0) {
					if (bt_dialog_menu_edit_ok != null) {
						bt_dialog_menu_edit_ok.setClickable(true);
					}
				}
				// Remembers where the latest change inserted text and how much, so
				// afterTextChanged can remove exactly that insertion.
				this.start = start;
				this.count = count;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Undo the last insertion once the text exceeds 20 bytes
				if (bt_dialog_menu_edit_ok != null) {
					// getBytes uses the platform default charset, UTF-8 on Android, so a CJK
					// character counts as 3 bytes: six of them make 18 bytes and a seventh makes
					// 21, so delete(start, start + 3) removes it again. The delete re-enters the
					// watcher with count 0 and a text now within 20 bytes.
					if (et_dialog_menu_edit.getText().toString().getBytes().length > 20) {
						s.delete(start, start + count);
					}
				}
			}

		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 添加
	 */
	public void dialogMenuAdd(String title, Lamp lamp) {
		// The lamp is renamed in place when OK is pressed and then passed to onadd.
		this.lamp = lamp;
		dialog = new Dialog(context, R.style.MenuEditDialog);
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_menu_add, null);
		LinearLayout linear_dialog_menu_add = (LinearLayout) view
				.findViewById(R.id.linear_dialog_menu_add);
		TextView tv_dialog_menu_add = (TextView) view
				.findViewById(R.id.tv_dialog_menu_add);
		et_dialog_menu_add = (EditText) view
				.findViewById(R.id.et_dialog_menu_add);
		Button bt_dialog_menu_add_remov = (Button) view
				.findViewById(R.id.bt_dialog_menu_add_remov);
		Button bt_dialog_menu_add_no = (Button) view
				.findViewById(R.id.bt_dialog_menu_add_no);
		bt_dialog_menu_add_ok = (Button) view
				.findViewById(R.id.bt_dialog_menu_add_ok);
		ImageView iv_dialog_menu_add_no = (ImageView) view
				.findViewById(R.id.iv_dialog_menu_add_no);
		ImageView iv_dialog_menu_add_ok = (ImageView) view
				.findViewById(R.id.iv_dialog_menu_add_ok);

		WindowManager.LayoutParams lp;
		Window window = dialog.getWindow();
		lp = window.getAttributes();
		lp.width = (int) (width * 0.6);
		lp.height = (int) (height * 0.24);
		// Only the add dialog is drawn slightly translucent.
		lp.alpha = 0.9f;
		ViewGroup.LayoutParams lp_et_dialog_menu_add = et_dialog_menu_add
				.getLayoutParams();
		lp_et_dialog_menu_add.width = (int) (width * 0.5);
		lp_et_dialog_menu_add.height = (int) (height * 0.05);
		ViewGroup.LayoutParams lp_linear_dialog_menu_add = linear_dialog_menu_add
				.getLayoutParams();
		lp_linear_dialog_menu_add.width = (int) (width * 0.6);
		lp_linear_dialog_menu_add.height = (int) (height * 0.24);
		ViewGroup.LayoutParams lp_bt_dialog_menu_add_remov = bt_dialog_menu_add_remov
				.getLayoutParams();
		lp_bt_dialog_menu_add_remov.width = (int) (height * 0.03);
		lp_bt_dialog_menu_add_remov.height = (int) (height * 0.03);
		ViewGroup.LayoutParams lp_iv_dialog_menu_add_no = iv_dialog_menu_add_no
				.getLayoutParams();
		// The add dialog's icons are half as wide as the edit dialog's, 10% of the width rather
		// than 20%.
		lp_iv_dialog_menu_add_no.width = (int) (width * 0.1);
		lp_iv_dialog_menu_add_no.height = (int) (height * 0.04);
		ViewGroup.LayoutParams lp_iv_dialog_menu_add_ok = iv_dialog_menu_add_ok
				.getLayoutParams();
		lp_iv_dialog_menu_add_ok.width = (int) (width * 0.1);
		lp_iv_dialog_menu_add_ok.height = (int) (height * 0.04);
		window.setAttributes(lp);

		tv_dialog_menu_add.setText(title);
		bt_dialog_menu_add_no.setOnClickListener(this);
		bt_dialog_menu_add_ok.setOnClickListener(this);
		bt_dialog_menu_add_remov.setOnClickListener(this);
		// The field starts empty, so OK waits for the first letter.
		bt_dialog_menu_add_ok.setClickable(false);

		et_dialog_menu_add.addTextChangedListener(new TextWatcher() {
			int start, count;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					if (bt_dialog_menu_add_ok != null) {
						bt_dialog_menu_add_ok.setClickable(false);
					}
				} else if (s.length() > 0) {
					if (bt_dialog_menu_add_ok != null) {
						bt_dialog_menu_add_ok.setClickable(true);
					}
				}
				this.start = start;
				this.count = count;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Undo the last insertion once the text exceeds 20 bytes
				if (bt_dialog_menu_add_ok != null) {
					// Same 20-byte rule as the rename field: with 20 ASCII letters, a 21st typed
					// at the end gives start 20 and count 1, and delete(20, 21) takes it out.
					if (et_dialog_menu_add.getText().toString().getBytes().length > 20) {
						s.delete(start, start + count);
					}
				}
			}

		});
		dialog.setContentView(view);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// One listener serves the popup, the rename dialog and the add dialog; the view id chooses
		// the action, and the dialog field refers to whichever of them is open.
		switch (v.getId()) {
		case R.id.bt_dialog_menu_edit:
			// The popup must be dismissed before dialogMenuEdit runs, because that call overwrites
			// the dialog field and the popup could no longer be reached.
			dialog.dismiss();
			dialogMenuEdit(title);
			break;

		case R.id.bt_dialog_menu_delete:
			// If both listeners are set, both receive the delete.
			if (onBluetoothMenuDialog != null) {
				onBluetoothMenuDialog.ondelete(index);
			}
			if (onCollectMenuDialog != null) {
				onCollectMenuDialog.ondelete(index);
			}
			dialog.dismiss();
			break;

		case R.id.bt_dialog_menu_add_remov:
			// Clearing the text fires the watcher, which makes the add OK button unclickable
			// again.
			et_dialog_menu_add.setText("");
			break;

		case R.id.bt_dialog_menu_add_no:
			dialog.dismiss();
			break;
			
		case R.id.bt_dialog_menu_add_ok:
			String string = et_dialog_menu_add.getText().toString();
			// Mutates the stored Lamp rather than creating a new one.
			lamp.setName(string);
			onCollectMenuDialog.onadd(lamp);
			dialog.dismiss();
			break;

		case R.id.bt_dialog_menu_edit_remov:
			et_dialog_menu_edit.setText("");
			break;

		case R.id.bt_dialog_menu_edit_no:
			// The keyboard is hidden while the field is still attached to the showing dialog, so
			// its window token is available; the dismiss comes afterwards.
			closeKeybord(et_dialog_menu_edit, context);
			dialog.dismiss();
			break;

		case R.id.bt_dialog_menu_edit_ok:
			String string2 = et_dialog_menu_edit.getText().toString();
			if (onBluetoothMenuDialog != null) {
				// The edited text is sent as is, even when it is unchanged from the prefilled
				// name.
				onBluetoothMenuDialog.onedit(index, string2);
			}
			if (onCollectMenuDialog != null) {
				onCollectMenuDialog.onedit(index, string2);
			}
			closeKeybord(et_dialog_menu_edit, context);
			dialog.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Asks for a forced show of the keyboard for the field, then toggles the soft input with
	 * forced show and implicit-only hide flags.
	 */
	public static void openKeybord(EditText mEditText, Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Hides whatever keyboard is attached to the field's window; flag 0 imposes no condition on
	 * hiding.
	 */
	public static void closeKeybord(EditText mEditText, Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	/**
	 * 蓝牙菜单操作
	 * 
	 */
	public interface onBluetoothMenuDialog {
		/**
		 * index is the value that was passed to dialogMenu for the row whose popup was used.
		 */
		public void ondelete(int index);

		/**
		 * name is the rename field's text when OK is pressed, at most 20 bytes because of the
		 * watcher.
		 */
		public void onedit(int index, String name);
	}

	/**
	 * 灯光组菜单操作
	 * 
	 */

	public interface onCollectMenuDialog {
		/**
		 * Called with the same index as the Bluetooth listener when both are set.
		 */
		public void ondelete(int index);

		public void onedit(int index, String name);

		/**
		 * Receives the Lamp from dialogMenuAdd, already renamed to the field's text.
		 */
		public void onadd(Lamp lamp);
	}
}
