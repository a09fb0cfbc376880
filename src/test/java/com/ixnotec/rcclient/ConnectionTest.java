/*
 * Starts a VoiceTv built with 0 on loopback, connects to the port it reports, and opens the
 * Connection twice without closing it. It checks that the connection still reports itself
 * connected and that the TV side saw "connected" twice.
 */
package com.ixnotec.rcclient;

import static com.bellatra.android.apps.tvremote.Host.waitFor;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;

import standin.tv.VoiceTv;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /** The remote screen opens its connection again when it is turned, over the open socket. */
    @Test
    public void openingAgainOverAnOpenSocketConnectsAgain() throws Exception {
        VoiceTv voice = new VoiceTv(0);
        voice.start();
        try {
            Connection connection = new Connection(null, InetAddress.getLoopbackAddress().getHostAddress(), voice.port());
            connection.open();
            connection.open();
            assertTrue(connection.voiceisconnect());
            // Two "connected" entries mean each open reached the TV; the count is awaited rather
            // than asserted at once.
            waitFor(() -> voice.received().stream().filter("connected"::equals).count() == 2);
        } finally {
            // Stopping in finally releases the TV's port even when an assertion fails.
            voice.stop();
        }
    }
}
