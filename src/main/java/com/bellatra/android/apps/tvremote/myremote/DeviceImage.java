package com.bellatra.android.apps.tvremote.myremote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a picture of the app's own resources as it is stored, without density scaling.
 */
public class DeviceImage {

	public Bitmap readLocalBitmap(Context context, int resId) {
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// nothing left to read
			}
		}
	}
}
