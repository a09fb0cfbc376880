/*
 * Robolectric tests that feed synthetic MotionEvents to a View driven by TouchHandler and compare
 * the calls it makes on ICommandSender. A dynamic proxy records each call as its method name
 * followed by its arguments. In pointer mode a tap becomes a centre key press and a drag becomes
 * relative moves. Two fingers moving together become scroll steps, and in multitouch mode fingers
 * moving apart become point lists scaled from the pad's size to the TV's.
 */
package com.bellatra.android.apps.tvremote;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;

import com.bellatra.android.apps.tvremote.protocol.ICommandSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchHandlerTest {

    /**
     * Builds one event from x,y pairs: pointer i takes id i and the pair at 2i, so a call with
     * four floats gives a two-pointer event.
     */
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

    /**
     * The handler is never kept; events only reach it through the pad's dispatch, so its
     * constructor has to attach it to the pad.
     */
    private static List<String> touch(TouchHandler.Mode mode, int width, int height, MotionEvent... events) {
        View pad = new View(RuntimeEnvironment.getApplication());
        List<String> sent = new ArrayList<String>();
        // writes down what the handler sends: each call and its arguments
        ICommandSender sender = (ICommandSender) Proxy.newProxyInstance(ICommandSender.class.getClassLoader(),
                new Class<?>[] {ICommandSender.class}, (proxy, method, args) -> {
                    sent.add(method.getName() + " " + Arrays.deepToString(args));
                    // Returning null only works while every sender method the handler calls
                    // returns void or an object type.
                    return null;
                });
        new TouchHandler(pad, mode, sender, width, height);
        for (MotionEvent e : events) {
            pad.dispatchTouchEvent(e);
        }
        return sent;
    }

    /**
     * Pointer-down for pointer index 1: the action code with the index shifted into the
     * pointer-index bits.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /**
     * Each drag step sends the difference from the previous point: 10,10 to 50,40 gives 40,30,
     * then 50,40 to 40,40 gives -10,0; a drag sends no click.
     */
    @Test
    public void tapClicksAndDragMovesThePointer() {
        assertEquals(Arrays.asList("key [KEYCODE_DPAD_CENTER, DOWN]", "key [KEYCODE_DPAD_CENTER, UP]"),
                touch(TouchHandler.Mode.POINTER, 0, 0,
                        event(MotionEvent.ACTION_DOWN, 10, 10), event(MotionEvent.ACTION_UP, 10, 10)));
        assertEquals(Arrays.asList("moveRelative [40, 30]", "moveRelative [-10, 0]"),
                touch(TouchHandler.Mode.POINTER, 0, 0, event(MotionEvent.ACTION_DOWN, 10, 10),
                        event(MotionEvent.ACTION_MOVE, 50, 40), event(MotionEvent.ACTION_MOVE, 40, 40),
                        event(MotionEvent.ACTION_UP, 40, 40)));
    }

    /**
     * In multitouch mode the 480x270 pad maps onto 1920x1080 by a factor of 4, so points 0,0 and
     * 480,270 become 0,0 and 1920,1080. Each send carries xs, ys and pointer ids, then the action
     * (2 for move, 262 for pointer 1 up), then the pointer count. The down events send nothing.
     */
    @Test
    public void twoFingersScrollOrPinch() {
        // Both fingers move 2 * step pixels down, which gives a scroll of 0,2 whatever value the
        // resources hold.
        int step = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.scroll_amount);
        // two fingers moving together scroll, one step per scroll_amount pixels; no click
        assertEquals(Arrays.asList("scroll [0, 2]"),
                touch(TouchHandler.Mode.POINTER, 0, 0, event(MotionEvent.ACTION_DOWN, 10, 10),
                        event(SECOND_DOWN, 10, 10, 60, 10),
                        event(MotionEvent.ACTION_MOVE, 10, 10 + 2 * step, 60, 10 + 2 * step),
                        event(MotionEvent.ACTION_UP, 10, 10)));
        // fingers moving apart on a multitouch pad send their points, scaled to the TV, until the
        // last finger lifts
        assertEquals(Arrays.asList("sendMutilTouch [[0, 1920], [0, 1080], [0, 1], 2, 2]",
                "sendMutilTouch [[0, 1920], [0, 1080], [0, 1], 262, 2]", "sendMutilTouch [[0], [0], [0], 1, 1]"),
                touch(TouchHandler.Mode.POINTER_MULTITOUCH, 480, 270, event(MotionEvent.ACTION_DOWN, 100, 100),
                        event(SECOND_DOWN, 100, 100, 120, 120),
                        event(MotionEvent.ACTION_MOVE, 0, 0, 480, 270),
                        event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 480, 270),
                        event(MotionEvent.ACTION_UP, 0, 0)));
    }
}
