/*
 * Copies a directory tree from the app's bundled assets into a folder on external or internal
 * storage and returns the destination path. Both public entry points resolve or create the
 * top-level target and then call copyAssetItems. That method decides for each entry whether to
 * copy it as a file or recurse into it as a directory.
 */
package org.telvofen.dlna;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
	
	public String copyToExternalStorage(Context context, String assetDirName, String externalDirName) throws IOException {
		// Determine full path of the external directory
		String extDirFull = Environment.getExternalStorageDirectory() + 
								"/Android/data/" + context.getPackageName() +
								"/files/" + externalDirName;
		// mkdirs creates every missing folder in the chain under the app's Android/data path.
		new File(extDirFull).mkdirs();
		copyAssetItems(context, assetDirName, extDirFull);
		return extDirFull;
	}
	
	public String copyToInternalStorage(Context context, String assetDirName, String internalDirName) throws IOException {
		// Determine full path of the directory
		File intDir = context.getDir(internalDirName, Context.MODE_PRIVATE);
		copyAssetItems(context, assetDirName, intDir.getAbsolutePath());
		
		return intDir.getAbsolutePath();
	}
	
	public void copyAssetItems(Context context, String assetDirName, String dstDirName) throws IOException {
		AssetManager am = context.getAssets();
		// An empty or missing asset directory lists no names, so nothing is copied and no error is
		// raised.
		String assetNames[] = am.list(assetDirName);
		
		for (String assetName : assetNames) {
			String assetNameFull = assetDirName + "/" + assetName;
			if (isAssetFile(context, assetNameFull)) {
				String dstFile = dstDirName + "/" + assetName;
				copyAssetFile(context, assetNameFull,dstFile);
			} else {
				// Anything that cannot be opened is treated as a subdirectory
				File subDir = new File(dstDirName, assetName);
				subDir.mkdirs();
				copyAssetItems(context, assetNameFull, subDir.getAbsolutePath());
			}
		}
	}
	
	/**
	 * AssetManager can list directories but can only open files, so a successful open marks a
	 * file. The probe stream is closed at once, and a failure to close is only logged.
	 */
	private boolean isAssetFile(Context context, String assetName) {
		boolean result = false;
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
		} catch (IOException e) {
			// Nothing to do 
			return result;
		}
		
		try {
			in.close();
		} catch (IOException e) {
			Log.e("AssetCopier","Exception caught:"+ e.getMessage());
		}
		result = true;
		return result;
	}
	
	private void copyAssetFile(Context context, String assetName, String dstName) throws IOException, FileNotFoundException {
		File outFile = new File(dstName);
		// The destination is opened first and truncated if it exists. Nested finally blocks close
		// the input and then the output even if reading or writing throws.
		OutputStream out = new FileOutputStream(outFile);
		try {
			InputStream in = context.getAssets().open(assetName, AssetManager.ACCESS_STREAMING);
			try {
				// Reads in 30 KiB chunks and writes only the count actually read, since the last
				// read is usually short.
				final int BUF_SIZE = 30 * 1024;
				byte[] buffer = new byte[BUF_SIZE];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
		} finally {
			out.close();
		}
	}	
}
