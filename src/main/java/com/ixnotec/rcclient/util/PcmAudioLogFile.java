/*
 * Writes 16-bit mono PCM samples into a WAV file. The constructor writes a RIFF/WAVE header with
 * zero sizes and records where each size field sits; write converts samples to little-endian
 * bytes; close closes the stream and then reopens the file to patch the three sizes. Calls must go
 * construct, write any number of times, then close once.
 */
package com.ixnotec.rcclient.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public class PcmAudioLogFile extends AudioLogFile {

	private WavOutputStream mWavOut;
	private int mSampleRate;
	private int mRiffLen;
	private int mFmtLen;
	private int mDataLen;
	private int mRiffLenPos;
	private int mFmtLenPos;
	private int mDataLenPos;
	private byte[] mByteBuffer;
	
	public PcmAudioLogFile(int sampleRate) {
		super();
		// Must be set before writeWavHeader, which writes the rate into the header.
		mSampleRate = sampleRate;
		// Wraps the stream opened by the superclass constructor, so the header lands at offset 0
		// of the file.
		mWavOut = new WavOutputStream(mOut);

		writeWavHeader();

		mByteBuffer = new byte[4096];
	}

	protected String makeFileName(String timestamp) {
		return timestamp + ".wav";
	}
	
	public void write(short[] buf, int len)
	{
		int nShort = 0;
		int nByte = 0;
		
		// The 4096-byte buffer holds 2048 samples, so len 3000 is written as 2048 samples (4096
		// bytes) and then 952 samples (1904 bytes).
		while (nShort < len) {
			// Convert chunk of shorts into bytes
			nByte = 0;
			// The buffer length is even and nByte advances by 2, so nByte+1 stays in range.
			while (nByte < mByteBuffer.length && nShort < len) {
				// 2 bytes per short
				mByteBuffer[nByte] = (byte)(buf[nShort] & 0xFF);
				mByteBuffer[nByte+1] = (byte)((buf[nShort] >> 8) & 0xFF);
				nByte+=2;
				nShort++;
			}
			try {
				mWavOut.write(mByteBuffer, 0, nByte);
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}		
	}
	
	public void close() {
		boolean fixFile = false;
		if (mWavOut != null) {
			try {
				mWavOut.close();		
				// The header is patched only after a successful close, so every buffered byte is
				// on disk before the second file handle writes.
				fixFile = true; 
			} catch(IOException e) {
			}
		}
		super.close();

		if (fixFile) {
			fixWavHeader();
		}
	}
	
	private void writeWavHeader() {
		try {
			mWavOut.writeFourCC("RIFF");
			mRiffLenPos = mWavOut.size();
			mWavOut.writeDWord(0);
			mWavOut.writeFourCC("WAVE");
			mWavOut.writeFourCC("fmt ");
			// fmt section length
			mFmtLenPos = mWavOut.size();
			mWavOut.writeDWord(0);
			// wFormatTag (PCM)
			mWavOut.writeWord(1);
			// nChannels
			mWavOut.writeWord(1);
			// nSamplesPerSec
			mWavOut.writeDWord(mSampleRate);
			// nAvgBytesPerSec
			mWavOut.writeDWord(mSampleRate*2);
			// nBlockAlign
			mWavOut.writeWord(2);
			// nBitsPerSample
			mWavOut.writeWord(16);
			// cchData
			mWavOut.writeWord(0);
			
			// The fmt body is 2+2+4+4+2+2+2 = 18 bytes, which places "data" at offset 38, its size
			// field at 42 and the samples from 46.
			mFmtLen = mWavOut.size() - mFmtLenPos - 4;
			
			// Data section
			mWavOut.writeFourCC("data");
			mDataLenPos = mWavOut.size();
			mWavOut.writeDWord(0);			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	private void fixWavHeader() {
		// size() counts every byte written, so one second at 16000 Hz gives 32000 sample bytes, a
		// total of 32046, mDataLen 32000 and mRiffLen 32038.
		mDataLen = mWavOut.size() - mDataLenPos - 4;
		mRiffLen = mWavOut.size() - mRiffLenPos - 4;
	
		RandomAccessFile f = null;
		byte[] intBuf = new byte[4];
		try {
			f = new RandomAccessFile(mFile, "rw");
			
			f.seek(mRiffLenPos);
			WavOutputStream.getDWordBytes(mRiffLen, intBuf);
			f.write(intBuf, 0, 4);
			
			f.seek(mFmtLenPos);
			WavOutputStream.getDWordBytes(mFmtLen, intBuf);
			f.write(intBuf, 0, 4);
			
			f.seek(mDataLenPos);
			WavOutputStream.getDWordBytes(mDataLen, intBuf);
			f.write(intBuf, 0, 4);
						
		} catch (IOException e) {
			// On failure the data length is reset to 0.
			mDataLen = 0;
		} 
		if (f != null)
			try {
				f.close();
			} catch (IOException e) {
			}
	}
	
}
