package com.bellatra.android.apps.tvremote;

import static com.bellatra.android.apps.tvremote.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.bellatra.android.apps.tvremote.browser.BookmarkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.tv.RemoteTv;
import standin.tv.VoiceTv;

/** The remote screen's browser and voice (phase 3 TVs have both), with the TV stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class EbonyUIBrowserVoiceTest {
    /**
     * Started before each test and stopped after it; it records every line the remote sends, which
     * the tests search.
     */
    private RemoteTv tv;
    /**
     * Only the voice test creates it, so teardown checks for null.
     */
    private VoiceTv voice;
    /**
     * Set by open(); it stays null if a test fails before opening, which teardown allows for.
     */
    private ActivityController<EbonyUIActivity> screen;
    private EbonyUIActivity activity;

    @Before
    public void startTheTv() throws Exception {
        // Version "3" makes this a phase 3 TV, the kind whose remote screen offers the browser and
        // voice buttons.
        tv = new RemoteTv("Test TV", "3", 0, 0);
        tv.start();
    }

    @After
    public void stopAll() {
        tv.stop();
        if (voice != null) {
            voice.stop();
        }
        // ShadowAudioRecord keeps its source statically, so it is cleared to keep the next test
        // from reading this one's fake microphone.
        ShadowAudioRecord.clearSource();
        if (screen != null) {
            // The activity goes through pause, stop and destroy so its connections close before
            // the next test starts its own TV.
            screen.pause().stop().destroy();
        }
    }

    /** Opens the remote for a phase 3 TV, paired, and closes its info panel. */
    private void open() throws InterruptedException {
        screen = Host.pair(tv, EbonyUIActivity.class);
        activity = screen.get();
        // Waiting for both the layout and the visible info pad keeps the back press from landing
        // before the panel appears.
        waitFor(() -> activity.findViewById(R.id.ScrollLayoutTest) != null
                && activity.findViewById(R.id.c3_tvInfoPad).getVisibility() == View.VISIBLE);
        // Back closes the info panel rather than the screen, which leaves the remote's buttons
        // reachable.
        activity.onBackPressed();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** Types an address in the browser and taps Go. */
    private void go(String address) {
        ((EditText) view(R.id.address)).setText(address);
        view(R.id.go).performClick();
    }

    private String loaded() {
        // The shadow remembers the last URL handed to the WebView, so tests see the page the
        // browser asked for without any network.
        return shadowOf((WebView) view(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void theBrowserPushesItsPageToTheTvAndPullsTheTvsPage() throws Exception {
        open();
        view(R.id.ImageButton_browser).performClick();
        View browser = view(R.id.e_browser_view);
        assertEquals(View.VISIBLE, browser.getVisibility());
        go("http://127.0.0.1/page");
        assertEquals("http://127.0.0.1/page", loaded());

        // The long press on the page brings up the push button that is clicked next.
        view(R.id.web_view).performLongClick();
        view(R.id.push_url_btn).performClick();
        // The browser hides once the push has gone out, so this wait also covers the fling line
        // reaching the TV.
        waitFor(() -> browser.getVisibility() == View.INVISIBLE);
        assertTrue(tv.received().contains("fling http://127.0.0.1/page"));
        assertEquals(View.VISIBLE, view(R.id.c2_touchpad).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.c2_tap_pull_url).getVisibility());

        EditText address = (EditText) view(R.id.address);
        // The field is first changed to another address, so the wait below passes only once
        // pulling has replaced it with the TV's page.
        address.setText("http://127.0.0.1/other");
        view(R.id.c2_tap_pull_url).performClick();
        waitFor(() -> address.getText().toString().equals("http://127.0.0.1/page"));
        assertEquals(View.VISIBLE, browser.getVisibility());
        assertEquals(View.GONE, view(R.id.c2_touchpad).getVisibility());
        assertEquals("http://127.0.0.1/page", loaded());

        // back from another screen, an address that the TV can't open: the phone says so, once
        screen.pause().resume();
        view(R.id.web_view).performLongClick();
        // An address without a scheme is refused, so the push fails and the browser stays visible.
        address.setText("127.0.0.1/page");
        view(R.id.push_url_btn).performClick();
        String fail = activity.getString(R.string.send_url_to_tv_fail);
        waitFor(() -> fail.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals(View.VISIBLE, browser.getVisibility());
        // Counting every shown alert with the failure title, not just the latest one, catches a
        // second copy of the dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && fail.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count());
    }

    @Test
    public void aBookmarkOpenedFromTheBookmarksLoadsInTheBrowser() throws Exception {
        open();
        view(R.id.ImageButton_browser).performClick();
        // Text that is not an address becomes a search, with its space encoded as %20 in the
        // query.
        go("tv remote");
        assertEquals("http://www.baidu.com/s?wd=tv%20remote", loaded());
        go("http://127.0.0.1/news");
        WebView page = (WebView) view(R.id.web_view);
        // Only a title is delivered to the chrome client and no icon callback is made, so the page
        // is bookmarked without an icon.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "News"); // no icon arrives

        view(R.id.bookmark_icon).performClick(); // saves the page for the bookmarks screen
        // The bookmark button starts the bookmarks screen for a result and passes the current page
        // under CURR_URL.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("http://127.0.0.1/news", request.getStringExtra(EbonyUIActivity.CURR_URL));

        // the bookmarks screen hands back the bookmark that the user tapped
        go("http://127.0.0.1/other");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(BookmarkActivity.BOOKMARK_SELECT_URL, "http://127.0.0.1/news"));
        assertEquals("http://127.0.0.1/news", loaded());
    }

    @Test
    public void aVoiceRequestStreamsTheMicsAudioToTheTv() throws Exception {
        AtomicInteger reads = new AtomicInteger();
        // Each read fills the requested span with the value 1000 and is counted, so the number of
        // chunks sent can be checked against the number of reads.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                Arrays.fill(audio, offset, offset + size, (short) 1000);
                reads.incrementAndGet();
                try {
                    Thread.sleep(10); // the mic's pace
                } catch (InterruptedException e) {
                    // An interrupted read returns 0 samples instead of the full size.
                    return 0;
                }
                return size;
            }
        });
        voice = new VoiceTv(4321); // the port the remote screen opens
        voice.start();
        open();
        // The screen connects to the voice port when it opens; the mic is tapped only after the TV
        // has logged that connection.
        waitFor(() -> voice.received().contains("connected"));
        view(R.id.c2_mic_icon).performClick();
        assertEquals(View.VISIBLE, view(R.id.c2_voice_control).getVisibility());

        // the TV answers 101, the phone streams until the TV's 103 and ends the audio
        waitFor(() -> view(R.id.c2_voice_control).getVisibility() == View.GONE
                && voice.received().stream().anyMatch(line -> line.startsWith("audio end")));
        List<String> lines = voice.received();
        String end = lines.get(lines.size() - 1);
        // The last three lines must be the mic key, the audio start and the end summary, so
        // nothing may reach the TV after the end.
        assertEquals(Arrays.asList("key mic", "audio start", end), lines.subList(lines.size() - 3, lines.size()));
        Matcher counts = Pattern.compile("audio end: (\\d+) chunks, (\\d+) bytes").matcher(end);
        assertTrue(end, counts.matches());
        int chunks = Integer.parseInt(counts.group(1));
        // The upper bound holds because no chunk can be sent without a read to fill it.
        assertTrue(end, chunks >= 25 && chunks <= reads.get()); // a second of audio, each chunk sent once
        // Every chunk carries 1280 bytes, so for example 30 chunks must report 38400 bytes.
        assertEquals(chunks * 1280, Integer.parseInt(counts.group(2)));
    }
}
