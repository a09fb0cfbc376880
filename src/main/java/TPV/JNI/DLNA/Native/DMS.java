/*
 * Declares the media-server side: starting with or without a name and shared folder, stopping, and
 * setting the folder and name separately, each reporting a ReturnType2.
 */
package TPV.JNI.DLNA.Native;

import TPV.JNI.DLNA.ReturnType2;

public interface DMS
{
	public ReturnType2			start();
	public ReturnType2			start(String						name,
			String						shareddir);
	public ReturnType2			stop();
	public ReturnType2			sharedDir(String					folder);
	public ReturnType2			setServerName(String				name);
};
