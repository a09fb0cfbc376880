/*
 * Screen listing provinces from two paired string-array resources; tapping one marks it as the
 * only selection and passes its code to the LocationShared singleton. A slide switch controls
 * location tracking. Turning it on checks the network provider, and if that provider is disabled
 * the system location settings open, with onActivityResult requesting updates on return. Each fix
 * is shown in an alert dialog, and turning the switch off or destroying the activity removes the
 * listener.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatra.android.apps.tvremote.LocationShared;
import com.bellatra.android.apps.tvremote.R;

import java.util.ArrayList;

public class SetupChangeLocation extends Activity implements SlideButton.OnSwitchListener{
	private static String LOG_TAG = "SetupChangeLocation";
	/**
	 * Request code for the location-settings screen, matched in onActivityResult.
	 */
	private static int REQUEST_GPS = 10;
	ListView mListProView = null;
	ArrayList<LocationObject> mLocations = null; 
	LocationAdapter mLocationAdapter = null;
	SlideButton mBtnSwitch = null;
	
	LocationListener locationListener = null;
	/**
	 * Stays null until getLocation runs; onSwitched and onDestroy check it before removing
	 * updates.
	 */
	LocationManager locationManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.location_manager_view);
		 getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_setup);

		 mListProView = (ListView)findViewById(R.id.proviences_list);
		 String[] locations = this.getResources().getStringArray(R.array.provicen_description_list);
		 String[] locationCodes = this.getResources().getStringArray(R.array.province_code_list);
		// The list is filled here, but the adapter is only attached in onResume.
		initData(locations, locationCodes); 
		mBtnSwitch = (SlideButton)findViewById(R.id.slide_switch);
		mBtnSwitch.setImageResource(R.drawable.on, R.drawable.off, R.drawable.player_slider_button);
		// The switch starts off each time the screen is created, so no updates run until the user
		// turns it on.
		mBtnSwitch.setSwitchState(false);
		mBtnSwitch.setOnSwitchListener(this);
		
		locationListener = new LocationListener(){

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {
				updateToNewLocation(location);
			}
			
		};
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(mLocations!=null && mLocations.size()>0)
		{
			// The adapter is created once and attached again on each resume.
			if(mLocationAdapter == null)
			{
				mLocationAdapter = new LocationAdapter();
			}
			if(mListProView!=null)
			{
				mListProView.setAdapter(mLocationAdapter);
				mListProView.setOnItemClickListener(onSelectLocation);
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		if(locationManager != null && locationListener != null)
			locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	public void setupBackPressed(View v) {
        finish();
    }
	
	private void initData( String[] data,String[] code)
	{
		 Log.i(LOG_TAG, "SetupchangeLocation - initdate "+data.length);
		// Reusing and clearing the list keeps repeated calls from duplicating entries.
		if(mLocations !=null)
		{
			mLocations.clear();
		}else
		{
			mLocations = new ArrayList<SetupChangeLocation.LocationObject>();
		}
		// The arrays are paired by index, name i with code i; the code array must be at least as
		// long as the name array, or this throws ArrayIndexOutOfBoundsException.
		for(int i=0;i<data.length;i++)
		{
			LocationObject item = new LocationObject(data[i],false);
			item.mLocationCode = code[i];
			mLocations.add(item);
		}
		for(int i=0;i<mLocations.size();i++)
		{
			System.out.println(mLocations.get(i).mName);
		}
	}

	
	
	/**
	 * Checks only the network provider. If it is enabled, this returns true; otherwise it opens
	 * the system location settings for a result and returns false, so the caller waits for
	 * onActivityResult.
	 */
	private boolean openGPSSettings() {
        LocationManager alm = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        if (alm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            Toast.makeText(this,"GPS模块正常", Toast.LENGTH_SHORT).show();
            return true;
        }

        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, REQUEST_GPS);
        return false;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is ignored, so updates are requested whether or not the user enabled a
		// provider.
		if (requestCode == REQUEST_GPS) 
				getLocation();
	}
	
	private void getLocation(){
        String serviceName = Context.LOCATION_SERVICE;  
        locationManager = (LocationManager) this.getSystemService(serviceName);  
        // Updates arrive at most every 100 s (100 * 1000 ms) and only after a move of 500 m.
        long minTime = 100 * 1000;
        float minDistance = 500;
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, locationListener);
	}
	private  void updateToNewLocation(Location location) {
		AlertDialog.Builder buiderView = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.location, null);
		TextView title = (TextView)view.findViewById(R.id.location_data);
		// A null location shows a fixed fallback text instead of coordinates.
		if(location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();	
				title.setText(getResources().getString(R.string.location_latitude)+":"+lat+"\n"+getResources().getString(R.string.location_longitude)+":"+lng);
		}else {
		        title.setText("无法获取地理信息");
		}
		try{
			buiderView.setPositiveButton("OK", null).setView(view).show();	
		}catch(Exception e)
		{

		}
	}
	
	private class LocationAdapter extends BaseAdapter
	{
		
		@Override
		public int getCount() {
			return mLocations.size();
		}

		@Override
		public Object getItem(int position) {
			return mLocations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh without reusing convertView; positions past the end of
			// the list return null.
			View view = (LinearLayout) LayoutInflater.from(SetupChangeLocation.this).inflate(R.layout.location_item_layout, null);
			
			if(position < mLocations.size())
				
			{
				LocationObject lo =(LocationObject) getItem(position);
				if(view == null || lo == null)
				{
					view = null;
				}else
				{
				   TextView tv = (TextView)view.findViewById(R.id.location_name_label);
				   tv.setText(lo.mName);
				   // The icon is only ever made visible; unselected rows rely on the layout's
				   // default visibility.
				   if(lo.mIsSelected)
				   {
					   ImageView imgV = (ImageView)view.findViewById(R.id.location_selected_icon);
					   imgV.setVisibility(View.VISIBLE);
				   }
				}
			}else
			{
				view = null;
			}
			return view;
		}
		
	}
	
	private class LocationObject
	{
		public String mName;
		public String mLocationCode;
		public boolean mIsSelected;
		
		public LocationObject(String name, boolean isSelected)
		{
			mName = name;
			mIsSelected = isSelected;
		}
		
	}

    @Override
    public void onSwitched(boolean isSwitchOn) {
        if(isSwitchOn){
            Toast.makeText(SetupChangeLocation.this,"开关已经打开",300).show();
            boolean isOpen = openGPSSettings();
            if(isOpen)
                getLocation();
        }else{
            Toast.makeText(SetupChangeLocation.this,"开关已经关闭",300).show();
            // If updates were never requested there is nothing to remove, so this returns early.
            if(locationManager == null || locationListener == null)
                return;
            locationManager.removeUpdates(locationListener);
        }
    }
	private AdapterView.OnItemClickListener onSelectLocation = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(mLocations!=null)
			{
				// All flags are cleared first so exactly one row stays selected, then
				// notifyDataSetChanged redraws the list.
				resetData();
				mLocations.get(position).mIsSelected = true;
				LocationShared tmp = LocationShared.getInstance();
				if(tmp!=null)
					tmp.setLocation(mLocations.get(position).mLocationCode);
				mLocationAdapter.notifyDataSetChanged();
			}
		}
		
	};
	
	public void resetData()
	{
		if(mLocations!=null)
		{
			for(int i =0;i<mLocations.size();i++)
			{
				mLocations.get(i).mIsSelected = false;
			}				
			
		}		
	}
}
