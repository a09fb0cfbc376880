/*
 * Serves content-directory browse results from the control point as Android cursors for four URI
 * shapes. query first runs parserURI, which fills the UDN, object id, paging and cookie fields,
 * then lets the matcher pick a case. prepareCursor turns objects into one row each, and
 * prepareResCursor turns them into one row per resource. A child browse also stores a resource
 * cursor under the first object's cookie, for a later browseres query to fetch. The parsed fields
 * are shared between the two steps, which is why query is synchronized.
 */
package org.telvofen.dlna;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

public class BrowseContentProvider extends ContentProvider {

	private static final String TAG = "DLNA/BrowseCP";
	private static final String BROWSE_AUTHORITY = "org.telvofen.dlna.BrowseContentProvider";
	private static final int DEVICE_BROWSE_OBJECT = 1;
	private static final int DEVICE_BROWSE_METADATA = 2;
	private static final int DEVICE_BROWSE_RES_OBJECT = 3;
	private static final int DEVICE_BROWSE_RES_METADATA = 4;
	/**
	 * Upper bound on resource rows per object in prepareResCursor; an object reporting 10
	 * resources yields 8 rows.
	 */
	private static final int MAX_RES_COUNT = 8;
	/**
	 * Return codes of parserURI; query tests failure against the literal -1, so PARSE_URI_ERROR
	 * must stay -1.
	 */
	private static final int PARSE_URI_ERROR = -1;
	private static final int PARSE_URI_SUCCESS = 0;
	/**
	 * Built in onCreate; query matches against it only after parserURI has succeeded.
	 */
	private UriMatcher sUriMatcher;

	private ControlPointManager mControlPoint = null;

	/**
	 * Set by parserURI and read by query right after; they persist between calls, so a browseres
	 * URI leaves ObjectId and the counts from the last browse in place.
	 */
	private String UDN = null;
	private String ObjectId = null;
	private String browseCookie = null;
	private int startingIndex = 0;
	private int requestedCount = 0;

	@Override
	public int delete(Uri arg0, String arg1, String[] arg2) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {

		mControlPoint = ControlPointManager.getInstance();

		// browse/<udn> and browsemetadata/<udn> take object id and paging from the query string;
		// browseres/<udn>/<cookie> and browsemetadatares/<udn>/<cookie> carry the cookie as a path
		// segment.
		sUriMatcher = new UriMatcher( UriMatcher.NO_MATCH);
		sUriMatcher.addURI(BROWSE_AUTHORITY, "browse/*", DEVICE_BROWSE_OBJECT);
		sUriMatcher.addURI(BROWSE_AUTHORITY, "browsemetadata/*", DEVICE_BROWSE_METADATA);
		sUriMatcher.addURI(BROWSE_AUTHORITY, "browseres/*/*", DEVICE_BROWSE_RES_OBJECT);
		sUriMatcher.addURI(BROWSE_AUTHORITY, "browsemetadatares/*/*", DEVICE_BROWSE_RES_METADATA);
		return false;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor retCur = null;

		if( mControlPoint == null ) {
			return retCur;
		}
		
		// Parsing runs before matching because the cases below read the fields it fills; a URI
		// with no known prefix passes parsing untouched and ends in the default branch.
		if (parserURI(uri) == -1) {
			Log.e(TAG, "Invalid URI: " +uri);
			return retCur;
		}
		
		switch (sUriMatcher.match(uri)) {
		case DEVICE_BROWSE_OBJECT:
			Log.i(TAG, "DLNA:query DEVICE_BROWSE_OBJECT UDN="+UDN+" ObjId="+ObjectId+" RC="+requestedCount+" SI="+startingIndex);
			// Paged request: startingIndex and requestedCount come from the third and second query
			// tokens.
			UPnPAVObject result[] = mControlPoint.browse(UDN, ObjectId, 1, "*", startingIndex, requestedCount, ""); 
			if( result == null ) {
				return retCur ;	
			}
			retCur = prepareCursor(result);
			
			// Resource rows are built now and stored under the first object's cookie. A later
			// browseres query with that cookie reads them back through getResAVObject. An empty
			// folder has none.
			if (result.length > 0) {
				Cursor resCur = prepareResCursor(result);
				mControlPoint.storeResAVObject(resCur, result[0].getCookie());
			}
			
			break;
		case DEVICE_BROWSE_METADATA:
			Log.i(TAG, "DLNA:query DEVICE_BROWSE_METADATA: " + uri);
			// Single-object request: count fixed at 1 and third argument 0 instead of 1; a null
			// result passes through prepareCursor as a null cursor.
			UPnPAVObject metadataresult[] = mControlPoint.browse(UDN, ObjectId, 0, "*", startingIndex, 1, ""); 
			retCur = prepareCursor(metadataresult);
			break;
		case DEVICE_BROWSE_RES_OBJECT:
			Log.i(TAG, "DLNA:query DEVICE_BROWSE_RES_OBJECT: " +browseCookie);
			// Returns whatever cursor an earlier browse stored under this cookie.
			retCur = mControlPoint.getResAVObject(browseCookie);
			
			break;
		case DEVICE_BROWSE_RES_METADATA:
			Log.i(TAG, "DLNA:query DEVICE_BROWSE_RES_METADATA: " +browseCookie);
			
			// Lists the resources of the objects held under the cookie, not object rows.
			UPnPAVObject obj[] = mControlPoint.getAVObject(browseCookie, 0);
			retCur = prepareResCursor(obj);
			break;
		default:
			Log.i(TAG, "query default: " + uri);
			break;
		}
		return retCur;
	}

	/**
	 * Maps each object to one row of the 20 columns, reading fields by numeric index; the Object[]
	 * order must match the column order. Searchable is always null, a missing parent id becomes
	 * "0", and isDirectory is derived from the same value written to UpnpClass.
	 */
	private Cursor prepareCursor(UPnPAVObject result[]) {
		MatrixCursor cursor;
		if( result == null ) {
			return null;
		} else {
			cursor = new MatrixCursor(new String[] {  "isDirectory","ObjectId", "ParentId", 
					"RefId", "Restricted", "ChildCount", "Searchable", "Title", "UpnpClass", "ResCount", 
					"BrowseCookie", "Date", "Album", "Artist", "Genre", "AlbumArtURI", "TotalNr", "TotalMatches", "UpdateId", "ErrorCode"} );
			int rescount = result.length;
	
			for (int i = 0; i < rescount; i++) {
				
				String ParentId = result[i].getStringValue(8);
				if(ParentId==null)
					ParentId= "0";
				cursor.addRow(new Object[] { 
						( isDirectory(result[i].getStringValue(5))),
						result[i].getStringValue(7), 
						ParentId,
						result[i].getStringValue(53),//53
						( result[i].getIntegerValue(54)), //54
						result[i].getIntegerValue(49), //49
						null,
						result[i].getStringValue(0), //0
						result[i].getStringValue(5), //5 
						result[i].getIntegerValue(12), //12
						result[i].getCookie(),
						result[i].getStringValue(4), //4
						result[i].getStringValue(2), //2
						result[i].getStringValue(1), //1
						result[i].getStringValue(3), //3
						result[i].getStringValue(22), //22
						result[i].getIntegerValue(55),
						result[i].getIntegerValue(13),  //13
						result[i].getIntegerValue(48),
						result[i].getIntegerValue(50) }); 	
			}
		}
		return cursor;
	}
	
	/**
	 * True only for a non-null string containing object.container, e.g.
	 * object.container.storageFolder; object.item.audioItem or null gives false.
	 */
	private boolean isDirectory(String object){
		if(object != null && object.contains("object.container"))
			return true;
		return false;
	}

	/**
	 * The resource count per object comes from the same field as the ResCount column, capped at
	 * MAX_RES_COUNT. Each row repeats the owning ObjectId, with Valid always true. A count of 0
	 * adds no rows, and a null array returns null.
	 */
	private Cursor prepareResCursor(UPnPAVObject result[]) {
		MatrixCursor cursor;

		if (result == null) {
			Log.e(TAG, "DLNA:prepareResCursor: UPnPAVObject is null, returnig null to CE");
			return null;
		}
		
		cursor = new MatrixCursor(new String[] {  "ObjectId", "Valid", "ProtocolInfo", "Uri", "Duration", 
				"Resolution", "Size", "BitRate", "SampleFrequency", "BitsPerSample", "NrAudioChannels", "ColorDepth", "SubtitleString" });

		int count = result.length;
		for (int i = 0; i < count; i++) {
			int rescount = result[i].getIntegerValue(12); 
			
			if(rescount > MAX_RES_COUNT) {
				rescount = MAX_RES_COUNT;
			}
			for(int j = 0; j < rescount; j++) {	
				cursor.addRow(new Object[] { 
						result[i].getStringValue(7),
						true,	 
						result[i].getResourceValue( 36, j),
						result[i].getResourceValue( 35, j),	
						(result[i].getResourceValueInt(45, j)),
						result[i].getResourceValue(52, j),
						(result[i].getResourceValueInt(51, j)),
						( result[i].getResourceValueInt(37, j)),
						(result[i].getResourceValuefloat(38, j)),
						(result[i].getResourceValueInt(43, j)),
						(result[i].getResourceValueInt(42, j)),
						(result[i].getResourceValueInt(41, j)),
						result[i].getSubtitleList()});				 
			}
		}

		return cursor;
	}

	/**
	 * Fills the shared fields from the URI and returns PARSE_URI_ERROR on a malformed browse or
	 * browsemetadata URI.
	 */
	private int parserURI(Uri uri) {
		String sUri = uri.toString();
	
		// browseres/ and browsemetadatares/ do not contain browse/ or browsemetadata/, since an r
		// follows the shared stem, so each shape reaches only its own branch.
		if (sUri.contains("browse/") || sUri.contains("browsemetadata/")) {
			UDN = uri.getLastPathSegment();
		
			// Needs at least three &-separated tokens in fixed order: object id, requested count,
			// starting index, with key names unchecked. A query ObjectId="64"&RC=10&SI=0 gives
			// ObjectId 64, requestedCount 10, startingIndex 0.
			String query = uri.getEncodedQuery();
			Log.i(TAG, "DLNA:parseURI containing browse/browsemetadata:"+query);
			if (query != null) {
				String tokens[] = query.split("&");
				if (tokens.length < 3) {
					Log.e(TAG,"DLNA:parseURI containing browse/browsemetadata:"+uri);
					return PARSE_URI_ERROR;
				}
		
				// Splitting on double quotes takes the text between the first two quotes; an
				// unquoted first token yields one piece and fails the length check.
				String objIds[] = tokens[0].split("\"");
				String RC[] = tokens[1].split("=");
				String SI[] = tokens[2].split("=");
				if (objIds.length < 2 || RC.length < 2 || SI.length < 2) {
					Log.e(TAG,"DLNA:parseURI containing browse/browsemetadata:"+uri);
					return PARSE_URI_ERROR;
				}
				ObjectId = objIds[1];
		
				// If only the start index is non-numeric, requestedCount has already been
				// overwritten before the error return.
				try {
					requestedCount = Integer.parseInt(RC[1]);
					startingIndex = Integer.parseInt(SI[1]);
				} catch (NumberFormatException e) {
					Log.e(TAG,"DLNA:parseURI containing browse/browsemetadata:"+uri);
					return PARSE_URI_ERROR;
				}
		
				Log.i(TAG, "DLNA:UDN:" + UDN + " ObjId:" + ObjectId + " Limit:"
						+ requestedCount + " StartIndex:" + startingIndex
						+ " BrowseCookie:" + browseCookie);
			} else {
				Log.e(TAG,"DLNA:parseURI containing browse/browsemetadata:"+uri);
				return PARSE_URI_ERROR;
			}
		} else if (sUri.contains("browseres/") || sUri.contains("browsemetadatares/")) {
			// Here the full URI string, not its query, is split on slashes.
			String query = uri.toString();
			Log.i(TAG, "DLNA:parseURI containing browseres/browsemetadatares: query:" + query);
			String tokens[] = query.split("/");
			// 0 - "content:" 1 - empty 2 - authority 3 - path 4 - udn 5 - browsecookie
			if (tokens.length < 6) {
				Log.e(TAG,"DLNA:parseURI containing browseres/browsemetadatares:"+uri);
				return PARSE_URI_ERROR;
			}
			UDN = tokens[4];
			browseCookie = tokens[5];
	
			Log.i(TAG, "DLNA:UDN:" + UDN + " ObjId:" + ObjectId + " Limit:"
					+ requestedCount + " StartIndex:" + startingIndex
					+ " BrowseCookie:" + browseCookie);
		}

		// A URI matching neither prefix also returns success, leaving every field unchanged.
		return PARSE_URI_SUCCESS;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
