package com.ixnotec.rcclient;

import android.util.Log;

/**
 * Parses the data according to the protocol "packets" structure.
 */
public class ClientDecoder {
	private static final String TAG = "ClientDecoder";
	
	public interface ClientDecoderListener {
		void onPacketParsingComplete(RemoteControlProtocol.Packet packet);
		void onDecoderError();
	}
	
	/** Parser States. */
	private class State {
		public static final int NEW_PACKET = 0;
		public static final int DECODING_PACKET_TYPE = 1;
		public static final int DECODING_PACKET_LENGTH = 2;
		public static final int DECODING_PACKET_DATA = 3;
	}

	/** Callback of the parser. */
	private ClientDecoderListener mCallback;
	/** Current state of the parser. */
	private int mState = State.NEW_PACKET;
	/** Current packet received and being decoded. */
	private RemoteControlProtocol.Packet mPacket;

	// The following variables will be used to store the
	// variables since the parsing process might be carried over several calls.
	/** Current byte buffer which is parsed. */
	private byte[] mBuf;
	/** Offset to the current location in the byte buffer. */
	private int mOffset;
	/** Number of bytes in the current buffer being parsed. */
	private int mNumBytes;
	/** Length bytes of the current packet received so far. */
	private byte[] mLength = new byte[4];
	private int mLengthBytes;
	/** Bytes of the current packet's data (key name or audio) still to skip. */
	private int mDataLeft;

	/**
	 * Registers the parser callback.
	 * @param callback - event handler
	 */
	public void registerCallback(ClientDecoderListener callback) {
		mCallback = callback;
	}

	/**
	 * Unregisters the parser callback.
	 */
	public void unregisterCallback() {
		mCallback = null;
	}

	/**
	 * Starts/continues parsing of the data.
	 * @param buf - byte array which contains the pieces of the message
     * @param numBytes - length of the byte array
	 */
	public void write(byte[] buf, int numBytes) {

		Log.d(TAG, "write(): numBytes = " + numBytes);
		// The byte buffer can contain a partial packet.
		// So the parser needs to maintain all intermediate
		// data that it is not depleted to allow partial packet
		// processing

		// Set the current offset in the buffer to the first byte.
		mOffset = 0;
		mNumBytes = numBytes;
		mBuf = buf;
		while (mOffset < mNumBytes) {
			parse();
		
		Log.d(TAG, "parsing: mOffset = "+ mOffset +", numBytes = " + numBytes);
		
		Log.d(TAG, mPacket.toString());

		}
	}

	private void parse() {
		switch (mState) {
		case State.NEW_PACKET: {
			Log.d(TAG, "state=NEW_PACKET");
			mPacket = RemoteControlProtocol.newPacket();
			mState = State.DECODING_PACKET_TYPE;
		}
			break;

		case State.DECODING_PACKET_TYPE: {
			Log.d(TAG, "state=DECODING_PACKET_TYPE");
			mPacket.type = mBuf[mOffset++];
			mState = State.DECODING_PACKET_LENGTH;
		}
			break;

		case State.DECODING_PACKET_LENGTH: {
			Log.d(TAG, "state=DECODING_PACKET_LENGTH");
			mLength[mLengthBytes++] = mBuf[mOffset++];
			if (mLengthBytes == 4) {
				mPacket.dataLength = bytesToInt(mLength, 0);
				mLengthBytes = 0;
				mDataLeft = mPacket.dataLength;
				mState = State.DECODING_PACKET_DATA;
			}
		}
			break;

		case State.DECODING_PACKET_DATA: {
			Log.d(TAG, "state=DECODING_PACKET_DATA");
			int skip = Math.min(mDataLeft, mNumBytes - mOffset);
			mOffset += skip;
			mDataLeft -= skip;
		}
			break;

		default: {
			Log.e(TAG, "Uknown parser state");
			if (mCallback != null) {
				mCallback.onDecoderError();
			}
		}
			break;
		}
		if (mState == State.DECODING_PACKET_DATA && mDataLeft == 0) {
			if (mCallback != null) {
				mCallback.onPacketParsingComplete(mPacket);
			}
			mState = State.NEW_PACKET;
		}
	}

	private int bytesToInt(byte[] buf, int offset) {
		Log.d(TAG, "bytesToInt: offset = " + offset);
		
		Log.d(TAG, "bytesToInt: " + buf[offset] + "," + buf[offset+1] + "," + buf[offset+2] + "," + buf[offset+3]);
		
		int result = (buf[offset] & 0xFF) * 256 * 256 * 256;
		result += (buf[offset + 1] & 0xFF) * 256 * 256;
		result += (buf[offset + 2] & 0xFF) * 256;
		result += buf[offset + 3] & 0xFF;
		
		Log.d(TAG, "bytesToInt: Integer value is " + result);

		return result;
	}

	/**
	 * Allocates a new byte array.
	 * @param buf - original byte array
	 * @param offset - offset in the source byte array
	 * @param length - length of the destination byte array
	 * @return new byte array
	 */
	private byte[] newByteArray(byte[] buf, int offset, int length) {
		return null;
	}

}
