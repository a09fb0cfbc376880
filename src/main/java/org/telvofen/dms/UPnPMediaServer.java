/*
 * Publishes the device's MediaStore audio, video and image libraries as a three-container browse
 * tree for a native media server stack, and wraps that stack's JNI entry points. The constructor
 * starts a background thread that fills one FileUrl array per media type, mapping each file path
 * to a short URL such as /dms/audio/0.mp3. browse pages a MediaStore cursor with getnum and tags
 * each item with its URL from those arrays, and getfilepath turns a URL back into a path. The
 * arrays are plain fields assigned by that thread, so lookups made before it finishes see null and
 * produce null URLs.
 */
package org.telvofen.dms;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.telvofen.dlna.UPnPAVObject;
import org.telvofen.dms.log.Alog;

public class UPnPMediaServer 
{
	private static final String 	TAG = "DMS/UPnPMediaServer21";
	/**
	 * Object IDs are paths: the root is "0", each category appends a name, and browse forms item
	 * IDs by appending "/" and the item's position in the category query.
	 */
	private static final String		ROOT_OBJECT_ID 	= "0";
	private static final String 	MUSIC_OBJECT_ID 	= "0/Music";
	private static final String 	VIDEO_OBJECT_ID 	= "0/Video";
	private static final String 	IMAGE_OBJECT_ID 	= "0/Image";
	private static final String 	TELEV_ROOT = "0/TROOT";
	private static final String 	TELEV_CURRENT_OBJECTID = "0/TROOT/TCURRENT";
	private static final String 	TELEV_WATCHREC_OBJECTID = "0/TROOT/WatchRecordings";
	private static final String 	UCH_SEPERATOR = "/";
	private static final String		OBJCONTAINER = "object.container";
	private Context 				mContext = null;
	private MediaServerManager 		mManager = null;
    /**
     * Index 2 of each column array is the DATA column, which fileurl_init passes to setFileUrl as
     * the file path column.
     */
    String[] audioColumns = new String[] { MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DATA,MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.MIME_TYPE, MediaStore.Audio.AudioColumns.SIZE, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.ALBUM};
    String[] videoColumns = new String[] { MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.ARTIST, MediaStore.Video.VideoColumns.MIME_TYPE, MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.RESOLUTION};
    String[] imageColumns = new String[] { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DATE_ADDED };
    /**
     * Filled by fileurl_init on the Browsetask thread; each stays null until then, or for good if
     * its query returns a null cursor.
     */
    FileUrl[] audioFU = null, videoFU = null, imageFU = null;
    /**
     * These tags serve twice: as the URL path segment written by createUrl, and as the substring
     * getfilepath looks for to pick which array to search.
     */
    String audio_t = "audio", video_t = "video", image_t = "image";
    /**
     * Excludes rows whose MIME type is 'audio/online'; browse, getmedianum and setFileUrl all
     * apply it to audio, so counts and row positions agree across the three.
     */
    String audioSelection = MediaStore.Audio.AudioColumns.MIME_TYPE + " != 'audio/online'";

    /**
     * Pairs one MediaStore file path with the URL that setFileUrl built for it; both values are
     * fixed at construction.
     */
    public class FileUrl {
    	private	String mFilePath = null;
    	private	String mFileUrl = null;
    	FileUrl(String FilePath, String Url) {
    		this.mFilePath = FilePath;
    		this.mFileUrl = Url;
    	}
    	public String getFilePath() {
    		return this.mFilePath;
    	}
    	public String getFileUrl() {
    		return this.mFileUrl;
    	}
    }
	
	/**
	 * Takes the application context from the MediaServerManager singleton, then starts Browsetask
	 * and returns at once, so the URL arrays may still be null when the first browse arrives.
	 */
	UPnPMediaServer()
	{
		 mManager = MediaServerManager.getInstance();
		 mContext = mManager.getApplicationContext();
		 Thread browseTh = new Thread(new Browsetask());
		 browseTh.start();

	}

    /**
     * The root reports the constant 3 to match the three containers browse builds for it; any
     * other ID costs one MediaStore count query, and IDs getmedianum does not know give 0.
     */
    public int getTotalCount(String objId) {
    	Log.i(TAG, "getTotalCount, objId: " + objId);
    	int totalCount = 0;
     	if (objId.equals(ROOT_OBJECT_ID)) {
    		totalCount = 3;
    	} else {
    		totalCount = getmedianum(objId);
    	}
    	Log.i(TAG, "getTotalCount, totalCount: " + totalCount);
    	return totalCount;
    }
    
    /**
     * Logs the request and returns null for every object ID.
     */
    public UPnPAVObject browseMetaData(String objId)
    {
    	UPnPAVObject metaData = null;

        Log.e(TAG, "browseMetaData : received browseMetadata request from Stack ObjId:"+objId );
    	
        return metaData;
    }
    
    /**
     * Passes straight through to browse; a null result (unknown object ID) is logged and returned
     * as null.
     */
    public UPnPAVObject[] browseTV(String ObjId , String PropertyFilter, int StartIndex,int RequestCount)
    {
        Log.e(TAG, "browseTV : Received browse request from Stack ObjId: "+ObjId+"  startidx:"+StartIndex+ " Count:"+ RequestCount);
    	UPnPAVObject[] obj = null;
        obj = browse(ObjId,PropertyFilter,StartIndex,RequestCount); 
        if(obj == null) 
        { 
        	Log.e(TAG, "BrowseTV: No results found, returning NULL" );
        	return null;  
        }
    	return obj;
    }
    /**
     * MediaStore dates are seconds, so they are scaled to milliseconds first; the formatter uses
     * the default time zone, so 0 gives 1970-01-01 only where that zone is UTC.
     */
    private String getStringDateShort(long seconds) {
    	Date currentTime = new Date(seconds * 1000);
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    	String dateString = formatter.format(currentTime);
    	return dateString;
    }
    /**
     * Clamps a page request to the rows that exist, then caps it at 100. With start 90, count 50
     * and total 120 it returns 30; with start 0, count 500 and total 300 it returns 100; a
     * negative argument or a start at or past the total returns 0.
     */
    private int getnum(int StartIndex, int Count, int totalCount) {
    	int num = Count;
    	Log.i(TAG, "getnum, IN, startIdx: " + StartIndex + ", count: " + Count + ", total: " + totalCount);
    	if (StartIndex < 0 || Count < 0 || StartIndex >= totalCount) {
    		num = 0;
    	} else if (Count > totalCount - StartIndex) {
    		num = totalCount - StartIndex;
    	}
    	if (num >= 100) {
    		num = 100;
    	}
    	Log.i(TAG, "getnum, OUT, num: " + num);
    	return num;
    }
    
    /**
     * Returns the three fixed containers for the root, a page of items for a category container,
     * or null for any other ID; a category whose query yields a null cursor returns an empty array
     * instead.
     */
    public UPnPAVObject[] browse(String ObjId , String PropertyFilter, int StartIndex,int RequestCount)
    {
    	UPnPAVObject[] Object=null;
    	UPnPAVObject MyObject[]=null;
    	UPnPAVObject MyObject1=null;
    	UPnPAVObject MyObject2=null;
    	UPnPAVObject MyObject3=null;
        Cursor cursor = null;


    	Log.i(TAG, "browse ");
    	Log.i(TAG, "Browse ObjId = " + ObjId);        

    	// The root lists three fixed containers, each with ROOT_OBJECT_ID as parent and a child
    	// count from getmedianum in slot 49.
    	if (ObjId.equals(ROOT_OBJECT_ID)) {
	        MyObject1 = new UPnPAVObject();
	        if(MyObject1!=null)
	        {
	        	MyObject1.setStringValue(8, ROOT_OBJECT_ID);
	        	MyObject1.setStringValue(7, MUSIC_OBJECT_ID);    	 // unique id of the object 
	        	MyObject1.setStringValue(0, "Music"); //Title of the object
	        	MyObject1.setIntegerValue(49, getmedianum(MUSIC_OBJECT_ID));
	        	MyObject1.setStringValue(5, OBJCONTAINER);
	        }
	        
	        MyObject2 = new UPnPAVObject();
	        if(MyObject2!=null)
	        {
	        	MyObject2.setStringValue(8, ROOT_OBJECT_ID);
	        	MyObject2.setStringValue(7, VIDEO_OBJECT_ID);    	 // unique id of the object 
	        	MyObject2.setStringValue(0, "Video"); //Title of the object
	        	MyObject2.setIntegerValue(49, getmedianum(VIDEO_OBJECT_ID));
	        	MyObject2.setStringValue(5, OBJCONTAINER);
	        }
	        
	        MyObject3 = new UPnPAVObject();
	        if(MyObject3!=null)
	        {
	        	MyObject3.setStringValue(8, ROOT_OBJECT_ID);
	        	MyObject3.setStringValue(7, IMAGE_OBJECT_ID);    	 // unique id of the object 
	        	MyObject3.setStringValue(0, "Image"); //Title of the object
	        	MyObject3.setIntegerValue(49, getmedianum(IMAGE_OBJECT_ID));
	        	MyObject3.setStringValue(5, OBJCONTAINER);
	        }
	        MyObject = new UPnPAVObject[3];
	        MyObject[0] = MyObject1;
	        MyObject[1] = MyObject2;
	        MyObject[2] = MyObject3;
        	Object = MyObject;
	        
	        Log.i(TAG, "Browse obj lenth = " + Object.length);
       	} else if (ObjId.equals(MUSIC_OBJECT_ID)) {
       		cursor = mContext.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    audioColumns, audioSelection, null, null);
            	
	    	if (cursor == null) {
	    		return new UPnPAVObject[0];
	    	}
	    	int totalCount = cursor.getCount();
	    	Log.i(TAG, "totalCount = " + totalCount);
	    	// Positions the cursor before getnum has checked StartIndex; when the start is out of
	    	// range getnum returns 0, so the loop never reads from the invalid position.
	    	cursor.moveToPosition(StartIndex);
	    	int num = getnum(StartIndex, RequestCount, totalCount);
	    	MyObject = new UPnPAVObject[num];
	    	for (int i = 0; i < num; i++) {
	    		String title, filePath, artist, album;

                title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
                filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
                artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
                album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM));
                
                // The position hint is i, the offset within this page; getfileUrlbyId uses it only
                // if that slot holds the same path, and otherwise scans the whole array by path.
                String fileurl = getfileUrlbyId(i, this.audioFU, filePath);
	    		UPnPAVObject obj = new UPnPAVObject();
	        	obj.setStringValue(8, ObjId);
	        	// Item IDs use the absolute position, e.g. StartIndex 20 and i 3 give
	        	// "0/Music/23".
	        	obj.setStringValue(7, ObjId + UCH_SEPERATOR + (StartIndex + i));    	 // unique id of the object 
	        	obj.setStringValue(0, title); //Title of the object
	        	obj.setStringValue(1, artist);
	        	obj.setStringValue(2, album);
	        	// Items carry -1 in slot 49, where containers carry their child count.
	        	obj.setIntegerValue(49, -1);
	        	obj.setStringValue(5, "object.item.audioItem.musicTrack");
        	
                // Slot 26 gets the local file path and slot 25 the server URL, which is null when
                // the URL arrays are not ready or hold no entry with this path.
                obj.setStringValue(26, filePath);
                obj.setStringValue(25, fileurl);               

        		
        		MyObject[i] = obj;
        		cursor.moveToNext();

	    	}
	        Object = MyObject;
       	} else if (ObjId.equals(VIDEO_OBJECT_ID)) {
       		cursor = mContext.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    videoColumns, null, null, null);
	    	if (cursor == null) {
	    		return new UPnPAVObject[0];
	    	}
	    	int totalCount = cursor.getCount();
	    	Log.i(TAG, "totalCount = " + totalCount);
	    	cursor.moveToPosition(StartIndex);
	    	int num = getnum(StartIndex, RequestCount, totalCount);
	    	MyObject = new UPnPAVObject[num];
	    	for (int i = 0; i < num; i++) {
	    		String title, filePath;
                title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
                filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                
                String fileurl = getfileUrlbyId(i, this.videoFU, filePath);
	    		UPnPAVObject obj = new UPnPAVObject();
	        	obj.setStringValue(8, ObjId);
	        	obj.setStringValue(7, ObjId + UCH_SEPERATOR + (StartIndex + i));    	 // unique id of the object 
	        	obj.setStringValue(0, title); //Title of the object
	        	obj.setIntegerValue(49, -1);
	        	obj.setStringValue(5, "object.item.videoItem");
                obj.setStringValue(26, filePath);
                obj.setStringValue(25, fileurl);
	    		MyObject[i] = obj;
	    		cursor.moveToNext();
	    	}
    	
	        Object = MyObject;
       	} else if (ObjId.equals(IMAGE_OBJECT_ID)) {
       		cursor = mContext.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    imageColumns, null, null, null);
	    	if (cursor == null) {
	    		return new UPnPAVObject[0];
	    	}
	    	int totalCount = cursor.getCount();
	    	Log.i(TAG, "totalCount = " + totalCount);
	    	cursor.moveToPosition(StartIndex);
	    	int num = getnum(StartIndex, RequestCount, totalCount);
	    	MyObject = new UPnPAVObject[num];
	    	for (int i = 0; i < num; i++) {
	    		String title, filePath, date_str;
	    		long date_l;
                title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE));
                filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                // DATE_ADDED is read as seconds since the epoch and formatted to yyyy-MM-dd for
                // slot 4.
                date_l = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED));
                
                date_str = getStringDateShort(date_l);
                
                String fileurl = getfileUrlbyId(i, this.imageFU, filePath);
                
	    		UPnPAVObject obj = new UPnPAVObject();
	        	obj.setStringValue(8, ObjId);
	        	obj.setStringValue(7, ObjId + UCH_SEPERATOR + (StartIndex + i));    	 // unique id of the object 
	        	obj.setStringValue(0, title); //Title of the object
	        	obj.setIntegerValue(49, -1);
	        	obj.setStringValue(5, "object.item.imageItem.photo");
                
	        	obj.setStringValue(4, date_str);
                obj.setStringValue(26, filePath);
                obj.setStringValue(25, fileurl);
	    		MyObject[i] = obj;
	    		cursor.moveToNext();

	    	}
	        Object = MyObject;
       	 } else {
       		Log.i(TAG, "XX, Error, can't deal this objid: " + ObjId);
       		return null;
       	 }
       	 // the root container opens no cursor
       	 if (cursor != null) {
       		 cursor.close();
       	 }
         return Object;

        
    }
    /**
     * Runs the same query as the matching browse branch, so the child count it reports equals the
     * totalCount that browse pages over; the cursor is closed at once, and a null cursor or
     * unknown ID yields 0.
     */
    int getmedianum(String objid) {
    	int totalCount = 0;
    	Cursor cursor = null;
    	if (objid.equals(MUSIC_OBJECT_ID)) {
    		cursor = mContext.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    audioColumns, audioSelection, null, null);
    	} else if (objid.equals(VIDEO_OBJECT_ID)) {
    		cursor = mContext.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    videoColumns, null, null, null);
    	} else if (objid.equals(IMAGE_OBJECT_ID)) {
    		cursor = mContext.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    imageColumns, null, null, null);
    	} else {
    		Log.i(TAG, "XX, getmedianum Error, can't deal this objid: " + objid);
    		return totalCount;
    	}
        if (cursor == null) {
        	Log.i(TAG, "getmedianum error, cursor is null");
        } else {
        	totalCount = cursor.getCount();
        	Log.i(TAG, objid + " has media num = " + totalCount);
        	cursor.close();
        }
    	return totalCount;
    }
    /**
     * Keeps only the text after the last dot as the extension, e.g. "/sdcard/Music/a.mp3" with Id
     * 0 and type "audio" gives "/dms/audio/0.mp3".
     */
    private String createUrl(String filepath, int Id, String type) {
    	final String dmsPath = "/dms/";	
    	// sample, /dms/audio/0.mp3
    	int index = filepath.lastIndexOf(".");
    	String prefix = filepath.substring(index + 1);
    	String url = dmsPath + type + "/" + Id + "." + prefix;
		return url;
    	
    }
    /**
     * Builds one FileUrl per row of the query, numbering URLs by row position, so URL n names the
     * n-th row at the moment of this query; a null cursor returns null instead of an empty array.
     */
    FileUrl[] setFileUrl(Uri uri, String[] columns, String name, String type) {
    	Cursor cursor = null;
    	FileUrl[] mediaFU = null;
		// Only audio gets audioSelection, matching the filter browse and getmedianum use, so
		// positions in this array line up with theirs.
		if (type.contains(this.audio_t)) {
   	        cursor = mContext.getContentResolver().query(uri,
   	                    columns, audioSelection, null, null);
		} else {
   	        cursor = mContext.getContentResolver().query(uri,
	                    columns, null, null, null);
		}
    	if (cursor == null) {
    		mediaFU = null;
    	} else {
	    	int totalCount = cursor.getCount();
	    	Log.i(TAG, "totalCount = " + totalCount);
	    	cursor.moveToFirst();
	    	mediaFU = new FileUrl[totalCount];
	    	for (int i = 0; i < totalCount; i++) {
	    		String filePath;
                // name is the column holding the file path, DATA for each call made by
                // fileurl_init.
                filePath = cursor.getString(cursor.getColumnIndexOrThrow(name));        
	    		String Url = createUrl(filePath, i, type);
	    		mediaFU[i] = new FileUrl(filePath, Url);
	        	cursor.moveToNext();
	    	}
	    	cursor.close();
        }
    	return mediaFU;
    }

    /**
     * Runs the three queries in turn on the Browsetask thread; each field is replaced only when
     * its own query returns, so audio can be ready while video and images are still null.
     */
    private void fileurl_init() {
    	Log.i(TAG, "fileurl_init");
    	this.audioFU = setFileUrl(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
    			this.audioColumns, audioColumns[2], this.audio_t);
    	this.videoFU = setFileUrl(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
    			this.videoColumns, videoColumns[2], this.video_t);
    	this.imageFU = setFileUrl(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
    			this.imageColumns, imageColumns[2], this.image_t);
    }
    private void fileurl_debug() {
    	//for debug
    	fileurl_print(this.audioFU);
    	fileurl_print(this.videoFU);
    	fileurl_print(this.imageFU);
    }
    /**
     * A null array is skipped silently; otherwise each entry's path and URL are logged.
     */
    private void fileurl_print(FileUrl[] array) {
    	if (array != null) {
    		int len = array.length;
    		Log.i(TAG, "fileurl_print, len: " + len);
    		for (int i = 0; i < len; i++) {
    			Log.i(TAG, "##" + array[i].getFilePath());
    			Log.i(TAG, array[i].getFileUrl());
    		}
    	}
    }
    /**
     * Tries slot Id first and accepts it only when its path equals FilePath, then falls back to a
     * linear scan for the first equal path. For example, with paths [a, b, c] and Id 0, looking up
     * c misses the fast check and is found at slot 2. Returns null when the array is null or no
     * path matches.
     */
    String getfileUrlbyId(int Id, FileUrl[] array, String FilePath) {
    	String Url = null;
   		if (array == null) {
   			Log.i(TAG, "urlarray is null");
   		} else if (Id < array.length && array[Id] != null && array[Id].getFilePath().equals(FilePath)) {
   			Url = array[Id].getFileUrl();
   		} else {
   			for (int i = 0; i < array.length; i++) {
   				if (array[i].getFilePath().equals(FilePath)) {
   					Url = array[i].getFileUrl();
   					return Url;
   				}
   			}
   			Log.i(TAG, "getfileUrlbyId Error, not found");
   		}
   		return Url;
    }
    /**
     * Reverses a URL to its file path. The array is picked by substring, testing "audio" before
     * "video", and any URL containing neither is searched among images. The first exact URL match
     * wins, and its path goes into slot 25 of a new object; no array or no match returns null.
     */
    UPnPAVObject getfilepath(String fileurl) {
    	UPnPAVObject obj = null;
    	String url = null;
    	Log.i(TAG, "getfilepath, fileurl: " + fileurl);
    	FileUrl[] urlarray;
    	if (fileurl.contains(audio_t)) {
			urlarray = this.audioFU;
		} else if (fileurl.contains(video_t)) {
			urlarray = this.videoFU;
		} else {
			urlarray = this.imageFU;
		}
		if (urlarray != null) {
   			for (int i = 0; i < urlarray.length; i++) {
   				if (urlarray[i].getFileUrl().equals(fileurl)) {
   					url = urlarray[i].getFilePath();
   					Log.i(TAG, "getfilepath SUCC, url: " + url);
   					break;
   				}
   			}
   			if (url == null) {
   				Log.i(TAG, "getfilepath Error, not found url");
   			} else {
   	        	obj = new UPnPAVObject();
   	        	obj.setStringValue(25, url);
   			}
   		} else {
   			Log.i(TAG, "getfilepath Error, urlarray is null");
   		}
		return obj;
    }
    
    /**
     * Runs fileurl_init once, off the thread that built this server.
     */
    private class Browsetask implements Runnable
    {
		@Override
		public void run() 
		{
			fileurl_init();
		}   	
    }
	/**
	 * Reads the duration metadata in milliseconds and returns whole seconds, truncating, e.g.
	 * 125999 gives 125. A missing duration makes parseInt throw NumberFormatException, which the
	 * RuntimeException handler catches, so any failure returns 0. IllegalArgumentException must be
	 * caught before its superclass RuntimeException for both handlers to compile. The retriever is
	 * released in every case.
	 */
	public int getDurationFromMediaMetaDataRetriever(String URI) 
	{
		int duration = 0;
		
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(URI);
			String durationStr = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			duration = Integer.parseInt(durationStr);
		} catch (IllegalArgumentException e) {
			Log.e(TAG,
					"retriever.setDataSource,threw illegalargument exception");
		} catch (RuntimeException e) {
			Log.e(TAG, "retriever.setDataSource ,threw runtime exception");
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				Log.e(TAG, "retriever.release ,threw runtime exception");
			}
		}
		
		Alog.v(Alog.APP_TAG, TAG,
				"getDurationFromMediaMetaDataRetriever::" + "duration" + " of "
						+ URI + " is " + duration);
		// convert milliseconds to seconds
		duration = (duration / 1000);

		return duration;
	}


    public void initialize()
    {
        Initialize();
    }
    
    public void setWebDir(String DirectoryPath)
    {
    	SetWebDir(DirectoryPath);

    }
    
    /**
     * Mounts the folder with its scan flag false before registering it, whereas mountWatchFolder
     * passes true and so asks for a scan.
     */
    public void addWatchFolder(String FolderPath)
    {
    	MountWatchFolder(FolderPath, false);
    	AddWatchFolder(FolderPath);
    }

    public void deleteWatchFolder(String FolderPath)
    {
    	DeleteWatchFolder(FolderPath);
    }
    
    public int unmountWatchFolder(String watchFolderName)
    {
    	return (UnmountWatchFolder(watchFolderName));
    }
    
    public int mountWatchFolder(String watchFolderName)
    {
    	return (MountWatchFolder(watchFolderName, true));
    }
    
    public String [] getWatchFolders()
    {
    	return GetWatchFolders();
    }
    
    public void setServerName(String serverName)
    {
    	SetServerName(serverName);
    }
    
    public String getServerName()
    {
    	return GetServerName();
    }
    
    public void scanWatchFolders()
    {
    	ScanWatchFolders();
    }
    
    public void scanWatchFolder(String folderName)
    {
    	ScanWatchFolder(folderName);
    }
    
    /**
     * Forwards to the native Start; its boolean result is passed back unchanged.
     */
    public boolean start(String serverName, String webDirPath, String dbPath, String uuid, boolean startInt)
    {
    	Log.i(TAG, "start : calling JNI method Start: Name:" + serverName + " WebPath:" + webDirPath + " DBPath:"+ dbPath+ " MacAddress:"+uuid);
    	return(Start(serverName, webDirPath, dbPath, uuid, startInt));
    }
    
    public void stop()
    {
        Stop();
    }
    
    public void deinitialize()
    {
        Deinitialize();
    }
    
    public boolean postData(byte [] postDocumentBytes, int len)
    {
    	return(PostData(postDocumentBytes, len));
    }
    
    public String enableWatchAlong()
    {
    	return(EnableWatchAlong());
    }
    
   public String addFilePath(String filePath)
    {
    	Log.i(TAG, "addFilePath : calling JNI method Start: filePath:" + filePath);
    	return(AddFilePath(filePath));
    }
    
    /**
     * Only logs; containerId is not used.
     */
    public void sendInitialContainerId(String containerId)
    {
        Log.i(TAG, "sendInitialContainerId : Sending initial container update id " );

    }
    
    /**
     * Only logs the container ID; the update ID is not used.
     */
    public void sendContainerUpdateID(String sContainerId, int nUpdateId)
    {
        Log.i(TAG, "sendContainerUpdateID calling JNI method SendContainerUpdate: container:" + sContainerId );
    }
    
    /**
     * Each FIFO method below logs and forwards to its native counterpart with no Java-side state.
     */
    public void openFifoForRead()
    {
    	Log.i(TAG, "openFifoForRead calling JNI method " );
    	OpenFifo();
    }
    
    public void releaseBlockedFifo()
    {
    	Log.i(TAG, "releaseBlockedFifo calling JNI method" );
    	ReleaseReadBlockedFifo();
    }
    
    public void closeFifoForRead()
    {
    	Log.i(TAG, "closeFifoForRead calling JNI method" );
    	CloseFifo();
    }
    
  
    /**
     * Returns the native pending-request value unchanged.
     */
    public int isNewRequestPresent()
    {
    	Log.i(TAG, "isNewRequestPresent calling JNI method" );
    	return(IsRequestPending());
    }
    
    /**
     * Returns the fixed value 601 on every call, whatever the request.
     */
    public int onGetTADError()
    {   
    	Log.e(TAG, "onGetTADError requested  from Stack" );
    	int nResult = 601;
    	Log.e(TAG, "onGetTADError : Returning result to JNI: "+nResult );
    	return (nResult);
     }
    
    /**
     * Also returns the fixed value 601 on every call.
     */
    public int onGetTADPVRError()
    {
    	Log.e(TAG, "onGetTADPVRError requested  from Stack" );
    	int nResult = 601;
    	Log.e(TAG, "onGetTADPVRError : Returning result to JNI: "+nResult );

    	return (nResult);
     }
    
    /**
     * Returns 0 on every call; this and the following TAD callbacks only log and report a fixed
     * result back to the native side.
     */
    public int onTADPauseRequested()
    {
    	Log.e(TAG, "onTADPauseRequested requested  from Stack" );
    	int nResult = 0;
    	Log.e(TAG, "onTADPauseRequested : Returning result to JNI: "+nResult );

    	return (nResult);
     }
    
    /**
     * The seek position is logged only by name and otherwise not used; the result is always 0.
     */
    public int onTADPVRSeekRequested(int nSeekPosition)
    {
    	Log.e(TAG, "onTADPVRSeekRequested requested  from Stack" );
    	int nResult = 0;
    	Log.e(TAG, "onTADPVRSeekRequested : Returning result to JNI: "+nResult );

    	return (nResult);
     }
    
    public int onTADPVR_GetPlaybackPosition()
    {
    	Log.e(TAG, "onTADPVR_GetPlaybackPosition requested  from Stack" );
    	int nResult = 0;
    	Log.e(TAG, "onTADPVR_GetPlaybackPosition : Returning result to JNI: "+nResult );

     	return (nResult);
     }
    
    public void onTADclosedbyclient()
    {
    	Log.e(TAG, "onTADclosedbyclient requested  from Stack" );
    }
    
    public void onTADPVRclosedbyclient()
    {
    	Log.e(TAG, "onTADPVRclosedbyclient requested  from Stack" );
    }
    
    /**
     * None of the parameters affect the result, which is always 0.
     */
    public int onTADPVRRequested(int recId, int resolution, boolean isDTCP, String ipAdress, int videoBitRate, int audioBitRate)
     {
    	 Log.e(TAG, "onTADPVRRequested requested  from Stack" );

    	int ret = 0;
    	Log.e(TAG, "onTADPVRRequested : Returning result to JNI: "+ret );

     	return (ret);
      }
    
    /**
     * Logs and returns 0; the channel, preset, resolution, DTCP and bit-rate arguments are not
     * read.
     */
    public int onTADRequested(int channelType, int presetID, int resolution, boolean isDTCP, String ipAdress, int videoBitRate, int audioBitRate)
     {
    	 
  	Log.e(TAG, "onTADRequested requested  from Stack" );

     	 
     	 int ret = 0;
     	 Log.e(TAG, "onTADRequested : Returning to JNI: with result "+ret );

      	 return (ret);
     }
    
    /**
     * The native methods below are bound through JNI, so calling one before its library is loaded
     * throws UnsatisfiedLinkError.
     */
    private native void Initialize();
    private native void SetWebDir(String webDirPath);
    private native boolean AddWatchFolder(String watchfolder);
    private native boolean DeleteWatchFolder(String watchFolder);
    private native int UnmountWatchFolder(String watchFolderName);
    private native int MountWatchFolder(String watchFolderName, boolean scanWatchFolder);
    private native String [] GetWatchFolders();
    private native void SetServerName(String serverName);
    private native String GetServerName();
    private native void ScanWatchFolders();
    private native void ScanWatchFolder(String folderName);
    private native boolean Start(String name, String web_dir, String db_path, String uuid, boolean startInt);
    private native void Stop();
    private native void Deinitialize();
    private native boolean PostData(byte[]data, int size);
    private native String EnableWatchAlong();
    private native String AddFilePath(String path);
    private native void SendContainerUpdate(String container, int updateid);
    private native void OpenFifo();
    private native void ReleaseReadBlockedFifo();
    private native void CloseFifo();
    private native int IsRequestPending();

}
