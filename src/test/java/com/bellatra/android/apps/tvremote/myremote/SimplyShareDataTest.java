/*
 * Drives SimplyShareData the way the share views do, against a DlnaTv on loopback serving a
 * temporary folder filled with copies of one PNG. Each test gets a fresh singleton whose handler
 * records every message code it receives. startAndListRoot starts the control point and waits for
 * one renderer, one server and the three root folders. The static helpers open, back and titles
 * are also used by LocalServerTest. They copy the view's steps: push the folder onto
 * directoryList, start a content task, and wait until loading stops with every counted entry read.
 * The tests cover discovery, browsing, playback and volume, repeat and shuffle, slideshow bounds,
 * time parsing and an unreachable renderer.
 */
package com.bellatra.android.apps.tvremote.myremote;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import TPV.JNI.DLNA.BrowseListElement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellatra.android.apps.tvremote.Host;
import com.bellatra.android.apps.tvremote.R;
import com.bellatra.android.apps.tvremote.myremote.SimplyShareData.PlayActionEnum;
import com.bellatra.android.apps.tvremote.myremote.SimplyShareData.PlayType;
import com.bellatra.android.apps.tvremote.myremote.SimplyShareData.RepeatState;

import static com.bellatra.android.apps.tvremote.Host.waitFor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.tv.DlnaTv;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * SimplyShareData driven as the share views drive it, against the TV stand-in's DLNA side on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SimplyShareDataTest {
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds each received msg.what in arrival order.
     */
    private final List<Integer> messages = new ArrayList<>();
    private DlnaTv tv;
    private SimplyShareData data;

    @Before
    public void startTv() throws Exception {
        Host.ssdpOnFreePorts(1);
        try (InputStream png = getClass().getResourceAsStream("/share/picture.png")) {
            byte[] picture = png.readAllBytes();
            // Every file holds the same PNG bytes, including the song and the clip, so the tests
            // tell them apart only by name and folder.
            for (String name : asList("Pictures/a.png", "Pictures/b.png", "Pictures/Holiday/c.png", "Music/song.mp3", "Video/clip.mp4")) {
                File file = new File(media.getRoot(), name);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), picture);
            }
        }
        tv = new DlnaTv(media.getRoot(), "Test TV");
        tv.start();
        data = SimplyShareData.getInstance(context);
        data.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
    }

    @After
    public void stopTv() {
        Host.clearSettings();
        SimplyShareData.releaseInstance();
        tv.stop();
    }

    static List<String> titles(List<BrowseListElement> elements) {
        List<String> titles = new ArrayList<>();
        for (BrowseListElement element : elements) {
            titles.add(element.getTitle());
        }
        return titles;
    }

    private List<String> titles() {
        return titles(data.contentData);
    }

    private static void waitForContent(SimplyShareData data) throws InterruptedException {
        // Content counts as loaded when the loading flag is off and the list is as long as the
        // total count the server reported.
        waitFor(() -> !data.isLoadingContent && data.contentData.size() == data.contentTotalCount);
    }

    private void startAndListRoot() throws InterruptedException {
        data.startDmc();
        // Waits for exactly one renderer, one server and the three root entries Music, Pictures
        // and Video.
        waitFor(() -> data.renderData.size() == 1 && data.serverData.size() == 1 && data.contentTotalCount == 3);
        waitForContent(data);
    }

    // as folderRootView does on a folder row
    static void open(SimplyShareData data, String title) throws InterruptedException {
        BrowseListElement folder = data.contentData.get(titles(data.contentData).indexOf(title));
        // The folder is pushed before the task starts, so back can pop it and find the parent at
        // the new end.
        data.directoryList.add(folder);
        data.getListType = SimplyShareData.ListType.NormalList;
        data.startContentTask(folder);
        waitForContent(data);
    }

    // as folderRootView's back does
    static void back(SimplyShareData data) throws InterruptedException {
        data.directoryList.remove(data.directoryList.size() - 1);
        // An empty directoryList after the pop means the root, which is browsed with a null
        // folder.
        data.startContentTask(data.directoryList.isEmpty() ? null : data.directoryList.get(data.directoryList.size() - 1));
        waitForContent(data);
    }

    // as folderRootView.setPlayView does
    private void play(BrowseListElement file, PlayType type, List<BrowseListElement> list) {
        // Sets isPlay to false only for pictures. It marks a new PrePlay action before starting
        // the task, and the tests treat haveNewPlayAction falling back to false as the end of that
        // action.
        data.playingFile = file;
        data.isPlay = type != PlayType.PicturePlay;
        data.playType = type;
        data.playingList.clear();
        data.playingList.addAll(list);
        data.haveNewPlayAction = true;
        data.playAction = PlayActionEnum.PrePlay;
        data.startGetPictureFromWebTask();
    }

    @Test
    public void findsTheTvBrowsesItAndPlaysOnIt() throws Exception {
        startAndListRoot();
        assertEquals("Test TV", data.renderData.get(0).get("name"));
        assertSame(data.serverData.get(0).get("device"), data.selectedServer);
        assertEquals(asList("Music", "Pictures", "Video"), titles());

        open(data, "Pictures");
        assertEquals(asList("Holiday", "a.png", "b.png"), titles());
        // Holiday is a folder, so pictureList holds only a.png and b.png.
        assertEquals(2, data.pictureList.size());
        play(data.pictureList.get(1), PlayType.PicturePlay, data.pictureList);
        // The action counts as done once haveNewPlayAction is false and the picture has been
        // fetched into albumDrawble.
        waitFor(() -> !data.haveNewPlayAction && data.albumDrawble != null);
        assertEquals(data.playingFile.getUrl(), tv.uri());
        assertTrue(tv.uri().endsWith("/Pictures/b.png"));
        assertEquals("PLAYING", tv.state());

        back(data);
        open(data, "Music");
        play(data.audioList.get(0), PlayType.AudioPlay, data.audioList);
        // The volume of 50 and the three-minute total are read back from the TV after play starts.
        waitFor(() -> !data.haveNewPlayAction && data.vol == 50 && "00:03:00".equals(data.playTotalTime));
        assertTrue(tv.uri().endsWith("/Music/song.mp3"));
        // The previous volume is kept in preVol before the new one is set, as the volume control
        // does.
        data.preVol = data.vol;
        data.vol = 30;
        data.startSetVolTask();
        waitFor(() -> tv.volume() == 30);

        back(data);
        open(data, "Video");
        play(data.videoList.get(0), PlayType.VideoPlay, data.videoList);
        waitFor(() -> !data.haveNewPlayAction);
        assertTrue(tv.uri().endsWith("/Video/clip.mp4"));
        // containsAll ignores order and repeats, so each listed code only has to be received once
        // during the run.
        assertTrue(messages.containsAll(asList(1, 5, 6, 7, 8, 9, 12)));
    }

    @Test
    public void backReadsTheParentFolderAgain() throws Exception {
        startAndListRoot();
        open(data, "Pictures");
        open(data, "Holiday");
        assertEquals(asList("c.png"), titles());
        back(data);
        assertEquals(asList("Holiday", "a.png", "b.png"), titles());
        // once more: the server's browse path still leads back to Pictures
        open(data, "Holiday");
        back(data);
        assertEquals(asList("Holiday", "a.png", "b.png"), titles());
        back(data);
        assertEquals(asList("Music", "Pictures", "Video"), titles());
    }

    @Test
    public void theNextTrackFollowsRepeatAndShuffle() {
        // Worked through: with a, b, c playing and repeat off, b gives c, and c, the last, gives
        // null. Repeat_all wraps c to a, and Repeat_one gives c again. With shuffle on, the order
        // c, a, b applies, so c gives a, and b, now last, gives null.
        BrowseListElement a = new BrowseListElement("a", "0", "a", false, 0);
        BrowseListElement b = new BrowseListElement("b", "0", "b", false, 0);
        BrowseListElement c = new BrowseListElement("c", "0", "c", false, 0);
        data.playingList.addAll(asList(a, b, c));
        data.shuffleList = new ArrayList<>(asList(c, a, b));
        data.playingFile = b;
        assertSame(c, data.getNextFile());
        data.playingFile = c;
        assertNull(data.getNextFile());
        data.repeatState = RepeatState.Repeat_all;
        assertSame(a, data.getNextFile());
        data.repeatState = RepeatState.Repeat_one;
        assertSame(c, data.getNextFile());

        data.repeatState = RepeatState.Repeat_off;
        data.isShuffleOff = false;
        assertSame(a, data.getNextFile());
        data.playingFile = b;
        assertNull(data.getNextFile());
    }

    @Test
    public void theSlideshowIntervalStaysWithinItsBounds() {
        BrowseListElement a = new BrowseListElement("a", "0", "a", false, 0);
        BrowseListElement b = new BrowseListElement("b", "0", "b", false, 0);
        data.playingList.addAll(asList(a, b));
        data.playingFile = a;
        data.playType = PlayType.PicturePlay;

        // An interval of 1 s is raised to 5 s: nothing changes at 4.9 s, and the next picture
        // comes at 5.0 s.
        data.slideShowInterval = 1;
        data.continutePhotoPlay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertSame(a, data.playingFile);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertSame(b, data.playingFile);

        // haveNewPlayAction is cleared before the second timing, as the end of the first advance's
        // action would clear it.
        data.haveNewPlayAction = false;
        // An interval of 100 s is capped at 30 s: b stays at 29.9 s and wraps to a at 30.0 s.
        data.slideShowInterval = 100;
        data.continutePhotoPlay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29900));
        assertSame(b, data.playingFile);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertSame(a, data.playingFile);
    }

    @Test
    public void converHHMMSSToMsTakesOddTimes() {
        // null, dashes and "NOT_IMPLEMENTED" all give 0. "1:02" is read as minutes and seconds,
        // 62000 ms. "1:02:03.500" is 3600000 + 120000 + 3000 + 500 ms, and formatting it back
        // drops the milliseconds.
        assertEquals(0, constType.converHHMMSSToMs(null));
        assertEquals(0, constType.converHHMMSSToMs("--:--:--"));
        assertEquals(0, constType.converHHMMSSToMs("NOT_IMPLEMENTED"));
        assertEquals(62000, constType.converHHMMSSToMs("1:02"));
        assertEquals(3723500, constType.converHHMMSSToMs("1:02:03.500"));
        assertEquals("01:02:03", constType.converMsToHHMMSS(3723500));
    }

    @Test
    public void anUnreachableRendererGivesTheErrorInfoMessage() throws Exception {
        startAndListRoot();
        open(data, "Pictures");
        // The TV stops after browsing, so the play action cannot reach the renderer. Code 3 must
        // arrive, the error fields must be set, and playAction must fall back to NoPlay.
        tv.stop();
        play(data.pictureList.get(0), PlayType.PicturePlay, data.pictureList);
        waitFor(() -> messages.contains(3));
        assertTrue(data.needShowErr);
        assertEquals(context.getString(R.string.err), data.errTitle);
        assertEquals(context.getString(R.string.err_send_action), data.errMsg);
        assertEquals(PlayActionEnum.NoPlay, data.playAction);
    }
}
