/*
 * Checks the lamp list parts: that LampExample ends with one lamp, and that MenuDialog's name
 * fields take back input past their limit and disable OK when cleared. It also checks that
 * CollectLampStateAdapter's add and initData leave one row checked, and that remove keeps its two
 * lists in step.
 */
package com.lorretia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LampTest {

	@Test
	public void theExampleAddsRenamesAndDeletes() {
		// Running the example in a fresh instance leaves Porch as the only lamp, still checked,
		// because rename kept Kitchen's flag and delete removed Hall's row.
		LampExample example = new LampExample();
		example.addRenameDelete();
		assertEquals(Arrays.asList("Porch"), example.names);
		assertEquals(Arrays.asList(true), example.checked);
	}

	@Test
	public void nameFieldsTakeBackWhatPassesTwentyBytesAndClearingDisablesOk() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MenuDialog menuDialog = new MenuDialog(activity, 0);
		menuDialog.dialogMenuAdd("New lamp", new Lamp());
		EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_menu_add);
		View ok = ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_menu_add_ok);
		assertFalse(ok.isClickable());
		// Six of these characters stay and a seventh is taken back. OK is clickable only once the
		// field holds text.
		name.append("客厅灯一二三");
		name.append("四");
		assertEquals("客厅灯一二三", name.getText().toString());
		assertTrue(ok.isClickable());

		menuDialog.dialogMenu("Rename", "Desk", false, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_menu_edit).performClick();
		EditText edit = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_menu_edit);
		// The edit field starts as "Desk", so only five more of these characters fit before the
		// next one is taken back.
		edit.append("客厅灯一二");
		edit.append("三");
		assertEquals("Desk客厅灯一二", edit.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_menu_edit_remov).performClick();
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_menu_edit_ok).isClickable());
	}

	@Test
	public void addAndInitDataKeepOneRowCheckedAndRemoveKeepsRowsAligned() {
		List<String> names = new ArrayList<String>(Arrays.asList("Hall", "Desk", "Porch"));
		List<Boolean> checked = new ArrayList<Boolean>(Arrays.asList(false, true, false));
		CollectLampStateAdapter adapter = new CollectLampStateAdapter(Robolectric.buildActivity(Activity.class).get(), names, checked);
		// Adding checks the new row and clears the others; initData(0, true) then moves the single
		// checked flag to row 0.
		adapter.add("Attic");
		assertEquals(Arrays.asList(false, false, false, true), checked);
		adapter.initData(0, true);
		assertEquals(1, Collections.frequency(checked, true));
		assertTrue(checked.get(0));
		// Removing row 1 drops Desk and its flag together, so Hall stays checked and Attic's flag
		// stays beside it.
		adapter.remove(1);
		assertEquals(Arrays.asList("Hall", "Porch", "Attic"), names);
		assertEquals(Arrays.asList(true, false, false), checked);
	}
}
