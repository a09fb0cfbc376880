/*
 * Owns the client's TCP connection to the remote-control server. open tries to connect up to three
 * times, one second apart, then starts a ClientConnectionThread that reads replies from the same
 * socket, while sendPacket writes outgoing packets on the caller's thread. A failed write or an
 * unusable connection goes through handleConnectionError, which closes the stream and socket and
 * then tells the parent activity.
 */
package com.ixnotec.rcclient;

import android.util.Log;

import com.bellatra.android.apps.tvremote.EbonyUIActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/** Holds the connection to the RC server. */
public class Connection {
    private static final String TAG = "TPV-Connection";
    private Socket mSocket;
    private OutputStream mOut;
    private String mHost = "127.0.0.1";
    private int mPort = 4321;
    private int retriesLeft = 3;
    private EbonyUIActivity mParent;

    /**
     * Only stores the target; no socket exists until open() is called, and these values replace
     * the field defaults.
     */
    public Connection(EbonyUIActivity parent, String host, int port) {
    	mParent = parent;
    	mHost = host;
    	mPort = port;
    }
    /**
     * Connects to the RC server.
     */
    public void open() {
        boolean connected = false;

    	// Reopening closes the old socket first; close also zeroes retriesLeft, which is why the
    	// count is reset right after.
    	if(mSocket != null){
     		close();
    	}
        retriesLeft = 3;

        while ((!connected) && (retriesLeft > 0)) {
            try {
                Log.i(TAG , "open new Socket");
                mSocket = new Socket(mHost, mPort);
                Log.i(TAG , "open new Socket mSocket" + mSocket);
                connected = true;
                Log.d(TAG, "Connected to Host IP: " + mHost + " Port: " + mPort);
            } catch (UnknownHostException e) {
                // An unresolvable host will not resolve on a retry, so the loop ends at once.
                retriesLeft = 0;
                Log.e(TAG, "Unknown host");
            } catch (IOException e) {
                // Logs the count before decrementing, so the attempts report 3, 2, 1; an
                // unreachable server costs about three seconds before open gives up.
                Log.d(TAG, "Could not get connection only " + retriesLeft
                        + " to try");
                retriesLeft--;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {}

                Log.e(TAG, e.getMessage());
            }
        }

        // If every attempt failed, mSocket is still null, no reader thread starts, the parent is
        // not told, and later sendPacket calls do nothing.
        if (mSocket != null) {
            try {
                mOut = mSocket.getOutputStream();
                // The reader shares this socket, so close() ends its loop through a read exception
                // or the isClosed check.
                ClientConnectionThread t = new ClientConnectionThread(mSocket);
                t.addListener(mParent);
                t.start();
            } catch (IOException e) {
                Log.e(TAG, "IO exception while reading socket stream");
                handleConnectionError();
            }
        }
    }

    /**
     * Closes connection to the RC server.
     */
    public void close() {
        try {
            if (mOut != null) {
                mOut.close();
                mOut = null;
            }
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
        } catch (IOException e) {
            Log.e(TAG, "Exception while closing the connection");
            Log.e(TAG, e.getMessage());
        }
        // Repeated because an IOException from mOut.close skips the socket branch.
        mSocket = null;
        // Stop any "open" retries in progress.
        retriesLeft = 0;
    }

    /**
     * The parent is notified only after close, so it sees mSocket already cleared.
     */
    public void handleConnectionError() {
        close();

        // Something happened with the connection
        // Time to notify the main activity that disconnect has happened
        mParent.handleConnectionError();
    }

    /**
     * Sends predefined packet to the server.
     * @param packet - byte array containing the message
     */
    public void sendPacket(byte[] packet) {
        // With no socket the packet is dropped; with a socket but no stream or connection it
        // counts as a connection error.
        if (mSocket != null) {
            if ((mOut == null) || (mSocket.isConnected() == false)) {
                handleConnectionError();
            } else {
                try {
                    mOut.write(packet);
                    Log.i(TAG, "sendPacket +packet==" + packet);
                } catch (IOException e) {
                    Log.e(TAG, "IO exception while writing into a socket");
                    handleConnectionError();
                }
            }
        }
    }

    /**
     * Socket.isConnected stays true once a connection was made, even after the peer leaves; only
     * close(), which clears mSocket, makes this false.
     */
    public boolean voiceisconnect() {
    	boolean socketState = false;

    	if (mSocket != null) {
        	socketState = mSocket.isConnected(); 
        }

		return socketState;
    }
}
