/*
 * Feeds touch events to MultitouchGestureDetector, with the test itself as the listener: each
 * callback appends a short string to calls, and the last move deltas and rotation are kept in
 * fields. Time moves only by idling the main looper, so the tap, long-press and double-tap
 * timeouts the detector waits on come due when the test says. The tests cover single and double
 * taps and their confirmation, a fling, a long press, a cancel, and two fingers moving and
 * rotating.
 */
package jjn.android.view.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultitouchGestureDetectorTest implements MultitouchGestureDetector.MultitouchListener,
        MultitouchGestureDetector.MultitouchDoubleTapListener, MultitouchGestureDetector.MultitouchMoveListener {
    private final List<String> calls = new ArrayList<>();
    private final MultitouchGestureDetector detector = new MultitouchGestureDetector(RuntimeEnvironment.getApplication(), this);
    private float rotation, dx, dy;
    /**
     * The down time of the current gesture, kept so that every later event of that gesture carries
     * it.
     */
    private long mDownTime;

    /** Sends an event at the current time with the given pointers' x and y. */
    private void touch(int action, float... xy) {
        // Under Robolectric this clock only moves when the looper is idled, so the gaps between
        // events are exactly the waits the test asks for.
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        // xy holds x, y pairs, one per pointer; ids run 0..n-1, so each pointer's index equals its
        // id.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The arguments after the coordinates are meta state 0, button state 0, x and y precision
        // 1, device 0, edge flags 0, a touchscreen source and flags 0.
        MotionEvent event = MotionEvent.obtain(mDownTime, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        detector.onTouchEvent(event);
        // Events made by obtain are recycled once the detector has handled them.
        event.recycle();
    }

    /** A finger down and, 50 ms later, up at one spot. */
    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        wait(50);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private static void wait(int ms) {
        // Moves the clock on by ms and runs whatever comes due on the main looper in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tapIsConfirmedAfterTheDoubleTapTimeoutAndTwoTapsAreADoubleTap() {
        tap(100, 100);
        // A tap brings its down and up callbacks at once; the confirmation only comes after the
        // double-tap timeout passes with no second tap.
        assertEquals(List.of("first", "pressed 1", "tap up 1", "released", "last"), calls);
        wait(ViewConfiguration.getDoubleTapTimeout());
        assertEquals("confirmed", calls.get(5));

        calls.clear();
        tap(100, 100);
        wait(50);
        // A second tap 50 ms later and 2 px, 1 px away is a double tap, and neither tap is then
        // confirmed.
        tap(102, 101);
        wait(ViewConfiguration.getDoubleTapTimeout());
        assertTrue(calls.contains("double"));
        assertTrue("a double tap is no single tap", !calls.contains("confirmed"));
    }

    @Test
    public void tapHeldPastTheDoubleTapTimeoutIsConfirmedOnLiftAndTwoTapsApartOnce() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // While the finger stays down past the double-tap timeout no confirmation comes; it
        // follows tap up right away when the finger lifts.
        wait(ViewConfiguration.getDoubleTapTimeout() + 50);
        assertTrue(!calls.contains("confirmed"));
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals("confirmed", calls.get(calls.indexOf("tap up 1") + 1));

        calls.clear();
        tap(100, 100);
        wait(50);
        // Taps 200 px apart are no double tap, and the two of them bring exactly one confirmation.
        tap(300, 300);
        wait(ViewConfiguration.getDoubleTapTimeout());
        assertEquals(1, calls.stream().filter("confirmed"::equals).count());
    }

    @Test
    public void quickSwipeIsAFlingAndAHeldFingerALongPress() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The finger moves 150 px in 40 ms, fast enough for a fling; the listener only records
        // "fling 1" for a rightward, level velocity.
        for (int x = 150; x <= 300; x += 50) {
            wait(10);
            touch(MotionEvent.ACTION_MOVE, x, 100);
        }
        touch(MotionEvent.ACTION_UP, 300, 100);
        wait(ViewConfiguration.getDoubleTapTimeout());
        assertTrue(calls.contains("fling 1"));
        assertTrue(!calls.contains("tap up 1") && !calls.contains("confirmed"));

        calls.clear();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // After the tap timeout, show press is the third call, after first and pressed 1; after
        // the long-press timeout too, long press follows.
        wait(ViewConfiguration.getTapTimeout());
        assertEquals("show press 1", calls.get(2));
        wait(ViewConfiguration.getLongPressTimeout());
        assertEquals("long press 1", calls.get(3));
        touch(MotionEvent.ACTION_UP, 100, 100);
        // Lifting after a long press gives released and last, with no tap up.
        assertEquals(List.of("released", "last"), calls.subList(4, calls.size()));

        // A cancelled press leaves nothing to fire, and a down soon after is a new gesture.
        calls.clear();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        wait(50);
        touch(MotionEvent.ACTION_CANCEL, 100, 100);
        wait(50);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_CANCEL, 100, 100);
        // Waiting past the tap and long-press timeouts shows that neither cancelled press left a
        // show press or long press behind.
        wait(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50);
        assertEquals(List.of("first", "pressed 1", "first", "pressed 1"), calls);
    }

    @Test
    public void twoFingersMoveAndRotateAboutTheirCenter() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger's index, 1, is shifted into the action's pointer-index bits.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        assertEquals("pressed 2", calls.get(calls.size() - 1));

        // Both fingers turned 10 degrees clockwise on the screen about (150, 100).
        double a = Math.toRadians(10);
        // Each finger sits 50 px from the centre (150, 100), turned 10 degrees: offsets of about
        // 49.24 and 8.68 px. The centre stays put, so only a rotation of about 0.1745 rad is
        // reported and no move.
        float cx = (float) (50 * Math.cos(a)), cy = (float) (50 * Math.sin(a));
        wait(20);
        touch(MotionEvent.ACTION_MOVE, 150 - cx, 100 - cy, 150 + cx, 100 + cy);
        assertEquals(a, rotation, 1e-3);
        assertTrue(!calls.contains("move 2"));

        wait(20);
        // The centre goes from (150, 100) to (180, 110), so dx is 30 and dy 10; the angle is
        // unchanged, so rotate is not reported again.
        touch(MotionEvent.ACTION_MOVE, 180 - cx, 110 - cy, 180 + cx, 110 + cy);
        assertTrue(calls.contains("move 2"));
        assertEquals(30, dx, 1e-3);
        assertEquals(10, dy, 1e-3);
        assertEquals(1, calls.stream().filter("rotate 2"::equals).count());
        assertEquals(180, detector.getPointerCenterX(), 1e-3);

        // A drag that gains a finger goes on as a drag: no press fires and moves are reported.
        touch(MotionEvent.ACTION_UP, 180, 110);
        calls.clear();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        wait(10);
        touch(MotionEvent.ACTION_MOVE, 150, 100);
        // A 50 px one-finger move made this a drag before the second finger came; waiting past
        // both timeouts brings no show press or long press, and the next move is reported for two
        // fingers.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 100, 250, 100);
        wait(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50);
        touch(MotionEvent.ACTION_MOVE, 170, 100, 270, 100);
        assertEquals(List.of("first", "pressed 1", "move 1", "pressed 2", "move 2"), calls);
    }

    @Override
    public boolean onMultitouchFirstFingerPressed(MultitouchGestureDetector d, MotionEvent e, float x, float y) {
        return calls.add("first");
    }

    @Override
    public boolean onMultitouchFingerPressed(MultitouchGestureDetector d, MotionEvent e, float x, float y, int n) {
        return calls.add("pressed " + n);
    }

    @Override
    public boolean onMultitouchShowPress(MultitouchGestureDetector d, MotionEvent e, float x, float y, int n) {
        return calls.add("show press " + n);
    }

    @Override
    public boolean onMultitouchSingleTapUp(MultitouchGestureDetector d, MotionEvent e, float x, float y, int n) {
        return calls.add("tap up " + n);
    }

    @Override
    public void onMultitouchLongPress(MultitouchGestureDetector d, MotionEvent e, float x, float y, int n) {
        calls.add("long press " + n);
    }

    @Override
    public boolean onMultitouchFling(MultitouchGestureDetector d, MotionEvent e1, MotionEvent e2, float vx, float vy, int n) {
        // A fling in any other direction is recorded as "fling?", so a check for "fling 1" fails
        // on it.
        return calls.add(vx > 0 && vy == 0 ? "fling " + n : "fling?");
    }

    @Override
    public boolean onMultitouchFingerReleased(MultitouchGestureDetector d, MotionEvent e, float x, float y, int id) {
        return calls.add("released");
    }

    @Override
    public boolean onMultitouchLastFingerReleased(MultitouchGestureDetector d, MotionEvent e, float x, float y) {
        return calls.add("last");
    }

    @Override
    public boolean onMultitouchSingleTapConfirmed(MultitouchGestureDetector d, MotionEvent e, float x, float y, int n) {
        return calls.add("confirmed");
    }

    @Override
    public boolean onMultitouchDoubleTap(MultitouchGestureDetector d, MotionEvent e, float x, float y, int n) {
        return calls.add("double");
    }

    @Override
    public boolean onMultitouchMove(MultitouchGestureDetector d, MotionEvent e, float x, float y, float dx, float dy, int n) {
        // The last move's deltas are kept for the asserts.
        this.dx = dx;
        this.dy = dy;
        return calls.add("move " + n);
    }

    @Override
    public boolean onMultitouchRotate(MultitouchGestureDetector d, MotionEvent e, float x, float y, float rotation, int n) {
        // The last rotation is kept for the asserts.
        this.rotation = rotation;
        return calls.add("rotate " + n);
    }
}
