/*
 * Holds a device's transport snapshot. The state string is turned into TransportStateType at
 * construction, while the status string and a raw ReturnType2 code are kept as given.
 */
package TPV.JNI.DLNA;

public class TransportInfo
{
	private int						mCurrentSpeed;
	private TransportStateType		mCurrentTransportStateE;
	private String					mCurrentTransportStatus;
	private int						mRT;

	private TransportStateType	toE(String sstate)
	{
		// Matching is exact and case-sensitive; null and any unrecognised text, e.g. "playing",
		// both yield NO_MEDIA_PRESENT, so that value alone does not show the device reported it.
		return sstate == null ? 									TransportStateType.NO_MEDIA_PRESENT :
				sstate.equals("STOPPED") ? 			TransportStateType.STOPPED :
					sstate.equals("PAUSED_PLAYBACK") ? 	TransportStateType.PAUSED_PLAYBACK	:
						sstate.equals("PAUSED_RECORDING") ? TransportStateType.PAUSED_RECORDING	:
							sstate.equals("PLAYING") ? 			TransportStateType.PLAYING			:
								sstate.equals("RECORDING")? 		TransportStateType.RECORDING		:
									sstate.equals("TRANSITIONING")? 	TransportStateType.TRANSITIONING	:
										sstate.equals("NO_MEDIA_PRESENT")? 	TransportStateType.NO_MEDIA_PRESENT	:
																					  TransportStateType.NO_MEDIA_PRESENT	;
	}
	public	TransportInfo(		int						pCurrentSpeed,
			String					pCurrentTransportState,
			String					pCurrentTransportStatus,
			int						rt)
	{
		mCurrentSpeed							= pCurrentSpeed;
		mCurrentTransportStateE					= toE(pCurrentTransportState);
		mCurrentTransportStatus					= pCurrentTransportStatus;
		// The code is decoded only in getRT, so an out-of-range rt fails there rather than here.
		mRT										= rt;
	}
	public int					getCurrentSpeed(){ return mCurrentSpeed;	}
	public TransportStateType	getCurrentTransportState(){ return mCurrentTransportStateE;	}
	public String				getCurrentTransportStatus(){ return mCurrentTransportStatus;	}
	ReturnType2					getRT(){return ReturnType2.values()[mRT];	}
};
