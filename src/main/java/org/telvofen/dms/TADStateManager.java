/*
 * Keeps one shared record of the current streaming type and status and notifies registered
 * ITADCallbacks listeners. settadinfo sets both values under lockState and starts one thread per
 * listener, but only when the new status is stopped, streaming or paused. stopStreamingRequested
 * likewise starts one thread per listener to pass the current type.
 */
package org.telvofen.dms;

import android.util.Log;

import java.util.ArrayList;

public class TADStateManager{
	
	private static final String TAG = "DMS/TADStMrg";
	public enum TYPE 
	{ 
		none, 
		channel,
		pvr
	};

	public enum STATUS 
	{ 
		stopped,
		stopRequested,
		streamingRequested,
		streaming,
		paused
	};
	private final ArrayList<ITADCallbacks> mCallbackList = new ArrayList<ITADCallbacks>();
	private static TADStateManager minstance=null;
	private static Object lockStateManager = new Object();
	private static Object lockState = new Object();
	private TYPE mtype =TYPE.none;
	private  STATUS mstatus =STATUS.stopped;	
	
		
	public static TADStateManager getInstance( )
	{
		// The outer check skips locking once the instance exists. The inner check stops two
		// threads that both saw null from each creating an instance.
		if (minstance == null) {
			synchronized (lockStateManager) {
				if (minstance == null) {
					minstance = new TADStateManager();
				}
			}
		}
		return minstance;	
	}
	
	private TADStateManager()
	{
	}
	public TYPE gettadtype()
	{
		Log.i(TAG,"gettadtype is called "+mtype);
		synchronized (lockState) {
			return mtype;
		}	
	}
	public STATUS gettadstatus()
	{
		Log.i(TAG,"gettadstatus is called "+mstatus);
		synchronized (lockState) {
			return mstatus;
		}	
	}
	public void settadinfo(final STATUS status_temp,final TYPE temp_type)
	{
		synchronized (lockState) {
			mtype =temp_type;
			mstatus = status_temp;
		}
		Log.i(TAG,"settadinfo value status_temp "+status_temp+" temp_type "+temp_type);
		if((status_temp == STATUS.stopped) || 
				(status_temp == STATUS.streaming) || 
				(status_temp == STATUS.paused))
		{
			
			// Each listener gets its own thread, so a slow listener does not block the caller or
			// the other listeners. The thread reads mstatus when it runs, not status_temp.
			for ( int i =0 ; i<mCallbackList.size(); i++)
			{
				final ITADCallbacks listener = mCallbackList.get(i);
				Log.i(TAG,"Notifiction sent ");
				{
					Thread statusChangedNotification = new Thread() {
						public void run() {
							listener.streamingStateChanged(mstatus);
						}
					};
					statusChangedNotification.start();
				}																						
			}
		}else
		{
			//Nothing has to be driven up if the status goes to "requested"
		}	
		
	}
	
	public void stopStreamingRequested()
	{
		
		Log.i(TAG,"onStopRequested is called "+mCallbackList.size());		
		for ( int i =0 ; i<mCallbackList.size(); i++){						
				
				final ITADCallbacks temp= mCallbackList.get(i);
				{
					// Each listener is notified on its own thread with mtype as read when that
					// thread runs.
					Thread stopRequest = new Thread() {
						public void run() {
							temp.stopTADRequest(mtype);
						}
					};
				stopRequest.start();
				}								
		}
	}	
	
	public void registerMediaServerCallback( final ITADCallbacks callback)
	{
		Log.i(TAG,"registerMediaServerCallback ");
		Boolean temp=false;
		// Duplicates are found by reference identity, so registering the same listener twice keeps
		// a single entry.
		for(int i=0; i < mCallbackList.size(); i++ )
		{
			if(mCallbackList.get(i)== callback){
				temp=true;
			}
		}
		if(temp==false){
			mCallbackList.add(callback);
		}
	}

	public void unRegisterMediaServerCallback(final ITADCallbacks  callback)
	{
		Log.i(TAG,"unRegisterMediaServerCallback ");
		// Removes the first matching entry. A callback that was never registered leaves the list
		// unchanged.
		mCallbackList.remove(callback);		
		
		
	}	
	
}
