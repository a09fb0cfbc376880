/*
 * Runs the remote screen against a TV run in-process, after pairing with it, and checks what the
 * TV records. Each test starts its own TV through open, which also waits until the pages and the
 * info panel are up. Touches are delivered as raw motion events, and the main looper is then idled
 * so that posted work finishes before any assertion. The tests cover how keys reach the TV, how
 * page limits and the page dot behave, which page set each TV version gets, the power
 * confirmation, the ambilight controls, surviving an orientation change, and gyro streaming. Keys
 * are checked as the text lines the TV has received.
 */
package com.bellatra.android.apps.tvremote;

import static com.bellatra.android.apps.tvremote.Host.touch;
import static com.bellatra.android.apps.tvremote.Host.waitFor;
import static com.bellatra.android.apps.tvremote.Host.waitForLines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import standin.tv.RemoteTv;

@RunWith(RobolectricTestRunner.class)
public class EbonyUIActivityTest {

    /**
     * Set by open in each test and stopped after it.
     */
    private RemoteTv tv;
    private ActivityController<EbonyUIActivity> screen;

    @After
    public void stopTheTv() {
        tv.stop();
        // screen stays null when a test fails before pairing returns. pause, stop and destroy walk
        // the activity through the end of its lifecycle.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Starts a TV of this version, opens the remote, gives the TV's PIN and waits for the TV's
     * pages and info panel.
     */
    private EbonyUIActivity open(String version) throws Exception {
        tv = new RemoteTv("Test TV", version, 0, 0);
        tv.start();
        screen = Host.pair(tv, EbonyUIActivity.class);
        EbonyUIActivity activity = screen.get();
        // The info panel comes up right after pairing, so tests that need the pages first hide it
        // with onBackPressed.
        waitFor(() -> activity.findViewById(R.id.ScrollLayoutTest) != null
                && activity.findViewById(R.id.c3_tvInfoPad).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static void press(EbonyUIActivity activity, int id) {
        View key = activity.findViewById(id);
        // A touch down and up at (1,1), inside the view, counts as one press.
        touch(key, MotionEvent.ACTION_DOWN, 1, 1, 0);
        touch(key, MotionEvent.ACTION_UP, 1, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A quick swipe to the left on the page dot. */
    private static void flingLeft(EbonyUIActivity activity) {
        View dots = activity.findViewById(R.id.imageviewindex);
        // x moves 300 to 200 to 100 over 40 ms, a short fast swipe that the tests expect to move
        // one page.
        long t = SystemClock.uptimeMillis();
        touch(dots, MotionEvent.ACTION_DOWN, 300, 10, t);
        touch(dots, MotionEvent.ACTION_MOVE, 200, 10, t + 20);
        touch(dots, MotionEvent.ACTION_UP, 100, 10, t + 40);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int dot(EbonyUIActivity activity) {
        ImageView dot = (ImageView) activity.findViewById(R.id.imageButton_dot);
        // The drawable's resource id tells which page the dot shows.
        return shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void keysOnTwoPagesReachTheTvAsDownAndUp() throws Exception {
        EbonyUIActivity activity = open("1");
        // the TV's system info, Kernel and Platform left out
        ListView info = (ListView) activity.findViewById(R.id.TVInfoList);
        assertEquals(5, info.getCount());
        View first = info.getAdapter().getView(0, null, info);
        assertEquals("Name", ((TextView) first.findViewById(R.id.txt_info_title)).getText().toString());
        assertEquals("Test TV", ((TextView) first.findViewById(R.id.txt_info_value)).getText().toString());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.c3_tvInfoPad).getVisibility());

        // The screen opens on page 1, the middle of the three pages.
        assertEquals(1, EbonyUIActivity.mScrollLayout.getCurScreen());
        press(activity, R.id.c2_ok);
        waitForLines(tv, "key KEYCODE_DPAD_CENTER DOWN", "key KEYCODE_DPAD_CENTER UP");

        flingLeft(activity);
        assertEquals(2, EbonyUIActivity.mScrollLayout.getCurScreen());
        press(activity, R.id.c3_5);
        // The list starts with the line already checked last, so the 5 key must come after the OK
        // key's release.
        waitForLines(tv, "key KEYCODE_DPAD_CENTER UP", "key KEYCODE_5 DOWN", "key KEYCODE_5 UP");

        // options (phase 1): MENU goes down and up, and the remote is back on page 1
        press(activity, R.id.c1_options);
        waitForLines(tv, "key KEYCODE_5 UP", "key KEYCODE_MENU DOWN", "key KEYCODE_MENU UP");
        assertEquals(1, EbonyUIActivity.mScrollLayout.getCurScreen());
    }

    @Test
    public void pagesStayWithinTheSetAndTheDotFollows() throws Exception {
        EbonyUIActivity activity = open("1");
        // Page indexes start at 0 and dot drawables at 1: page 1 shows dot2, page 2 shows dot3 and
        // page 0 shows dot1.
        assertEquals(R.drawable.e_dot2_phase1, dot(activity));
        // 7 is beyond the last page and is held to page 2; -1 is held to page 0.
        EbonyUIActivity.mScrollLayout.snapToScreen(7);
        assertEquals(2, EbonyUIActivity.mScrollLayout.getCurScreen());
        assertEquals(R.drawable.e_dot3_phase1, dot(activity));
        EbonyUIActivity.mScrollLayout.snapToScreen(-1);
        assertEquals(0, EbonyUIActivity.mScrollLayout.getCurScreen());
        assertEquals(R.drawable.e_dot1_phase1, dot(activity));

        // while the touchpad is up the dot strip doesn't page
        activity.onBackPressed(); // the info panel
        // c2_swipe opens the touchpad, and while it is open the fling leaves page 0 as it is.
        // c2_touchpad_tap closes it, and then the fling moves from page 0 to page 1.
        activity.findViewById(R.id.c2_swipe).performClick();
        flingLeft(activity);
        assertEquals(0, EbonyUIActivity.mScrollLayout.getCurScreen());
        activity.findViewById(R.id.c2_touchpad_tap).performClick();
        flingLeft(activity);
        assertEquals(1, EbonyUIActivity.mScrollLayout.getCurScreen());
    }

    @Test
    public void theTvVersionChoosesThePageSet() throws Exception {
        EbonyUIActivity activity = open("1");
        // Version "1" gives three pages with no browser button and the mic hidden; version "3"
        // gives four pages with both shown.
        assertEquals(3, EbonyUIActivity.mScrollLayout.getChildCount());
        assertNull(activity.findViewById(R.id.ImageButton_browser));
        assertFalse(activity.findViewById(R.id.c2_mic_icon).isShown());
        // Stops the first TV and screen by hand so open can start a second one; @After then stops
        // the second.
        stopTheTv();
        ShadowAlertDialog.reset(); // the first TV's pairing dialog

        activity = open("3");
        assertEquals(4, EbonyUIActivity.mScrollLayout.getChildCount());
        assertTrue(activity.findViewById(R.id.ImageButton_browser).isShown());
        assertTrue(activity.findViewById(R.id.c2_mic_icon).isShown());
    }

    @Test
    public void powerIsSentOnlyOnceConfirmed() throws Exception {
        EbonyUIActivity activity = open("1");
        // Pressing power only opens a confirmation; a volume key still goes through meanwhile, and
        // TV_POWER is sent down and up only after the positive button.
        press(activity, R.id.imageButton_power);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        press(activity, R.id.imageButton_volup);
        waitForLines(tv, "key KEYCODE_VOLUME_UP UP");
        assertFalse(tv.received().stream().anyMatch(line -> line.contains("TV_POWER")));

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForLines(tv, "key KEYCODE_VOLUME_UP UP", "key KEYCODE_TV_POWER DOWN", "key KEYCODE_TV_POWER UP");
    }

    @Test
    public void ambilightFollowsTheTvsStateAndBrightness() throws Exception {
        EbonyUIActivity activity = open("3_6540");
        activity.onBackPressed(); // the info panel
        View ambilight = activity.findViewById(R.id.ctrl_ambilight);
        ImageView onOff = (ImageView) activity.findViewById(R.id.ambi_switch);
        VerticalSeekBar bar = (VerticalSeekBar) activity.findViewById(R.id.ambi_seek_bar);

        press(activity, R.id.c1_amblight); // GUIDE: asks the TV for its ambilight
        waitFor(() -> ambilight.getVisibility() == View.VISIBLE);
        // Level 0 on the switch means off, with the brightness bar hidden.
        assertEquals(0, onOff.getDrawable().getLevel());
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(tv.received().stream().anyMatch(line -> line.contains("GUIDE")));

        onOff.performClick();
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertTrue(tv.received().contains("ambilight on"));
        assertEquals(1, onOff.getDrawable().getLevel());
        // Once the switch is on, the switch shows level 1 and the bar shows progress 5.
        assertEquals(5, bar.getProgress());

        long t = SystemClock.uptimeMillis();
        // A touch one fifth of the height down from the top of the bar sends brightness 8, so
        // values rise toward the top.
        touch(bar, MotionEvent.ACTION_DOWN, 1, bar.getHeight() / 5f, t);
        touch(bar, MotionEvent.ACTION_UP, 1, bar.getHeight() / 5f, t + 10);
        waitForLines(tv, "ambilight on", "ambilight brightness 8");
        // The brightness icon's level follows the value sent, 8 here.
        assertEquals(8, ((ImageView) activity.findViewById(R.id.tv_ambi_brightness)).getDrawable().getLevel());

        onOff.performClick();
        waitForLines(tv, "ambilight brightness 8", "ambilight off");
        assertEquals(0, onOff.getDrawable().getLevel());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void afterATurnTheAmbilightShowsInTheNewLayout() throws Exception {
        EbonyUIActivity activity = open("1");
        // The same "State" broadcast that CoreService sends for an XMIC state reply.
        activity.sendBroadcast(new Intent("State").putExtra("State", true));
        shadowOf(Looper.getMainLooper()).idle();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(landscape);
        assertSame(activity, screen.get()); // the screen takes the turn itself

        // Sent again after the turn, so the panel must show in the layout built for landscape.
        activity.sendBroadcast(new Intent("State").putExtra("State", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ctrl_ambilight).getVisibility());
    }

    @Test
    public void theGyroPadStreamsFromRegisterToUnregister() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // A gyroscope with a name and vendor is added so the app finds one to use; the vendor is
        // set by reflection.
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(gyro).setName("Gyro");
        ReflectionHelpers.setField(gyro, "mVendor", "Test");
        shadowOf(sensors).addSensor(gyro);
        EbonyUIActivity activity = open("3_6000");
        activity.onBackPressed(); // the info panel

        activity.findViewById(R.id.c2_swipe).performClick(); // the touchpad with the gyro
        // Opening the touchpad registers the activity for the gyro and tells the TV the sensor's
        // name and type.
        waitFor(() -> shadowOf(sensors).hasListener(activity, gyro));
        assertTrue(tv.received().contains("sensor Gyro of type " + Sensor.TYPE_GYROSCOPE));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_gyro).getVisibility());
        for (int i = 0; i < 3; i++) {
            shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(gyro, 3, i, new float[] {1, 2, 3}));
        }

        // what the TV's "not needed" reply turns into
        activity.sendBroadcast(new Intent("com.xmic.remote.sensor.unregis"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the unregister broadcast no listener is left, so the fourth event reaches no one
        // and the TV's count stays at the three sent before.
        assertFalse(shadowOf(sensors).hasListener(activity));
        shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(gyro, 3, 4, new float[] {1, 2, 3}));

        // Closing the touchpad ends the stream; the TV then reports three samples.
        activity.findViewById(R.id.c2_touchpad_tap).performClick();
        waitForLines(tv, "sensor samples: 3");
    }
}
