/*
 * Feeds built sensor events, 50 ms apart, into a ShakeGestureDetector and records its listener
 * calls as strings. The main looper is then idled forward so that the stop, which fires once no
 * peak follows within the peak interval, can run. One test uses linear acceleration. The other
 * uses raw accelerometer readings, which first have to settle before shakes count.
 */
package jjn.android.sensors.spatial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeGestureDetectorTest {
    private final List<String> calls = new ArrayList<>();
    private final ShakeGestureDetector detector = new ShakeGestureDetector(new ShakeGestureDetector.ShakeGestureListener() {
        @Override
        public void onShake(ShakeGestureDetector d, int numPeaks, float magnitude) {
            calls.add("shake " + numPeaks + " " + magnitude);
        }

        @Override
        public void onShakeStop(ShakeGestureDetector d, int numPeaks) {
            calls.add("stop " + numPeaks);
        }
    }, null);
    private long mTime;

    private void feed(int type, float x, float y, float z) {
        // SensorEvent timestamps are in nanoseconds; each event comes 50 ms after the one before.
        mTime += 50_000_000L;
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type))
                .setValues(new float[] {x, y, z}).setTimestamp(mTime).build();
        detector.onSensorEvent(event);
    }

    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void reversedPeaksPastTheThresholdAreShakesUntilNoneFollows() {
        // Two peaks in the same direction are no shake, so nothing is reported yet.
        feed(Sensor.TYPE_LINEAR_ACCELERATION, 15, 0, 0);
        feed(Sensor.TYPE_LINEAR_ACCELERATION, 16, 0, 0);
        assertEquals(List.of(), calls);
        feed(Sensor.TYPE_LINEAR_ACCELERATION, -15, 0, 0);
        feed(Sensor.TYPE_LINEAR_ACCELERATION, 0, 20, 0);
        feed(Sensor.TYPE_LINEAR_ACCELERATION, 20, 0, 0);
        // The magnitude is the squared length of the reading: -15 gives 225 and 20 gives 400.
        assertEquals(List.of("shake 2 225.0", "shake 3 400.0"), calls);

        // Just under the peak interval nothing fires; the last 10 ms crosses it, and the stop
        // reports the peak count and then resets it to 0.
        wait(ShakeGestureDetector.DEFAULT_PEAK_INTERVAL - 10);
        assertEquals(2, calls.size());
        wait(10);
        assertEquals("stop 3", calls.get(2));
        assertEquals(0, detector.getNumPeaks());
    }

    @Test
    public void accelerometerShakesCountOnceGravityIsFilteredAndGentleMotionNever() {
        // Forty still readings of gravity along y let the detector settle; the wait and the clear
        // drop anything they caused.
        for (int i = 0; i < 40; i++) {
            feed(Sensor.TYPE_ACCELEROMETER, 0, 9.8f, 0);
        }
        wait(ShakeGestureDetector.DEFAULT_PEAK_INTERVAL);
        calls.clear();
        for (int i = 0; i < 10; i++) {
            // A ±4 swing stays under the threshold, so twenty readings bring no shake.
            feed(Sensor.TYPE_ACCELEROMETER, 4, 9.8f, 0);
            feed(Sensor.TYPE_ACCELEROMETER, -4, 9.8f, 0);
        }
        wait(ShakeGestureDetector.DEFAULT_PEAK_INTERVAL);
        assertEquals(List.of(), calls);

        // A ±30 swing reverses past the threshold: one shake and, after the interval, a stop with
        // two peaks.
        feed(Sensor.TYPE_ACCELEROMETER, 30, 9.8f, 0);
        feed(Sensor.TYPE_ACCELEROMETER, -30, 9.8f, 0);
        assertEquals(1, calls.size());
        wait(ShakeGestureDetector.DEFAULT_PEAK_INTERVAL);
        assertEquals("stop 2", calls.get(1));

        // Readings from any other sensor type, here the gyroscope, are refused.
        assertThrows(IllegalArgumentException.class, () -> feed(Sensor.TYPE_GYROSCOPE, 30, 0, 0));
    }
}
