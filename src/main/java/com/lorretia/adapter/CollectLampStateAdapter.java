/*
 * Backs a list view of named rows using two parallel lists, where the name and the selected flag
 * for a row share one index. The lists come from the caller and are used directly, so the caller
 * and the adapter change the same data. add and initData clear the first selected flag before
 * setting a new one, which keeps a single highlighted row. Each mutator ends with
 * notifyDataSetChanged so the list redraws.
 */
package com.lorretia.adapter;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorretia.activity.R;

import java.util.List;

public class CollectLampStateAdapter extends BaseAdapter {
	Context context;
	List<String> list_name;
	List<Boolean> list_isChecked;// 是否被选中
	
	/**
	 * Appends a row and makes it the selected one; for example, flags [false, true] become [false,
	 * false, true].
	 */
	public void add(String name){
		int index=list_isChecked.indexOf(true);
		if(index>=0){
			list_isChecked.set(index, false);
		}
		list_name.add(name);
		list_isChecked.add(true);
		notifyDataSetChanged();
	}
	
	/**
	 * id is a list index; only the name changes and the selection stays as it was.
	 */
	public void update(String name,int id){
		list_name.set(id, name);
		notifyDataSetChanged();
	}
	
	/**
	 * Removes the same index from both lists so they stay aligned; if the removed row was
	 * selected, no row is selected afterwards.
	 */
	public void remove(int id){
		list_name.remove(id);
		list_isChecked.remove(id);
		notifyDataSetChanged();
	}
	/**
	 * Clears the current selection, then sets the flag at id; passing false therefore leaves no
	 * row selected.
	 */
	public void initData(int id,boolean isChecked){
		int index=list_isChecked.indexOf(true);
		if(index>=0){
			list_isChecked.set(index, false);
		}
		list_isChecked.set(id, isChecked);
		notifyDataSetChanged();
	}

	/**
	 * Both lists must have the same length, because getView reads each of them at the same
	 * position.
	 */
	public CollectLampStateAdapter(Context context, List<String> list_name,
			List<Boolean> list_isChecked) {
		super();
		this.context = context;
		this.list_name = list_name;
		this.list_isChecked = list_isChecked;
	}

	@Override
	public int getCount() {
		return list_name.size();// 条目
	}

	@Override
	public Object getItem(int position) {
		return list_name.get(position);// 条目
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored.
		View view = LayoutInflater.from(context).inflate(
				R.layout.collect_listview, null);
		// 1、初始化控件
		FrameLayout  fl_collect_listview=(FrameLayout) view.findViewById(R.id.fl_collect_listview);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_collect_listview_name);
		
		Button bt_select=(Button) view.findViewById(R.id.bt_collect_listview_select);
		Button bt_unselect=(Button) view.findViewById(R.id.bt_collect_listview_unselect);
		
		// 适配
		WindowManager m=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display=m.getDefaultDisplay();
		android.view.ViewGroup.LayoutParams lp=fl_collect_listview.getLayoutParams();
		// Row height is 6% of the display height and both buttons are squares of 3%; on a display
		// 1920 px high that gives a 115 px row and 57 px buttons.
		lp.height=(int) (display.getHeight()*0.06);
		bt_select.setWidth((int) (display.getHeight()*0.03));
		bt_select.setHeight((int) (display.getHeight()*0.03));
		
		bt_unselect.setWidth((int) (display.getHeight()*0.03));
		bt_unselect.setHeight((int) (display.getHeight()*0.03));
			
		// 2、获取对象
		String name = list_name.get(position);
		Boolean isChecked = list_isChecked.get(position);

		// 3、给控件赋值
		tv_name.setText(name);
		// Exactly one of the two buttons is visible, so the selected state is shown both by the
		// background and by which button appears.
		if (isChecked) {
			fl_collect_listview.setBackgroundResource(R.drawable.bg_listview_select);
			
			bt_select.setVisibility(View.VISIBLE);
			bt_unselect.setVisibility(View.GONE);
		} else {
			fl_collect_listview.setBackgroundResource(R.drawable.bg_listview_unselect);
			
			bt_select.setVisibility(View.GONE);
			bt_unselect.setVisibility(View.VISIBLE);
		}

		// 设置子控件不能获取焦点
		ViewGroup rLayout = (ViewGroup) view;
		// Without this, the buttons could take focus and the list's item clicks would not reach
		// the row.
		rLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return view;
	}
}
