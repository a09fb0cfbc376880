/*
 * Captures 16 kHz mono 16-bit microphone audio through one shared AudioRecord and passes each
 * chunk to registered listeners. startRecording creates a HandlerThread, posts a READ message to
 * its looper, notifies listeners and then starts the AudioRecord. Each message handled by
 * mRecorderThreadCallback reads up to 640 samples, optionally writes them to a PCM log, re-posts
 * READ while the volatile recording flag is set, and fires the chunk to listeners. A failed read
 * quits the recorder looper and, if still recording, posts RESTART to a handler on the creating
 * thread, which calls startRecording again.
 */
package com.ixnotec.rcclient.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ixnotec.rcclient.util.PcmAudioLogFile;

import java.util.LinkedList;
import java.util.List;

/**
 * Singleton wrapper around AudioRecord that reads audio on a background
 * thread and forwards it to registered listeners.
 */
public class AudioRecorder {
	
	/**
	 * The callback never checks msg.what, so any message posted to the recorder handler triggers a
	 * read.
	 */
	static final int START = 1;
	static final int STOP = 2;
	static final int READ = 3;
	static final int RESTART = 4;
    private AudioRecord mAudioRecord = null;
    private int mSampleRate;
    private short[] mBuffer;
    private volatile boolean mRecordingActive;
	private RecorderThread mRecorderThread;
	private Handler mRecorderThreadHandler;
	private static final int NoData = 1;
	
    private static final String TAG = "TPV-AudioRecorder";

	private static AudioRecorder vsAudioRecord = null;

	// AudioRecorder uses the singleton pattern: 
	// there is exactly one instance of AudioRecorder
	
	private AudioRecorder() 
	{
	    // 640 samples at 16000 Hz is 40 ms of audio per read, and this same array is refilled on
	    // every read.
	    mBuffer = new short[640];
	    mSampleRate = 16000;
		int audioSource = MediaRecorder.AudioSource.MIC;
		int channelConfig = AudioFormat.CHANNEL_IN_MONO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

		int bufferSize = AudioRecord.getMinBufferSize(mSampleRate, channelConfig, audioEncoding);
		Log.i(TAG,"bufferSize===="+bufferSize);
		// Four times the platform minimum, so the internal buffer holds several reads; for
		// example, a minimum of 1280 bytes becomes 5120.
		bufferSize *=4;

		if (mAudioRecord == null) {
		    // sampleRate = 16kHz, mono, 16bit, ~= 64k/second
		    mAudioRecord = new AudioRecord(audioSource,
		        mSampleRate,
		        channelConfig,
		        audioEncoding,
		        bufferSize);
		}else{
			Log.i(TAG,"mAudioRecord !=null");
		}
		// Failure is only logged and construction continues; later reads then return an error code
		// and take the failure branch of the callback.
		if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
		    Log.e(TAG, "mAudioRecord not initialized " +
		        "bufferSize = " + bufferSize);
		}
		setRecording(false);
    }

	/**
	 * The first call builds the instance, and mHandlerRecordRestart binds to that thread's Looper,
	 * so that thread must have one.
	 */
	public static AudioRecorder getAudioRecorder() 
	{
		if (vsAudioRecord == null) {
			vsAudioRecord = new AudioRecorder();
		}
		return vsAudioRecord;
	}
    
    public void startRecording() {
		Log.i(TAG,"startRecording, new recorderThread()");
    	// Any earlier RecorderThread reference is simply replaced.
    	if(mRecorderThread==null){
    	}else{
    		mRecorderThread= null;
    	}
	    // The flag must be set before the thread handles its first READ, or the callback would not
	    // re-post and reading would stop after one chunk.
	    setRecording(true);
		mRecorderThread = new RecorderThread();
		mRecorderThread.start();
		
		if (mRecorderThread.isAlive()) {
			// HandlerThread.getLooper blocks until the new thread has prepared its looper, so the
			// handler can be built right after start.
			mRecorderThreadHandler = new Handler(mRecorderThread.getLooper(), mRecorderThreadCallback);
			mRecorderThreadHandler.sendEmptyMessage(READ);
			fireOnAudioRecordStartRecording();
			mAudioRecord.startRecording();
		}
    }

    public void stopRecording() {
    	Log.e(TAG, "stop Recording");
    	// Listeners hear onRecordingStop before the flag clears, and clearing it keeps the
    	// callback from posting another READ.
    	fireOnAudioRecordStopRecording();
        setRecording(false);
        mAudioRecord.stop();
        mRecorderThread = null;

        if (mPcmAudioLog != null) {
            mPcmAudioLog.close();
            mPcmAudioLog = null;
        }
    }

    private void setRecording(boolean recording) {
        mRecordingActive = recording;
    }

    private boolean isRecording() {
        return mRecordingActive;
    }
    
    // Restarts recording after a failed read
    private Handler mHandlerRecordRestart = new Handler(
		new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				if (mAudioRecord != null) {
					startRecording();
					return true;
				}
				return false;
			}
		}				
	);

	// Reads one buffer of audio per READ message and re-posts itself while recording
	Handler.Callback mRecorderThreadCallback = new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			Log.i(TAG,"isRecording = "+isRecording());
			// read returns the sample count or a negative error code; since SUCCESS is 0, a
			// zero-length read is also treated as a failure.
			int numSamples = mAudioRecord.read(mBuffer, 0, mBuffer.length);
			Log.i(TAG,"numSamples = "+numSamples);
			if (numSamples <= AudioRecord.SUCCESS) {
				// This runs on the recorder thread, so it ends that thread's looper and the
				// thread.
				Looper.myLooper().quit();
				if (mHandlerRecordRestart != null && isRecording()) {
					mHandlerRecordRestart.sendEmptyMessage(RESTART);
				}
			} else {
				if (mPcmAudioLog != null) {
					mPcmAudioLog.write(mBuffer, numSamples);
				}
				// The next READ is queued before listeners run, but it only executes after this
				// callback returns, so listeners see mBuffer intact and must copy it if they keep
				// it.
				if (mRecorderThreadHandler != null && isRecording()) {
					mRecorderThreadHandler.sendEmptyMessage(AudioRecorder.READ);
				}

				fireOnAudioChunkRecorded(mBuffer,numSamples);
			}
			// Returning false lets the Handler fall through to its own handleMessage, which does
			// nothing here.
			return false;
		}
	};

	class RecorderThread extends HandlerThread {
		public RecorderThread() {
			super("RecorderThread");
		}
	}

	
	private static final boolean LOG_PCM_AUDIO = false; // if true, stream audio to a .wav log file
	private PcmAudioLogFile mPcmAudioLog;

    /**
     * Static, so the list survives across start/stop cycles; every access is synchronized on the
     * list itself.
     */
    protected static List<AudioRecordListener> audioRecordListeners = new LinkedList<AudioRecordListener>();
	/**
	 * Add a listener.
	 * @param listener a listener
	 */
	public void addAudioRecordListener(AudioRecordListener listener) {
		synchronized (audioRecordListeners) 
		{
			audioRecordListeners.add(listener);
		}
		
		if(isRecording()==true){
			Log.i(TAG,"addAudioRecordListener isRecording() is true" + isRecording());
			// This notifies every registered listener, not only the new one, so existing listeners
			// receive onRecordingStart again.
			fireOnAudioRecordStartRecording();
		}else{
			Log.i(TAG,"addAudioRecordListener isRecording() is false" + isRecording());
		}
	}
	
	/**
	 * Remove a listener.
	 * @param listener a listener
	 */
	public void removeAudioRecordListener(AudioRecordListener listener) {
		synchronized (audioRecordListeners) {
			audioRecordListeners.remove(listener);
		}
	}

	private static void fireOnAudioRecordStartRecording() {
		AudioRecordListener[] tmpListeners;
		synchronized (audioRecordListeners) {
			// Copying under the lock and calling outside it lets listeners add or remove
			// themselves during a callback without a ConcurrentModificationException or holding
			// the lock.
			tmpListeners = audioRecordListeners.toArray(new AudioRecordListener[0]);
		}	
		int i = 0;
		for (i = 0; i < tmpListeners.length; i++) {
			tmpListeners[i].onRecordingStart();
		}		
	}
	private static void fireOnAudioRecordStopRecording() {
		AudioRecordListener[] tmpListeners;
		synchronized (audioRecordListeners) {
			tmpListeners = audioRecordListeners.toArray(new AudioRecordListener[0]);
		}	
		int i = 0;
		for (i = 0; i < tmpListeners.length; i++) {
			tmpListeners[i].onRecordingStop();
		}		
	}
	private static void fireOnAudioRecordEndingAlert() {
		AudioRecordListener[] tmpListeners;
		synchronized (audioRecordListeners) {
			tmpListeners = audioRecordListeners.toArray(new AudioRecordListener[0]);
		}	
		int i = 0;
		for (i = 0; i < tmpListeners.length; i++) {
			tmpListeners[i].onRecordingEndAlert();
		}		
	}
	private static void fireOnAudioChunkRecorded(short[] audioBuffer, int numSamples) {
		AudioRecordListener[] tmpListeners;
		synchronized (audioRecordListeners) {
			tmpListeners = audioRecordListeners.toArray(new AudioRecordListener[0]);
		}	
		int i = 0;
		for (i = 0; i < tmpListeners.length; i++) {
			tmpListeners[i].onAudioChunkRecorded(audioBuffer,numSamples);
		}		
	}

}
