/*
 * Runs a repeating frame loop on a Looper's thread and reports each frame to registered listeners.
 * start notifies listeners on the calling thread, then has the worker post itself to a Handler.
 * Each run measures the elapsed time, calls frame and reposts after whatever remains of the frame
 * delay, until end stops it. Animators built with the no-argument constructor share one
 * HandlerThread, which is started on first use.
 */
package jjn.android.animation;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public class Animator
{
    /**
     * Created on first use by getHandlerThread and shared by every Animator built without a
     * Looper; this class starts it once and never quits it.
     */
    private static HandlerThread sThread;
    
    private AnimatorWorker mWorker;
    protected boolean mIsRunning;
    /** Copied on change, so a listener may be added or removed from any thread while frames run. */
    protected CopyOnWriteArrayList<AnimatorListener> mListeners; 
    /**
     * Target time in milliseconds between the starts of frames; 0 reposts each frame at once.
     */
    protected long mFrameDelay = 30;
    
    public Animator(Looper looper)
    {
        if(looper == null)
        {
            throw new NullPointerException("Looper can't be null");
        }
        
        mListeners = new CopyOnWriteArrayList<AnimatorListener>();
        mWorker = new AnimatorWorker(looper);
    }
    
    public Animator()
    {
        this(getHandlerThread().getLooper());
    }
    
    protected static HandlerThread getHandlerThread()
    {
        if(sThread == null)
        {
            sThread = new HandlerThread("Animator.HandlerThread");
            sThread.start();
        }
        
        return sThread;
    }
    
    /**
     * Runs on the Looper thread once per worker run. animationTime is the total number of
     * milliseconds since start, and frameTime is the number of milliseconds since the previous
     * run. An override should call super so that listeners still get updates.
     */
    protected void frame(long animationTime, long frameTime)
    {
        for(AnimatorListener listener : mListeners)
        {
            listener.onAnimationUpdate(this, animationTime, frameTime);
        }
    }
    
    public long getDuration()
    {
        return 0;
    }
    
    public void setDuration(long duration)
    {
        
    }
    
    public void addListener(AnimatorListener listener)
    {
        if(listener == null)
        {
            throw new NullPointerException("AnimatorListener can't be null");
        }
        
        // Adding a listener that is already present does nothing, so each listener hears each
        // event at most once.
        if(!mListeners.contains(listener))
        {
            mListeners.add(listener);
        }            
    }

    public void removeListener(AnimatorListener listener)
    {
        if(listener == null)
        {
            throw new NullPointerException("AnimatorListener can't be null");
        }
        
        if(mListeners.contains(listener))
        {
            mListeners.remove(listener);
        }            
    }

    public void start()
    {
        if(mIsRunning)
        {
            return;
        }
        
        // Listeners get onAnimationStart on the caller's thread before the first frame is posted.
        for(AnimatorListener listener : mListeners)
        {
            listener.onAnimationStart(this);
        }
        
        mWorker.start();
        mIsRunning = true;            
    }
    
    public void end()
    {
        if(!mIsRunning)
        {
            return;
        }
        
        for(AnimatorListener listener : mListeners)
        {
            listener.onAnimationEnd(this);
        }
        
        mWorker.end();
        mIsRunning = false;            
    }
    
    public long getFrameDelay()
    {
        return mFrameDelay;
    }
    
    public void setFrameDelay(long frameDelay)
    {
        // Zero is allowed and makes the worker post each next frame without a delay.
        if(frameDelay < 0)
        {
            throw new IllegalArgumentException("Frame delay must be greater or equal to zero");
        }
        
        mFrameDelay = frameDelay;
    }
    
    public boolean isRunning()
    {
        return mIsRunning;
    }
    
    protected class AnimatorWorker implements Runnable
    {
        protected long mLastTime;
        protected long mTime;
        protected Handler mHandler;
        private boolean mPostAnother;
        
        public AnimatorWorker(Looper looper)
        {
            // Animator's own constructor rejects null, so from there this branch is always taken;
            // the other branch binds the Handler to the calling thread's Looper.
            if(looper != null)
            {
                mHandler = new Handler(looper);
            }
            else
            {
                mHandler = new Handler();
            }
        }
        
        @Override
        public void run()
        {   
            long currentTime = System.currentTimeMillis();
            // mLastTime starts at the start() time, so the first frameTime is the posting latency.
            // For example, a start at 1000 and a run at 1003 give frameTime 3 and mTime 3.
            long frameTime = currentTime - mLastTime;
            mLastTime = currentTime;
            mTime += frameTime;
            
            frame(mTime, frameTime);
            
            if(mPostAnother)
            {
                // wait the rest of the frame delay not used by this frame
                long time = getFrameDelay() - (System.currentTimeMillis() - currentTime);
                // Example: with a delay of 30 and a frame that took 12 ms, the next run is posted
                // after 18 ms; if the frame took 40 ms, time is -10 and the next run is posted at
                // once.
                if(time > 0)
                {
                    mHandler.postDelayed(this, time);
                }
                else
                {
                    mHandler.post(this);
                }
            }
        }
        
        public void start()
        {
            // Resetting the time and removing any queued run before posting makes a restart begin
            // at 0 with only one chain of callbacks.
            mTime = 0;
            mLastTime = System.currentTimeMillis();
            mHandler.removeCallbacks(this);
            mPostAnother = true;
            mHandler.post(this);
        }
        
        public void end()
        {
            // Clearing the flag stops a run that is already executing from reposting, and
            // removeCallbacks drops a run that is still queued.
            mPostAnother = false;
            mHandler.removeCallbacks(this);
        }
    }
    
    public static interface AnimatorListener
    {
        public void onAnimationStart(Animator animator);
        public void onAnimationEnd(Animator animator);
        public void onAnimationRepeat(Animator animator);
        public void onAnimationUpdate(Animator animator, long animationTime, long frameTime);
    }
}
