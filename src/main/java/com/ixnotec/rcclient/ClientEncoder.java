package com.ixnotec.rcclient;

import android.util.Log;

public class ClientEncoder {
	private static final String TAG = "ClientEncoder";
	
	public static byte[] encodeKeyCommand(String key) {
		byte[] buf = new byte[5 + key.length()];

		// Fill out the packet according to the structure:
		// | 1 | 4 | variable |

		// Type of packet - KEY_PRESS
		buf[0] = (byte) (RemoteControlProtocol.PacketType.KEY_PRESS);
		// Length of the information to follow
		buf[1] = 0;
		buf[2] = 0;
		buf[3] = 0;
		buf[4] = (byte) (key.length());

		// Key Name (ASCII)
		for (int i = 0; i < key.length(); i++)
			buf[5 + i] = (byte) key.charAt(i);

		return buf;
	}
	
	public static byte[] encodeCommand(int type) {
		byte[] buf = new byte[5];

		// Fill out the packet according to the structure:
		// | 1 | 4 |

		// Type of packet
		buf[0] = (byte) type;
		// Length of the information to follow
		buf[1] = 0;
		buf[2] = 0;
		buf[3] = 0;
		buf[4] = 0;

		return buf;
	}
	
	public static byte[] encodeAudioStartStop (boolean isStart) {
		byte[] buf = new byte[5];
		Log.w(TAG, "encodeAudioStartStop_begin+start===" + isStart);
		
		if (isStart) {
			buf[0] = (byte) RemoteControlProtocol.PacketType.AUDIO_START;	
		} else {
			buf[0] = (byte) RemoteControlProtocol.PacketType.AUDIO_END;
		}
		
		buf[1] = 0;
		buf[2] = 0;
		buf[3] = 0;
		buf[4] = 0;
		
		Log.w(TAG, "encodeAudioStartStop_end+buf===" + buf);

		return buf;
	}
	
	public static byte[] encodeAudioChunk (short[] audio, int numSamples) {
		byte[] buf = new byte[5 + numSamples*2];
		
		int bufOffset = 5;
		int sizeInBytes = numSamples*2;
		
		Log.w(TAG, "encodeAudioChunk_begin+sizeInBytes===" + sizeInBytes);

		// Fill out the packet according to the structure:
		// | 1 | 4 | variable |

		// Type of packet - AUDIO_CHUNK
		buf[0] = (byte) RemoteControlProtocol.PacketType.AUDIO_CHUNK;

		// Length of the information to follow - number of bytes
		buf[1] = (byte)  ((sizeInBytes & 0xFF000000) >> 24);
		buf[2] = (byte) ((sizeInBytes & 0x00FF0000) >> 16);
		buf[3] = (byte) ((sizeInBytes & 0x0000FF00) >> 8);
		buf[4] = (byte) (sizeInBytes  & 0x000000FF);

		Log.w(TAG, "encodeAudioChunk_end+buf===" + "buf[0]"+buf[0]+"buf[1]"+buf[1]+"buf[2]"+buf[2]+"buf[3]"+buf[3] +"buf[4]"+buf[4]);
		
		// The audio data is 16 bit per sample, mono
		for (int i = 0; i < numSamples; i++) {
			buf[bufOffset++] = (byte)(audio[i] & 0xFF);
			buf[bufOffset++] = (byte)((audio[i] & 0xFF00) >> 8);
		}
		
		String temp = new String(buf);
		Log.w(TAG, "encodeAudioChunk_end+buf===" + temp);
		
		Log.w(TAG, "*****************************************" );
		Log.w(TAG, "encodeAudioChunk_end+buf===" +buf );
		Log.w(TAG, "*****************************************" );
		
		Log.w(TAG, "buf[0]"+buf[0]+buf[1]+buf[2]+buf[3]+buf[4]+"end");

		return buf;
	}
}
