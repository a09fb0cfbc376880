/*
 * Reads and sets the device's music-stream volume through the system AudioManager, obtained from
 * the static context UPnPService.mContext. That field must be set before construction or the
 * lookup fails. getVolume and setVolume fetch the service again if the field is still null.
 */
package org.telvofen.dlna;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class AudioManagerReceiver
{
	private static final String TAG = "DLNA/AudioManager";

	private AudioManager audioServ = null;

	AudioManagerReceiver()
	{
		Log.i(TAG, "Constructor");
				
		audioServ = (AudioManager) UPnPService.mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	int getVolume()
	{
		int volume;

		Log.i(TAG, "getVolume");

		if ( audioServ == null )
		    audioServ = (AudioManager) UPnPService.mContext.getSystemService(Context.AUDIO_SERVICE);

		volume = audioServ.getStreamVolume(AudioManager.STREAM_MUSIC);

		Log.i(TAG, "getVolume = " + volume);

		return volume;
	}

	public void setVolume(int newVol)
	{
		Log.i(TAG, "setVolume = " + newVol);
		
		if ( audioServ == null )
		    audioServ = (AudioManager) UPnPService.mContext.getSystemService(Context.AUDIO_SERVICE);

		// newVol is a stream volume index between 0 and the stream's maximum, not a percentage.
		// FLAG_SHOW_UI makes the system show its volume panel.
		audioServ.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, AudioManager.FLAG_SHOW_UI);
	}

	int getMute()
	{
		int mute = 0;

		Log.i(TAG, "getMute");

		// Mute is inferred from the volume level: the method returns 1 only when the music stream
		// is at 0, and 0 otherwise.
		if (audioServ.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) 
		{		
			Log.i(TAG, "getMute mute = true");
			mute = 1;
		}
		else 
		{
			Log.i(TAG, "getMute mute = false");
			mute = 0;
		}
		return mute;
	}

	public void setMute(int Mute)
	{
		Log.i(TAG, "setMute value = " + Mute);

		if (Mute == 1)
			Log.i(TAG, "setMute muting speaker");
		else
			Log.i(TAG, "setMute umuting speaker");
	}
}
