/*
 * Pair of source and sink protocol lists that Device.isSupportType searches; the status ordinal is
 * converted in the constructor, so a bad value throws at construction.
 */
package TPV.JNI.DLNA;

public class ProtocolInfo {
	String mSourceProtocol;
	String mSinkProtocol;
	ReturnType2 mRT;
	
	public ProtocolInfo(String pSourceProtocol,String pSinkProtocol,int pRT){
		mSourceProtocol = pSourceProtocol;
		mSinkProtocol = pSinkProtocol;
		mRT = ReturnType2.values()[pRT];
	}
	
	public String getSourceProtocol(){
		return mSourceProtocol;
	}
	
	public String getSinkProtocol(){
		return mSinkProtocol;
	}
	
	ReturnType2 getRT(){
		return mRT;
	}

}
