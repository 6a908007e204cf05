/*
 * Runs a lost-items screen that swaps a map fragment and a list fragment in the ll_map container,
 * using a two-button radio group. currentModel records which view is active, and onResume restores
 * that view. An edit toggle shows the delete button; turning it off resets every list row's flag
 * to "false". Both fragments are created once in initData and reused by every replace transaction.
 * The map fragment is only shown when the "setting" preferences do not store "gaode" under the map
 * key.
 */
package com.lorretia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class LostActivity extends FragmentActivity{
	/** * map模块 */
	private RadioGroup rg;
	private RadioButton rb_map,rb_list;
	public TextView tv_delete;
	private TextView tv_edit;	
	private Button bt_back;

	private LostGoogleMapFragment lostGoogleMapFragment;
	private LostAddressListFragment lostListFragment;//丢失设备列表
	
	private SharedPreferences sp;
	
	/**
	 * Edit mode only acts in list mode; choosing the map clears it and hides delete.
	 */
	public boolean isEdit=false;
	
	private int currentModel=0;//0:默认地图界面，1：列表界面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lost);
		rg=(RadioGroup)findViewById(R.id.rg_group);
		rb_map=(RadioButton)findViewById(R.id.rb_map);
		rb_list=(RadioButton)findViewById(R.id.rb_list);
		tv_edit =(TextView)findViewById(R.id.tv_edit);
		tv_delete=(TextView)findViewById(R.id.tv_delete);
		bt_back=(Button)findViewById(R.id.bt_back);
		initData();
		
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("tv_edit", currentModel+"--"+isEdit); 
				// Edit taps are ignored while the map is showing. Turning edit off hides delete
				// and sets each row's flag to "false"; turning it on only shows delete. The
				// adapter refresh redraws the rows in both cases.
				if(currentModel==1){
					if(isEdit){
						isEdit=false;
						tv_delete.setVisibility(View.GONE);
						for(int i=0;i<lostListFragment.list.size();i++){
							
							lostListFragment.list.get(i).put("flag", "false");
							
						}
						
					}else{
						isEdit=true;
						tv_delete.setVisibility(View.VISIBLE);
					}
					
					lostListFragment.mAdapter.notifyDataSetChanged();
				}
			}
			
		});
		
		tv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Deletion is handed to the list fragment's own dialog.
					lostListFragment.showDeleteDialog();
				
			}
		});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_map:			 
					
					
					FragmentTransaction transactionMap = getSupportFragmentManager().beginTransaction();
					
					// A missing key defaults to "google", so the map fragment is shown unless
					// "gaode" is stored. With "gaode" the transaction is begun but not committed,
					// yet the mode still switches to 0.
					if(!sp.getString("map", "google").equals("gaode")){						
						transactionMap.replace(R.id.ll_map, lostGoogleMapFragment, "lostGoogleMapFragment").commit();
					}

					currentModel=0;
					tv_delete.setVisibility(View.GONE);
					isEdit=false;
					
					break;

				case R.id.rb_list:
					
					FragmentTransaction transactionlist = getSupportFragmentManager().beginTransaction();
					transactionlist.replace(R.id.ll_map, lostListFragment, "lostListFragment").commit();
					
					currentModel=1;
					break;
				}
			}
		});
	}
	
	private void initData(){
		
		 sp = getSharedPreferences("setting", Context.MODE_PRIVATE);  
		lostGoogleMapFragment=new LostGoogleMapFragment();
		lostListFragment=new LostAddressListFragment();
	}
	@Override
	protected void onResume() {
		super.onResume();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Restores whichever view currentModel names; with "gaode" stored nothing is replaced and
		// no button is checked here.
		if(!sp.getString("map", "google").equals("gaode")){
			if(currentModel==0){
				transaction.replace(R.id.ll_map, lostGoogleMapFragment, "lostGoogleMapFragment").commit();
				rb_map.setChecked(true);
			}else{
				transaction.replace(R.id.ll_map, lostListFragment, "lostListFragment").commit();
				rb_list.setChecked(true);
			}
			
		
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK for request code 1 switches to the list. onActivityResult runs before
		// onResume, so onResume then shows the list fragment.
		if(requestCode==1&&resultCode==RESULT_OK){
			currentModel=1;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("LostActivity", "LostActivity-onDestroy()"); 

	}
	
}
