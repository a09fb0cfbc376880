/*
 * Exposes the control point's discovered devices as Android cursors: the whole list through
 * devicelist, or one device through device/<udn>. query picks the case with the matcher, asks
 * ControlPointManager for the device data, and builds rows with one of two prepareCursor overloads
 * sharing the same ten columns. No per-query state is kept in fields. A missing control point, a
 * null result or an unmatched URI yields a null cursor.
 */
package org.telvofen.dlna;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

public class DeviceListContentProvider extends ContentProvider {

	private static final String TAG = "DLNA/DeviceListCP";
	private static final int DEVICE_LIST = 1;
	private static final int DEVICE_INFO = 2;
	private UriMatcher sUriMatcher;

	private ControlPointManager mControlPoint = null;

	@Override
	public boolean onCreate() {
		mControlPoint = ControlPointManager.getInstance();

		// This authority must equal the prefix getUDN strips by length, or device lookups receive
		// a wrong UDN.
		sUriMatcher = new UriMatcher( UriMatcher.NO_MATCH );
		sUriMatcher.addURI("org.telvofen.dlna.DeviceListContentProvider", "devicelist", DEVICE_LIST);
		sUriMatcher.addURI("org.telvofen.dlna.DeviceListContentProvider", "device/*", DEVICE_INFO);
		return false;
	}

	/**
	 * Read-only provider: these write methods only report zero rows or null.
	 */
	@Override
	public int delete(Uri arg0, String arg1, String[] arg2) {
		return 0;
	}

	@Override
	public String getType(Uri arg0) {
		return null;
	}

	@Override
	public Uri insert(Uri arg0, ContentValues arg1) {

		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor retCur = null;

		switch ( sUriMatcher.match(uri) ) {
		case DEVICE_LIST:
			Log.i(TAG, "dlna:query for device list");
			if( mControlPoint != null) {
				UPnPDeviceInfo devicesList[] = mControlPoint.getDeviceList();
				retCur = prepareCursor(devicesList);
			}
			break;
		case DEVICE_INFO:
			// The UDN is cut from the URI string form, so it keeps any percent-encoding the caller
			// used.
			String Udn = getUDN(uri.toString());
			if( Udn != null && mControlPoint != null ) {
				UPnPDeviceInfo deviceInfo = mControlPoint.getDeviceInfo(Udn);
				retCur = prepareCursor(deviceInfo);
			}
			Log.i(TAG, "dlna:query for device info Udn:"+Udn);
			break;
		default:
			Log.e(TAG, "dlna: Invalid query");
			break;
		}
		return retCur;
	}

	/**
	 * Builds one row per device; an empty array gives a cursor with columns but no rows, and null
	 * gives null. DeviceType is always the literal Media Server, whatever the device reports.
	 */
	private Cursor prepareCursor(UPnPDeviceInfo deviceList[]) {
		MatrixCursor cursor;
		if( deviceList == null ) {
			return null;
		}

		cursor = new MatrixCursor(new String[] { "Uuid", "FriendlyName", "DeviceType", 
				"DeviceLocation", "Manufacturer", "ModelName", "WowMethod", "WowId", "isSearchSupported", "isSubtitleSupported" } );
		int deviceCount = deviceList.length;
		Log.e(TAG, "prepareCursor deviceCount" + deviceCount);

		for (int i = 0; i < deviceCount; i++) {
			
			cursor.addRow(new Object[] { deviceList[i].getUdn(),
					            deviceList[i].getFriendlyName(), 
					           "Media Server",
					            deviceList[i].getDeviceLocation(),
					            deviceList[i].getManufacturer(), 
					            deviceList[i].getModelName(),
					            deviceList[i].getWofMethodType(), 
					            deviceList[i].getWofDeviceID(),
					            deviceList[i].getSearchSupport(),
					            deviceList[i].getSubtitleSupport() });
			
			Log.i(TAG, "Subtitle:DeviceListContentProvider: DeviceName:" + deviceList[i].getFriendlyName() + " SearchSupport =" + deviceList[i].getSearchSupport() + "SubtitleSupport ="
				+ deviceList[i].getSubtitleSupport());		
		}

		return cursor;
	}

	/**
	 * Single-device form; its column list and row order must stay in step with the array overload
	 * so readers can treat both results alike.
	 */
	private Cursor prepareCursor(UPnPDeviceInfo deviceInfo) {
		MatrixCursor cursor;
		if( deviceInfo == null ) {
			Log.e(TAG, "deviceinfo is null");
			return null;
		}
		cursor = new MatrixCursor(new String[] { "Uuid", "FriendlyName", "DeviceType",
					"DeviceLocation", "Manufacturer", "ModelName", "WowMethod", "WowId", "isSearchSupported", "isSubtitleSupported" } );

		cursor.addRow(new Object[] { deviceInfo.getUdn(), deviceInfo.getFriendlyName(), 
				            "Media Server",
				            deviceInfo.getDeviceLocation(), 
				            deviceInfo.getManufacturer(), 
				            deviceInfo.getModelName(), 
				            deviceInfo.getWofMethodType(),  
				            deviceInfo.getWofDeviceID(),
				            deviceInfo.getSearchSupport(),
				            deviceInfo.getSubtitleSupport()});
		Log.i(TAG, "DeviceListContentProvider: DeviceName= " + deviceInfo.getFriendlyName() + " SearchSupport ="
				+ deviceInfo.getSearchSupport());
		return cursor;
	}

	/**
	 * Takes everything after the fixed device/ prefix by length, e.g. a URI ending in
	 * device/uuid:1234 gives uuid:1234; it relies on the matcher having already confirmed that
	 * shape.
	 */
	private String getUDN(String uri) {
		String contentString = 
			"content://org.telvofen.dlna.DeviceListContentProvider/device/";
		String udn = uri.substring( contentString.length() );
		return udn;
	}

	@Override
	public int update(Uri arg0, ContentValues arg1, String arg2, String[] arg3) {

		return 0;
	}

}
