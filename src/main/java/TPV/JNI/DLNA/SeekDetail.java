/*
 * Holds a seek request for seekAVP as a unit and a target, where the unit is a SeekMode ordinal.
 */
package TPV.JNI.DLNA;

public class SeekDetail
{
	private int				mUnit;
	private int				mTarget;
	/**
	 * unit is stored unchecked; going by the SeekMode form, 1 here means REL_TIME.
	 */
	public	SeekDetail (							int							unit,
											int							target)
	{
		mUnit		= unit;
		mTarget		= target;
	}
	public SeekDetail (								SeekMode					mode,
										int							target)
	{
		mUnit		= mode.ordinal();
		mTarget		= target;
	}
	public SeekDetail(								int							target)
	{
		//Unit = SeekMode.ABS_TIME
		mUnit		= 0;
		mTarget		= target;
	}
	int getUnit(){		return mUnit;	}
	int getTarget(){	return mTarget;	}	
};
