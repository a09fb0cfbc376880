/*
 * Extends DataOutputStream with little-endian 16- and 32-bit writes and four-character chunk tags,
 * which WAV headers need because writeShort and writeInt write big-endian. Each method adds to the
 * inherited written counter, so size() gives the offset of the next byte.
 */
package com.ixnotec.rcclient.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class WavOutputStream extends DataOutputStream {

	/**
	 * A scratch buffer reused by every write, so one instance must not be written from several
	 * threads at once.
	 */
	private byte[] mBuf;
	
	public WavOutputStream(OutputStream out) {
		super(out);
		mBuf = new byte[4];
	}

	public void writeWord(int value) throws IOException {
		mBuf[0] = (byte)(value & 0xFF);
		mBuf[1] = (byte)((value >> 8) & 0xFF);
		// Writing to the wrapped stream directly bypasses DataOutputStream's own counting, so
		// written is advanced here.
		this.out.write(mBuf, 0, 2);
		written += 2;
	}
	
	public void writeDWord(int value) throws IOException {
		mBuf[0] = (byte)(value & 0xFF);
		mBuf[1] = (byte)((value >> 8) & 0xFF);
		mBuf[2] = (byte)((value >> 16) & 0xFF);
		mBuf[3] = (byte)((value >> 24) & 0xFF);
		this.out.write(mBuf, 0, 4);
		written += 4;
	}

	public void writeFourCC(String fourCC) throws IOException
	{
		// Only the low 8 bits of each char are kept, and a string shorter than four characters
		// makes charAt throw.
		mBuf[0] = (byte)fourCC.charAt(0);
		mBuf[1] = (byte)fourCC.charAt(1);
		mBuf[2] = (byte)fourCC.charAt(2);
		mBuf[3] = (byte)fourCC.charAt(3);
		this.out.write(mBuf, 0, 4);
		written += 4;
	}

	/**
	 * Static so fixWavHeader can encode size fields without a stream; for example, 32000 (0x7D00)
	 * becomes 00 7D 00 00.
	 */
	public static void getDWordBytes(int value, byte[] buf) 
	{
		buf[0] = (byte)(value & 0xFF);
		buf[1] = (byte)((value >> 8) & 0xFF);
		buf[2] = (byte)((value >> 16) & 0xFF);
		buf[3] = (byte)((value >> 24) & 0xFF);
	}
}
