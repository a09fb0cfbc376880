/*
 * Lists the devices passed in through the launching intent and lets the user give each one a
 * display name, stored in the "RemoteControl_info" shared preferences under the device's MAC
 * address. createConnectIntent builds the launch intent, and onCreate reads the list back and
 * binds it to DataAdapter. Tapping a row opens a mydialog whose set and reset buttons write the
 * preference and then call notifyDataSetChanged. That call makes getView run again and read the
 * new name for the row. The rc_title string serves as the default name whenever no custom name is
 * stored.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.R;
import com.bellatra.android.apps.tvremote.RemoteDevice;

import java.util.ArrayList;

public class SetupChangeTVName extends Activity implements mydialogListener{

	/**
	 * Extra key shared by createConnectIntent, which writes the list, and onCreate, which reads it
	 * back.
	 */
	public static final String DEVICE_LIST = "device_list";
	private ArrayList<RemoteDevice> deviceList = null;
	private ListView mDeviceList= null ;
	private SharedPreferences deviceProfile = null;
	private final String TAG = "SetupChangeTVName" ;
	private DataAdapter mAdapater = null ;
	private AlertDialog.Builder builder_Server = null ;
	private AlertDialog dialog = null ;
	LayoutInflater factory = null ;
	
	/**
	 * A new dialog is built on every row tap, and the button listeners attached below refer to
	 * this field.
	 */
	private mydialog dialogToChangeTVName = null ;
		
	private int mScreenWidth = -1 ;
    private int mScreenHeight = -1 ;

    DisplayMetrics dm = new DisplayMetrics();
    
    /**
     * MAC address of the most recently tapped row; the dialog's button listeners read it when they
     * run.
     */
    private String macAddr = null ; 
    /**
     * Default title: the fallback for every preferences lookup, and the value the reset button
     * writes back.
     */
    private String selectName = null ; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setup_changetvname);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_setup);
		factory = LayoutInflater.from(this);
		mDeviceList = (ListView)findViewById(R.id.setup_tv_list);
		
		builder_Server = new AlertDialog.Builder(this);
		
		// Null when the activity is started without the extra; the list then gets no adapter and
		// no click listener.
		deviceList = getIntent().getParcelableArrayListExtra(DEVICE_LIST);
		
		// Screen width is kept so the rename dialog can be sized relative to it.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        mScreenHeight = dm.heightPixels ;
        mScreenWidth = dm.widthPixels ;
		
		if(deviceList != null && deviceList.size() > 0 ){
        	mAdapater = new DataAdapter(this , deviceList);
        	mDeviceList.setAdapter(mAdapater);
        	mDeviceList.setOnItemClickListener(selectDeviceToReset);
		}
		
		// Maps MAC address to custom name; getView reads the same file, so any write here appears
		// in the list after a refresh.
		deviceProfile = getSharedPreferences("RemoteControl_info", MODE_PRIVATE);
		
		selectName = this.getString(R.string.rc_title);
		
		for(int i =0 ; deviceList != null && i < deviceList.size() ; i ++){
			Log.w(TAG ,"device name = " + deviceList.get(i).getAddress() + "mac address = "  +  deviceList.get(i).getMacAddress());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public void setupBackPressed(View v){
		this.finish();
	}
	
	private AdapterView.OnItemClickListener selectDeviceToReset = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			RemoteDevice selectDevice = (RemoteDevice) parent.getItemAtPosition(position);
			macAddr = selectDevice.getMacAddress() ;
			// The edit box starts with the stored name for this MAC address, or the default title
			// if none is stored.
			dialogToChangeTVName = new mydialog(SetupChangeTVName.this, R.style.MyDialog , SetupChangeTVName.this, deviceProfile.getString(macAddr, selectName));
			dialogToChangeTVName.show();
            // Multiplying before dividing keeps integer math from truncating 450/480 to 0. On a
            // 720 px wide screen the width is 450*720/480 = 675 px, about 15/16 of the screen.
            dialogToChangeTVName.getWindow().setLayout(450* mScreenWidth / 480, ViewGroup.LayoutParams.WRAP_CONTENT); 
            
            dialogToChangeTVName.set_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.w(TAG , "mac Addr = " + macAddr);
					if(macAddr != null ){
						SharedPreferences.Editor ed = deviceProfile.edit();
						String currentName = dialogToChangeTVName.edit_txt_btn.getText().toString();
						// Only text that differs from the default title is stored; restoring the
						// default is left to the reset button.
						if(!currentName.equals(selectName))
							ed.putString(macAddr, currentName);
						ed.commit();
						// Redraws the rows so getView picks up the name just committed.
						mAdapater.notifyDataSetChanged();
					}
					dialogToChangeTVName.dismiss();
				}
			});
            
            dialogToChangeTVName.reset_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.w(TAG , "setONClickList_btn_default selectName = " + selectName );
					if(macAddr != null ){
						SharedPreferences.Editor ed = deviceProfile.edit();
						// Writes the default title explicitly rather than removing the key; either
						// way getView resolves to the same text.
						ed.putString(macAddr, selectName );
						ed.commit();
						mAdapater.notifyDataSetChanged();
					}
					dialogToChangeTVName.dismiss();
				}
			});
            
            dialogToChangeTVName.negative_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogToChangeTVName.dismiss();
				}
			});
            
			
		}
		
	};
	
	/**
	 * Returns null for a null or empty list, so callers must check the result before starting the
	 * activity.
	 */
	public static Intent createConnectIntent(Context packageContext,
			ArrayList<RemoteDevice> deviceList) {
		Intent connectIntent = new Intent(packageContext, SetupChangeTVName.class);
		if (deviceList != null && deviceList.size() > 0) {
			connectIntent.putExtra(SetupChangeTVName.DEVICE_LIST, deviceList);
		} else {
			connectIntent = null;
		}

		return connectIntent;
	}


	/**
	 * Copies the caller's device references into its own list, so adding to or removing from the
	 * caller's list later leaves the rows unchanged.
	 */
	private class DataAdapter extends BaseAdapter {

		ArrayList<RemoteDevice> data = new ArrayList<RemoteDevice>();

		public DataAdapter(Context ctx, ArrayList<RemoteDevice> devicesFromNetwork) {
			if (devicesFromNetwork != null) {
				for (int i = 0; i < devicesFromNetwork.size(); i++) {
					data.add(devicesFromNetwork.get(i));
				}
			}
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			// An index at or beyond the size yields null instead of throwing.
			return arg0 < data.size() ? data.get(arg0) : null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A fresh row is inflated on each call, and its labels are filled from the device at
			// this position.
			LinearLayout rowView = (LinearLayout) factory.inflate(R.layout.device_list_item_layout2, null);
			
			Log.w(TAG , "get View +++++++++++++++ 1 " + data.get(position).getMacAddress());
			String mTVName = null ;
			if (rowView != null) {
				Log.w(TAG , "get View +++++++++++++++ 2 ");
				TextView tvName = (TextView) rowView.findViewById(R.id.tvName);
				TextView tvType = (TextView) rowView.findViewById(R.id.device_list_item_name);
				TextView tvIP = (TextView) rowView.findViewById(R.id.device_list_target_addr);
				
				// Name lookup order: the stored name for the MAC address, otherwise the default
				// title. If the device has no MAC address, the default is used directly. If there
				// are no preferences, the title stays null.
				if(null != deviceProfile){
					String macAddr = data.get(position).getMacAddress() ;
					if( macAddr != null){
						mTVName = deviceProfile.getString(data.get(position).getMacAddress(), selectName);
						Log.w(TAG, "default TV name = " + mTVName );
					}else{
						mTVName = selectName ;
					}
				}
				
	            //title 
	            tvName.setText(mTVName);
	            
				//name
				tvType.setText(data.get(position).getName());
				//address
				tvIP.setText(data.get(position).getAddress().toString());
			}
			return rowView;
		}
	}

	@Override
	public void onSetbtnClick() {
		
	}

	@Override
	public void onNegative_btnClick() {
		
	}

	@Override
	public void onReset_btnClick() {
		
	}

	@Override
	public void edit_txt_btn_txtchange() {
		
	}
	
}
