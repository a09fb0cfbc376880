package com.bellatra.android.apps.tvremote.myremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.Host;
import com.bellatra.android.apps.tvremote.R;
import com.bellatra.android.apps.tvremote.RemoteDevice;
import com.google.anymote.Key;

import static com.bellatra.android.apps.tvremote.Host.waitFor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.TimerTask;

import standin.tv.RemoteTv;

@RunWith(RobolectricTestRunner.class)
public class DeviceConnectActivityTest {

    private RemoteTv tv;
    /**
     * Null until open() runs; teardown pauses it only when a test opened a screen.
     */
    private ActivityController<DeviceConnectActivity> screen;

    @Before
    public void startTheTvAndTheService() throws Exception {
        tv = new RemoteTv("Test TV", "3", 0, 0);
        tv.start();
        // Read by the activity's device finder when it starts searching, so it must be set before
        // any screen opens.
        System.setProperty("tvremote.discovery.port", String.valueOf(tv.discoveryPort()));
        // the host's part: binding the service that the activities bind
        Host.bindCoreService();
    }

    @After
    public void stopTheTv() {
        tv.stop();
        // Cleared so that a later test class does not search the port of a stopped TV.
        System.clearProperty("tvremote.discovery.port");
        if (screen != null) {
            screen.pause(); // stops the device finder
        }
    }


    private DeviceConnectActivity open() {
        screen = Robolectric.buildActivity(DeviceConnectActivity.class).setup();
        return screen.get();
    }

    /** Opens the screen, waits for the TV in the list and picks it: the TV asks for its PIN. */
    private DeviceConnectActivity pickTheTv() throws InterruptedException {
        DeviceConnectActivity activity = open();
        pick(activity, "Test TV");
        return activity;
    }

    /** Waits for the named TV in the found list and taps it: the TV asks for its PIN. */
    private void pick(DeviceConnectActivity activity, String name) throws InterruptedException {
        ListView found = (ListView) activity.findViewById(R.id.TV_device_list);
        // Replies arrive asynchronously, so this polls the list, and the position is looked up
        // again at tap time because the list can change in between.
        waitFor(() -> position(found, name) >= 0);
        // The list's click listener is given no view, only the position of the named TV.
        found.performItemClick(null, position(found, name), 0);
        // The pairing dialog showing marks the TV's request for a PIN.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    /**
     * Returns the index of the first RemoteDevice with exactly this name, or -1 when none is
     * listed yet.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((RemoteDevice) list.getItemAtPosition(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The network's part: passes the finder's request on to each TV and their answers back. */
    private static void relay(DatagramSocket network, int... tvs) {
        // One buffer is reused for every packet; a datagram longer than 1024 bytes is cut to that
        // length.
        byte[] buffer = new byte[1024];
        // Holds the address of the last requester; TV answers are sent there.
        SocketAddress finder = null;
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                network.receive(packet);
                // A packet from a TV port is an answer and goes back to the finder; anything else
                // counts as a request and is copied to every TV. With TVs on ports A and B, a
                // request from F goes to A and B, and A's reply goes back to F.
                if (Arrays.stream(tvs).anyMatch(port -> port == packet.getPort())) {
                    packet.setSocketAddress(finder);
                    network.send(packet);
                } else {
                    finder = packet.getSocketAddress();
                    for (int port : tvs) {
                        packet.setPort(port);
                        network.send(packet);
                    }
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    @Test
    public void findsPairsConnectsAndSendsAKey() throws Exception {
        DeviceConnectActivity activity = pickTheTv();
        // The PIN is read from the TV when it is entered, because the TV picks it only when it
        // asks.
        Host.enterPin(tv::pin);
        waitFor(activity::getIsConnected);
        // The TV just paired with is first in the recently connected list, and the recent list
        // view shows that single entry.
        assertEquals("Test TV", activity.getConnectionManager().getRecentlyConnected().get(0).getName());
        ListView recent = (ListView) activity.findViewById(R.id.connected_device_list);
        assertEquals(1, recent.getCount());

        activity.getCommands().keyPress(Key.Code.KEYCODE_VOLUME_UP);
        // A key press sends DOWN then UP, so once UP has arrived DOWN must already be in the log.
        waitFor(() -> tv.received().contains("key KEYCODE_VOLUME_UP UP"));
        assertTrue(tv.received().contains("key KEYCODE_VOLUME_UP DOWN"));
    }

    @Test
    public void pickingTheOtherTvWhileConnectedMovesTheKeysToIt() throws Exception {
        RemoteTv other = new RemoteTv("Other TV", "3", 0, 0);
        other.start();
        try (DatagramSocket network = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The relay thread ends when the try block closes the socket and receive throws.
            new Thread(() -> relay(network, tv.discoveryPort(), other.discoveryPort())).start();
            // The finder now asks the relay instead of one TV, so both TVs answer and are listed.
            System.setProperty("tvremote.discovery.port", String.valueOf(network.getLocalPort()));
            DeviceConnectActivity activity = pickTheTv();
            Host.enterPin(tv::pin);
            waitFor(activity::getIsConnected);

            // Forgets the first TV's dialog so that pick() waits for the second TV's pairing
            // dialog.
            ShadowAlertDialog.reset(); // the first TV's pairing dialog
            pick(activity, "Other TV");
            Host.enterPin(other::pin);
            waitFor(() -> activity.getIsConnected()
                    && activity.getConnectionManager().getRecentlyConnected().get(0).getName().equals("Other TV"));
            // No dialog from either pairing is left on screen after the switch.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

            activity.getCommands().keyPress(Key.Code.KEYCODE_VOLUME_UP);
            Host.waitForLines(other, "key KEYCODE_VOLUME_UP DOWN", "key KEYCODE_VOLUME_UP UP");
            // After the switch the first TV receives no key lines at all.
            assertFalse(tv.received().stream().anyMatch(line -> line.startsWith("key")));
        } finally {
            other.stop();
        }
    }

    @Test
    public void aWrongPinIsRefused() throws Exception {
        DeviceConnectActivity activity = pickTheTv();
        // Always a different PIN from the TV's: "1111" when the TV's is "0000", and "0000"
        // otherwise.
        Host.enterPin(() -> tv.pin().equals("0000") ? "1111" : "0000");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.pairing_failed_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getIsConnected());
        // A failed pairing leaves the activity's result as RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void refreshingDropsTheConnectionSoNothingIsSent() throws Exception {
        DeviceConnectActivity activity = pickTheTv();
        Host.enterPin(tv::pin);
        waitFor(activity::getIsConnected);

        activity.findViewById(R.id.refresh_icon).performClick();
        // Runs the work the refresh posted, so the disconnect is done before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getIsConnected());
        activity.getCommands().keyPress(Key.Code.KEYCODE_MUTE);
        // Waits until the TV has logged the disconnect, then checks that the MUTE press sent after
        // it never arrived.
        waitFor(() -> tv.received().stream().anyMatch(line -> line.startsWith("disconnected")));
        assertFalse(tv.received().contains("key KEYCODE_MUTE DOWN"));
    }

    @Test
    public void showsTheNotFoundMessageWhenNoTvAnswers() throws Exception {
        // The socket receives the finder's requests but never answers, so the found list stays
        // empty.
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            System.setProperty("tvremote.discovery.port", String.valueOf(silent.getLocalPort()));
            DeviceConnectActivity activity = open();
            shadowOf(Looper.getMainLooper()).idle();
            TextView notFound = (TextView) activity.findViewById(R.id.device_not_found);
            // While the search is running, the not-found message is hidden.
            assertEquals(View.INVISIBLE, notFound.getVisibility());

            // what the 30 s timer runs
            Field task = DeviceConnectActivity.class.getDeclaredField("mFinderTimerTask");
            // The task field is private, so reflection reads it; running it directly avoids
            // waiting for the timer.
            task.setAccessible(true);
            ((TimerTask) task.get(activity)).run();
            // Lets the main looper run what the task posted, which shows the not-found message.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, notFound.getVisibility());
            assertEquals(activity.getString(R.string.finder_no_devices), notFound.getText().toString());
        }
    }
}
