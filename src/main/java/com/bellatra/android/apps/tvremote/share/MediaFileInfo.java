/*
 * Record with public fields describing one shared media entry or folder; type holds one of the
 * MEDIA_TYPE constants, and ImagePlayActivity uses MEDIA_TYPE_IMAGE as its default play type.
 */
package com.bellatra.android.apps.tvremote.share;

public class MediaFileInfo {
    public static final String ROOT_ID = "0";
    public static final int MEDIA_TYPE_AUDIO = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;
    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int MEDIA_TYPE_FOLDER = 3;
    public long size;
    public String id;
    public String name;
    public String url;
    public String filePath;
    public String thumbUrl;
    public int childCount;
    public int type;
}
