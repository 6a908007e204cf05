/*
 * Runs the lamp list as a caller would: a CollectLampStateAdapter over two parallel lists, with
 * MenuDialog's dialogs feeding add, rename and delete back to it through onCollectMenuDialog. Each
 * step fills a field and clicks through the latest dialog, then prints the list. The printed trace
 * goes "Hall (on)", then "Hall Kitchen (on)", then "Hall Porch (on)", then "Porch (on)".
 */
package com.lorretia.dialog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.lorretia.activity.R;
import com.lorretia.adapter.CollectLampStateAdapter;
import com.lorretia.entity.Lamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The lamp list parts used together as a caller would: a CollectLampStateAdapter, MenuDialog's add
 * dialog adding a lamp, its menu and edit dialog renaming it, and delete removing it. Run it with
 * mvn -q test -Dtest=LampExample
 */
@RunWith(RobolectricTestRunner.class)
public class LampExample {
	/**
	 * These lists are package-visible so LampTest can check them after addRenameDelete. The
	 * adapter writes into them and keeps them the same length, which print relies on.
	 */
	final List<String> names = new ArrayList<String>();
	final List<Boolean> checked = new ArrayList<Boolean>();

	@Test
	public void addRenameDelete() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final CollectLampStateAdapter adapter = new CollectLampStateAdapter(activity, names, checked);
		adapter.add("Hall");
		print("start");

		MenuDialog menuDialog = new MenuDialog(activity, 0);
		menuDialog.setOnCollectMenuDialog(new MenuDialog.onCollectMenuDialog() {
			@Override
			public void onadd(Lamp lamp) {
				adapter.add(lamp.getName());
			}

			@Override
			public void onedit(int index, String name) {
				adapter.update(name, index);
			}

			@Override
			public void ondelete(int index) {
				adapter.remove(index);
			}
		});

		// The index passed to dialogMenu comes back through onedit and ondelete: 1 renames
		// Kitchen, and then 0 deletes Hall.
		menuDialog.dialogMenuAdd("New lamp", new Lamp());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_menu_add)).setText("Kitchen");
		click(R.id.bt_dialog_menu_add_ok);
		print("after add");

		menuDialog.dialogMenu("Rename lamp", "Kitchen", true, 1);
		click(R.id.bt_dialog_menu_edit);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_menu_edit)).setText("Porch");
		click(R.id.bt_dialog_menu_edit_ok);
		print("after rename");

		menuDialog.dialogMenu("Rename lamp", "Hall", true, 0);
		click(R.id.bt_dialog_menu_delete);
		print("after delete");
	}

	private static void click(int id) {
		// Idling the main looper after the click lets posted work finish before the next step
		// looks up the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void print(String step) {
		StringBuilder sb = new StringBuilder(step + ":");
		for (int i = 0; i < names.size(); i++) {
			sb.append(" ").append(names.get(i)).append(checked.get(i) ? " (on)" : "");
		}
		System.out.println(sb);
	}
}
