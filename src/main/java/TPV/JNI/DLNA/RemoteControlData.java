/*
 * Carries one remote-control value for a device call, storing channel and control type as enum
 * ordinals and decoding them in the getters. The five-argument constructor also decodes a
 * ReturnType2 status. The other two constructors leave it null, so getRT returns null for objects
 * they build.
 */
package TPV.JNI.DLNA;

public class RemoteControlData
{
	private int 		mInstanceID;
	private int			mChannel;
	private int			mValue;
	private int			mType;
	private ReturnType2	mRT;
	public  RemoteControlData(	int						pInstanceID,
								int						pChannel,
								int						pValue,
								int						type,
								int						pRT)
	{
		mInstanceID	= pInstanceID;
		mChannel	= pChannel;
		mValue		= pValue;
		mType		= type;
		// pRT is an index into ReturnType2, e.g. 1 becomes ERR_OK; an out-of-range value throws
		// here.
		mRT			= ReturnType2.values()[pRT];
	}
											public   RemoteControlData( 		int 						pInstanceID,
																				int							pChannel,
																				int							pValue,
																				ControlType					type)
	{
		mInstanceID	= pInstanceID;
		mChannel	= pChannel;
		mValue		= pValue;
		mType		= type.ordinal();
	}
											public   RemoteControlData(			ChannelType					pChannel,
																				int							pValue,
																				ControlType					type)
	{
		// This form fixes the instance ID at 0.
		mInstanceID	= 0;
		mChannel	= pChannel.ordinal();
		mValue		= pValue;
		mType		= type.ordinal();
	}
											public int					getInstanceID(){					return mInstanceID;				}
											/**
											 * Decoding happens on read, so an int channel outside
											 * ChannelType's range, passed through the first two
											 * constructors, fails here and not at construction.
											 */
											public ChannelType			getChannel(){						return ChannelType.values()[mChannel];				}
											public int					getValue(){							return mValue;				}
											public void					setValue(int value){								mValue = value;				}
											public ControlType			getType(){							return ControlType.values()[mType];				}
											ReturnType2					getRT(){							return mRT;					}
};
