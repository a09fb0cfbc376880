package org.telvofen.dlna;

/**
 * Permission names as string constants, so code can refer to them without typing the literal
 * strings.
 */
public final class Manifest 
{
	public static final class permission 
	{
		/** Allows an application to write to the dlna provider */
		public static final String WRITE_DATABASE = "org.telvofen.dlna.DeviceListContentProvider.WRITE_DATABASE";
		/** Allows an application to read the dlna provider */
		public static final String READ_DATABASE = "org.telvofen.dlna.DeviceListContentProvider.READ_DATABASE";
	}
}
