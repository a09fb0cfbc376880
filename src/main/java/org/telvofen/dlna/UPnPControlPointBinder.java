/*
 * Exposes a UPnP/DLNA control point to Android clients through a Binder, and starts that control
 * point as soon as the binder is built. Starting initializes UPnP on the first usable local IPv4
 * address, starts the control point, attaches an event listener and launches a device search on a
 * worker thread. The listener turns control point events into Messages on a Handler, which calls
 * each registered IUPnPCPCallbacks in registration order; renderer arrivals are first enriched
 * with protocol info on a separate thread. Most public methods forward their arguments unchanged
 * to the control point, and a few convert results, such as turning time strings into seconds or
 * filtering services by UDN. Stopping runs on a background thread: it detaches the listener, stops
 * the control point, deinitializes UPnP and reports dlnaStarted(false).
 */
package org.telvofen.dlna;

import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UPnPControlPointBinder extends Binder{
	private static final String TAG = "DLNA/UPnPCPB2015";

	/**
	 * Set only in the constructor; nearly every public method forwards to it.
	 */
	private UPnPControlPoint mControlPoint = null;
	/**
	 * initializeUPnP checks it and calls Init on it, and stopControlPoint calls Deinit on it after
	 * the control point has stopped.
	 */
	private UPnPInit m_UPnPInit = null;
	private String mIpAddress = null;
	/**
	 * True only after startControlPoint has finished every start step. stopControlPoint tears down
	 * only when it is set, and registerControlPointCallback uses it to decide whether to post
	 * serviceEnabled.
	 */
	private boolean mIsControlPointRunning = false;
	/**
	 * Raised when the control point starts and cleared by a Timer task 10 seconds later, so
	 * isSearchGoingOn reports that initial window, not the life of the search thread.
	 */
	private boolean mIsMsearchOnGoing = false;
	/**
	 * Counts calls to discoverDevices. After three, discoverDevices does nothing, and nothing in
	 * this class lowers the count.
	 */
	private int mSearchAllDevicesCount = 0;
	/**
	 * False while a search thread runs and set back to true by that thread when it ends, so a
	 * request made during a search is dropped, not queued.
	 */
	private boolean mSearchAllDevicesAsyncDone = true;
	/**
	 * Moves from STOPPED to START_INPROGRESS while startCP runs, then to STARTED on success or
	 * back to STOPPED on failure. stopControlPoint resets it to STOPPED so a later start can
	 * proceed.
	 */
	private int cpStatus = CONTROL_POINT_STOPPED;
	/**
	 * Kept in registration order; duplicates stay, because registration only appends.
	 */
	private final ArrayList<IUPnPCPCallbacks> mCallbackList = new ArrayList<IUPnPCPCallbacks>();
	
	/**
	 * Message codes for mCallbackHandler; handleMessage maps each one to a single callback method.
	 */
	private static final int NOTIFY_UPNP_ENABLED = 0;
	private static final int NOTIFY_UPNP_DISABLED = 1;
	private static final int NOTIFY_SERVER_ARRIVING = 2;
	private static final int NOTIFY_SERVER_LEAVING = 3;
	private static final int NOTIFY_RENDERER_ARRIVING = 4;
	private static final int NOTIFY_RENDERER_LEAVING = 5;
	private static final int NOTIFY_DEVICE_ARRIVING = 6;
	private static final int NOTIFY_DEVICE_LEAVING = 7;
	private static final int NOTIFY_AVT_DEVICE_UPDATE = 8;
	private static final int NOTIFY_RCS_DEVICE_UPDATE = 9;
	private static final int NOTIFY_CDS_SYSYTEM_UPDATE = 10;
	private static final int NOTIFY_CDS_CONTAINER_UPDATE = 11;
	
	/**
	 * Values for cpStatus.
	 */
	private static final int CONTROL_POINT_STOPPED = 0;
	private static final int CONTROL_POINT_START_INPROGRESS = 1;
	private static final int CONTROL_POINT_STARTED = 2;
	
	// Dispatches control point notifications to the registered callbacks.
	private final Handler mCallbackHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The size is read once per message. Each case calls its method on callbacks 0 to
			// count-1 in order, casting msg.obj to the type that case expects.
			int count = mCallbackList.size();
			switch (msg.what) {
			case NOTIFY_UPNP_ENABLED:
				for (int i = 0; i < count; i++)
					mCallbackList.get(i).serviceEnabled();
				break;
			case NOTIFY_UPNP_DISABLED:
				for (int i = 0; i < count; i++)
				{
					Log.d(TAG, "DLNA: stopControlPoint N= "+count);
				    mCallbackList.get(i).serviceDisabled();
				}
				break;

			case NOTIFY_SERVER_ARRIVING:
				UPnPDeviceInfo infoSA = (UPnPDeviceInfo) msg.obj;
				for (int i = 0; i < count; i++)
					mCallbackList.get(i).mediaServerDeviceArriving(infoSA);
				break;

			case NOTIFY_SERVER_LEAVING:
				UPnPDeviceInfo infoSL = (UPnPDeviceInfo) msg.obj;
				for (int i = 0; i < count; i++)
					mCallbackList.get(i).mediaServerDeviceLeaving(infoSL);			
				break;

			case NOTIFY_RENDERER_ARRIVING:
				UPnPDeviceInfo infoRA = (UPnPDeviceInfo) msg.obj;
				for (int i = 0; i < count; i++)
					mCallbackList.get(i).mediaRendererDeviceArriving(infoRA);
				break;

			case NOTIFY_RENDERER_LEAVING:
				UPnPDeviceInfo infoRL = (UPnPDeviceInfo) msg.obj;
				for (int i = 0; i < count; i++)
					mCallbackList.get(i).mediaRendererDeviceLeaving(infoRL);
				break;

			case NOTIFY_DEVICE_ARRIVING:
				UPnPDeviceInfo infoDA = (UPnPDeviceInfo) msg.obj;
				for (int i = 0; i < count; i++)
					mCallbackList.get(i).deviceArriving(infoDA);
				break;

			case NOTIFY_DEVICE_LEAVING:
				UPnPDeviceInfo infoDL = (UPnPDeviceInfo) msg.obj;
				for (int i = 0; i < count; i++)
					mCallbackList.get(i).deviceLeaving(infoDL);
				break;
			// The AVT, RCS and both CDS cases receive the same UPnPEventInfo the listener got; the
			// listener picked the code from the event's integer value.
			case NOTIFY_AVT_DEVICE_UPDATE:
				for (int i = 0; i < count; i++)
					mCallbackList.get(i).avtDeviceUpdate(
							(UPnPEventInfo) msg.obj);
				break;
			case NOTIFY_RCS_DEVICE_UPDATE:
				for (int i = 0; i < count; i++)
					mCallbackList.get(i).rcsDeviceUpdate(
							(UPnPEventInfo) msg.obj);
				break;
			case NOTIFY_CDS_SYSYTEM_UPDATE:
				for (int i = 0; i < count; i++)
					mCallbackList.get(i).cdsSystemUpdate(
							(UPnPEventInfo) msg.obj);
				break;

			case NOTIFY_CDS_CONTAINER_UPDATE:
				for (int i = 0; i < count; i++)
					mCallbackList.get(i).cdsContainerUpdate(
							(UPnPEventInfo) msg.obj);
				break;
			}

		}

	};
	/**
	 * Attached to the control point in startControlPoint and removed in stopControlPoint. Most of
	 * its methods log and re-post the event to mCallbackHandler, so client callbacks run on the
	 * handler's thread; renderer arrivals are delivered differently.
	 */
	private final IUPnPControlPointEvents mControlPointEvents = new IUPnPControlPointEvents() {

		/**
		 * mediaServerDeviceLeaving()
		 */
		@Override
		public void mediaServerDeviceLeaving(UPnPDeviceInfo info) {

			Log.i(TAG, "mediaServerDeviceLeaving~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"+info.getUdn() + " ;FriendName : " + info.getFriendlyName());
			// obj carries the device info unchanged to handleMessage.
			Message msg = Message.obtain();
			msg.what = NOTIFY_SERVER_LEAVING;
			msg.obj = info;
			mCallbackHandler.sendMessage(msg);					
		}
		@Override
		public void mediaServerDeviceArriving(UPnPDeviceInfo info) {
			Log.i(TAG, "mediaServerDeviceArriving~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"+info.getUdn() + " ;FriendName : " + info.getFriendlyName());
			Message msg = Message.obtain();
			msg.what = NOTIFY_SERVER_ARRIVING;
			msg.obj = info;
			mCallbackHandler.sendMessage(msg);					
		}

		/**
		 * mediaRendererDeviceLeaving()
		 */
		@Override
		public void mediaRendererDeviceLeaving(UPnPDeviceInfo info) {

			Log.i(TAG, "mediaRendererDeviceLeaving~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"+info.getUdn() + " ;FriendName : " + info.getFriendlyName());
			Message msg = Message.obtain();
			msg.what = NOTIFY_RENDERER_LEAVING;
			msg.obj = info;
			mCallbackHandler.sendMessage(msg);					
		}

		/**
		 * mediaRendererDeviceArriving()
		 * Fetches the renderer's protocol info in the background and passes
		 * a copy of the device info including it to the callbacks.
		 */
		@Override
		public void mediaRendererDeviceArriving(UPnPDeviceInfo info) {
			Log.i(TAG, "mediaRendererDeviceArriving~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"+info.getUdn());
			// The listener method returns as soon as this thread starts, without waiting for
			// getProtocolInfo. The enriched copy goes from this thread straight to each callback,
			// not through mCallbackHandler, so this listener never posts NOTIFY_RENDERER_ARRIVING.
			Thread t = new Thread(TAG+"_1") {
				public void run() {
					Log.e(TAG, "fetching MR protocol info");
					// If the control point is null when the thread runs, the arrival is dropped
					// and no callback is told.
					if (mControlPoint != null) {
						String protocolInfoData = mControlPoint.getProtocolInfo(info.getUdn());
						// A fresh object is filled field by field from info, so the object the
						// control point passed in is not modified; only the protocol info is
						// added.
						UPnPDeviceInfo uPnPDeviceInfoData = new UPnPDeviceInfo();
						if(uPnPDeviceInfoData != null){
							uPnPDeviceInfoData.setUdn(info.getUdn());
							uPnPDeviceInfoData.setFriendlyName(info.getFriendlyName());
							uPnPDeviceInfoData.setextPresentationUrlLarge(info.getextPresentationUrlLarge());
							uPnPDeviceInfoData.setIpaddress(info.getIpaddress());
							uPnPDeviceInfoData.setModelDescription(info.getModelDescription());
							uPnPDeviceInfoData.setModelName(info.getModelName());
							uPnPDeviceInfoData.setPresentationUrl(info.getPresentationUrl());
							uPnPDeviceInfoData.setWofDeviceID(info.getWofDeviceID());
							uPnPDeviceInfoData.setWofMethodType(info.getWofMethodType());
							uPnPDeviceInfoData.setProtocolInfo(protocolInfoData);
							uPnPDeviceInfoData.setDeviceLocation(info.getDeviceLocation());
							Alog.i(TAG, TAG, "mediaRendererDeviceArriving, ready");
							// Each registered callback is called in order on this worker thread.
							int count = mCallbackList.size();
							for (int i = 0; i < count; i++)
								mCallbackList.get(i).mediaRendererDeviceArriving(uPnPDeviceInfoData);
						}
					}
				}
			};
			t.start();
		}

		/**
		 * deviceLeaving()
		 */
		@Override
		public void deviceLeaving(UPnPDeviceInfo info) {
			Alog.i(TAG, TAG,
					"deviceLeaving~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"
							+ info.getUdn() + " ;FriendName : "
							+ info.getFriendlyName());
			Message msg = Message.obtain();
			msg.what = NOTIFY_DEVICE_LEAVING;
			msg.obj = info;
			mCallbackHandler.sendMessage(msg);
		}

		/**
		 * deviceArriving()
		 */
		@Override
		public void deviceArriving(UPnPDeviceInfo info) {
			Alog.i(TAG, TAG,
					"deviceArriving~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"
							+ info.getUdn() + " ;FriendName : "
							+ info.getFriendlyName());
			Message msg = Message.obtain();
			msg.what = NOTIFY_DEVICE_ARRIVING;
			msg.obj = info;
			mCallbackHandler.sendMessage(msg);
		}

		/**
		 * avtDeviceUpdate()
		 */
		@Override
		public void avtDeviceUpdate(UPnPEventInfo info) {
			Message msg = Message.obtain();
			// Integer value 1 of the event selects the code: 0 becomes an AVT update and 1 an RCS
			// update. The same event object is forwarded either way.
			if (info.getIntegerValue(1) == 0) {
				Alog.i(TAG, TAG, "avtDeviceUpdate");
				msg.what = NOTIFY_AVT_DEVICE_UPDATE;
			} else if (info.getIntegerValue(1) == 1) {
				Alog.i(TAG, TAG, "rcsDeviceUpdate");
				msg.what = NOTIFY_RCS_DEVICE_UPDATE;
			}
			msg.obj = info;
			mCallbackHandler.sendMessage(msg);					
		}

		/**
		 * cdsDeviceUpdate()
		 */
		@Override
		public void cdsDeviceUpdate(UPnPEventInfo info) {
			Alog.i(TAG, TAG, "cdsDeviceUpdate");

			Message msg = Message.obtain();
			// Uses the same selector as avtDeviceUpdate: 0 is a system update and 1 a container
			// update. For a container update, the string value at index 21 is also logged.
			if (info.getIntegerValue(1) == 0) {
				msg.what = NOTIFY_CDS_SYSYTEM_UPDATE;
			} else if (info.getIntegerValue(1) == 1) {
				msg.what = NOTIFY_CDS_CONTAINER_UPDATE;
				Alog.i(TAG, TAG,
						"cdsDeviceUpdate: " + info.getStringValue(21));
			}
			msg.obj = info;
			mCallbackHandler.sendMessage(msg);
		}


	};
	/**
	 * Starts the control point during construction. No callback is registered yet, so the
	 * dlnaStarted(true) from this start reaches nobody; clients learn the state from
	 * serviceEnabled when they register, or from isControlPointRunning.
	 */
	UPnPControlPointBinder(UPnPControlPoint controlPointInstance, String ipAddress, UPnPInit uPnPInit)
	{
		Alog.e("DLNA/ALOG_APP", "ControlPointBinder", "onCreate");
		mControlPoint = controlPointInstance;
		mIpAddress = ipAddress;
		m_UPnPInit = uPnPInit;
		startControlPoint();
		mSearchAllDevicesAsyncDone = true;
	}
	public boolean isControlPointRunning()
	{
		return mIsControlPointRunning;
	}
	public boolean isSearchGoingOn()
	{
		return mIsMsearchOnGoing;
	}
	/**
	 * 
	 * This function Makes the dlna state as Stopped and send a Boolean Value 
	 * as False to RemoteCallback function(dlnaStarted).                                           
	 * 
	 */
	public void stopControlPoint() {
		Log.i(TAG, "stopControlPoint");
		// Teardown runs only for a started control point, so a repeated stop, or a stop after a
		// failed start, does nothing and sends no dlnaStarted(false).
		if ((mControlPoint != null) && (mIsControlPointRunning == true)) {
			Alog.i("DLNA/ALOG_APP", "CP", "DLNA: stopping CP");
			// The listener is removed before stopCP, so no further events are re-posted to the
			// handler while the control point shuts down.
			mControlPoint.removeUPnPEventListener();
			mControlPoint.stopCP();
			cpStatus = CONTROL_POINT_STOPPED;
			m_UPnPInit.Deinit();
			mIsControlPointRunning = false;
			// dlnaStarted(false) is called directly on the calling thread, not through
			// mCallbackHandler; through stopControlPointAsync, that is the worker thread.
			for (int i = 0; i < mCallbackList.size(); i++) {
				mCallbackList.get(i).dlnaStarted(false);
			}
		}
	}
	/**
	 * Returns at once; the stop work runs on the thread started by stopControlPointAsync.
	 */
	public void shutdown() {
		Alog.i("DLNA/ALOG_APP", "CP", "DLNA: CP Binder shutdown shutdown");
		stopControlPointAsync();
	}
	/**
	 * 
	 * This function starts a New thread to run stopControlPoint() in Background.                           
	 * 
	 *
	 */
	public void stopControlPointAsync() {
		// Each call starts its own thread, so the caller never waits for stopCP or Deinit.
		Thread t = new Thread(TAG +"_2") {
			public void run() {
				stopControlPoint();
			}
		};
		t.start();
	}
	/**
	 * 
	 * This function checks if UPnP is initialized and, if not, calls
	 * UPnPInit with the first local IPv4 address. Returns the resulting state.
	 * 
	 *
	 */
	private boolean initializeUPnP() {
		// When UPnP is already initialized, Init is skipped and true is returned, though the
		// address is still looked up and logged.
		boolean status = m_UPnPInit.isInitialized();
		String ipaddress = getAddr();
		Log.i(TAG, "InitializeUPnP:" + ipaddress);
		// Init is tried only when UPnP is not initialized and an address was found. With no usable
		// interface, getAddr returns an empty string, Init is skipped, and startControlPoint logs
		// the failure.
		if (ipaddress != null && status == false && !ipaddress.equals("")) {
			Log.i(TAG, "InitializeUPnP calling UPnPInit");
			status = m_UPnPInit.Init(ipaddress, 0);
		}
		return status;
	}
	
	/**
	 * Returns the first IPv4 address, in interface enumeration order, as text, or an empty string
	 * when none qualifies.
	 */
	private String getAddr() {
		List<InetAddress> arrayIPAddress;
		arrayIPAddress = getLocalInetAddresses(true, false, false);
		String sIP = "";
		if (arrayIPAddress != null && arrayIPAddress.size() != 0) {
			sIP = arrayIPAddress.get(0).getHostAddress();
		} else {
			Log.i(TAG, "getLocalInetAddresses is null");
		}
		return sIP;
	}	
	/**
	 * Collects addresses only from interfaces that are up and are not loopback, point-to-point or
	 * virtual. An interface whose flags throw is skipped, and a failure to list interfaces returns
	 * an empty list rather than null.
	 */
	private List<InetAddress> getLocalInetAddresses(boolean getIPv4,
			boolean getIPv6, boolean sortIPv4beforeIPv6) {
		List<InetAddress> addrList = new ArrayList<InetAddress>();

		Enumeration<NetworkInterface> netInterfaces = null;
		try {
			netInterfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			return addrList;
		}
		if (netInterfaces == null) {
			return addrList;
		}

		// Next insertion index for IPv4 addresses when both families are wanted and IPv4 must come
		// first.
		int currentIPv4Offset = 0;
		while (netInterfaces.hasMoreElements()) {
			NetworkInterface anInterface = netInterfaces.nextElement();
			try {
				if (anInterface.isLoopback() || anInterface.isPointToPoint()
						|| anInterface.isVirtual() || !anInterface.isUp()) {
					continue;
				}
			} catch (SocketException ex) {
				continue;
			}

			Enumeration<InetAddress> inetAddresses = anInterface
					.getInetAddresses();
			if (inetAddresses != null) {
				while (inetAddresses.hasMoreElements()) {
					InetAddress inetAddress = inetAddresses.nextElement();
					// By default the address is appended. With both families and sorting, if v6 A,
					// v4 B and v4 C arrive in that order: A gives [A], B goes to index 0 giving
					// [B, A], and C to index 1 giving [B, C, A], so IPv4 addresses lead in
					// discovery order.
					int offset = addrList.size();
					if (getIPv4 && getIPv6) {
						if (sortIPv4beforeIPv6
								&& Inet4Address.class.isInstance(inetAddress)) {
							offset = currentIPv4Offset;
							currentIPv4Offset++;
						}
					} else if ((getIPv4 && !Inet4Address.class
							.isInstance(inetAddress))
							|| (getIPv6 && !Inet6Address.class
									.isInstance(inetAddress))) {
						continue;
					}
					addrList.add(offset, inetAddress);
				}
			}
		}
		return addrList;
	}
	
	
	/**
	 * Calls 1 to 3 each request a search and raise the count, even when SearchAllDevicesAsync
	 * drops the request because a search is still running; later calls only log.
	 */
	public void discoverDevices() {
		Alog.e(TAG, TAG, "DLNA: discoverDevices");
		if (mSearchAllDevicesCount < 3) {
			SearchAllDevicesAsync();
			mSearchAllDevicesCount++;
		}
	}
	/**
	 * Synchronized, so checking and clearing mSearchAllDevicesAsyncDone happens atomically for
	 * competing callers. The search runs on a new thread, so this returns without waiting.
	 */
	public synchronized void SearchAllDevicesAsync() {
		Alog.e("DLNA/ALOG_APP", "CP", "DLNA: in SearchAllDevicesAsync = "+mSearchAllDevicesAsyncDone);
		if (mSearchAllDevicesAsyncDone == true) {
			Alog.e(TAG, TAG, "DLNA: Starting a new UPnP device search ");
			mSearchAllDevicesAsyncDone = false;
			Thread t = new Thread(TAG +"_3") {
				public void run() {
					Alog.e(TAG, TAG, "DLNA: Searching...");
					if (mControlPoint != null) {
						// ListDevices reads the device list after the search, and its result is
						// not used.
						mControlPoint.searchAllDevices();
						ListDevices();
					}
					// Reset even when mControlPoint is null, so a later request can start a new
					// search.
					mSearchAllDevicesAsyncDone = true;
				}
			};

			t.start();
		}
	}
	/**
	 * Returns -1 when there is no control point or the list is null or empty, and 0 when at least
	 * one device is known. It is synchronized on the binder, as SearchAllDevicesAsync is.
	 */
	private synchronized int ListDevices() {
		UPnPDeviceInfo arrayUPnPDeviceList[] = null;
		Alog.i(TAG, TAG,
				"Checking for all available devices on the network");
		if (mControlPoint != null)
			arrayUPnPDeviceList = mControlPoint.getDeviceList();

		if (arrayUPnPDeviceList == null) {
			return -1;
		} else if (arrayUPnPDeviceList.length == 0) {
			return -1;
		}
		return 0;
	}
	/**
	 * Does nothing if the binder is already running. The steps, in order: initialize UPnP, start
	 * the control point, send dlnaStarted(true), attach the listener, start the first search, open
	 * the 10-second search window, and only then mark the binder running.
	 */
	public void startControlPoint() {
		Log.i(TAG, "startControlPoint");
		if (mIsControlPointRunning == false) {
			Alog.i(TAG, TAG, "startControlPoint");
			// Three conditions must all hold: UPnP is initialized, a control point exists, and no
			// start is in progress or done.
			if (initializeUPnP() == true && mControlPoint != null
					&& cpStatus == CONTROL_POINT_STOPPED) {
				cpStatus = CONTROL_POINT_START_INPROGRESS;
				boolean status = mControlPoint.startCP(null);
				if (status == true) {
					Alog.i(TAG, TAG,
							"control point started");
					cpStatus = CONTROL_POINT_STARTED;

					// Notify the registered callbacks that DLNA has started
					for (int i = 0; i < mCallbackList.size(); i++) {
						Alog.e(TAG, TAG, "Sending callback to CPM");
						mCallbackList.get(i).dlnaStarted(true);
					}

					// The listener is attached before discoverDevices, so arrivals from the first
					// search reach it.
					mControlPoint.addUPnPEventListener(mControlPointEvents);
					discoverDevices();
					mIsMsearchOnGoing = true;
					// A new Timer runs the task once after 10000 ms on its own thread. The Timer
					// is not kept or cancelled, so a stop within those 10 seconds does not affect
					// it.
					Timer timer = new Timer();
			        timer.schedule(new TimerTask() {
			          @Override
			          public void run() {
			        	  mIsMsearchOnGoing = false;
			          }
			        }, 10000);
					// Set last, so a callback registered while the start is still running gets no
					// serviceEnabled message.
					mIsControlPointRunning = true;

				} else {

					// Back to STOPPED so a later startControlPoint call can retry.
					cpStatus = CONTROL_POINT_STOPPED;
					Alog.e(TAG, TAG,
							"Could not start ControlPoint.");

				}
			} else {
				Alog.e(TAG, TAG,
						"initializeUPnP failed or mControlPoint is null:"
								+ mControlPoint);
			}
		}

	}
	
	/**
	 * Returns null, not an empty array, when there is no control point.
	 */
	public UPnPDeviceInfo[] getAllRenderers() throws RemoteException {
		if (mControlPoint == null) {
			Log.i(TAG, "mControlPoint is null");
			return null;
		}
		return mControlPoint.getRendererListWithProtocolInfo();
	}
	public UPnPDeviceInfo[] getAllServers() throws RemoteException {
		if (mControlPoint == null) {
			Log.i(TAG, "mControlPoint is null");
			return null;
		}
		Log.i(TAG, "getALLServers");
		return mControlPoint.getMediaServerList();
	}

	public UPnPDeviceInfo[] getAllDevices() throws RemoteException {
		return mControlPoint.getDeviceList();
	}

	/**
	 * Keeps only services whose UDN equals the argument exactly; a UDN with no services gives an
	 * empty array, not null.
	 */
	public UPnPServiceInfo[] getServiceInfo(String UDN) throws RemoteException {
		List<UPnPServiceInfo> list = new ArrayList<UPnPServiceInfo>();
		for (UPnPServiceInfo service : mControlPoint.getServicesList()) {
			if (service.getUdn().equals(UDN))
				list.add(service);
		}
		return list.toArray(new UPnPServiceInfo[list.size()]);
	}

	public int setURL(String udn, String url) throws RemoteException {
		Alog.i(TAG, TAG, "Setting URL (" + url + ") to UDN1 (" + udn
				+ ")");
		return mControlPoint.setUrl(udn, url, "");
	}

	public int setUrl_byObject(String udn1, UPnPAVObject object)
			throws RemoteException {
		Alog.i(TAG, TAG, "Setting to UDN1 (" + udn1 + ")");
		return mControlPoint.setUrl_byObject(udn1, object);
	}

	public int setUrl2(String udn, int instanceId, String url, UPnPAVObject object)
			throws RemoteException {
		Alog.i(TAG, TAG, "Setting URL (" + url + ") to UDN2 (" + udn
				+ ")");
		return mControlPoint.setUrl(udn, instanceId, url, object);
	}

	public int seekByTime(String udn, int progress) throws RemoteException {
		Alog.i(TAG, TAG, "Setting progress (" + progress + ") to UDN3 (" + udn
				+ ")");
		int value = mControlPoint.seekByTime(udn, progress);
		Alog.i(TAG, TAG, "Setting progress returned " + value);
		return value;
	}

	public int seek(String UDN, int instanceID, String mode, int time)
			throws RemoteException {
		Alog.i(TAG, TAG, "Setting progress (" + time + ") to UDN ("
				+ UDN + ") with seekmode (" + mode + ")");
		int value = mControlPoint.seek(UDN, instanceID, mode, time);
		Alog.i(TAG, TAG, "Setting progress returned " + value);
		return value;
	}

	public String getSeekMode(String UDN) {
		return mControlPoint.getSeekMode(UDN);
	}
	// Current position in seconds, parsed from the "h:mm:ss" position info
	public long getProgress(String udn) throws RemoteException {
		String[] strings = mControlPoint.getPositionInfo(udn);
		// Example: "1:02:03" gives 2*60 + 3 + 1*3600 = 3723 seconds. Field 2 must hold three
		// colon-separated numbers. Fewer parts throw ArrayIndexOutOfBoundsException, and a
		// fractional seconds part such as "03.500" is truncated to whole
		// seconds.
		String[] string = strings[2].split(":");
		int hour = Integer.valueOf(string[0]);
		int min = Integer.valueOf(string[1]);
		int sec = (int) Double.parseDouble(string[2]);
		return min * 60 + sec + hour * 60 * 60;
	}
	// Media duration in seconds, parsed from the "h:mm:ss" media info
	public long getDuration(String udn) throws RemoteException {
		String[] strings = mControlPoint.getMediaInfo(udn);
		// Field 2 of the media info is parsed the same way as the position in getProgress, so
		// "0:03:30" gives 3*60 + 30 = 210 seconds. The sum is computed in int before it is widened
		// to long.
		String[] string = strings[2].split(":");
		int hour = Integer.valueOf(string[0]);
		int min = Integer.valueOf(string[1]);
		int sec = (int) Double.parseDouble(string[2]);
		long res = min * 60 + sec + hour * 60 * 60;

		Alog.e(TAG, TAG, "DLNA: Seek hour test: " + hour + " - min: " + min
				+ " - sec: " + sec + " - res: " + res);
		return res;
	}
	/**
	 * Returns field 1 of the same media info array whose field 2 getDuration reads.
	 */
	public String getURL(String udn) throws RemoteException {
		String[] strings = mControlPoint.getMediaInfo(udn);
		return strings[1];
	}

	/**
	 * From here on, most methods pass their arguments unchanged to the control point and return
	 * its result, with no conversion unless noted.
	 */
	public String[] getMediaInfo(String udn) throws RemoteException {
		return mControlPoint.getMediaInfo(udn);
	}

	public UPnPAVObject getAVObject(String udn) throws RemoteException {
		return mControlPoint.getAVObject(udn);
	}
	public int play(String udn, int InstanceID, int speed) throws RemoteException {
		Alog.i(TAG, TAG, "Set playing state (Play) on UDN: " + udn);
		int value = mControlPoint.play(udn, InstanceID, speed);
		Alog.i(TAG, TAG, "Set playing state (Play) returned: " + value);
		return value;
	}
	public int pause(String udn, int InstanceID) throws RemoteException {
		Alog.i(TAG, TAG, "Set playing state (Pause) on UDN: " + udn);
		int value = mControlPoint.pause(udn, InstanceID);
		Alog.i(TAG, TAG, "Set playing state (Pause) returned: " + value);
		return value;
	}
	public int stop(String udn) throws RemoteException {
		Alog.i(TAG, TAG, "Set playing state (Stop) on UDN: " + udn);
		int value = mControlPoint.stop(udn);
		Alog.i(TAG, TAG, "Set playing state (Stop) returned: " + value);
		return value;
	}

	public int stop(String udn, int instanceID) throws RemoteException {
		Alog.i(TAG, TAG, "Set playing state (Stop) on UDN: " + udn +", instanceID: "+instanceID);
		int value = mControlPoint.stop(udn, instanceID);
		Alog.i(TAG, TAG, "Set playing state (Stop) returned: " + value);
		return value;
	}
	public boolean searchAllDevices() throws RemoteException {
		return mControlPoint.searchAllDevices();
	}

	
	public void getRemoteURL() throws RemoteException {
		mControlPoint.getRemoteUIUrl("");
	}

	/**
	 * The control point reports 0 for a local server; any other value becomes false.
	 */
	public boolean isLocalDMS(String udn) throws RemoteException {
		return mControlPoint.isLocalDMS(udn) == 0;
	}
	public int next(String udn) throws RemoteException {
		return mControlPoint.next(udn);
	}
	public int previous(String udn) throws RemoteException {
		return mControlPoint.previous(udn);
	}
	public int setVolume(String udn, int volume) throws RemoteException {
		return mControlPoint.setVolume(udn, volume);
	}
	public int getVolume(String udn) throws RemoteException {
		return mControlPoint.getVolume(udn);
	}
	public boolean getMute(String udn) throws RemoteException {
		return mControlPoint.getMute(udn);
	}
	public int setMute(String udn, boolean enable) throws RemoteException {
		return mControlPoint.setMute(udn, enable);
	}
	public String[] getPositionInfo(String udn) throws RemoteException {
		Alog.i(TAG, TAG, "getPositionInfo on UDN: " + udn);
		String[] strings = mControlPoint.getPositionInfo(udn);
		Alog.i(TAG, TAG, "getPositionInfo returned");
		return strings;
	}

	public String[] pollRenderer(String udn) throws RemoteException {
		return mControlPoint.pollRenderer(udn);
	}

	public int setUrl(String udn, UPnPAVObject object) throws RemoteException {
		Alog.i(TAG, TAG, "Set url on UDN: " + udn);
		int value = mControlPoint.setUrl(udn, object);
		Alog.i(TAG, TAG, "Set url returned: " + value);
		return value;
	}
	public String playText(String udn, String mimeType, String text) throws RemoteException {
		return mControlPoint.playText(udn, mimeType, text);
	}
	public	String playTimedText(String udn, String mimeType, String text,
			String PresentationTime, String ReferenceClockID) throws RemoteException {
		return mControlPoint.playTimedText(udn, mimeType, text, PresentationTime, ReferenceClockID);
	}
	public String getPlayTextQueueIDs(String udn) throws RemoteException {
		return mControlPoint.getPlayTextQueueIDs(udn);
	}
	public String getTimedTextQueueIDs(String udn) throws RemoteException {
		return mControlPoint.getTimedTextQueueIDs(udn);
	}
	public int deletePlayText(String udn, String mimeType, String TextID) throws RemoteException {
		return mControlPoint.deletePlayText(udn, mimeType, TextID);
	}
	public int deleteTimedText(String udn, String mimeType, String TextID) throws RemoteException {
		return mControlPoint.deleteTimedText(udn, mimeType, TextID);
	}
	public int setTransform(String udn, UPnPTransformSetting transforms) throws RemoteException {
		return mControlPoint.setTransform(udn, transforms);
	}
	public UPnPTransform[] getAllowedTransforms(String udn) throws RemoteException {
		return mControlPoint.getAllowedTransforms(udn);
	}
	public UPnPAVObject[] browse(String udn, String objectUDN, int browse, String objectFilter, int index, int count, String sort) throws RemoteException {
		return mControlPoint.browse(udn, objectUDN, browse, objectFilter, index, count, sort);
	}
	public UPnPAVObject[] browseByLetter(String udn, String objectID, int flag, String filter, String startingLetter, int requestedCount, String sortCriteria) throws RemoteException{
		return mControlPoint.browseByLetter(udn, objectID, flag, filter, startingLetter, requestedCount, sortCriteria);
	}
	public UPnPAVObject[] search(String udn, String objectID, String filter, String searchCriteria, int index, int count, String sort) throws RemoteException {
		return mControlPoint.search(udn, objectID, filter, searchCriteria, index, count, sort);
	}

	public UPnPDeviceInfo[] getDeviceList() throws RemoteException {
		Log.i(TAG, "getDeviceLIst");
		if (mControlPoint != null)
			return mControlPoint.getDeviceList();
		else {
			Log.e(TAG, "ControlPOint not Initialised");
			return null;
		}
	}

	public UPnPDeviceInfo getDeviceInfo(String input) throws RemoteException {
		Log.i(TAG, "getDeviceinfo UDN:" + input);
		if (mControlPoint != null)
			return mControlPoint.getDeviceInfo(input);
		else {
			Log.e(TAG, "ControlPOint not Initialised");
			return null;
		}
	}

	public String getSearchCapabilities(String udn) throws RemoteException {
		return mControlPoint.getSearchCapabilities(udn);
	}
	public String getSortCapabilities(String udn) throws RemoteException {
		return mControlPoint.getSortCapabilities(udn);
	}
	public UPnPFeature[] getFeatureList(String udn) throws RemoteException {
		return mControlPoint.getFeatureList(udn);
	}
	public int setHotelSecretCode(String udn, String secretCode) throws RemoteException {
		return mControlPoint.setHotelSecretCode(udn, secretCode);
	}
	public String getProtocolInfo(String udn) throws RemoteException {
		return mControlPoint.getProtocolInfo(udn);
	}
	public String[] getTransportInfo(String udn, int instanceID) throws RemoteException {
		return mControlPoint.getTransportInfo(udn, instanceID);
	}
	public String[] getDeviceCapabilities(String udn) throws RemoteException {
		return mControlPoint.getDeviceCapabilities(udn);
	}
	public String[] getTransportSettings(String udn, int instanceID) throws RemoteException {
		return mControlPoint.getTransportSettings(udn, instanceID);
	}
	public int getSystemUpdateID(String udn) throws RemoteException {
		return mControlPoint.getSystemUpdateID(udn);
	}
	public String getServiceResetToken(String udn) throws RemoteException {
		return mControlPoint.getServiceResetToken(udn);
	}
	public int deleteResource(String udn, String uri) throws RemoteException {
		return mControlPoint.deleteResource(udn, uri);
	}
	public int destroyObject(String udn, String objectID) throws RemoteException {
		return mControlPoint.destroyObject(udn, objectID);
	}
	public String x_GetDLNAUploadProfiles(String udn, String uploadProfiles) throws RemoteException {
		return mControlPoint.x_GetDLNAUploadProfiles(udn, uploadProfiles);
	}
	public int importResource(String udn, String source, String destination) throws RemoteException {
		return mControlPoint.importResource(udn, source, destination);
	}
	public int stopTransferResource(String udn, int transferID) throws RemoteException {
		return mControlPoint.stopTransferResource(udn, transferID);
	}
	public String[] getTransferProgress(String udn, int transferID) throws RemoteException {
		return mControlPoint.getTransferProgress(udn, transferID);
	}
	public String MIMETypeToExt(String mimetype) throws RemoteException {
		return mControlPoint.mimetypeToExt(mimetype);
	}

	/**
	 * Appends without checking for duplicates, so a callback registered twice receives each event
	 * twice. If the control point is running, NOTIFY_UPNP_ENABLED is posted, and handleMessage
	 * sends serviceEnabled to every registered callback, so earlier registrants hear it again.
	 */
	public void registerControlPointCallback(IUPnPCPCallbacks CPCallback) {
		Alog.i(TAG, TAG, "registerControlPointCallback");
		mCallbackList.add(CPCallback);
		if (mIsControlPointRunning) {
			Message msg = Message.obtain();
			msg.what = NOTIFY_UPNP_ENABLED;
			mCallbackHandler.sendMessage(msg);
		}
	}

	/**
	 * ArrayList.remove drops only the first equal entry, so a callback registered twice remains
	 * registered once.
	 */
	public void unregisterControlPointCallback(IUPnPCPCallbacks CPCallback) {
		Alog.i(TAG, TAG, "unregisterControlPointCallback");
		mCallbackList.remove(CPCallback);
	}

	public int getTransportState(String udn) throws RemoteException {
		return mControlPoint.getTransportState(udn);
	}
	public int prepareToRemoveAndScan() throws RemoteException {
		Alog.i(TAG, TAG, "prepareToRemoveAndScan");
		return mControlPoint.prepareToRemoveAndScan();
	}
	public int removeAllDevicesAndRescan(int searchInterval)	throws RemoteException {
		Alog.i(TAG, TAG, "removeAllDevicesAndRescan");
		return mControlPoint.removeAllDevicesAndRescan(searchInterval);
	}
	public int searchDevice(String udn) throws RemoteException{
		return mControlPoint.searchDevice(udn);

	}
	/**
	 * Subscription state and changes are handled entirely by the control point; this class keeps
	 * no record of subscriptions.
	 */
	public boolean isSubscribed(String udn) {
		return mControlPoint.isSubscribed(udn);
	}
	public void subscribe(String udn) {
		mControlPoint.subscribe(udn);
	}
	public void unSubscribe(String udn) {
		mControlPoint.unSubscribe(udn);
	}
}
