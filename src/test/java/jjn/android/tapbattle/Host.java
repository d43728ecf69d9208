package jjn.android.tapbattle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jjn.android.games.Screen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a device that Robolectric leaves out, and the players' hands. The window
 * system's part: the view's holder gives a Canvas on a Bitmap of the view's size, and the surface
 * callbacks come as a window makes them. Tests name this class in their shadows.
 */
@Implements(SurfaceView.class)
public class Host extends ShadowSurfaceView {
    private final Surface mSurface = new Surface();

    @Implementation
    protected SurfaceHolder getHolder() {
        return mSurface;
    }

    public class Surface extends FakeSurfaceHolder {
        private Bitmap mBitmap;
        volatile int frames;
        /**
         * While this is set and holds, each frame waits in lockCanvas, before the game loop adds
         * its time: the loop stands still, inside a frame.
         */
        volatile BooleanSupplier hold;
        volatile boolean holding;

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public synchronized Canvas lockCanvas(Rect dirty) {
            for (BooleanSupplier h = hold; h != null && h.getAsBoolean(); h = hold) {
                holding = true;
                Thread.yield();
            }
            if (mBitmap == null) {
                mBitmap = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(mBitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frames++;
        }

        synchronized int pixel(int x, int y) {
            return mBitmap.getPixel(x, y);
        }

        void create() {
            for (SurfaceHolder.Callback callback : getCallbacks()) {
                callback.surfaceCreated(this);
                callback.surfaceChanged(this, PixelFormat.RGBA_8888, realView.getWidth(), realView.getHeight());
            }
        }

        void destroy() {
            for (SurfaceHolder.Callback callback : getCallbacks()) {
                callback.surfaceDestroyed(this);
            }
        }
    }

    /** The started activity with its game running on a surface, the first screen attached. */
    static class Play {
        final ActivityController<TapBattleActivity> controller;
        final TapBattleActivity activity;
        final TapBattleView view;
        final Surface surface;
        final int width, height;

        Play() {
            controller = Robolectric.buildActivity(TapBattleActivity.class).setup();
            activity = controller.get();
            view = activity.findViewById(R.id.battle);
            surface = ((Host) Shadow.extract(view)).mSurface;
            width = view.getWidth();
            height = view.getHeight();
            surface.create();
            waitFor(() -> view.getInputProcessor() != null);
        }

        TapBattleGame game() {
            return screen().mGame;
        }

        BaseScreen<?> screen() {
            return (BaseScreen<?>) view.getInputProcessor();
        }

        /** Waits for the game to switch to a screen of the given class and attach it. */
        <S extends Screen> S waitForScreen(Class<S> type) {
            waitFor(() -> type.isInstance(view.getInputProcessor()));
            return type.cast(view.getInputProcessor());
        }

        /** Renders the current screen once with the dt that the game loop would pass. */
        void fastForward(long dt) {
            render(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)), dt);
        }

        private void render(Canvas canvas, long dt) {
            TapBattleGame game = game();
            synchronized (game) {
                game.getScreen().render(canvas, dt);
            }
        }

        /** Renders the current screen once: each text that it draws, where it lands on the screen, and its size. */
        List<Drawn> drawnTexts() {
            List<Drawn> texts = new ArrayList<>();
            render(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    float[] point = {x, y};
                    getMatrix().mapPoints(point);
                    texts.add(new Drawn(text, (int) point[0], (int) point[1], paint.getTextSize()));
                    super.drawText(text, x, y, paint);
                }
            }, 0);
            return texts;
        }

        /** The texts drawn in the lower half (player 1's) or the upper half (player 2's). */
        List<String> drawnTexts(boolean lower) {
            List<String> texts = new ArrayList<>();
            for (Drawn drawn : drawnTexts()) {
                if (drawn.y > height / 2 == lower) {
                    texts.add(drawn.text);
                }
            }
            return texts;
        }

        /** Taps where the current screen draws the text, just above its baseline. */
        void tapText(String text) {
            for (Drawn drawn : drawnTexts()) {
                if (drawn.text.equals(text)) {
                    tap(drawn.x, drawn.y - 1);
                    return;
                }
            }
            throw new AssertionError("not drawn: " + text);
        }

        int integer(int resid) {
            return activity.getResources().getInteger(resid);
        }

        /** A tap starts the countdown, which is run out: the battle that follows. */
        BattleScreen startBattle() {
            waitForScreen(CountdownScreen.class);
            tap(width / 2, height * 3 / 4);
            fastForward(integer(R.integer.countdown_steps) * integer(R.integer.countdown_interval));
            return waitForScreen(BattleScreen.class);
        }

        /**
         * A battle with the given taps in the lower half (player 1) and the upper half (player 2),
         * run out: the results, once they take taps.
         */
        ResultsScreen playRound(int lower, int upper) {
            startBattle();
            for (int i = 0; i < lower; i++) {
                tap(width / 2, height * 3 / 4);
            }
            for (int i = 0; i < upper; i++) {
                tap(width / 2, height / 4);
            }
            fastForward(integer(R.integer.battle_duration));
            ResultsScreen results = waitForScreen(ResultsScreen.class);
            fastForward(2000);
            waitFor(() -> results.mState == BaseScreen.STATE_IDLE && !results.mRenderer.isTransitionRunning());
            return results;
        }

        void tap(int x, int y) {
            long t = SystemClock.uptimeMillis();
            touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            touch(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }

        /** A quick horizontal swipe from (x, y) by dx. */
        void fling(int x, int y, int dx) {
            long t = SystemClock.uptimeMillis();
            touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 4; i++) {
                touch(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
            }
            touch(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        }

        boolean touch(MotionEvent event) {
            boolean handled = view.dispatchTouchEvent(event);
            event.recycle();
            return handled;
        }

        /** The first point of the screen, on a 4 px grid, that a hit test takes. */
        int[] find(HitTest hit) {
            for (int y = 0; y < height; y += 4) {
                for (int x = 0; x < width; x += 4) {
                    if (hit.hits(x, y)) {
                        return new int[] {x, y};
                    }
                }
            }
            throw new AssertionError("no point hits");
        }

        void close() {
            surface.hold = null;
            surface.destroy();
        }
    }

    record Drawn(String text, int x, int y, float size) {
    }

    interface HitTest {
        boolean hits(int x, int y);
    }

    /**
     * Waits up to 20 s of real time. The device's clock runs on meanwhile, so the delayed frames of
     * the Animator's thread come due, and what the game posts to the main thread runs.
     */
    static void waitFor(BooleanSupplier condition) {
        long start = System.currentTimeMillis(), last = start;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", last - start < 20000);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
