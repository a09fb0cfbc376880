/*
 * Holds one information entry's id, title and page URL; any URL passed in is stored with the
 * android_asset file prefix, so getUrl returns a value WebView can load directly.
 */
package com.bellatra.android.apps.tvremote.myremote;

public class InformationItem {
    private    String    Id = null;    
    private    String    title = null;    
    private    String    iUrl = null;
    private final static String prefile = "file:///android_asset/";
    
    public InformationItem()
    {
        
    }
    
    public InformationItem(String Id, String title, String iUrl)
    {
        this.Id = Id;
        this.title = title;       
        if (iUrl != null)
            this.iUrl = prefile.concat(iUrl);
        else
            this.iUrl = null;
    }
    
    public String getId() {
        return Id;
    }

    public String getTitle() {
        return title;
    }
    
    public String getUrl() {
     	  return iUrl;
    }

    public void setId(String id) {
        Id = id;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }

 
    public void setUrl(String url) {
        if(url !=null)
            this.iUrl = prefile.concat(url);
         else
             this.iUrl = null;
    }


}
