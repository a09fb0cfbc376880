package com.bellatra.android.apps.tvremote;

import static com.bellatra.android.apps.tvremote.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.bellatra.android.appps.exception.ExceptionHandler;
import com.bellatra.android.appps.exception.ExceptionLogger;
import com.bellatra.android.apps.tvremote.share.DlnaDeviceInfo;
import com.bellatra.android.apps.tvremote.share.MediaFileInfoParcel;
import com.bellatra.android.apps.tvremote.share.SharePlayerInterface;
import com.bellatra.android.apps.tvremote.share.SimplyShareImpl;
import com.bellatra.android.apps.tvremote.share.SimplyShareInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import org.telvofen.dlna.Manifest;

import standin.tv.DlnaTv;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application as the manifest starts it: its crash handler, and the org.telvofen control point
 * (SimplyShareImpl, ControlPointManager, its services and content providers, SharePlayer) against the
 * TV stand-in's DLNA server and renderer on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRemoteApplicationTest {
    private static final String TV = "Living room TV";

    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private MyRemoteApplication app;
    private DlnaTv tv;
    /**
     * Starts empty so that stopAll has nothing to unbind in tests that never boot the control
     * point; bootControlPoint replaces it with the bound controllers.
     */
    private List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void startTv() throws Exception {
        Host.ssdpOnFreePorts(1);
        // The root gets Empty, Music and picture.png; the browse tests expect them in that order,
        // so picture.png is at index 2 and Music at index 1.
        Files.write(media.newFile("picture.png").toPath(), new byte[] {1, 2, 3});
        media.newFolder("Empty");
        media.newFolder("Music");
        // Music's only child, which is why the browse test expects ChildCount 1 for Music.
        Files.write(media.newFile("Music/song.mp3").toPath(), new byte[] {4, 5, 6});
        tv = new DlnaTv(media.getRoot(), TV);
        tv.start();
        // The application instance Robolectric built from the manifest, already started before the
        // test body runs.
        app = (MyRemoteApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopAll() {
        Host.clearSettings();
        // Drops any Screen a SharePlayer test set, so later player reports do not go to a finished
        // test's recorder.
        app.getSharePlayer().setCallBack(null);
        app.releaseDlnaImpl();
        for (ServiceController<?> service : services) {
            // Each bound service is unbound before it is destroyed.
            service.unbind().destroy();
        }
        tv.stop();
    }

    /** The host's part, then the TV's server and renderer in the application's lists. */
    private SimplyShareImpl bootControlPoint() throws Exception {
        // Kept in the field so stopAll unbinds exactly these controllers.
        services = Host.bootControlPoint();
        SimplyShareImpl dlna = app.getDlnaImpl();
        // Discovery is asynchronous, so this polls until the TV appears in both the server list
        // and the renderer list.
        waitFor(() -> named(dlna.getDmsList()) != null && named(dlna.getDmrList()) != null);
        return dlna;
    }

    /**
     * Returns the first device called TV, or null while the TV has not been found yet, which is
     * what the waitFor conditions test for.
     */
    private static DlnaDeviceInfo named(List<DlnaDeviceInfo> devices) {
        // the control point's threads fill these lists while we read them
        for (DlnaDeviceInfo d : new ArrayList<>(devices)) {
            // Entries may be null and are skipped; the name comparison is exact and
            // case-sensitive.
            if (d != null && TV.equals(d.Name)) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void startInstallsTheCrashHandlerAndFindsTheTv() throws Exception {
        // Checked before anything else in the test, so the handler comes from application start
        // alone.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        SimplyShareImpl dlna = bootControlPoint();
        assertNotNull(named(dlna.getDmsList()).udn);
        assertNotNull(named(dlna.getDmrList()).udn);
    }

    @Test
    public void aCrashIsWrittenToTheExceptionLog() throws Exception {
        // External storage is reported mounted before the crash; the log is then read back from
        // the file name the logger gives.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker failed");
        }, "worker");
        worker.start();
        // join returns only after the thread has died, so the uncaught-exception handler has
        // already handled the crash by the time the log is read.
        worker.join();
        String log = new String(Files.readAllBytes(new File(ExceptionLogger.getInstance(app).getFileName()).toPath()));
        // The expected entry is "thread <thread name>: <exception class>: <message>"; the whole
        // log is the failure message when it is missing.
        assertTrue(log, log.contains("thread worker: java.lang.IllegalStateException: worker failed"));
    }

    @Test
    public void providersListTheServerAndBrowseItsRoot() throws Exception {
        // Each of the three providers is resolved by authority, exactly as another package would
        // see it.
        for (String provider : List.of("DeviceListContentProvider", "BrowseContentProvider", "SearchContentProvider")) {
            // as another app on the phone finds it: open to it, behind the dlna provider's permissions
            ProviderInfo info = app.getPackageManager().resolveContentProvider("org.telvofen.dlna." + provider, 0);
            assertTrue(provider, info.exported);
            assertEquals(Manifest.permission.READ_DATABASE, info.readPermission);
            assertEquals(Manifest.permission.WRITE_DATABASE, info.writePermission);
        }
        // The TV server's UDN selects which device the browse URIs below ask.
        String udn = named(bootControlPoint().getDmsList()).udn;
        Cursor devices = app.getContentResolver().query(
                Uri.parse("content://org.telvofen.dlna.DeviceListContentProvider/devicelist"), null, null, null, null);
        List<String> names = new ArrayList<>();
        while (devices.moveToNext()) {
            names.add(devices.getString(devices.getColumnIndex("FriendlyName")));
        }
        assertEquals(List.of(TV), names);

        // ObjectId "0" is the root, and RequestedCount 10 is more than its three entries, so a
        // single page returns all of them.
        Cursor root = app.getContentResolver().query(Uri.parse("content://org.telvofen.dlna.BrowseContentProvider/browse/"
                + udn + "?ObjectId=\"0\"&RequestedCount=10&StartingIndex=0"), null, null, null, null);
        // Three rows in the order Empty, Music, picture.png; position 1 is Music and the row after
        // it is the picture.
        assertEquals(3, root.getCount());
        root.moveToPosition(1);
        assertEquals("Music", root.getString(root.getColumnIndex("Title")));
        assertEquals(1, root.getInt(root.getColumnIndex("ChildCount")));
        root.moveToNext();
        assertEquals("picture.png", root.getString(root.getColumnIndex("Title")));

        // A folder's object id is its name, so "Empty" browses that folder, which has no children
        // and gives no rows.
        Cursor empty = app.getContentResolver().query(Uri.parse("content://org.telvofen.dlna.BrowseContentProvider/browse/"
                + udn + "?ObjectId=\"Empty\"&RequestedCount=10&StartingIndex=0"), null, null, null, null);
        assertEquals(0, empty.getCount());
    }

    @Test
    public void theSearchProviderFindsAFileByPartOfItsName() throws Exception {
        // Created before the control point boots, inside a new folder, so it is found one level
        // below the root.
        Files.write(media.newFolder("Holiday").toPath().resolve("Sunny Beach.jpg"), new byte[] {7});
        String udn = named(bootControlPoint().getDmsList()).udn;
        // The search criteria go in the selection arguments; "beach" in lower case still has to
        // match "Sunny Beach.jpg".
        Cursor found = app.getContentResolver().query(Uri.parse("content://org.telvofen.dlna.SearchContentProvider/search/"
                + udn + "?ContainerID=\"0\"&RequestedCount=10&StartingIndex=0"), null, null,
                new String[] {"dc:title contains \"beach\""}, null);
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertEquals("Sunny Beach.jpg", found.getString(found.getColumnIndex("Title")));
        // The parent id is the folder's name, in the same way that browse ids are folder names.
        assertEquals("Holiday", found.getString(found.getColumnIndex("ParentId")));
        assertEquals(0, found.getInt(found.getColumnIndex("ErrorCode")));
    }

    /** Records what SharePlayer tells its screen. */
    private static class Screen implements SharePlayerInterface {
        /**
         * Written from SharePlayer's callbacks and read by waitFor on the test thread, so both
         * fields are volatile.
         */
        volatile String error;
        /**
         * Stays null until the first setPlayState call, which lets a test wait for the player's
         * first play-state report.
         */
        volatile Boolean playing;

        public void enableAllAction() {}
        public void disableAllAction() {}
        public void updateTime(String duration, String timeStamp) {}
        public void updateVol(int vol) {}
        public void setPlayState(boolean isPlay) { playing = isPlay; }
        public void setFileName(String fileName, int idx, int size) {}
        public void onError(String msg) { error = msg; }
        public void setNowPlayState(boolean isShow) {}
        public void exitPlay() {}
    }

    /** Browses the TV's root through SimplyShareImpl, as the share screen does. */
    private ArrayList<MediaFileInfoParcel> browseTvRoot(SimplyShareImpl dlna) throws Exception {
        // A server and a renderer are both chosen before browsing, because SharePlayer later plays
        // through the chosen renderer.
        dlna.onServerChangedByUser(named(dlna.getDmsList()));
        dlna.onRenderChangedByUser(named(dlna.getDmrList()));
        // The callback may add from another thread while waitFor reads, so a copy-on-write list is
        // used.
        List<List<MediaFileInfoParcel>> result = new CopyOnWriteArrayList<>();
        dlna.setCallBack(new SimplyShareInterface.DlnaCallBack() {
            public void onBrowseCompleted(List<MediaFileInfoParcel> files) { result.add(files); }
            public void onBrowseError() {}
            public void onRenderActionReturned(int actionType, int returnCode) {}
            public void onGetPositionReturn(String total, String current, int returnCode) {}
            public void onSelectedServerLost() {}
            public void onSelectedRenderLost() {}
        });
        // An item with id "0" stands for the server's root container.
        MediaFileInfoParcel root = new MediaFileInfoParcel();
        root.setId("0");
        dlna.browse(root);
        waitFor(() -> !result.isEmpty());
        // Only the first completed browse is returned, as a mutable copy that setPlayList accepts.
        return new ArrayList<>(result.get(0));
    }

    @Test
    public void sharePlayerPlaysAPictureOnTheTv() throws Exception {
        ArrayList<MediaFileInfoParcel> files = browseTvRoot(bootControlPoint());
        // Index 2 of the root listing is the picture, after Empty and Music.
        assertEquals("picture.png", files.get(2).getName());
        Screen screen = new Screen();
        app.getSharePlayer().setCallBack(screen);
        app.getSharePlayer().setPlayList(files, 2, 2);
        // The TV's transport state is polled until PLAYING; after that it must hold the browsed
        // item's URL as its current URI.
        waitFor(() -> "PLAYING".equals(tv.state()));
        assertEquals(files.get(2).getUrl(), tv.uri());
        assertEquals(null, screen.error);
    }

    @Test
    public void aFailedSetUrlShowsThePlayError() throws Exception {
        ArrayList<MediaFileInfoParcel> files = browseTvRoot(bootControlPoint());
        // The TV is stopped after browsing, so the list is valid but the renderer cannot be
        // reached when the player sets the URL.
        tv.stop();
        Screen screen = new Screen();
        app.getSharePlayer().setCallBack(screen);
        app.getSharePlayer().setPlayList(files, 2, 2);
        // Waits for the first play-state report; the player must have reported the error by then,
        // with playing set to false.
        waitFor(() -> screen.playing != null);
        assertEquals("The TV could not play this file (error -1)", screen.error);
        assertEquals(false, screen.playing);
    }
}
