/*
 * Shows the lost records from GpsDB as a list, and lets LostActivity pick and delete them.
 * onCreateView reloads every row into list, a map per record. The adapter draws from list and
 * reads LostActivity.isEdit for each row. Outside edit mode a tap opens the record on
 * LostMainMapActivity. In edit mode a tap toggles the row's flag, and showDeleteDialog then
 * deletes every flagged row from both the database and list.
 */
package com.lorretia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretia.helper.GpsDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 丢失记录列表, the list tab of LostActivity. Each row is a map of _id, name, address, time, gps
 * and flag ("true" when selected for deletion).
 */
public class LostAddressListFragment extends Fragment {
	/**
	 * The adapter and the delete dialog share this model, and each view change rebuilds from it.
	 */
	public List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	public BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lost_listview, parent, false);
			Map<String, String> map = list.get(position);
			((TextView) view.findViewById(R.id.tv_name)).setText(map.get("name"));
			((TextView) view.findViewById(R.id.tv_address)).setText(map.get("address"));
			((TextView) view.findViewById(R.id.tv_time)).setText(map.get("time"));
			CheckBox cb_select = (CheckBox) view.findViewById(R.id.cb_select);
			// Checkboxes are shown only while LostActivity is in edit mode, so
			// notifyDataSetChanged is needed after that mode changes.
			cb_select.setVisibility(((LostActivity) getActivity()).isEdit ? View.VISIBLE : View.GONE);
			// The flag is kept as the string "true" or "false", never as a boolean.
			cb_select.setChecked(map.get("flag").equals("true"));
			return view;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lost_list, container, false);
		ListView lv_lost = (ListView) view.findViewById(R.id.lv_lost);
		// Cleared first so that building the view again does not list each record twice.
		list.clear();
		Cursor c = GpsDB.queryStudentAll(getActivity());
		while (c.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			// Indexes follow GpsDB's column order: 0 _id, 1 name, 2 lostaddress, 3 time, 4 device
			// address (not read), 5 gps. The "address" key therefore holds the place of loss.
			map.put("_id", c.getString(0));
			map.put("name", c.getString(1));
			map.put("address", c.getString(2));
			map.put("time", c.getString(3));
			map.put("gps", c.getString(5));
			map.put("flag", "false");
			list.add(map);
		}
		c.close();
		lv_lost.setAdapter(mAdapter);
		lv_lost.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Map<String, String> map = list.get(position);
				if (((LostActivity) getActivity()).isEdit) {
					// Flips between "true" and "false"; nothing is deleted until the dialog is
					// confirmed.
					map.put("flag", map.get("flag").equals("true") ? "false" : "true");
					mAdapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent(getActivity(), LostMainMapActivity.class);
					intent.putExtra("name", map.get("name"));
					intent.putExtra("address", map.get("address"));
					intent.putExtra("time", map.get("time"));
					intent.putExtra("gps", map.get("gps"));
					// Started from the activity, so the result goes to LostActivity's
					// onActivityResult and not to this fragment.
					getActivity().startActivityForResult(intent, 1);
				}
			}
		});
		return view;
	}

	/** 删除选中的记录, after a confirmation */
	public void showDeleteDialog() {
		new AlertDialog.Builder(getActivity()).setMessage(R.string.delete_confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Walking backwards keeps indexes valid after remove. With flags false,
						// true, true, index 2 then index 1 are removed and index 0 stays.
						for (int i = list.size() - 1; i >= 0; i--) {
							if (list.get(i).get("flag").equals("true")) {
								GpsDB.deletestu(getActivity(), list.get(i).get("_id"));
								list.remove(i);
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
