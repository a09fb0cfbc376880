package org.telvofen.dlna;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

/**
 * SearchContentProvider provides search interface to the Media Server
 * for search request. This interface uses search interface for searching
 * Media Server for the search query.
 * The search URI should be in the form,
 *
 * Search URI:
 * 		content://org.telvofen.dlna.SearchContentProvider/search/<UDN>
 *		where <UDN> is the Media Server UDN
 *		This format should be used for searching the Media Server with a
 *		search query. The search criteria is taken from selectionArgs[0].
 *		Note that the SearchCriteria is in UPnP language.
 *
 */
public class SearchContentProvider extends ContentProvider
{
    /** LOG TAG **/
    private static final String TAG = "DLNA/SearchCP";

    /** Constants for UriMatcher **/
    private static final int SEARCH_OBJECT = 1;
    /**
     * Matches searchres/<UDN>/<cookie>. Such a query returns the resource cursor that an earlier
     * search stored with the same ControlPointManager.
     */
    private static final int SEARCH_RES_OBJECT = 2;

    /** Constant for parse uri **/
    private static final int PARSE_URI_ERROR = -1;
    private static final int PARSE_URI_SUCCESS = 0;

    /**
     * Upper limit on rows per object in the resource cursor. An object that reports more resources
     * than this gives only this many rows.
     */
    private static final int MAX_RES_COUNT = 8;

    /** ControlPointManager object to interact with
     * UPnP ControlPoint.
     */
    private ControlPointManager mControlPoint = null;

    /** UriMatcher to match the incoming URI **/
    private UriMatcher sUriMatcher;

    /** Parameters in URI
     **/
    private String UDN = null;
    /**
     * uriParser sets these fields, and they keep their values between queries. A value that a URI
     * does not carry stays as the previous query left it.
     */
    private String ObjectId = null;
    private String searchCookie = null;
    private int startingIndex = 0;
    private int requestedCount = 0;


    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        /** Not supported **/

        return 0;
    }


    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        /** Not supported **/

        return null;
    }


    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate()
    {
        /** Get instance of ControlPointManager **/
        mControlPoint = ControlPointManager.getInstance();

	    /** Setup UriMatcher **/
	    sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The * wildcard matches one path segment, so nothing may follow the UDN in the path.
        // Query parameters are not part of the match.
        sUriMatcher.addURI("org.telvofen.dlna.SearchContentProvider", "search/*", SEARCH_OBJECT);
        sUriMatcher.addURI("org.telvofen.dlna.SearchContentProvider", "searchres/*/*", SEARCH_RES_OBJECT);

        return false;
    }

    /** onDestroy	the SearchContentProvider object.
     * 		This method release all resources like the UriMatcher.
     */
    private void onDestroy()
    {
        sUriMatcher = null;
    }


    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {

        UPnPAVObject result[] = null;

        Cursor retCur = null;

        /** Search String for search operation **/
        String searchString = (selectionArgs != null && selectionArgs.length > 0) ? selectionArgs[0] : null;
        // Sorting is never requested; the sort criteria passed to search is always empty.
        String sortCriteria = "";

        /** CP service should running **/
        if(mControlPoint == null){

            // This returns null rather than throwing, so callers get a null cursor here just as
            // they do on parse errors.
            return null;
        }

        /** Parse URI **/
        if(uriParser(uri) == PARSE_URI_ERROR){
            // uriParser returns success for URIs that match neither prefix. Those reach the
            // default case and yield null.
            Log.e(TAG, "Invalid URI: " + uri);
            return null;
        }
        else{
            switch (sUriMatcher.match(uri))
    		{
    		case SEARCH_OBJECT:

    		    Log.i(TAG, "DLNA:query SEARCH_OBJECT UDN=" + UDN + " ObjId=" + ObjectId
                        + " RC=" + requestedCount + " SI=" + startingIndex);
    		    // The search criteria come only from selectionArgs[0]. The selection, projection
    		    // and sortOrder arguments are ignored.
    		    if(searchString == null){
    		        Log.e(TAG, "No search criteria in selectionArgs: " + uri);
    		        return null;
    		    }
    		    // The filter passed is "*". startingIndex and requestedCount come from the URI
    		    // query, and requestedCount is already capped at 50.
    		    result = mControlPoint.search(UDN, ObjectId, "*",
                        searchString, startingIndex,
                        requestedCount, sortCriteria);
                // A null array means nothing was found. An empty array instead yields an empty
                // cursor.
                if(result == null){

                    Log.i(TAG, "No items found.");
                    return null;
                }
                else{
                    Log.i("SearchContentProvider :", " prepare cursor");
                    /** Create a Cursor from UPnPAVOBject result **/
                    retCur = prepareCursor(result);

                    /* Build the resource cursor and store it under the result's
                     * search cookie, so a later searchres query can fetch it.
                     */
                    Cursor resCur = prepareResCursor(result);
                    // The whole resource cursor is stored only under the first object's cookie.
                    // With an empty result nothing is stored, so a later searchres query for this
                    // search finds nothing.
                    if(result.length > 0){
                        mControlPoint.storeSearchResAVObject(resCur,result[0].getCookie());
                    }
                }
                break;
    		
            case SEARCH_RES_OBJECT:
                Log.i(TAG, "DLNA:query DEVICE_SEARCH_OBJECT UDN=" + UDN + " ObjId=" + ObjectId
                    + " RC=" + requestedCount + " SI=" + startingIndex + "searchCookie" + searchCookie);
                // No search criteria are needed here. The cookie from the last path segment is the
                // only key for the lookup.
                Log.i(TAG, "DLNA:query DEVICE_SEARCH_RES_OBJECT: " + searchCookie);
                 /* Use the cookie from the URI to fetch the stored resource cursor and return it.
                 */
                retCur = mControlPoint.getSearchResAVObject(searchCookie);

                break;

    		default:
    			Log.i(TAG, "query default: " + uri);

            }
        }

        // Null for unmatched URIs. Otherwise this is the search cursor, or whatever
        // getSearchResAVObject returned for the cookie.
        return retCur;
	}

    /**
     * Builds one row per resource of every object. Each row carries the owning object's id, so
     * rows can be grouped back by object. Returns null for a null array.
     */
    private Cursor prepareResCursor(UPnPAVObject[] result){

           MatrixCursor retCur = null;

           if( result == null )
           {
        	   Log.e("SearchContentProvider", "DLNA:prepareResCursor: UPnPAVObject is null, returnig null to CE");
        	   return retCur;
           }

           int rescount = 0;

           retCur = new MatrixCursor(
               new String[] {
            		   "ObjectId",
            		   "Valid",
            		   "ProtocolInfo",
            		   "Uri",
            		   "Duration",
            		   "Resolution",
            		   "Size",
            		   "BitRate",
            		   "SampleFrequency",
            		   "BitsPerSample",
            		   "NrAudioChannels",
            		   "ColorDepth"
                    }
        	 );

           // One array is refilled for every row, and all twelve slots are written before each
           // addRow, so no value carries over from the previous row. Its order must match the
           // column names above.
           Object[] values = new Object[12];

           int count = result.length;

            for( int i = 0; i < count; i++ )
            {

         	   // Objects with a resource count of zero or less add no rows. With the cap, an
         	   // object with 11 resources gives rows for indexes 0 to 7.
         	   rescount = result[i].getIntegerValue(12);
         	   //If the parsed resource count is more than the max value, the max value is used.
         	   if(rescount > MAX_RES_COUNT){rescount = MAX_RES_COUNT;}
         	   for(int j = 0; j < rescount; j++){
         		   values[0]= result[i].getStringValue(7);
         		   values[1]= Boolean.valueOf(true);// Every resource entry is reported as valid.
         		   values[2]= result[i].getResourceValue(36,j);
         		   values[3]= result[i].getResourceValue(35,j);
         		   values[4]= Integer.valueOf(result[i].getResourceValueInt(45,j));
         		   values[5]= result[i].getResourceValue(52,j);
         		   values[6] = Integer.valueOf(result[i].getResourceValueInt(51,j));
         		   values[7] = Integer.valueOf(result[i].getResourceValueInt(37,j));
         		   values[8] = Float.valueOf(result[i].getResourceValuefloat(38,j));
         		   values[9] = Integer.valueOf(result[i].getResourceValueInt(43,j));
         		   values[10] = Integer.valueOf(result[i].getResourceValueInt(42,j));
         		   values[11] = Integer.valueOf(result[i].getResourceValueInt(41,j));
         		   retCur.addRow(values);
         	   }
            }

           return retCur;

    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        /** Not supported **/

        return 0;
    }


    /**
     * Returns false for a null class, so objects without one are listed as items.
     */
    private boolean isDirectory(String stringValue){

    	// Any upnp class containing "object.container" is treated as a directory.
    	return(stringValue != null && stringValue.contains("object.container") );
    }


    /**
     * Builds the search result cursor with one row per object, in array order. Returns null for a
     * null array and an empty cursor for an empty one.
     */
    private Cursor prepareCursor(UPnPAVObject[] result){

        MatrixCursor retCur = null;

        if( result == null )
        {
     	   retCur = null;
        }

        else{

                /** Setup Cursor **/
                retCur = new MatrixCursor(
                    new String[] {
                                          "isDirectory",
                                          "ObjectId",
                                          "ParentId",
                                          "RefId",
                                          "Restricted",
                                          "ChildCount",
                                          "Searchable",
                                          "Title",
                                          "UpnpClass",
                                          "ResCount",
                                          "SearchCookie",
                                          "Date",
                                          "Album",
                                          "Artist",
                                          "Genre",
                                          "AlbumArtURI",
                                          "TotalNr",
                                          "TotalMatches",
                                          "UpdateId",
                                          "ErrorCode"
                                    }
                      );
                int count = result.length;

                for(int i=0; i<count; i++)
                {

             	   boolean isDirectory = isDirectory(result[i].getStringValue(5));

             	   String ParentId = result[i].getStringValue(8);
             	   // A missing parent id is reported as "0", so the ParentId column never holds
             	   // null.
             	   if( ParentId == null )
             	   {
             		   ParentId = "0";
             	   }

                   // Values must stay in the same order as the twenty column names. Searchable is
                   // always null. SearchCookie holds each object's own cookie, while the resource
                   // cursor is stored under the first object's cookie.
                   retCur.addRow(new Object[]{
                		   isDirectory,
                           result[i].getStringValue(7),
                           ParentId,
                           result[i].getStringValue(53),
                           result[i].getIntegerValue(54),
                           result[i].getIntegerValue(49),
                           null,
                           result[i].getStringValue(0),
                           result[i].getStringValue(5),
                           result[i].getIntegerValue(12),
                           result[i].getCookie(),
                           result[i].getStringValue(4),
                           result[i].getStringValue(2),
                           result[i].getStringValue(1),
                           result[i].getStringValue(3),
                           result[i].getStringValue(22),
                           result[i].getIntegerValue(55),
                           result[i].getIntegerValue(13),
                           result[i].getIntegerValue(48),
                           result[i].getIntegerValue(50)
                   });
                }
        }

        return retCur;
    }

    /** uriParser	parse a given URI for getting the search parameters.

           @param uri	The URI to be parsed.

           @return		PARSE_URI_ERROR if parse unsuccessful and PARSE_URI_SUCCESS
                   	   on success
     */

    private int uriParser(Uri uri){

        // Returns success for URIs that match neither prefix; only a malformed search or searchres
        // URI is an error.
        int ret = PARSE_URI_SUCCESS;
        String sUri = uri.toString();

        // "searchres/" does not contain "search/", so the two branches never overlap.
        if(sUri.contains("search/")){

             /** URI is in the form
              * content://SearchContentProvider/search/<server>?ContainerID="0"&RequestedCount=0&StartingIndex=0
              * where server is the Media Server UDN
              **/

             UDN = uri.getLastPathSegment();
             String query = uri.getEncodedQuery();
             Log.i(TAG, "DLNA:uriParser containing search:" + query);
             if(query != null)
             {
                // Parameters are read by position, not by name: ContainerID first, RequestedCount
                // second, StartingIndex third. Tokens after the third are ignored.
                String[] tokens = query.split("&");
                if(tokens.length < 3){
                    Log.e(TAG, "DLNA:uriParser missing search parameters:" + uri);
                    return PARSE_URI_ERROR;
                }

                /** ObjectId
                 * Set of values separated by '&'.
                 * ContainerID="0"&RequestedCount=0&StartingIndex=0
                 **/
                String objectIdString[] = tokens[0].split("\"");
                // ContainerID is split on double quotes: ContainerID="0" gives [ContainerID=, 0],
                // so the id is element 1. The two counts are split on '=' instead.
                String requestCountString[] = tokens[1].split("=");
                String startIndexString[] = tokens[2].split("=");
                if(objectIdString.length < 2 || requestCountString.length < 2 || startIndexString.length < 2){
                    Log.e(TAG, "DLNA:uriParser malformed search parameters:" + uri);
                    return PARSE_URI_ERROR;
                }
                // Both numbers are parsed into locals first, so a bad value returns an error
                // before ObjectId, requestedCount or startingIndex change. UDN has already been
                // replaced by then.
                int parsedRequestedCount;
                int parsedStartingIndex;
                try{
                    parsedRequestedCount = Integer.parseInt(requestCountString[1]);
                    parsedStartingIndex = Integer.parseInt(startIndexString[1]);
                }
                catch(NumberFormatException e){
                    Log.e(TAG, "DLNA:uriParser invalid number in search parameters:" + uri);
                    return PARSE_URI_ERROR;
                }
                ObjectId = objectIdString[1];
                        /** ContainerId should always be zero **/
                if(!ObjectId.equals("0")){
                    // A container other than "0" is only logged; it is still stored and passed to
                    // the search.
                    Log.i(TAG, "Invalid container ID in URI. It should be 0." + ObjectId);

                }
                requestedCount = parsedRequestedCount;
                // Only the upper bound is enforced. RequestedCount=80 becomes 50, while zero or
                // negative values pass through unchanged.
                if(requestedCount > 50 )
					{
                        Log.i(TAG, "requestedCount is more than 50 in uri. It should be less than 50" + requestedCount);
						requestedCount = 50;
					}
                startingIndex = parsedStartingIndex;
                Log.i(TAG, "DLNA:UDN:" + UDN + " ObjId:" + ObjectId + " Limit:" + requestedCount + " StartIndex:" + startingIndex);
             }

             else{
            	 // A search URI without a query string is an error, since the three parameters are
            	 // required.
            	 Log.e(TAG, "DLNA:uriParser containing search:" + uri);
                  ret = PARSE_URI_ERROR;
             }

            }
        else if(sUri.contains("searchres/")){
                        /** URI is in the form
                         * content://SearchContentProvider/searchres/<server_uuid>/<search_cookie>
                         */
                           String query = uri.toString();
                           Log.i(TAG, "DLNA:parseURI containing searchres: query:" + query);

                           // Split on "/" to get the UDN and the cookie.
                           String[] tokens = query.split("/");
                           if(tokens.length < 6){
                               Log.e(TAG, "DLNA:parseURI malformed searchres URI:" + query);
                               return PARSE_URI_ERROR;
                           }
            				UDN = tokens[4];
            				searchCookie = tokens[5];
                           // ObjectId, requestedCount and startingIndex here are the values left
                           // from the last search query.
                           Log.i(TAG, "DLNA:UDN:" + UDN + " ObjId:" + ObjectId + " Limit:" + requestedCount + " StartIndex:" + startingIndex + " searchCookie:" + searchCookie);

        }

        return ret;
    }
}
