/*
 * Volume limits plus a raw ReturnType2 code that getRT decodes by position on each call.
 */
package TPV.JNI.DLNA;

public class VolumeRange
{
	private int	mMin;
	private int	mMax;
	private int	mRT;
	VolumeRange(int	min, int max, int pRT){mMin=min;mMax=max;mRT=pRT;}
	public int getMinVolume(){	return	mMin;}
	public int getMaxVolume(){	return	mMax;}
	ReturnType2		getRT(){ return	ReturnType2.values()[mRT];}
}
