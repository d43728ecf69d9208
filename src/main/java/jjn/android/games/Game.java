package jjn.android.games;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.SurfaceHolder;

/**
 * Owns the render thread, which lives only while the surface exists. Screen switches and screen
 * callbacks are serialized on this object's monitor.
 */
abstract public class Game implements SurfaceHolder.Callback {
    private static final String TAG = "Game";

    private GameThread mGameThread;
    private GameView mGameView;
    private Activity mActivity;
    private SurfaceHolder mHolder;
    private long mFrameInterval;
    private int fScreenWidth;
    private int fScreenHeight;
    private boolean mCreated;
    /**
     * Never null. The empty dummy screen stands in so no callback needs a null check, and
     * getScreen reports it as null.
     */
    private Screen mScreen = sDummyScreen;
    private Screen mNextScreen = null;

    public Game(Activity context, GameView view, long updatePeriodMillis) {
        mActivity = context;
        mGameView = view;
        mHolder = mGameView.getHolder();
        mFrameInterval = updatePeriodMillis;
        // From here the surface callbacks drive onCreate, onResize and onDestroy.
        mHolder.addCallback(this);
    }

    protected synchronized void onCreate() {
        // A new thread is made for each surface, since a finished Java thread cannot be started
        // again.
        mGameThread = new GameThread(mActivity, mHolder, mFrameInterval);
        mGameThread.setRunning(true);
        mGameThread.start();
        mCreated = true;
        // The thread is already started, but render() needs this monitor, so the first frame waits
        // until the screen has been attached here.
        mScreen.onAttached(this);
    }

    /**
     * Runs on the game thread while it holds the holder lock, then this monitor.
     */
    protected synchronized void render(Canvas canvas, long dt) {
        mScreen.render(canvas, dt);
    }

    /**
     * Resume the game loop.
     */
    public synchronized void onResume() {
        // The thread is null before the surface is created and after it is destroyed; in that case
        // only the screen is told.
        if (mGameThread != null)
            mGameThread.setPaused(false);
        mScreen.onResume(this);
    }

    protected synchronized void onResize(int width, int height) {
        fScreenWidth = width;
        fScreenHeight = height;
        mScreen.onResize(width, height);
    }

    /**
     * Pause the game loop.
     */
    public synchronized void onPause() {
        if (mGameThread != null) {
            mGameThread.setPaused(true);
        }
        mScreen.onPause(this);
    }

    protected void onDestroy() {
        final GameThread thread;
        synchronized (this) {
            // Cleared first so a screen switched in after this point is not attached to a dead
            // surface.
            mCreated = false;
            thread = mGameThread;
        }
        // we have to tell GameThread to shut down,
        // wait for it to finish, or else it might touch the Surface after we return
        // explicitly joining it ensures it stops rendering then it can give it back
        thread.setRunning(false);
        // shut down the update loop
        boolean retry = true;
        // Interrupts are swallowed and the join is retried, so this returns only once the thread
        // has ended. The monitor is not held here: the thread may still need it to finish its
        // frame.
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
                // try again shutting down the thread
            }
        }
        synchronized (this) {
            // Until the next surfaceCreated, onPause and onResume skip the thread.
            mGameThread = null;
        }
    }

    public synchronized Screen getScreen() {
        return mScreen == sDummyScreen ? null : mScreen;
    }

    public synchronized void setScreen(Screen screen) {
        // The switch is deferred. The game thread applies it after posting the current frame, so a
        // screen never changes mid-render. Passing null withdraws a switch that has not yet been
        // applied.
        mNextScreen = screen;
    }

    /**
     * Runs on the game thread between frames. The old screen detaches first, so it drops input
     * before the new screen claims it. If no surface exists yet, onCreate attaches the new screen
     * later.
     */
    private synchronized void setScreen() {
        mScreen.onDetached(this);
        if (mNextScreen == null) {
            mScreen = sDummyScreen;
        } else {
            mScreen = mNextScreen;
            mNextScreen = null;
            if (mCreated) { // surface has already been created
                mScreen.onAttached(this);
                mScreen.onResize(fScreenWidth, fScreenHeight);
            }
        }
    }

    /**
     * Convenience method
     *
     * @return <code>mActivity</code>
     */
    public Activity getActivity() {
        return mActivity;
    }

    public GameView getView() {
        return mGameView;
    }

    public boolean onBackPressed() {
        // Goes to whichever screen last set itself as the input processor.
        return mGameView.getInputProcessor().onBackPressed();
    }

    public void setInputProcessor(InputProcessor inputProcessor) {
        mGameView.setInputProcessor(inputProcessor);
    }

    /**
     * Use this to restore any settings saved by
     * <code>saveState()</code>.
     */
    public void restoreState(final Bundle settings) { }

    /**
     * Use this to store persistent user settings.
     */
    public void saveState(Bundle outState) { }

    /* Callback invoked when the surface dimensions change. */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        onResize(width, height);
    }

    /* Callback invoked when the Surface has been created and is ready to be used. */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        onCreate();
    }

    /* Callback invoked when the Surface has been destroyed and must no longer be touched. */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // we have to tell GameThread to shut down,
        // wait for it to finish, or else it might touch the Surface after we return
        // explicitly joining it ensures it stops rendering then it can give it back
        onDestroy();
    }

    private static final Screen sDummyScreen = new Screen() {
        @Override
        public void onAttached(Game game) { }
        @Override
        public void onDetached(Game game) { }
        @Override
        public void render(Canvas canvas, long dt) { }
        @Override
        public void onResize(int width, int height) { }
        @Override
        public void onPause(Game game) { }
        @Override
        public void onResume(Game game) { }
        @Override
        public void saveState(Bundle out) { }
        @Override
        public void restoreState(Bundle in) { }
    };

    /**
     * Handles running the game
     */
    private class GameThread extends Thread {
        private final long mmFrameInterval;
        private final SurfaceHolder mmHolder;
        private boolean mmPause;
        private boolean mmRun;


        public GameThread(Context context, SurfaceHolder holder, long updatePeriodMillis) {
            mmFrameInterval = updatePeriodMillis;
            mmHolder = holder;
        }

        @Override
        public void run() {
            // The first dt covers the time from thread start to the first frame.
            long t0 = System.currentTimeMillis();

            while (mmRun) {
                Canvas canvas = null;
                synchronized (this) {
                    // Re-checks both flags after every wake. setRunning(false) also notifies, so a
                    // paused thread can still exit.
                    while (mmPause && mmRun) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                        // The paused time is no game time: the next dt counts from the resume.
                        t0 = System.currentTimeMillis();
                    }

                    if (!mmRun) {
                        return;
                    }
                }

                long t1 = t0;
                t0 = System.currentTimeMillis();
                // dt spans frame start to frame start, including the previous sleep. With a 33 ms
                // interval and 10 ms of work, dt is about 33.
                final long dt = t0 - t1;

                try {
                    canvas = mmHolder.lockCanvas(null);
                    synchronized (mmHolder) {
                        render(canvas, dt);
                    }
                } finally {
                    if (canvas != null) {
                        // Do not leave the Surface in an inconsistent state if an exception is
                        // thrown
                        mmHolder.unlockCanvasAndPost(canvas);
                    }
                }

                // Checked after the canvas is posted, so a switch lands between frames. The check
                // holds the monitor, so a switch withdrawn by setScreen(null) stays withdrawn.
                synchronized (Game.this) {
                    if (mNextScreen != null) {
                        setScreen();
                    }
                }

                // Sleeps only for the rest of the interval. With a 33 ms interval and 20 ms of
                // work it sleeps 13 ms. An overrunning frame is followed at once by the next.
                final long et = System.currentTimeMillis() - t0;
                if (et < mmFrameInterval) {
                    try {
                        sleep(mmFrameInterval - et);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        /**
         * notify wakes a thread paused in wait() so it re-reads the flags.
         */
        public void setRunning(boolean fRun) {
            mmRun = fRun;
            synchronized (this) {
                notify();
            }
        }

        public void setPaused(boolean fPause) {
            mmPause = fPause;
            synchronized (this) {
                notify();
            }
        }
    }
}
