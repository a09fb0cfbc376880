/*
 * Holds process-wide objects for the app: a SimplyShareImpl, a SharePlayer built on it, and a
 * lazily created image loader with its display options. The share objects are made once in
 * onCreate, which also registers the crash handler. getImageLoader configures the ImageLoader
 * singleton on first use. releaseImageLoader wipes its caches and drops the reference, so the next
 * getImageLoader call builds it again.
 */
package com.bellatra.android.apps.tvremote;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.bellatra.android.appps.exception.ExceptionHandler;
import com.bellatra.android.apps.tvremote.share.SharePlayer;
import com.bellatra.android.apps.tvremote.share.SimplyShareImpl;

import java.io.File;
import java.util.Locale;

public class MyRemoteApplication extends Application {
	private final static String TAG = "MyRemoteApplication";
	private SharePlayer mSharePlayer;
	private SimplyShareImpl mDlnaImpl;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImgLoaderOptions;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "                         onCreate");
		mDlnaImpl = new SimplyShareImpl(this);
		// The player receives the same SimplyShareImpl instance that getDlnaImpl returns.
		mSharePlayer = new SharePlayer(this, mDlnaImpl);
		
		ExceptionHandler crashHandler = ExceptionHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
	}

	private void initLanguage(String languageString, String countryString) {
		Resources resources = getResources();
		Configuration conf = resources.getConfiguration();
		conf.locale = new Locale(languageString, countryString);
		DisplayMetrics dm = resources.getDisplayMetrics();
		resources.updateConfiguration(conf, dm);
	}

	public SharePlayer getSharePlayer() {
		return mSharePlayer;
	}

	public SimplyShareImpl getDlnaImpl() {
		return mDlnaImpl;
	}

	public void releaseDlnaImpl() {
		if (mDlnaImpl != null) {
			// Nulling the field after exit makes repeated calls do nothing and makes getDlnaImpl
			// return null afterwards.
			mDlnaImpl.exit();
			mDlnaImpl = null;
		}
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			Log.v(TAG,
					"*****************************creatImageLoader*****************");
			mImageLoader = ImageLoader.getInstance();
			File cacheDir = StorageUtils.getOwnCacheDirectory(
					getApplicationContext(), "imagesCache");
			// Caps decoded images in memory at 480 by 800 and uses three loader threads one step
			// below normal priority. It also limits the disk cache in imagesCache to 20 * 1024 *
			// 1024 = 20,971,520 bytes.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					MyRemoteApplication.this)
					// 内存缓存中图片的最大宽高
					.memoryCacheExtraOptions(480, 800)
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 1)
					.denyCacheImageMultipleSizesInMemory()
					.discCache(
							new TotalSizeLimitedDiscCache(cacheDir,
									20 * 1024 * 1024)) // 用来设置本地缓存
					.build();
			// Initialize ImageLoader with configuration.
			mImageLoader.init(config);
			// RGB_565 stores two bytes per pixel, and the same icon is shown while loading, for an
			// empty URI and on failure.
			mImgLoaderOptions = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.icon_image)
					// URI为空时显示的图片
					.showImageForEmptyUri(R.drawable.icon_image)
					// 如果图片加载失败，显示下面的图片
					.showImageOnFail(R.drawable.icon_image)
					.imageScaleType(ImageScaleType.EXACTLY)
					.cacheOnDisc(true).build();
		}
		return mImageLoader;
	}

	/**
	 * Returns null until getImageLoader has run at least once, because the options are only built
	 * there.
	 */
	public DisplayImageOptions getDisplayImageOptions() {
		return mImgLoaderOptions;
	}

	public void releaseImageLoader() {
		Log.v(TAG,
				"*****************************releaseImageLoader*****************");
		if (mImageLoader != null) {
			// Both caches are cleared before destroy, so a rebuilt loader starts with nothing
			// cached on disk or in memory.
			mImageLoader.clearDiscCache();
			mImageLoader.clearMemoryCache();
			mImageLoader.destroy();
			mImageLoader = null;
		}
	}

}
