/*
 * Drives the main screen from the launcher with the TV servers DlnaTv and RemoteTv on loopback.
 * The first test checks the tiles and that the control tile starts EbonyUIActivity. The second
 * lets the share view find a DlnaTv serving a temporary folder, then plays a song and a slideshow,
 * checking play, pause, seek and slide changes against the state the TV reports. The third pushes
 * and pulls web pages through the online tab after pairing with a RemoteTv. open() and share() tap
 * away help overlays when they show, and teardown stops both TVs, clears settings, closes the
 * screen and releases the singleton.
 */
package com.bellatra.android.apps.tvremote.myremote;

import static com.bellatra.android.apps.tvremote.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.EbonyUIActivity;
import com.bellatra.android.apps.tvremote.Host;
import com.bellatra.android.apps.tvremote.R;
import com.bellatra.android.apps.tvremote.RemoteDevice;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.tv.DlnaTv;
import standin.tv.RemoteTv;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;

/** The main screen as the launcher starts it, with the TV stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class PHILIPSActivityTest {
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private ActivityController<? extends Activity> screen;
    private DlnaTv dlna;
    private RemoteTv remote;

    @After
    public void stop() {
        if (dlna != null) {
            dlna.stop();
        }
        if (remote != null) {
            remote.stop();
        }
        Host.clearSettings();
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        SimplyShareData.releaseInstance();
    }

    /** The host's part, then the launcher; the first start's help overlay is tapped away. */
    private Activity open() throws Exception {
        Host.bindCoreService();
        screen = Host.launch();
        Activity main = screen.get();
        View help = main.findViewById(R.id.main_help_view);
        // The overlay is tapped only when it shows, so the helper works whether or not this start
        // counts as the first.
        if (help.getVisibility() == View.VISIBLE) {
            help.performClick();
        }
        return main;
    }

    /** The share tile, and its help page tapped away. */
    private void share(Activity main) {
        // The share tile opens the share view inside the main screen; the share view's own help
        // page is handled the same way as the main overlay.
        main.findViewById(R.id.layout_smply).performClick();
        View help = main.findViewById(R.id.help_view);
        if (help.getVisibility() == View.VISIBLE) {
            help.performClick();
        }
    }

    private static void tap(View view) {
        // Sends a single ACTION_UP at (0, 0), timestamped now and with no DOWN before it, for the
        // views these tests reach through touch events rather than performClick.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theLauncherShowsTheMainScreensTiles() throws Exception {
        Activity main = open();
        assertTrue(main instanceof PHILIPSActivity);
        // All five tiles must be visible, and the share view stays hidden until its tile is
        // tapped.
        for (int tile : new int[] {R.id.layout_smply, R.id.layout_ctl, R.id.infor, R.id.setup, R.id.switch_to_connection}) {
            assertEquals(View.VISIBLE, main.findViewById(tile).getVisibility());
        }
        assertEquals(main.getString(R.string.no_render_selected), text(main, R.id.main_selected_render_name));
        assertEquals(View.GONE, main.findViewById(R.id.simplyshareView).getVisibility());
        main.findViewById(R.id.layout_ctl).performClick();
        // The control tile's start is only recorded, so the test checks the class named in the
        // intent.
        assertEquals(EbonyUIActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSongAndASlideshowPickedInTheShareViewPlayOnTheTv() throws Exception {
        Host.ssdpOnFreePorts(1);
        // The media root holds a Music folder with one song and two pictures of one byte each, and
        // DlnaTv serves them.
        new File(media.getRoot(), "Music").mkdirs();
        for (String name : new String[] {"Music/song.mp3", "Music/a.png", "Music/b.png"}) {
            Files.write(new File(media.getRoot(), name).toPath(), new byte[] {1});
        }
        dlna = new DlnaTv(media.getRoot(), "Test TV");
        dlna.start();

        Activity main = open();
        share(main);
        // Waits for the discovered renderer rows to show the TV; once they do, the main screen's
        // selected renderer name must show it too.
        waitFor(() -> text(main, R.id.itemtext).equals("Test TV") && text(main, R.id.render_item_name).equals("Test TV"));
        assertEquals("Test TV", text(main, R.id.main_selected_render_name));
        ListView folder = (ListView) main.findViewById(R.id.start_list);
        // The folder list must be visible and hold a Music row before it is clicked; the next wait
        // does the same for the song row inside Music.
        waitFor(() -> folder.getVisibility() == View.VISIBLE && shadowOf(folder).findIndexOfItemContainingText("Music") >= 0);
        shadowOf(folder).clickFirstItemContainingText("Music");
        waitFor(() -> folder.getVisibility() == View.VISIBLE && shadowOf(folder).findIndexOfItemContainingText("song.mp3") >= 0);
        assertEquals("Music", text(main, R.id.title_bar));
        shadowOf(folder).clickFirstItemContainingText("song.mp3");

        View player = main.findViewById(R.id.audio_play);
        assertEquals(View.VISIBLE, player.getVisibility());
        // a user waits for the wait dialog to go before the next tap
        SimplyShareData data = SimplyShareData.getInstance(main);
        // haveNewPlayAction turning false marks the end of the play action; the total time is read
        // back from the TV.
        waitFor(() -> !data.haveNewPlayAction && text(main, R.id.track_time_total).equals("00:03:00"));
        assertEquals("PLAYING", dlna.state());
        assertTrue(dlna.uri().endsWith("/Music/song.mp3"));
        assertEquals("song.mp3", text(main, R.id.track_title));

        ImageButton playPause = (ImageButton) player.findViewById(R.id.button_play_pause);
        playPause.performClick();
        waitFor(() -> !data.haveNewPlayAction);
        assertEquals("PAUSED_PLAYBACK", dlna.state());
        // The play and pause button shows level 0 once playback is paused.
        assertEquals(0, playPause.getDrawable().getLevel());

        SeekBar time = (SeekBar) player.findViewById(R.id.track_time);
        time.setProgress(50);
        // setProgress does not end a drag, so the listener's onStopTrackingTouch is called as a
        // user's drag would end. A progress of 50 on the 180 s track gives 90 s, that is
        // "00:01:30" on screen and 90000 ms at the TV.
        shadowOf(time).getOnSeekBarChangeListener().onStopTrackingTouch(time);
        waitFor(() -> text(main, R.id.track_time_passed).equals("00:01:30"));
        assertEquals(90000, dlna.position());
        assertEquals(50, time.getProgress());

        // back in the folder, a picture, then its slideshow: the button shows pause while it runs
        player.findViewById(R.id.back_text).performClick();
        // back_text leaves the player for the folder list, where the first picture is opened.
        shadowOf(folder).clickFirstItemContainingText("a.png");
        View pictures = main.findViewById(R.id.picture_display);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        waitFor(() -> !data.haveNewPlayAction && dlna.uri().endsWith("/Music/a.png"));
        ImageButton slideshow = (ImageButton) pictures.findViewById(R.id.button_play_pause);
        assertEquals(0, slideshow.getDrawable().getLevel());
        slideshow.performClick();
        // Starting the slideshow moves straight to the next picture, b.png, and sets isPlay; the
        // button then shows level 1.
        waitFor(() -> !data.haveNewPlayAction && dlna.uri().endsWith("/Music/b.png") && data.isPlay);
        assertEquals(1, slideshow.getDrawable().getLevel());
        // Advancing the main looper by one interval fires the next slide, which wraps from b.png
        // back to a.png.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(data.slideShowInterval));
        waitFor(() -> !data.haveNewPlayAction && dlna.uri().endsWith("/Music/a.png"));
        assertEquals(1, slideshow.getDrawable().getLevel());
        slideshow.performClick();
        assertEquals(0, slideshow.getDrawable().getLevel());
        // After the slideshow is paused, a full interval passes and the TV still shows a.png.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(data.slideShowInterval));
        assertTrue(dlna.uri().endsWith("/Music/a.png"));
    }

    @Test
    public void theOnlineTabPushesThePageToTheTvAndPullsTheTvsPage() throws Exception {
        Host.ssdpOnFreePorts(1); // the share view searches
        remote = new RemoteTv("Test TV", "3", 0, 0);
        remote.start();
        // After launch, the connection manager's target is set from RemoteTv's port, version and
        // MAC, so no discovery is needed to reach it.
        Activity main = open();
        ((PHILIPSActivity) main).getConnectionManager().setTarget(new RemoteDevice("Test TV",
                InetAddress.getLoopbackAddress(), remote.remotePort(), remote.version(), remote.mac()));
        share(main);
        // The online tab reacts to the touch event that tap sends.
        tap(main.findViewById(R.id.btn_online));
        assertEquals(View.VISIBLE, main.findViewById(R.id.push_url_view).getVisibility());

        EditText address = (EditText) main.findViewById(R.id.address);
        address.setText("http://127.0.0.1/page");
        // go loads the typed address into the page's WebView.
        tap(main.findViewById(R.id.go));
        WebView page = (WebView) main.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1/page", shadowOf(page).getLastLoadedUrl());
        page.performLongClick();
        tap(main.findViewById(R.id.push_url_btn));

        // the first connection pairs: the TV shows a PIN that the user types in
        Host.enterPin(remote::pin);
        // The page counts as pushed once the RemoteTv has received the fling command with the
        // page's URL; the touchpad then shows.
        waitFor(() -> remote.received().contains("fling http://127.0.0.1/page"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.c2_touchpad).getVisibility());

        address.setText("http://127.0.0.1/other");
        // Pulling replaces the typed address with the TV's current page, the one pushed earlier,
        // and loads it again.
        main.findViewById(R.id.c2_tap_pull_url).performClick();
        waitFor(() -> address.getText().toString().equals("http://127.0.0.1/page"));
        assertEquals("http://127.0.0.1/page", shadowOf(page).getLastLoadedUrl());

        // a bookmark picked in the bookmarks screen comes back to the page
        tap(main.findViewById(R.id.bookmark_icon));
        // The bookmarks screen's answer is faked by handing back a selectUrl extra to the recorded
        // request.
        Intent bookmarks = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(bookmarks, Activity.RESULT_OK, new Intent().putExtra("selectUrl", "http://127.0.0.1/saved"));
        assertEquals("http://127.0.0.1/saved", shadowOf(page).getLastLoadedUrl());
        // words go to the search engine, encoded
        address.setText("tv remote");
        tap(main.findViewById(R.id.go));
        // Words that are not an address go to the search URL, with the space encoded as %20.
        assertEquals("http://www.baidu.com/s?wd=tv%20remote", shadowOf(page).getLastLoadedUrl());
    }
}
