/*
 * Runs on its own thread, reading bytes from an already connected socket and feeding them to a
 * ClientDecoder that rebuilds protocol packets across reads. Each completed packet comes back
 * through onPacketParsingComplete on this same thread, which passes the server's allow-recording
 * and stop-recording commands to the parent set by addListener. The read loop ends at end of
 * stream, on a read error, or once the socket is closed; this thread never closes the socket
 * itself.
 */
package com.ixnotec.rcclient;

import android.util.Log;

import com.bellatra.android.apps.tvremote.EbonyUIActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Handles client connections.
 */
public class ClientConnectionThread extends Thread implements ClientDecoder.ClientDecoderListener {
    private static final String TAG = "TPV-ClientConnectionThread";
    private EbonyUIActivity mParent;
    /**
     * Connection socket.
     */
    private Socket mSocket = null;
    /**
     * Buffer for reading data from the socket.
     */
    private byte[] mBuf = new byte[2000];

    /**
     * Creates a new ClientConnectionThread object.
     * @param connection - Connection socket.
     */
    public ClientConnectionThread(Socket connection) {
        super("ConnectionThread");
        mSocket = connection;
    }

    /**
     * Must be called before start(), because the allow and stop packet handlers call the parent
     * directly.
     */
    public void addListener(EbonyUIActivity parent) {
        mParent = parent;
    }

    /**
     * Performs the basic thread functionality.
     */
    @Override
    public void run() {
        boolean isEOS = false;

        // One decoder serves the whole connection; it keeps partial-packet state between write
        // calls, so a packet split across two reads is still decoded.
        ClientDecoder parser = new ClientDecoder();
        parser.registerCallback(this);

        while (!isEOS && mSocket.isConnected() && !mSocket.isClosed()) {
            // Read the data from the socket stream
            try {
                InputStream in = mSocket.getInputStream();
                // read blocks until some bytes arrive and may fill only part of the buffer; -1
                // means the peer has closed its side.
                int numBytes = in.read(mBuf);

                logBuf(mBuf, numBytes);
                // Unless the End Of the Stream (EOS) signal has been
                // received keep parsing the incoming data, otherwise
                // stop reading on this end
                if (numBytes != -1) {
                    // Only the first numBytes of the reused buffer are valid, and the decoder
                    // consumes them all before the next read overwrites mBuf.
                    parser.write(mBuf, numBytes);
                } else
                    isEOS = true;
            } catch (IOException e) {
                Log.e(TAG, "Error reading from the socket");
                Log.e(TAG, String.valueOf(e.getMessage()));
                isEOS = true;
            }
        }
    }

    /**
     * Bytes print as signed values, so 200 appears as -56; three bytes 1,0,5 log as "Received 3
     * bytes: 1,0,5,", and -1 logs "EOS" followed by "Received -1 bytes: ".
     */
    private void logBuf(byte[] buf, int numBytes) {
        String logString = "Received " + numBytes + " bytes: ";

        if (numBytes == -1) {
            Log.d(TAG, "EOS");
        } else {
            for (int i = 0; i < numBytes; i++) {
                logString += buf[i] + ",";
            }
        }

        Log.d(TAG, logString);
    }

    /**
     * Runs inside parser.write on the reading thread, not the UI thread; a refusal is only logged,
     * while allow and stop reach the parent's handlers.
     */
    @Override
    public void onPacketParsingComplete(
            RemoteControlProtocol.Packet packet) {

        Log.d(TAG, "new packet received: " + packet.toString());
        if(packet.type==RemoteControlProtocol.PacketType.SERVER_NOT_ALLOW_TO_START_RECORDING){
        	Log.d(TAG, "Sorry, Start Recording is refused by server.");
        } else if(packet.type==RemoteControlProtocol.PacketType.SERVER_ALLOW_TO_START_RECORDING){
        	mParent.onstartRecordingCommandReceived();
        	Log.d(TAG, "Very good, Start Recording is accepted by server.");
        } else if(packet.type==RemoteControlProtocol.PacketType.SERVER_WISH_TO_STOP_RECORDING){
        	Log.d(TAG, "OK, Stop record by the request of Server.");
        	mParent.onstopRecordingCommandReceived();
        } else {
        	Log.d(TAG, "Sorry, we receive a unknown command.");
        }
    }

    @Override
    public void onDecoderError() {
    }

}
