package com.bellatra.android.apps.tvremote;

import static com.bellatra.android.apps.tvremote.Host.touch;
import static com.bellatra.android.apps.tvremote.Host.waitFor;
import static com.bellatra.android.apps.tvremote.Host.waitForLines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import standin.tv.RemoteTv;

/** The screens that the remote opens for typing, touching and tilting, against the TV stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp-mdpi")
public class KeyboardAndTouchScreensTest {

    private RemoteTv tv;
    private ActivityController<EbonyUIActivity> remote;
    /**
     * The last screen built by next(); a test that ends the screen itself sets it back to null.
     */
    private ActivityController<? extends BaseActivity> screen;

    @After
    public void stopTheTv() {
        tv.stop();
        // The started screen is ended before the remote that opened it.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (remote != null) {
            remote.pause().stop().destroy();
        }
    }

    /** Starts a TV of this version and opens the remote for it, paired and connected. */
    private EbonyUIActivity open(String version) throws Exception {
        tv = new RemoteTv("Test TV", version, 0, 0);
        tv.start();
        remote = Host.pair(tv, EbonyUIActivity.class);
        EbonyUIActivity activity = remote.get();
        // Tests click the remote's buttons right after this, so both the connection and the
        // laid-out remote are needed first.
        waitFor(() -> activity.getIsConnected() && activity.findViewById(R.id.ScrollLayoutTest) != null);
        return activity;
    }

    /** The screen that the remote started last. */
    private <T extends BaseActivity> T next(Class<T> type) {
        // getNextStartedActivity consumes the intent, so each call sees the next screen the remote
        // started.
        Intent intent = shadowOf(remote.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is built from the remote's own intent, so it gets whatever extras the remote
        // passed.
        screen = Robolectric.buildActivity(type, intent).setup();
        return type.cast(screen.get());
    }

    @Test
    public void typedTextGoesOnEnterAndDelOnAnEmptyFieldGoesAsAKey() throws Exception {
        // With a version 3 TV the keyboard button opens EbonyKeyboardActivity, as next() asserts.
        open("3").findViewById(R.id.c2_keyboard).performClick();
        EbonyKeyboardActivity keyboard = next(EbonyKeyboardActivity.class);
        EditText text = (EditText) keyboard.findViewById(R.id.editText_keyboard);
        // keys typed on a hardware keyboard go into the field
        text.requestFocus();
        for (int code : new int[] {KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_C}) {
            keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        assertEquals("abc", text.getText().toString());
        // Enter sends the typed text and empties the field; the text reaches the TV as one string
        // line per character.
        keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("", text.getText().toString());
        // The field is now empty, so Del has nothing to erase and goes to the TV as a key down and
        // up.
        keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        waitForLines(tv, "string a", "string b", "string c", "key KEYCODE_DEL DOWN", "key KEYCODE_DEL UP");
    }

    @Test
    public void aSignGoesAsItsKeyInsideShift() throws Exception {
        // A version 1 TV gets EbonyKeyboardTouchPad instead of EbonyKeyboardActivity.
        open("1").findViewById(R.id.c2_keyboard).performClick();
        EbonyKeyboardTouchPad keyboard = next(EbonyKeyboardTouchPad.class);
        // The sign page is reached through the numeric page, which is also where the previous
        // button returns at the end.
        keyboard.findViewById(R.id.keyboard_numeric_button).performClick();
        keyboard.findViewById(R.id.keyboard_sign_button).performClick();
        View signs = keyboard.findViewById(R.id.keyboard_sign);
        assertTrue(signs.isShown());
        ArrayList<View> found = new ArrayList<>();
        signs.findViewsWithText(found, "!", View.FIND_VIEWS_WITH_TEXT);
        // A press and release on the "!" key must reach the TV as the 1 key wrapped in a left
        // shift down and up.
        touch(found.get(0), MotionEvent.ACTION_DOWN, 1, 1, 0);
        touch(found.get(0), MotionEvent.ACTION_UP, 1, 1, 0);
        waitForLines(tv, "key KEYCODE_SHIFT_LEFT DOWN", "key KEYCODE_1 DOWN", "key KEYCODE_1 UP",
                "key KEYCODE_SHIFT_LEFT UP");

        keyboard.findViewById(R.id.keyboard_prev_button).performClick();
        assertFalse(signs.isShown());
        assertTrue(keyboard.findViewById(R.id.keyboard_numeric).isShown());
    }

    private TouchScreenActivity openTouchScreen() throws Exception {
        open("3").findViewById(R.id.start_touch_screen).performClick();
        return next(TouchScreenActivity.class);
    }

    @Test
    public void aTouchArrivesOnTheTvsGrid() throws Exception {
        TouchScreenActivity touchScreen = openTouchScreen();
        // the band runs from 96 to 768 on this 540x960 screen
        touch(touchScreen.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 270, 432, 0);
        // Back ends the touch screen, which sends the closing touch action -1 and finishes the
        // activity.
        touchScreen.findViewById(R.id.sensor_back).performClick();
        waitForLines(tv, "touch action 0", "touch action 0, point 0 at 960,540", "touch action -1");
        assertTrue(touchScreen.isFinishing());
    }

    @Test
    public void theClockButtonsTurnTheGrid() throws Exception {
        TouchScreenActivity touchScreen = openTouchScreen();
        for (int clock : new int[] {R.id.sensor_twelve_clock, R.id.sensor_nine_clock, R.id.sensor_six_clock,
                R.id.sensor_three_clock}) {
            touchScreen.findViewById(clock).performClick();
            // a quarter into the band from its top left corner
            touch(touchScreen.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 135, 264, 0);
        }
        // The same point, 135 being a quarter of 540 and 264 being 96 plus a quarter of the
        // 672-pixel band, reaches the TV as 480,270 at twelve o'clock and as the other three
        // quarter points as the grid turns to nine, six and three.
        waitForLines(tv, "touch action 0, point 0 at 480,270", "touch action 0, point 0 at 480,810",
                "touch action 0, point 0 at 1440,810", "touch action 0, point 0 at 1440,270");
    }

    @Test
    public void theGamePadStreamsOnceRegisteredAndStartedUntilPaused() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // The fake gyroscope is registered so that the TV's later request for it finds a sensor.
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        ReflectionHelpers.setField(gyro, "mVendor", "Test");
        shadowOf(sensors).addSensor(gyro);
        EbonyUIActivity activity = open("3");
        activity.findViewById(R.id.start_sensor).performClick();
        // Starting the sensor shows this dialog while the remote registers with the TV.
        Dialog adding = ShadowDialog.getLatestDialog();
        // the TV enables the sensor and asks for it at once
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.xmic.remote.sensor.regis".equals(intent.getAction())));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adding.isShowing());
        // The remote itself never listens to the sensors; only the pad opened from the success
        // dialog does.
        assertFalse(shadowOf(sensors).hasListener(activity));
        ShadowDialog.getLatestDialog().findViewById(R.id.sensor_conn_suc_btn).performClick();
        TouchAndSensorActivity pad = next(TouchAndSensorActivity.class);

        // the TV's game starts and asks for the gyro
        tv.needSensorData(Sensor.TYPE_GYROSCOPE, SensorManager.SENSOR_DELAY_GAME);
        // The pad registers its gyro listener only once the TV asks for the gyro.
        waitFor(() -> shadowOf(sensors).hasListener(pad, gyro));
        // This first event comes before start_game_data is pressed and must not be sent; only the
        // second one is, hence a single sample.
        shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(gyro, 3, 1, new float[] {1, 2, 3}));
        pad.findViewById(R.id.start_game_data).performClick();
        // Sent values 1, 2, 3 come out as -2.0 1.0 3.0: the new x is minus the old y, the new y is
        // the old x, and z is unchanged.
        shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(gyro, 3, 2, new float[] {1, 2, 3}));
        // Pausing unregisters the pad and finishes it; the test then ends the screen itself and
        // clears the field so teardown skips it.
        screen.pause();
        assertFalse(shadowOf(sensors).hasListener(pad));
        assertTrue(pad.isFinishing());
        screen.stop().destroy();
        screen = null;
        // nine o'clock, the first choice: x and y turned a quarter
        waitForLines(tv, "sensor sample 4 3 2 -2.0 1.0 3.0 0.0", "sensor samples: 1");
    }
}
