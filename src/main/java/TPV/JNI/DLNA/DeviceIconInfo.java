/*
 * Immutable holder for a device icon's width, height, depth, URL and MIME type, set once through
 * the constructor and read through getters, with no validation.
 */
package TPV.JNI.DLNA;

public class DeviceIconInfo {
	
	private int width;
	private int height;
	private int depth;
	private String url;
	private String mimetype;

	public DeviceIconInfo(int pwidth,int pheight,int pdepth,String purl,String pmimetype){
		
		width = pwidth;
		height = pheight;
		depth = pdepth;
		url = purl;
		mimetype = pmimetype;
		
		
	}
	
	public int getWidth(){
		return width;
	}
	
	public int getHeight(){
		return height;
	}
	
	public int getDepth(){
		return depth;
	}
	
	public String getUrl(){
		return url;
	}
	
	public String getMimeType(){
		return mimetype;
	}

}
