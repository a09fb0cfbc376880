package com.bellatra.android.apps.tvremote;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;

import com.bellatra.android.apps.tvremote.protocol.DummySender;
import com.google.anymote.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchHandlerTest {

    /** Writes down what the handler sends. */
    static class Recorder extends DummySender {
        final List<String> sent = new ArrayList<String>();

        @Override
        public void moveRelative(int dx, int dy) {
            sent.add("move " + dx + "," + dy);
        }

        @Override
        public void scroll(int dx, int dy) {
            sent.add("scroll " + dx + "," + dy);
        }

        @Override
        public void key(Key.Code keycode, Key.Action type) {
            sent.add(keycode + " " + type);
        }

        @Override
        public void sendMutilTouch(Integer[] x, Integer[] y, Integer[] id, int action, int count) {
            sent.add("touch " + Arrays.toString(x) + Arrays.toString(y) + " " + count);
        }
    }

    private static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        PointerProperties[] properties = new PointerProperties[count];
        PointerCoords[] coords = new PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new PointerProperties();
            properties[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static List<String> touch(TouchHandler.Mode mode, int width, int height, MotionEvent... events) {
        View pad = new View(RuntimeEnvironment.getApplication());
        Recorder sender = new Recorder();
        new TouchHandler(pad, mode, sender, width, height);
        for (MotionEvent e : events) {
            pad.dispatchTouchEvent(e);
        }
        return sender.sent;
    }

    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void tapClicksAndDragMovesThePointer() {
        assertEquals(Arrays.asList("KEYCODE_DPAD_CENTER DOWN", "KEYCODE_DPAD_CENTER UP"),
                touch(TouchHandler.Mode.POINTER, 0, 0,
                        event(MotionEvent.ACTION_DOWN, 10, 10), event(MotionEvent.ACTION_UP, 10, 10)));
        assertEquals(Arrays.asList("move 40,30", "move -10,0"),
                touch(TouchHandler.Mode.POINTER, 0, 0, event(MotionEvent.ACTION_DOWN, 10, 10),
                        event(MotionEvent.ACTION_MOVE, 50, 40), event(MotionEvent.ACTION_MOVE, 40, 40),
                        event(MotionEvent.ACTION_UP, 40, 40)));
    }

    @Test
    public void twoFingersScrollOrPinch() {
        int step = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.scroll_amount);
        // two fingers moving together scroll, one step per scroll_amount pixels; no click
        assertEquals(Arrays.asList("scroll 0,2"),
                touch(TouchHandler.Mode.POINTER, 0, 0, event(MotionEvent.ACTION_DOWN, 10, 10),
                        event(SECOND_DOWN, 10, 10, 60, 10),
                        event(MotionEvent.ACTION_MOVE, 10, 10 + 2 * step, 60, 10 + 2 * step),
                        event(MotionEvent.ACTION_UP, 10, 10)));
        // fingers moving apart on a multitouch pad send their points, scaled to the TV
        assertEquals(Arrays.asList("touch [0, 1920][0, 1080] 2"),
                touch(TouchHandler.Mode.POINTER_MULTITOUCH, 480, 270, event(MotionEvent.ACTION_DOWN, 100, 100),
                        event(SECOND_DOWN, 100, 100, 120, 120),
                        event(MotionEvent.ACTION_MOVE, 0, 0, 480, 270)));
    }
}
