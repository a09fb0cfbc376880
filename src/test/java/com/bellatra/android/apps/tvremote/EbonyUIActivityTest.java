package com.bellatra.android.apps.tvremote;

import static com.bellatra.android.apps.tvremote.Host.touch;
import static com.bellatra.android.apps.tvremote.Host.waitFor;
import static com.bellatra.android.apps.tvremote.Host.waitForLines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.junit.Before;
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

    /** The TV model tables are not in the code: this remote counts its TV among one table's models. */
    public static class ModelRemote extends EbonyUIActivity {
        static String[] models = null;

        @Override
        public boolean isBelongTo(String[] devices, String version) {
            return devices == models;
        }
    }

    private RemoteTv tv;
    private ActivityController<? extends EbonyUIActivity> screen;

    @Before
    public void startTheTv() throws Exception {
        tv = new RemoteTv("Test TV", 0, 0);
        tv.start();
    }

    @After
    public void stopTheTv() {
        tv.stop();
        ModelRemote.models = null;
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** Opens the remote, gives the TV's PIN and waits for the TV's pages and info panel. */
    private EbonyUIActivity open(Class<? extends EbonyUIActivity> type) throws InterruptedException {
        screen = Host.pair(tv, type);
        EbonyUIActivity activity = screen.get();
        waitFor(() -> activity.findViewById(R.id.ScrollLayoutTest) != null
                && activity.findViewById(R.id.c3_tvInfoPad).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static void press(EbonyUIActivity activity, int id) {
        View key = activity.findViewById(id);
        touch(key, MotionEvent.ACTION_DOWN, 1, 1, 0);
        touch(key, MotionEvent.ACTION_UP, 1, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A quick swipe to the left on the page dot. */
    private static void flingLeft(EbonyUIActivity activity) {
        View dots = activity.findViewById(R.id.imageviewindex);
        long t = SystemClock.uptimeMillis();
        touch(dots, MotionEvent.ACTION_DOWN, 300, 10, t);
        touch(dots, MotionEvent.ACTION_MOVE, 200, 10, t + 20);
        touch(dots, MotionEvent.ACTION_UP, 100, 10, t + 40);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int dot(EbonyUIActivity activity) {
        ImageView dot = (ImageView) activity.findViewById(R.id.imageButton_dot);
        return shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void keysOnTwoPagesReachTheTvAsDownAndUp() throws Exception {
        EbonyUIActivity activity = open(EbonyUIActivity.class);
        // the TV's system info, Kernel and Platform left out
        ListView info = (ListView) activity.findViewById(R.id.TVInfoList);
        assertEquals(5, info.getCount());
        View first = info.getAdapter().getView(0, null, info);
        assertEquals("Name", ((TextView) first.findViewById(R.id.txt_info_title)).getText().toString());
        assertEquals("Test TV", ((TextView) first.findViewById(R.id.txt_info_value)).getText().toString());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.c3_tvInfoPad).getVisibility());

        assertEquals(1, EbonyUIActivity.mScrollLayout.getCurScreen());
        press(activity, R.id.c2_ok);
        waitForLines(tv, "key KEYCODE_DPAD_CENTER DOWN", "key KEYCODE_DPAD_CENTER UP");

        flingLeft(activity);
        assertEquals(2, EbonyUIActivity.mScrollLayout.getCurScreen());
        press(activity, R.id.c3_5);
        waitForLines(tv, "key KEYCODE_DPAD_CENTER UP", "key KEYCODE_5 DOWN", "key KEYCODE_5 UP");

        // options (phase 1): MENU goes down and up, and the remote is back on page 1
        press(activity, R.id.c1_options);
        waitForLines(tv, "key KEYCODE_5 UP", "key KEYCODE_MENU DOWN", "key KEYCODE_MENU UP");
        assertEquals(1, EbonyUIActivity.mScrollLayout.getCurScreen());
    }

    @Test
    public void pagesStayWithinTheSetAndTheDotFollows() throws Exception {
        EbonyUIActivity activity = open(EbonyUIActivity.class);
        assertEquals(R.drawable.e_dot2_phase1, dot(activity));
        EbonyUIActivity.mScrollLayout.snapToScreen(7);
        assertEquals(2, EbonyUIActivity.mScrollLayout.getCurScreen());
        assertEquals(R.drawable.e_dot3_phase1, dot(activity));
        EbonyUIActivity.mScrollLayout.snapToScreen(-1);
        assertEquals(0, EbonyUIActivity.mScrollLayout.getCurScreen());
        assertEquals(R.drawable.e_dot1_phase1, dot(activity));

        // while the touchpad is up the dot strip doesn't page
        activity.onBackPressed(); // the info panel
        activity.findViewById(R.id.c2_swipe).performClick();
        flingLeft(activity);
        assertEquals(0, EbonyUIActivity.mScrollLayout.getCurScreen());
        activity.findViewById(R.id.c2_touchpad_tap).performClick();
        flingLeft(activity);
        assertEquals(1, EbonyUIActivity.mScrollLayout.getCurScreen());
    }

    @Test
    public void theTvVersionChoosesThePageSet() throws Exception {
        ModelRemote.models = BaseActivity.phase_3_devices_PDL;
        EbonyUIActivity activity = open(ModelRemote.class);
        assertEquals(4, EbonyUIActivity.mScrollLayout.getChildCount());
        assertEquals(R.drawable.e_dot2_phase2, dot(activity));
        assertTrue(activity.findViewById(R.id.c1_rcfinder).isShown());
    }

    @Test
    public void powerIsSentOnlyOnceConfirmed() throws Exception {
        EbonyUIActivity activity = open(EbonyUIActivity.class);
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
        ModelRemote.models = BaseActivity.phase_3_devices_6540;
        EbonyUIActivity activity = open(ModelRemote.class);
        activity.onBackPressed(); // the info panel
        View ambilight = activity.findViewById(R.id.ctrl_ambilight);
        ImageView onOff = (ImageView) activity.findViewById(R.id.ambi_switch);
        VerticalSeekBar bar = (VerticalSeekBar) activity.findViewById(R.id.ambi_seek_bar);

        press(activity, R.id.c1_amblight); // GUIDE: asks the TV for its ambilight
        waitFor(() -> ambilight.getVisibility() == View.VISIBLE);
        assertEquals(0, onOff.getDrawable().getLevel());
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(tv.received().stream().anyMatch(line -> line.contains("GUIDE")));

        onOff.performClick();
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertTrue(tv.received().contains("ambilight on"));
        assertEquals(1, onOff.getDrawable().getLevel());
        assertEquals(5, bar.getProgress());

        long t = SystemClock.uptimeMillis();
        touch(bar, MotionEvent.ACTION_DOWN, 1, bar.getHeight() / 5f, t);
        touch(bar, MotionEvent.ACTION_UP, 1, bar.getHeight() / 5f, t + 10);
        waitForLines(tv, "ambilight on", "ambilight brightness 8");
        assertEquals(8, ((ImageView) activity.findViewById(R.id.tv_ambi_brightness)).getDrawable().getLevel());

        onOff.performClick();
        waitForLines(tv, "ambilight brightness 8", "ambilight off");
        assertEquals(0, onOff.getDrawable().getLevel());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void afterATurnTheAmbilightShowsInTheNewLayout() throws Exception {
        EbonyUIActivity activity = open(EbonyUIActivity.class);
        activity.sendBroadcast(new Intent("State").putExtra("State", true));
        shadowOf(Looper.getMainLooper()).idle();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(landscape);
        assertSame(activity, screen.get()); // the screen takes the turn itself

        activity.sendBroadcast(new Intent("State").putExtra("State", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ctrl_ambilight).getVisibility());
    }

    @Test
    public void theGyroPadStreamsFromRegisterToUnregister() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(gyro).setName("Gyro");
        ReflectionHelpers.setField(gyro, "mVendor", "Test");
        shadowOf(sensors).addSensor(gyro);
        ModelRemote.models = BaseActivity.phase_3_devices_6000;
        EbonyUIActivity activity = open(ModelRemote.class);
        activity.onBackPressed(); // the info panel

        activity.findViewById(R.id.c2_swipe).performClick(); // the touchpad with the gyro
        waitFor(() -> shadowOf(sensors).hasListener(activity, gyro));
        assertTrue(tv.received().contains("sensor Gyro of type " + Sensor.TYPE_GYROSCOPE));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_gyro).getVisibility());
        for (int i = 0; i < 3; i++) {
            shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(gyro, 3, i, new float[] {1, 2, 3}));
        }

        // what the TV's "not needed" reply turns into
        activity.sendBroadcast(new Intent("com.xmic.remote.sensor.unregis"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(sensors).hasListener(activity));
        shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(gyro, 3, 4, new float[] {1, 2, 3}));

        activity.findViewById(R.id.c2_touchpad_tap).performClick();
        waitForLines(tv, "sensor samples: 3");
    }
}
