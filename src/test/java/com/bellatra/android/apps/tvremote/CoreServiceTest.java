/*
 * Checks that CoreService turns each reply it gets from the TV into one app broadcast carrying the
 * reply's data. The test feeds eight replies directly to the service's receiver methods and then
 * reads the broadcasts the application sent, in order. Each index in the broadcast list lines up
 * with one call, so adding or reordering calls shifts every assertion after it.
 */
package com.bellatra.android.apps.tvremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bellatra.android.apps.tvremote.protocol.ProtocolConstants;
import com.google.anymote.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    @Test
    public void theTvsRepliesBecomeTheBroadcastsTheScreensListenFor() {
        CoreService service = Robolectric.setupService(CoreService.class);
        // A FAILURE fling result becomes the onflingresult broadcast with the ".fail" result
        // string (index 0).
        service.onReceivedFlingRes(new Messages.FlingResult(Messages.FlingResult.Result.FAILURE), 1);
        service.onReceivedData(ProtocolConstants.COMMAND_PULL_URL, "http://127.0.0.1/tv");
        service.onReceivedData(ProtocolConstants.ENABLE_MYREMOTE_SENSOR_SUC, "");
        // The payload "4,1" is split into the sensor type 4 and the rate 1, as the register
        // broadcast at index 3 shows.
        service.onReceivedData(ProtocolConstants.NEED_SENSOR_DATA, "4,1");
        service.onReceivedData(ProtocolConstants.NOT_NEED_SENSOR_DATA, "");
        // The XMIC JSON with a State field becomes a broadcast whose action and extra are both
        // "State"; the one with Brightness 7 becomes a "Brightness" broadcast carrying 7.
        service.onReceivedData(XMICCommand.COMMAND_OF_XMIC, "{\"Action\":1,\"State\":true}");
        service.onReceivedData(XMICCommand.COMMAND_OF_XMIC, "{\"Action\":3,\"Brightness\":7}");
        // The TV info JSON is passed through unchanged as the SystemInfo extra.
        service.onReceivedData(ProtocolConstants.COMMAND_GET_TVINFO, "{\"Name\":\"TV\"}");

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Eight calls give eight broadcasts, so every handled reply type sends exactly one.
        assertEquals(8, sent.size());
        assertEquals("com.xmic.remote.onflingresult", sent.get(0).getAction());
        assertEquals("com.xmic.remote.onflingresult.fail", sent.get(0).getStringExtra("com.xmic.remote.result"));
        assertEquals("http://127.0.0.1/tv", sent.get(1).getStringExtra("com.xmic.remote.pulledurl.key"));
        assertEquals("com.xmic.remote.sensorenable.suc",
                sent.get(2).getStringExtra("com.xmic.remote.sensorenable.key"));
        assertEquals("com.xmic.remote.sensor.regis", sent.get(3).getAction());
        assertEquals(4, sent.get(3).getIntExtra("com.xmic.remote.sensorregi.type", -1));
        assertEquals(1, sent.get(3).getIntExtra("com.xmic.remote.sensorregi.rate", -1));
        assertEquals("com.xmic.remote.sensor.unregis", sent.get(4).getAction());
        assertEquals("State", sent.get(5).getAction());
        assertTrue(sent.get(5).getBooleanExtra("State", false));
        assertEquals("Brightness", sent.get(6).getAction());
        assertEquals(7, sent.get(6).getIntExtra("Brightness", 0));
        assertEquals("com.tpvaoc.smarttv.gettvinfo", sent.get(7).getAction());
        assertEquals("{\"Name\":\"TV\"}", sent.get(7).getStringExtra("SystemInfo"));
    }
}
