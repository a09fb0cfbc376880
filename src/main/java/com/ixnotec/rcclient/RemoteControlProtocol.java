package com.ixnotec.rcclient;

import android.util.Log;

public class RemoteControlProtocol {
	private static final String TAG = "RemoteControlProtocol";
	/** List of packet types. */
	public class PacketType {
		/** Key press packet. */
		public static final int KEY_PRESS = 1;
		/** Audio start command. */
		public static final int AUDIO_START = 2;
		/** Stream of audio chunks packet. */
		public static final int AUDIO_CHUNK = 3;
		/** Audio end command. */
		public static final int AUDIO_END = 4;
		/** Server allows Client to start record. */
		public static final int SERVER_ALLOW_TO_START_RECORDING = 101;
		/** Server will not allow Client to start record. */
		public static final int SERVER_NOT_ALLOW_TO_START_RECORDING = 102;
		/** Client must stop record by the request of server. */
		public static final int SERVER_WISH_TO_STOP_RECORDING = 103;
	}

	/** Default port to connect on. */
	public static final int PORT = 4321;

	/** Packet class - holds the parsed protocol packet. */
	public static class Packet {
		/** Type of the packet. */
		public int type;
		/** Length of the data following: key name or audio stream. */
		public int dataLength;
		/** Key name or command. */
		public String command;
		/** Incoming audio. */
		public byte[] audio;
		
		@Override
		public String toString() {
           String outputStr;
		   if (type == RemoteControlProtocol.PacketType.KEY_PRESS) {
			   outputStr = "type=<"+type+">; dataLength=<"+dataLength+">;command=<"+command+">";
		   } else if (type == RemoteControlProtocol.PacketType.AUDIO_CHUNK) {
			   outputStr = "type=<"+type+">; dataLength=<"+dataLength+">";
		   } else {
			   Log.i(TAG, "type=RemoteControlProtocol" + RemoteControlProtocol.typeToSting(type));
			   outputStr = "type=<"+RemoteControlProtocol.typeToSting(type)+">";
		   }
		   
		   return outputStr;
		}
		
	}

	public static Packet newPacket() {
		return new Packet();
	}
	
	public static String typeToSting(int type) {
		String outString;
		switch (type) {
		case PacketType.KEY_PRESS:
			outString = "KEY_PRESS";
			break;
			
		case PacketType.AUDIO_START:
			outString = "AUDIO_START";
			break;
			
		case PacketType.AUDIO_CHUNK:
			outString = "AUDIO_CHUNK";
			break;
			
		case PacketType.AUDIO_END:
			outString = "AUDIO_END";
			break;
			
		case PacketType.SERVER_ALLOW_TO_START_RECORDING:
			outString = "START_RECORDING";
			break;
			
		case PacketType.SERVER_NOT_ALLOW_TO_START_RECORDING:
			outString = "DONOT_START_RECORD";
			break;
			
		case PacketType.SERVER_WISH_TO_STOP_RECORDING:
			outString = "STOP_RECORDING";
			break;
			
		default:
			outString = "" + type;
	}
	
	return outString;
	}
}
