/*
 * Base class for timestamped audio log files kept in an "audio_log" folder under the configured
 * storage path. The constructor builds the name, creates the folder and opens a 4 KB buffered file
 * stream, and subclasses supply the file extension through makeFileName. setStoragePath should run
 * before any instance is created so files land under the app's files directory.
 */
package com.ixnotec.rcclient.util;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class AudioLogFile {
	private static String storagePath = "";
	protected BufferedOutputStream mOut;
	protected File mFile;

	public AudioLogFile() {
		long msNow = System.currentTimeMillis();
		// Format %tF_%tT is yyyy-MM-dd_HH:mm:ss; stripping dashes and colons leaves
		// yyyyMMdd_HHmmss.
		String timestamp = String.format("%tF_%tT", msNow, msNow).replace("-", "").replace(":", "");
		// Called from this constructor before subclass fields are initialized, so overrides must
		// not depend on them.
		timestamp = makeFileName(timestamp);
		
		try {
			File publicDir = new File(storagePath, "audio_log");
			publicDir.mkdirs();
			mFile = new File(publicDir, timestamp);
			FileOutputStream fos = new FileOutputStream(mFile);
			// Initial buffer size: 4k
			mOut = new BufferedOutputStream(fos, 4096);
		} catch(FileNotFoundException e) {
			// When the file cannot be opened, mOut stays null.
			e.printStackTrace();
		}
	}
	
	public static void setStoragePath(Context context) {
		storagePath = context.getFilesDir().getPath() + "/";		
	}

	protected abstract String makeFileName(String timestamp);
	
	public void write(byte[] buf, int len) {
		try {
			mOut.write(buf, 0, len);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void close() {
	}
}
