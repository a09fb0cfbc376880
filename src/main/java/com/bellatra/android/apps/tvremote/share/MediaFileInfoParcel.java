package com.bellatra.android.apps.tvremote.share;

/**
 * A browsed media entry (MediaFileInfo) with the control point's object it came from, which is what
 * the renderer is given to play.
 */
public class MediaFileInfoParcel extends MediaFileInfo {
    private Object obj;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getThumbUrl() { return thumbUrl; }
    public void setThumbUrl(String thumbUrl) { this.thumbUrl = thumbUrl; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getChildCount() { return childCount; }
    public void setChildCount(int childCount) { this.childCount = childCount; }
    public Object getObj() { return obj; }
    public void setObj(Object obj) { this.obj = obj; }
}
