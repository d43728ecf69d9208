/*
 * Robolectric tests of the helpers in jjn.android.utils: points on a closed cubic spline, window
 * brightness with clamping, hiding and showing the action bar and fullscreen, a first-in-first-out
 * byte buffer, and drawable frames and scaling to a box.
 */
package jjn.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.WindowManager;

import java.nio.charset.StandardCharsets;

import jjn.android.tapbattle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void closedSplinePassesThroughItsPointsAndClosesOnTheFirst() {
        // The four corners of a 10 by 10 square as x, y pairs, for a spline of dimension 2.
        float[] square = {0, 0, 10, 0, 10, 10, 0, 10};
        CurveFitter.CubicSpline spline = CurveFitter.fitCubic(2, square);
        float[] point = new float[2];
        // With 4 points on a closed curve, t = i / 4 lands on point i: 0, 0.25, 0.5 and 0.75.
        for (int i = 0; i < 4; i++) {
            spline.getPointAt(i / 4f, point);
            assertArrayEquals(new float[] {square[2 * i], square[2 * i + 1]}, point, 1e-4f);
        }
        spline.getPointAt(1f, point);
        assertArrayEquals(new float[] {0, 0}, point, 1e-4f);
        // Between two corners the curve bulges out of the square, as a smooth closed curve must.
        spline.getPointAt(0.125f, point);
        // t = 0.125 lies halfway between (0, 0) and (10, 0), so by symmetry x is 5 while y dips
        // below the square's edge.
        assertEquals(5f, point[0], 1e-4f);
        assertTrue(point[1] < 0);

        // Three points in 3 dimensions; on the closed curve t = 1/3 is the second point, (3, 6,
        // 9).
        float[] line = {0, 0, 0, 3, 6, 9, 1, 1, 1};
        CurveFitter.CubicSpline spline3 = CurveFitter.fitCubic(3, line);
        float[] point3 = new float[3];
        spline3.getPointAt(1 / 3f, point3);
        assertArrayEquals(new float[] {3, 6, 9}, point3, 1e-4f);

        // 3 floats can't be split into 2-D points, and fitCubic throws for that.
        assertThrows(IllegalArgumentException.class, () -> CurveFitter.fitCubic(2, new float[] {0, 0, 1}));
    }

    @Test
    public void brightnessIsSetClampedAndReadFromTheWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A system setting of 51 reads back as the original 51 / 255 = 0.2.
        Settings.System.putInt(activity.getContentResolver(), "screen_brightness", 51);
        Brightness brightness = new Brightness(activity, activity.getWindow());
        assertEquals(0.2f, brightness.getOriginal(), 1e-6f);

        // set writes the value to the window's own screenBrightness attribute.
        brightness.set(0.4f);
        assertEquals(0.4f, brightness.get(), 0f);
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // Values outside 0..1 are clamped: 1.3 gives 1 and -0.2 gives 0.
        brightness.set(1.3f);
        assertEquals(1f, brightness.get(), 0f);
        brightness.set(-0.2f);
        assertEquals(0f, brightness.get(), 0f);
        // A Brightness on a dialog's window changes only that window; the first one still reads 0
        // from its own.
        Dialog dialog = new Dialog(activity);
        new Brightness(activity, dialog.getWindow()).set(0.25f);
        assertEquals(0.25f, dialog.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(0f, brightness.get(), 0f);

        // With the setting cleared, getOriginal falls back to full brightness, 1.
        Settings.System.putString(activity.getContentResolver(), "screen_brightness", null);
        assertEquals(1f, new Brightness(activity, activity.getWindow()).getOriginal(), 0f);
    }

    @Test
    public void systemUiHiderHidesAndShowsTheActionBarAndFullscreen() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup so the activity gets an action bar for the hider to act
        // on.
        controller.get().setTheme(android.R.style.Theme_Material);
        Activity activity = controller.setup().get();
        assertNotNull(activity.getActionBar());
        SystemUiHider hider = new SystemUiHider(activity);

        // hide hides the action bar and sets FLAG_FULLSCREEN; show undoes both.
        hider.hide();
        assertFalse(hider.isVisible());
        assertFalse(activity.getActionBar().isShowing());
        assertTrue(fullscreen(activity));

        hider.show();
        assertTrue(hider.isVisible());
        assertTrue(activity.getActionBar().isShowing());
        assertFalse(fullscreen(activity));
    }

    private static boolean fullscreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void byteBufferGivesBytesFirstInFirstOut() {
        // Although built with 4, the buffer takes all 6 appended bytes and gives them all back.
        PositionableByteArrayBuffer buffer = new PositionableByteArrayBuffer(4);
        assertTrue(buffer.isEmpty());
        byte[] abcdef = "abcdef".getBytes(StandardCharsets.US_ASCII);
        buffer.append(abcdef, 0, 6);
        assertFalse(buffer.isEmpty());

        byte[] four = new byte[4];
        // take fills as much of the array as it can and returns the count; "ef" is left.
        assertEquals(4, buffer.take(four));
        assertEquals("abcd", new String(four, StandardCharsets.US_ASCII));
        assertEquals(2, buffer.length());

        // Offset 1 and length 2 append "gh" from "xgh"; a 10-byte array then gets only the 4 bytes
        // held, "efgh".
        buffer.append("xgh".getBytes(StandardCharsets.US_ASCII), 1, 2);
        byte[] ten = new byte[10];
        assertEquals(4, buffer.take(ten));
        assertEquals("efgh", new String(ten, 0, 4, StandardCharsets.US_ASCII));
        assertTrue(buffer.isEmpty());
        assertEquals(0, buffer.length());
    }

    @Test
    public void drawablesGiveAnimationFramesAndScaleToFitABox() {
        Context context = RuntimeEnvironment.getApplication();
        // The green tap explosion resource yields 8 drawables, from frame 0001 through 0008, while
        // winner yields a single frame.
        Drawable[] frames = Drawables.getDrawableFrames(context, R.drawable.tap_explosion_green);
        assertEquals(8, frames.length);
        assertEquals(R.drawable.tap_explosion_green0001, shadowOf(frames[0]).getCreatedFromResId());
        assertEquals(R.drawable.tap_explosion_green0008, shadowOf(frames[7]).getCreatedFromResId());
        assertEquals(1, Drawables.getDrawableFrames(context, R.drawable.winner).length);

        Drawable winner = context.getDrawable(R.drawable.winner);
        // A 48 by 100 box with a size of 96 by 48 gives a scale of 48 / 96 = 0.5, so 48 by 24,
        // centred vertically at (100 - 24) / 2 = 38.
        Drawables.scaleToFit(winner, 48, 100, 96, 48);
        assertEquals(new Rect(0, 38, 48, 62), winner.getBounds());
        // Never scaled up: centred at its own size.
        Drawables.scaleToFit(winner, 200, 100, 96, 48);
        // In a 200 by 100 box the size stays 96 by 48: left (200 - 96) / 2 = 52, top (100 - 48) /
        // 2 = 26.
        assertEquals(new Rect(52, 26, 148, 74), winner.getBounds());
    }
}
