package com.ixnotec.rcclient.audio;

/**
 * An instance of this class can be registered with AudioRecorder, which is responsible 
 * for calling its methods appropriately. 
 */
public interface AudioRecordListener {
	/**
	 * Called by AudioRecorder when a chunk of audio is recorded
	 * @param buf The buffer of audio data recorded
	 * @param len The number of audio samples contained in the buffer
	 */
	public void onAudioChunkRecorded(short[] buf, int len);

	/**
	 * Called by AudioRecorder when recording starts 
	 */
	public void onRecordingStart();

	/**
	 * Called by AudioRecorder when recording stops
	 */
	public void onRecordingStop();

	/**
	 * Called by AudioRecorder to signal that recording is about to end.
	 */
	public void onRecordingEndAlert();
}
