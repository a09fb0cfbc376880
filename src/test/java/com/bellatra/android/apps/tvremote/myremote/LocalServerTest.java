/*
 * Runs the phone's own media server end to end. A fake MediaStore is filled with one picture and
 * one song, and Wi-Fi is connected through Host. SimplyShareData then starts the server, finds it
 * as its own control point, browses it, fetches the song over HTTP, renames the server and stops
 * it. Each server action is awaited by counting LOCAL_SERVER_ACTION_END broadcasts with a receiver
 * registered in setUp, so the counts 1, 2 and 3 mark start, rename and stop in that order.
 * Teardown destroys the Wi-Fi service, runs the main looper, and releases the DLNA implementation
 * and the singleton.
 */
package com.bellatra.android.apps.tvremote.myremote;

import static com.bellatra.android.apps.tvremote.Host.waitFor;
import static com.bellatra.android.apps.tvremote.myremote.SimplyShareDataTest.back;
import static com.bellatra.android.apps.tvremote.myremote.SimplyShareDataTest.open;
import static com.bellatra.android.apps.tvremote.myremote.SimplyShareDataTest.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.bellatra.android.apps.tvremote.Host;
import com.bellatra.android.apps.tvremote.MyRemoteApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.FakeMediaProvider;
import org.telvofen.dms.MediaServerManager;
import org.telvofen.dms.UPnPMSService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The phone's local media server as the setup screen turns it on, renames it and turns it off through
 * SimplyShareData, and as the share view's control point finds and browses it, on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<UPnPMSService> wifi;
    private SimplyShareData data;
    /**
     * Counts the action-end broadcasts; the test waits for each next count, so it relies on
     * exactly one broadcast per server action.
     */
    private int actionEnds = 0;

    @Before
    public void setUp() throws Exception {
        // This is called before anything else in the test, so the local server's SSDP traffic uses
        // free ports.
        Host.ssdpOnFreePorts(1);
        // the phone's MediaStore holds a picture and a song
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "picture.png", "image/png", new byte[] {1, 2, 3});
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.mp3", "audio/mpeg", new byte[] {4, 5, 6});
        data = SimplyShareData.getInstance(app);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actionEnds++;
            }
        }, new IntentFilter(constType.LOCAL_SERVER_ACTION_END));
    }

    @After
    public void tearDown() {
        Host.clearSettings();
        if (wifi != null) {
            wifi.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((MyRemoteApplication) app).releaseDlnaImpl();
        SimplyShareData.releaseInstance();
    }

    private void insert(Uri collection, String name, String mime, byte[] bytes) throws Exception {
        // The extension is everything after the first dot, so "song.mp3" gives "mp3"; that
        // extension is then mapped to the given type in the shadowed MimeTypeMap.
        String extension = name.substring(name.indexOf('.') + 1);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(extension, mime);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // The new row's URI is queried back for its DATA column, the file path the provider gave
        // it. The bytes are written there so that a real file exists behind the row.
        try (Cursor row = app.getContentResolver().query(app.getContentResolver().insert(collection, values),
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            // The provider's path may point into folders that do not exist yet.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
        }
    }

    /**
     * Returns the "name" value of each discovered server in serverData order, so the equality
     * checks below also catch duplicates.
     */
    private List<Object> serverNames() {
        List<Object> names = new ArrayList<>();
        for (Map<String, Object> server : data.serverData) {
            names.add(server.get("name"));
        }
        return names;
    }

    @Test
    public void turnedOnItIsFoundBrowsedRenamedAndTurnedOff() throws Exception {
        wifi = Host.connectWifi(100);
        // it runs once the app has bound it; the user turns it on, as the setup screen does
        waitFor(() -> MediaServerManager.getInstance().isMSStarted());
        // Turns the server on only after the manager reports it running; the first action-end
        // broadcast marks the end of the start.
        data.startDms();
        waitFor(() -> actionEnds == 1);
        assertTrue(data.localServerStarted);
        assertFalse(data.localServerActionFailed);

        data.startDmc();
        // Waits until the only server found has the default name "MyDevice" and its three root
        // folders are fully loaded.
        waitFor(() -> serverNames().equals(asList("MyDevice")) && !data.isLoadingContent && data.contentData.size() == 3);
        assertEquals(asList("Music", "Video", "Image"), titles(data.contentData));
        // (Robolectric's MediaStore gives every file in each of its collections)
        open(data, "Music");
        assertEquals(asList("song"), titles(data.audioList));
        // The song's URL points at the local server, so reading it must give back exactly the
        // bytes written in setUp.
        try (InputStream song = new URL(data.audioList.get(0).getUrl()).openStream()) {
            assertArrayEquals(new byte[] {4, 5, 6}, song.readAllBytes());
        }
        // back reads the root again before Image is opened, as the share view does.
        back(data);
        open(data, "Image");
        assertEquals(asList("picture"), titles(data.pictureList));

        data.localServerName = "Phone";
        // The new name is applied on the server, and the second broadcast marks its end; discovery
        // only shows it after refreshDevice searches again.
        data.setLocalServerName();
        waitFor(() -> actionEnds == 2);
        data.refreshDevice(false);
        waitFor(() -> serverNames().equals(asList("Phone")));

        data.stopDms();
        waitFor(() -> actionEnds == 3);
        assertFalse(data.localServerStarted);
        // After the stop, a fresh search finds no server, so serverData empties.
        data.refreshDevice(false);
        waitFor(() -> data.serverData.isEmpty());
    }
}
