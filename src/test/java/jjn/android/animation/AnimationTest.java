/*
 * Robolectric tests of the animation classes, each animator driven on the main looper it was
 * given. One test runs a ValueAnimator through the accelerate interpolator with two listeners, one
 * of which removes itself mid-dispatch. Another runs an ObjectAnimator that copies a values
 * object's fields onto a target's fields and setters, and also checks the reflection adapter
 * directly. The last checks each interpolator's curve at 0, 0.5 and 1. The run helper advances the
 * paused looper's clock alongside real time, so posted frames actually run.
 */
package jjn.android.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

    /** Runs the main looper, its clock in step with real time, until the animator ends. */
    private static void run(Animator animator) throws InterruptedException {
        // A five-second cap turns an animator that never ends into a failed test instead of a hung
        // one.
        long end = System.currentTimeMillis() + 5000;
        while (animator.isRunning()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping and idling by the same 5 ms keeps the looper's clock close to real time.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
    }

    @Test
    public void valueAnimatorRunsItsValuesThroughItsInterpolatorToTheEnd() throws Exception {
        ValueAnimator animator = new ValueAnimator(Looper.getMainLooper());
        // With a 100 ms duration and the squaring curve, an update at animationTime t shows x = 10
        // + 10·(t/100)²; at t = 50 that is 10 + 10·0.25 = 12.5.
        animator.setDuration(100);
        animator.setTimeInterpolator(new AccelerateTimeInterpolator());
        animator.setPropertyValues(new PropertyValues[] {new FloatPropertyValues("x", 10, 20)});
        List<String> events = new ArrayList<>();
        List<Float> values = new ArrayList<>();
        // A listener that leaves on its first update takes no update from the one after it.
        long[] left = {-1};
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator a) {
            }

            @Override
            public void onAnimationEnd(Animator a) {
            }

            @Override
            public void onAnimationRepeat(Animator a) {
            }

            @Override
            public void onAnimationUpdate(Animator a, long animationTime, long frameTime) {
                // Records the time of its only update, for comparison with the other listener's
                // first one.
                left[0] = animationTime;
                a.removeListener(this);
            }
        });
        List<Long> times = new ArrayList<>();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator a) {
                events.add("start");
            }

            @Override
            public void onAnimationEnd(Animator a) {
                events.add("end");
            }

            @Override
            public void onAnimationRepeat(Animator a) {
            }

            @Override
            public void onAnimationUpdate(Animator a, long animationTime, long frameTime) {
                float t = Math.min(1f, animationTime / 100f);
                // getValue returns the first property values' current value, already animated
                // before listeners are told.
                float value = (Float) animator.getValue();
                assertEquals(10 + 10 * t * t, value, 1e-3f);
                events.add("update");
                values.add(value);
                times.add(animationTime);
            }
        });

        animator.start();
        // start tells listeners at once, before any frame runs.
        assertEquals("start", events.get(0));
        run(animator);

        assertEquals("end", events.get(events.size() - 1));
        assertTrue(values.size() > 1);
        // Every event except the start and the end is an update, and each update recorded exactly
        // one value.
        assertEquals(events.size() - 2, values.size());
        // The last frame clamps progress to 1, so x lands exactly on its end value and the
        // interpolation value is exactly 1.
        assertEquals(20f, values.get(values.size() - 1), 0f);
        assertEquals(1f, animator.getInterpolationValue(), 0f);
        // Equal times show the second listener still got the frame in which the first listener
        // removed itself.
        assertEquals(left[0], (long) times.get(0));
    }

    /**
     * Offers each kind of property the animator must reach: public fields x and score, scale
     * behind a getter and setter, and level behind a setter alone.
     */
    public static class Target {
        public float x;
        public int score = 10;
        private float mScale = 1;
        private int mLevel;

        public void setLevel(int level) {
            mLevel = level;
        }

        public float getScale() {
            return mScale;
        }

        public void setScale(float scale) {
            mScale = scale;
        }
    }

    /**
     * Field names match Target's properties. Arrays run from their first element to their last,
     * and single values are the end value, as the assertions after the run check: x 10, scale 3,
     * score 40, level 9.
     */
    public static class Values {
        public float[] x = {0, 10};
        public Float scale = 3f;
        public Integer score = 40;
        public Integer[] level = {2, 9};
    }

    public static class Position {
        public Float x = 4f;
    }

    @Test
    public void objectAnimatorWritesTheValuesOntoItsTargetsFieldsAndSetters() throws Exception {
        Target target = new Target();
        ObjectAnimator animator = new ObjectAnimator(target, new Values(), Looper.getMainLooper());
        animator.setDuration(50);
        animator.start();
        run(animator);
        assertEquals(10f, target.x, 0f);
        assertEquals(3f, target.getScale(), 0f);
        assertEquals(40, target.score);
        assertEquals(9, target.mLevel);

        ReflectionPropertyValuesAdapter adapter = new ReflectionPropertyValuesAdapter();
        PropertyValues[] unknown = {new FloatPropertyValues("width", 5f)};
        // By default a property the target lacks, here width, is passed over without an error;
        // once throwing is turned on, the same call fails.
        adapter.setPropertyValues(target, unknown);
        adapter.setThrowOnInvalidProperty(true);
        assertThrows(InvalidPropertyValuesDefinitionException.class, () -> adapter.setPropertyValues(target, unknown));
        // Only Position's x has a counterpart on Target, so one entry is built.
        assertEquals(1, adapter.getPropertyValues(new Position(), target).length);

        // PointF has a method named just "set".
        PointF point = new PointF();
        animator = new ObjectAnimator(point, new Position(), Looper.getMainLooper());
        animator.setDuration(50);
        animator.start();
        run(animator);
        assertEquals(4f, point.x, 0f);
    }

    @Test
    public void interpolatorsRunFromZeroToOneAlongTheirCurves() {
        // Every curve must map 0 to 0 and 1 to 1; middle holds each curve's value at 0.5, in the
        // same order.
        TimeInterpolator[] interpolators = {
                new AccelerateTimeInterpolator(), new AccelerateTimeInterpolator(1.5f),
                new AccelerateDeccelerateTimeInterpolator(), new AnticipateTimeInterpolator(),
                new AnticipateOvershootTimeInterpolator(), new OvershootTimeInterpolator()};
        // For example, accelerate squares 0.5 to get 0.25, and with factor 1.5 it gives 0.5 cubed,
        // 0.125.
        float[] middle = {0.25f, 0.125f, 0.5f, -0.125f, 0.5f, 1.125f};
        for (int i = 0; i < interpolators.length; i++) {
            assertEquals(0f, interpolators[i].getInterpolation(0f), 1e-6f);
            assertEquals(middle[i], interpolators[i].getInterpolation(0.5f), 1e-6f);
            assertEquals(1f, interpolators[i].getInterpolation(1f), 1e-6f);
        }
        // Back below 0 in the first quarter, past 1 in the last.
        assertTrue(new AnticipateOvershootTimeInterpolator().getInterpolation(0.2f) < 0f);
        assertTrue(new AnticipateOvershootTimeInterpolator().getInterpolation(0.8f) > 1f);
    }
}
