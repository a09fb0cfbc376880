/*
 * Runs the screen for finding TVs, connecting to one and listing recently connected devices.
 * onResume arms a 30-second timer and starts a thread that polls the TV list. The thread and the
 * timer post messages to mConnectManageCallBack, which switches the refresh icon and spinner,
 * rebuilds the recent-device list or shows the not-found message. loadDeviceFinder drops the
 * current connection and binds a new DeviceFinder to the TV list, and tapping a row makes that
 * device the target and connects to it. connectionFinished sets the activity result from whether a
 * target exists, then finishes.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.BaseActivity;
import com.bellatra.android.apps.tvremote.DeviceFinder;
import com.bellatra.android.apps.tvremote.R;
import com.bellatra.android.apps.tvremote.RemoteDevice;
import com.bellatra.android.apps.tvremote.protocol.ICommandSender;
import com.bellatra.android.apps.tvremote.util.Debug;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceConnectActivity extends BaseActivity
{

	public static String LOG_TAG = "DeviceConnectActivity";

	private Button mBtnBack = null;
	private ListView mConnectedDeviceList = null;
	private TextView mNotFoundMsg = null;
	/**
	 * Adapter over recentConnected for connected_device_list; updateConnectedDevice creates and
	 * attaches it on first use.
	 */
	private recentDeviceAdapter mDateAdapter = null;
	/**
	 * List taken from the connection manager each time updateConnectedDevice runs; the adapter
	 * reads it, and null counts as zero rows.
	 */
	private ArrayList<RemoteDevice> recentConnected = null;
	private static final int BACKPRESSED = 1;
	/**
	 * Codes used both as handler message codes and as refresh-icon states; DISCOVER_CANCEL reaches
	 * only switchRefreshIcon, since the handler's default case ignores it.
	 */
	private static final int DISCOVERING = 0;
	private static final int DISCOVERIED = 1;
	private static final int DISCOVER_CANCEL = 2;
	private static final int NOT_FOUND = 3;
	public static int DEVICE_CONNECT_FOR_COMMANDS = 5;
	
	/**
	 * Polling thread from discoveriedDeviceDetection; null when none is running.
	 */
	private Thread mConnectManager = null;

	/**
	 * Replaced by a new instance on each loadDeviceFinder call.
	 */
	private DeviceFinder mDeviceFinder = null;

	/**
	 * TV list filled by the finder; the polling thread reads it off the main thread.
	 */
	protected ListView mDeviceList = null;

	private ImageButton mRefreshIcon = null;
	private ProgressBar mRefreshProgress = null;
	/**
	 * Pending not-found task and its timer; setOnConnect and getFinderTimer cancel and replace
	 * both on each arm.
	 */
	private TimerTask mFinderTimerTask = null;

	private Timer mFinderTimer = null;
	
	/**
	 * connectionFinished sets the result and calls finish before super.onBackPressed runs.
	 */
	public void onBackPressed()
	{
		Log.i(LOG_TAG, "DeviceConnectActivity--onBackPressed + resultcode"
				+ RESULT_CANCELED);
		this.connectionFinished();
		super.onBackPressed();
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebony_device_connection);

		mBtnBack = (Button) this.findViewById(R.id.connection_back);
		mBtnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				connectionFinished();
			}

		});

		mRefreshIcon = (ImageButton)findViewById(R.id.refresh_icon);
		mRefreshIcon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Log.i(LOG_TAG, "refresh icon is touched.");
				// Re-arms the 30-second not-found timer through setOnConnect, then shows the
				// spinner through the handler.
				restartDeviceFinder();
				mConnectManageCallBack.sendEmptyMessage(DISCOVERING);
			}
		});
	
		mNotFoundMsg = (TextView)findViewById(R.id.device_not_found);
	}

	protected void onStart()
	{
		super.onStart();

	}

	protected void onStop()
	{

		super.onStop();
	}

	protected void onResume()
	{
		super.onResume();

		// Arms the timer before polling starts, so NOT_FOUND can arrive even if the list never
		// fills.
		setOnConnect();

		// Wait until the device finder's list has entries, then refresh the
		// recently connected devices
		discoveriedDeviceDetection();
	}

	protected void onPause()
	{
		// Interrupting the poller ends its loop at the next sleep, so no DISCOVERIED is posted
		// while paused.
		this.stopDiscovery();
		stopDeviceDetection();
		super.onPause();
	}

	public void finishPairing(int aResult)
	{
		super.finishPairing(aResult);
		Log.i(LOG_TAG, "Device Connect Activity -- finishPairing " + aResult);
		setResult(aResult);

		if (aResult == RESULT_OK)
		{
			Log
					.i(LOG_TAG,
							"DeviceConnectActivity -- finishPairing -- result_OK "
									+ aResult);
			// A successful pairing leads straight into a connection attempt; any other result only
			// gets logged.
			this.getConnectionManager().connect(DeviceConnectActivity.this);
		}
		else if (aResult == RESULT_CANCELED)
		{
			Log
					.i(LOG_TAG,
							"DeviceConnectActivity -- finishPairing -- result_canceled "
									+ aResult);
		}
	}

	public void setOnConnect()
	{
		// Cancelling the old Timer first keeps two countdowns from both posting NOT_FOUND; a
		// cancelled Timer can't be reused, hence a new one.
		if (mFinderTimer != null)
		{
			mFinderTimer.cancel();
		}
		mFinderTimer = new Timer();
		// 30 second timer
		mFinderTimer.schedule(getFinderTimer(), 30 * 1000);

		//Reset message 
		if(mNotFoundMsg != null)
			mNotFoundMsg.setVisibility(View.INVISIBLE);
		super.setOnConnect();
	}

	public void stopDiscovery()
	{
		if (mDeviceFinder != null)
		{
			mDeviceFinder.setOnStop();
		}
		super.stopDiscovery();
	}

	/**
	 * Shows the search dialog, queues deviceFinderFinished for when the core service is available,
	 * clears the sender on the inherited commands object, then builds a fresh finder.
	 */
	public void onLoadDeviceList()
	{
		
		final String title = getResources().getString(
				R.string.connection_search);
		showPendingDialog(title);

		Log.i(LOG_TAG, "DeviceConnectActivity -- onLoadDeviceList");
		
		executeWhenCoreServiceAvailable(new Runnable()
		{
			public void run()
			{	
				getConnectionManager().deviceFinderFinished();
				
			}
			
		});
		
		commands.setSender(null);
		logConnectionStatus("Load Device List");
		loadDeviceFinder();
	}

	public void loadDeviceFinder()
	{
		Log.i(LOG_TAG, "Device Connect Activity - loadDeviceFinder");

		// Drops any current connection before the finder is rebuilt.
		disconnect();

		getConnectionManager().setKeepConnected(true);

		Message msg = new Message();
		// DISCOVERING shows the spinner.
		msg.what = DISCOVERING;

		mConnectManageCallBack.sendMessage(msg);
		mDeviceFinder = new DeviceFinder();
		mDeviceList = (ListView)findViewById(R.id.TV_device_list);
		
		if (mDeviceList != null && mDeviceFinder != null)
		{
			mDeviceFinder.loadDeviceListFromMainView(this, mDeviceList,
					getConnectionManager().getTarget(), getConnectionManager()
							.getRecentlyConnected(), true);
			mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					// Taps are ignored unless Debug.keystate is true.
					if (Debug.keystate)
					{
						// Stops discovery, makes the tapped device the target and connects; the
						// "connecting" dialog stays up until updateConnectedDevice dismisses it.
						mDeviceFinder.setOnStop();
						RemoteDevice device = (RemoteDevice) parent
								.getItemAtPosition(position);
						device.description();
						getConnectionManager().setTarget(device);

						getConnectionManager()
								.deviceFinderFinished();
						getConnectionManager().connect(DeviceConnectActivity.this);

						final String title = getResources().getString(
								R.string.connection_connecting);
						showPendingDialog(title);
					}
				}
			});
		}
	}

	public void onConnectionSuccessful(ICommandSender sender)
	{
		super.onConnectionSuccessful(sender);
		// Refreshes the recent-device list after the base class handles the new sender.
		updateConnectedDevice();
	}

	private void connectionFinished()
	{
		// CANCELED only when a manager exists and has no target; a null manager gives OK. For
		// example, a manager with target null gives RESULT_CANCELED.
		if (this.getConnectionManager() != null
				&& this.getConnectionManager().getTarget() == null)
		{

			setResult(RESULT_CANCELED);
		}
		else
		{
			setResult(RESULT_OK);
		}
		if (mDeviceFinder != null)
		{
			mDeviceFinder.setOnStop();
		}
		// Puts the refresh icon back in place of the spinner before the screen closes.
		switchRefreshIcon(DISCOVERIED);
		finish();
	}

	private void updateConnectedDevice()
	{
		Log.i(LOG_TAG, "DeviceConnectActivity -- updateConnectedDevice()");
		if (this.getConnectionManager() == null)
		{
			Log
					.i(LOG_TAG,
							"DeviceConnectActivity -- updateConnectedDevice() -- CoreService is null");
		}
		else
		{
			// Reassigns the list the adapter reads, so notifyDataSetChanged below shows the latest
			// entries.
			recentConnected = this.getConnectionManager().getRecentlyConnected();
			if (recentConnected != null)
			{
				Log.i(LOG_TAG,
						"DeviceConnectActivity -- onResume  recentConnect count is "
								+ recentConnected.size());
				for (int i = 0; i < recentConnected.size(); i++)
				{
					RemoteDevice device = (RemoteDevice) recentConnected
							.get(i);
					device.description();
				}
				// The list view is looked up and the adapter attached only once; later calls only
				// notify.
				if (mConnectedDeviceList == null)
				{
					mConnectedDeviceList = (ListView) findViewById(R.id.connected_device_list);
					if (mDateAdapter == null)
						mDateAdapter = new recentDeviceAdapter();
					mConnectedDeviceList.setAdapter(mDateAdapter);
				}
				mDateAdapter.notifyDataSetChanged();
				// The pending dialog is dismissed only when a recent list exists.
				this.dismissPendingDialog();
			}
			else
			{
				Log
						.i(LOG_TAG,
								"DeviceConnectActivity -- updateConnectedDevice() -- recentConnected is null");
			}
		}
	}

	private void discoveriedDeviceDetection()
	{
		// Ends any earlier poller so only one thread posts DISCOVERIED.
		stopDeviceDetection();
		// Polls once a second until the finder's list holds at least one entry, then posts
		// DISCOVERIED to the UI handler. An interrupt is logged and ends polling.
		mConnectManager = new Thread(new Runnable()
		{

			public void run()
			{
				do
				{
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException ex)
					{
						ex.printStackTrace();
						return;
					}
				} while (!((mDeviceList != null)
						&& (mDeviceList.getAdapter() != null) && (mDeviceList
						.getAdapter().getCount() > 0)));
				
				Message msg = new Message();
				msg.what = DISCOVERIED;

				mConnectManageCallBack.sendMessage(msg);
			}
		});
		mConnectManager.start();

	}
	
	/**
	 * Created with the activity, so messages from the polling thread and the timer are handled on
	 * the thread that built the activity.
	 */
	private Handler mConnectManageCallBack = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			
			case DISCOVERING:
				Log.i(LOG_TAG, "mConnectManger: discovering");
				switchRefreshIcon(DISCOVERING);
				break;

			case DISCOVERIED:
				Log.i(LOG_TAG, "mConnectManager: discoveried");
				dismissPendingDialog();
				updateConnectedDevice();
				switchRefreshIcon(DISCOVERIED);
				break;

			case NOT_FOUND:
				checkIfNotFound();
				break;
			default:

				break;
			}
		}
	};

	private void stopDeviceDetection()
	{
		if (mConnectManager != null)
		{
			mConnectManager.interrupt();
			mConnectManager = null;
		}
	}

	private void switchRefreshIcon(int aStatus)
	{
		// Views are looked up on first use; if either is missing, neither visibility changes.
		if(mRefreshIcon == null)
		{
			mRefreshIcon = (ImageButton)findViewById(R.id.refresh_icon);
		}
		if(mRefreshProgress == null)
		{
			mRefreshProgress = (ProgressBar)findViewById(R.id.refresh_loading);
		}
		switch (aStatus)
		{
			// The icon and the spinner are shown one at a time: DISCOVERING shows the spinner,
			// DISCOVERIED and DISCOVER_CANCEL show the icon.
			case DISCOVERING:

				if (mRefreshIcon != null && mRefreshProgress != null)
				{
					mRefreshIcon.setVisibility(View.GONE);
					mRefreshProgress.setVisibility(View.VISIBLE);
				}
				break;

			case DISCOVERIED:
			case DISCOVER_CANCEL:
				if (mRefreshIcon != null && mRefreshProgress != null)
				{
					mRefreshIcon.setVisibility(View.VISIBLE);
					mRefreshProgress.setVisibility(View.GONE);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Builds a new task for each arm because a TimerTask can be scheduled only once.
	 */
	private TimerTask getFinderTimer()
	{
		if (mFinderTimerTask != null)
		{
			mFinderTimerTask.cancel();
			mFinderTimerTask = null;
		}
		mFinderTimerTask = new TimerTask()
		{

			public void run()
			{
				Log.i(LOG_TAG, "Finder Timer: run");
				mConnectManageCallBack.sendEmptyMessage(NOT_FOUND);
			}
		};
		return mFinderTimerTask;
	}

	/**
	 * Runs on the handler when the 30-second timer fires; it stops discovery and restores the
	 * icon.
	 */
	private void checkIfNotFound()
	{
		Log.i(LOG_TAG, "stop discovery processing");
		this.stopDiscovery();
		switchRefreshIcon(DISCOVER_CANCEL);
		this.dismissPendingDialog();
		stopDiscovery();
		switchRefreshIcon(DISCOVER_CANCEL);
		
		// Expects mDeviceList and its adapter to be set by loadDeviceFinder; the message appears
		// only when the TV list is still empty.
		if(mDeviceList.getAdapter().getCount() <= 0)
		{
			if(mNotFoundMsg != null)
				mNotFoundMsg.setVisibility(View.VISIBLE);
		}

		
	}

	private void restartDeviceFinder()
	{
		setOnConnect();
	}

	/**
	 * Backs connected_device_list with recentConnected; row ids are the positions.
	 */
	private class recentDeviceAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			int count = recentConnected == null ? 0 : recentConnected.size();

			return count;
		}

		public Object getItem(int position)
		{
			RemoteDevice device = recentConnected == null ? null
					: (RemoteDevice) recentConnected.get(position);

			return device;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A position equal to the list size gives a separator row instead of a device row.
			if (position == recentConnected.size())
			{
				View view = getLayoutInflater().inflate(
						R.layout.device_list_separator_layout, null);
				return view;
			}
			else
			{

				RemoteDevice device = this.getRemoteDevice(position);

				device.description();

				RecentDeviceView returnView = null;
				// Reuses convertView only when it is already a RecentDeviceView; otherwise it
				// inflates a new one.
				if (convertView == null
						|| !(convertView instanceof RecentDeviceView))
				{
					LayoutInflater inflater = LayoutInflater
							.from(DeviceConnectActivity.this);

					returnView = (RecentDeviceView) inflater.inflate(
							R.layout.device_list_current_item, null);
				}
				else
				{
					returnView = (RecentDeviceView) convertView;
				}

				returnView.setDevice(this.getRemoteDevice(position));

				return returnView;
			}
		}

		/**
		 * Returns null for a position at or past the end of recentConnected.
		 */
		public RemoteDevice getRemoteDevice(int position)
		{
			RemoteDevice device;

			if (position < (recentConnected.size()))
			{
				Log.e(LOG_TAG, "position = " + position + " trackedDevices size "
						+ recentConnected.size());
				device = (RemoteDevice) recentConnected.get(position);

			}
			else
			{
				device = null;
			}

			return device;
		}

	}

	/**
	 * UI for device(ListItem) in device manager.
	 */
	public static class RecentDeviceView extends LinearLayout
	{

		private TextView txtTVName = null;
		private TextView txtDvcName = null;
		/**
		 * setDevice casts this to DeviceConnectActivity, so the view must be inflated with that
		 * activity as its context, as the adapter does.
		 */
		private Context ctx = null;
		private SharedPreferences deviceProfile = null;
		private ImageView imgChecked = null;
		private View connectedDeviceView = null;	

		/**
		 * Constructor used by layout inflation; it opens the "RemoteControl_info" preferences in
		 * private mode.
		 */
		public RecentDeviceView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			this.ctx = context;
			deviceProfile = ctx.getSharedPreferences("RemoteControl_info",
					Context.MODE_PRIVATE);
		}

		@Override
		protected void onFinishInflate()
		{
			// Child views are found once, after inflation, and kept for every later setDevice
			// call.
			super.onFinishInflate();

			if (txtTVName == null)
			{
				txtTVName = (TextView) findViewById(R.id.current_tv_name);
			}
			if (imgChecked == null)
			{
				imgChecked = (ImageView) findViewById(R.id.device_check_icon);
			}
	
			if(connectedDeviceView == null)
			{
				connectedDeviceView = (View)findViewById(R.id.connected_device_view);

			}
		}

		public void setDevice(RemoteDevice aDevice)
		{
			// set text view
			if (txtTVName != null)
			{
				Log.i(LOG_TAG, "txtTVName is  " + aDevice.getName());
				if (aDevice != null && aDevice.getName() != null)
				{
					txtTVName.setText(aDevice.getName());
				}
			}
			else
			{
				Log.i(LOG_TAG, "txtTVName is null");
			}
			if (txtDvcName != null)
			{
				Log.i(LOG_TAG,
						"txtDvcName is null  " + aDevice.getName());
				if (aDevice != null && aDevice.getName() != null)
				{
					txtDvcName.setText(aDevice.getName());
				}
			}
			else
			{
				Log.i(LOG_TAG, "txtDvcName is null");
			}

			// set icon
			if (aDevice.equals(((DeviceConnectActivity) ctx)
					.getConnectionManager().getTarget()))
			{
				if (imgChecked != null)
				{
					imgChecked.setVisibility(View.VISIBLE);
				}
			}
			 else
			 {
				 if (connectedDeviceView!=null)
					 {
			
					 connectedDeviceView.getBackground().setAlpha(80);
					
			
				 }
			}
		}


	}
}
