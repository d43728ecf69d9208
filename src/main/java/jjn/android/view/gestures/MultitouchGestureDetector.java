package jjn.android.view.gestures;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 
 * Multitouch gesture detector.
 * 
 * This detector detects long-presses, show presses, single tap ups, confirmed single taps, moves,
 * rotations, flings and double taps.
 *
 * <p>To use this class:
 * <ul>
 *  <li>Create a new {@link MultitouchGestureDetector} for the current activity.</li>
 *  <li>Listen for touch events using the following:<br><br>
 *   {@code
 *      @Override
 *      public boolean onTouchEvent(MotionEvent event) {
 *          return mGestureDetector.onTouchEvent(event);
 *      }
 *   }
 *  </li>
 * </ul>
 *
 */
@SuppressLint("HandlerLeak")
public class MultitouchGestureDetector {
    
    public static class Point {
        public float x = 0;
        public float y = 0;
        
        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
        
        /**
         * This returns a new Point and does not use Object.clone.
         */
        public Point clone() {
            return new Point(x, y);
        }
    }
    
    public interface MultitouchListener {
        
        boolean onMultitouchFirstFingerPressed(MultitouchGestureDetector detector, MotionEvent e, float x, float y);
        
        boolean onMultitouchFingerPressed(MultitouchGestureDetector detector, MotionEvent e, float x, float y, int numPointers);
        
        /**
         * Notified when the pointers have stayed down for the tap
         * timeout, with the down {@link MotionEvent} that triggered it.
         *
         * @param e The down motion event.
         */
        boolean onMultitouchShowPress(MultitouchGestureDetector detector, MotionEvent e, float x, float y, int numPointers);

        /**
         * Notified when a single-tap occurs.
         *
         * @param e The up motion event that completed the first tap
         * @param x x-coordinate of the tap
         * @param y y-coordinate of the tap
         * @return true if the event is consumed, else false
         */
        boolean onMultitouchSingleTapUp(MultitouchGestureDetector detector, MotionEvent e, float x, float y, int numPointers);

        /**
         * Notified when a long press occurs with the initial on down {@link MotionEvent}
         * that trigged it.
         *
         * @param e The initial on down motion event that started the longpress.
         */
        void onMultitouchLongPress(MultitouchGestureDetector detector, MotionEvent e, float x, float y, int numPointers);

        /**
         * Notified of a fling event when it occurs with the initial on down {@link MotionEvent}
         * and the matching up {@link MotionEvent}. The calculated velocity is supplied along
         * the x and y axis in pixels per second.
         *
         * @param e1 The first down motion event that started the fling.
         * @param e2 The up motion event that triggered the current onFling.
         * @param velocityX The velocity of this fling measured in pixels per second
         *              along the x axis.
         * @param velocityY The velocity of this fling measured in pixels per second
         *              along the y axis.
         */
        boolean onMultitouchFling(MultitouchGestureDetector detector, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, int numPointers);
        
        /**
         * Notified that a pointer was released.
         */
        boolean onMultitouchFingerReleased(MultitouchGestureDetector detector, MotionEvent e, float x, float y, int pointerID);
        
        /**
         * Notified that the last pointer was released.
         */
        boolean onMultitouchLastFingerReleased(MultitouchGestureDetector detector, MotionEvent e, float x, float y);
    }
    
    /**
     * Interface to be notified of move events,
     * that is, an average position and change
     * in average position for all the fingers on
     * the screen and rotational change.
     */
    public interface MultitouchMoveListener {
        
        /**
         * Notified when a move or scroll-esque
         * event occurs.
         *
         * @param e The current motion event that occurred
         * @param x x-coordinate of the events center
         * @param y y-coordinate of the events center
         * @param dx x-coordinate delta
         * @param dy y-coordinate delta
         */
        boolean onMultitouchMove(MultitouchGestureDetector detector, MotionEvent e, float x, float y, float dx, float dy, int numPointers);
        
        /**
         * Notified when a rotation esque event occurs.
         * 
         * @param e The current motion event that occurred
         * @param x x-coordinate of the events center
         * @param y y-coordinate of the events center
         * @param rotation rotation to apply (in radians)
         */
        boolean onMultitouchRotate(MultitouchGestureDetector detector, MotionEvent e, float x, float y, float rotation, int numPointers);
    }
    
    /**
     * The listener that is used to notify when
     * the user performs a double tap or a confirmed
     * single tap.
     */
    public interface MultitouchDoubleTapListener {

        /**
         * Notified when a single-tap occurs.
         * 
         * <p>The confirmed single tap event will occur after the double-tap
         * timeout has elapsed.</p>
         *
         * @param e The down motion event of the single-tap.
         * @return true if the event is consumed, else false
         */
        boolean onMultitouchSingleTapConfirmed(MultitouchGestureDetector detector, MotionEvent e, float x, float y, int numPointers);

        /**
         * Notified when a double-tap occurs.
         *
         * @param e The down motion event of the first tap of the double-tap.
         * @param x x-coordinate of the double-tap
         * @param y y-coordinate of the double-tap
         * @return true if the event is consumed, else false
         */
        boolean onMultitouchDoubleTap(MultitouchGestureDetector detector, MotionEvent e, float x, float y, int numPointers);
    }
    
    //Message IDs
    private static final int MESSAGE_LONG_PRESS = 1;
    private static final int MESSAGE_SHOW_PRESS = 2;
    private static final int MESSAGE_TAP = 3;
    
    //Timeouts
    private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    
    //Rotation threshold (squared)
    private static final float ROTATION_VECTOR_MAGNITUDE_LIMIT = 5.0f;
    
    private Handler mHandler;
    private MultitouchListener mListener;
    private MultitouchDoubleTapListener mDoubleTapListener;
    private MultitouchMoveListener mMoveListener;
    
    private boolean mIsPressingLong;
    private boolean mIsLongpressEnabled = true;
    private boolean mIsReleasing;
    private boolean mIsDoubleTapping;
    private boolean mIsTapping;
    private boolean mHasShownPress;
    private boolean mIsConfirmingOnUp;

    private Point mCurrentCenter;
    private Point mTapCenter;
    private MotionEvent mCurrentDownEvent;
    private MotionEvent mCurrentMoveEvent;
    private MotionEvent mCurrentUpEvent;
    
    private float mTouchSlopSquare;
    /**
     * This is in raw pixels, a 20 px radius that is not scaled by density, unlike the slops read
     * from ViewConfiguration in init.
     */
    private int mBiggerTouchSlopSquare = 400;
    
    private float mDoubleTapSlopSquare;
    private float mMinimumFlingVelocity;
    private float mMaximumFlingVelocity;
    
    /**
     * True if we are within our most recent gesture
     * distance-wise.
     */
    private boolean mAlwaysInTapRegion;
    
    /**
     * True if we are within our most recent gesture
     * distance-wise, where we have a bigger potential
     * radius. This is used for determining if we should
     * detect a double tap.
     */
    private boolean mAlwaysInBiggerTapRegion;
    
    private VelocityTracker mVelocityTracker;
    
    private class GestureHandler extends Handler {
        
        GestureHandler() {
            super();
        }
        
        /**
         * Messages run on the looper of the given handler. The no-argument form uses the looper of
         * the constructing thread.
         */
        GestureHandler(Handler handler) {
            super(handler.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MESSAGE_LONG_PRESS:
                // A long press removes the pending confirmed single tap, so both are never
                // reported for one gesture.
                mHandler.removeMessages(MESSAGE_TAP);
                mIsPressingLong = true;
                mListener.onMultitouchLongPress(MultitouchGestureDetector.this, mCurrentDownEvent, mTapCenter.x, mTapCenter.y, mCurrentDownEvent.getPointerCount());
                break;
            case MESSAGE_TAP:
                // mIsTapping is true while the tap is still down, so the confirmed single tap is
                // held back then, until the tap ends at ACTION_UP.
                if(mDoubleTapListener != null && !mIsTapping) {
                    mDoubleTapListener.onMultitouchSingleTapConfirmed(MultitouchGestureDetector.this, mCurrentDownEvent, mTapCenter.x, mTapCenter.y, mCurrentDownEvent.getPointerCount());
                } else {
                    mIsConfirmingOnUp = true;
                }
                break;
            case MESSAGE_SHOW_PRESS:
                // This stops a later pointer-down from scheduling show press again within the same
                // gesture.
                mHasShownPress = true;
                mListener.onMultitouchShowPress(MultitouchGestureDetector.this, mCurrentDownEvent, mTapCenter.x, mTapCenter.y, mCurrentDownEvent.getPointerCount());
                break;
            default:
                // Only the three message ids above are ever sent to this handler.
                throw new RuntimeException("Unknown message " + msg); //never
            }
        }
    }
    
    public MultitouchGestureDetector(Context context, MultitouchListener listener) {
        this(context, listener, null);
    }
    
    public MultitouchGestureDetector(Context context, MultitouchListener listener, Handler handler) {
        
        if(handler != null)
            mHandler = new GestureHandler(handler);
        else mHandler = new GestureHandler();
        
        this.mListener = listener;
        
        // A listener that also implements the optional interfaces is registered for them, so one
        // object can receive every callback.
        if(listener instanceof MultitouchDoubleTapListener) {
            setDoubleTapListener((MultitouchDoubleTapListener) listener);
        }
        
        if(listener instanceof MultitouchMoveListener) {
            setMoveListener((MultitouchMoveListener) listener);
        }

        // init rejects a null listener, so this throws NullPointerException after the fields above
        // are set.
        init(context);
    }
    
    public void setDoubleTapListener(MultitouchDoubleTapListener onDoubleTapListener) {
        this.mDoubleTapListener = onDoubleTapListener;
    }
    
    public void setMoveListener(MultitouchMoveListener listener) {
        this.mMoveListener = listener;
    }

    public boolean getIsLongPressEnabled() {
        return mIsLongpressEnabled;
    }
    
    public void setIsLongPressEnabled(boolean isLongpressEnabled) {
        this.mIsLongpressEnabled = isLongpressEnabled;
    }
    
    public boolean isPressingLong() {
        return mIsPressingLong;
    }

    public float getPointerCenterX() {
        // -1 means no gesture is in progress, including after the last finger is lifted.
        return mCurrentCenter == null ? -1 : mCurrentCenter.x;
    }

    public float getPointerCenterY() {
        return mCurrentCenter == null ? -1 : mCurrentCenter.y;
    }
    
    public float getTapCenterX() {
        return mTapCenter == null ? -1 : mTapCenter.x;
    }

    public float getTapCenterY() {
        return mTapCenter == null ? -1 : mTapCenter.y;
    }
    
    /**
     * Sets several values based on the device {@link ViewConfiguration}.
     */
    private void init(Context context) {
        if (mListener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }
        
        ViewConfiguration configuration = ViewConfiguration.get(context);
        final int touchSlop = configuration.getScaledTouchSlop();
        final int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        // Slops are kept squared so distance checks compare squared lengths without a square root.
        mTouchSlopSquare = touchSlop * touchSlop;
        mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }
    
    /**
     * Pass all touch events to this class. Calls the appropriate
     * methods to notify the listeners of this class.
     */
    public boolean onTouchEvent(MotionEvent e) {
        boolean handled = false;
        
        int action = e.getActionMasked();
        int pIndex = e.getActionIndex();
        int numPointers = e.getPointerCount();
        float x = e.getX(pIndex);
        float y = e.getY(pIndex);
        
        //If we do not have a velocity tracker, record events for one
        if(mVelocityTracker == null)
            mVelocityTracker = VelocityTracker.obtain();
        
        //Record this movement
        mVelocityTracker.addMovement(e);

        switch (action) {
        case MotionEvent.ACTION_POINTER_DOWN: //We have a new finger, record its location and start tracking the movement again
            
            //A finger was lifted before this one went down, so this is no longer a tap
            if(mIsReleasing) {
                mIsReleasing = false;
                mIsTapping = false;
                mIsDoubleTapping = false;
            }
            
            // This relies on an earlier ACTION_DOWN having stored both events. Each pointer-down
            // then replaces them so that tap and rotation tracking start from the current set of
            // fingers.
            mCurrentDownEvent.recycle();
            mCurrentMoveEvent.recycle();
            mCurrentDownEvent = MotionEvent.obtain(e);
            mCurrentMoveEvent = MotionEvent.obtain(e);
            
            // Both fields refer to the same Point. This holds only while no code mutates a center
            // in place; getCenter always returns a new one.
            mTapCenter = mCurrentCenter = getCenter(e);
            
            if(mIsLongpressEnabled && !mIsPressingLong && mAlwaysInTapRegion) {
                mHandler.removeMessages(MESSAGE_LONG_PRESS);
                // The long press is re-armed from the new finger's time, so adding a finger
                // restarts the wait. Once a long press has fired, or a finger has left the tap
                // region, it is not re-armed.
                mHandler.sendEmptyMessageAtTime(MESSAGE_LONG_PRESS, e.getEventTime() + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
            }

            // Show press is announced at most once per gesture. Later fingers only reschedule it
            // while it has not fired yet and no finger has left the tap region.
            if(!mHasShownPress && mAlwaysInTapRegion) {
                mHandler.removeMessages(MESSAGE_SHOW_PRESS);
                mHandler.sendEmptyMessageAtTime(MESSAGE_SHOW_PRESS, e.getEventTime() + TAP_TIMEOUT);
            }
            
            handled |= mListener.onMultitouchFingerPressed(this, e, mCurrentCenter.x, mCurrentCenter.y, numPointers);
            
            break;
        case MotionEvent.ACTION_DOWN: //Our first finger down, record events
            
            mTapCenter = mCurrentCenter = getCenter(e);
            
            if(mDoubleTapListener != null) {
                // A pending tap message means the previous first down was less than
                // DOUBLE_TAP_TIMEOUT ago.
                boolean hadTapMessage = mHandler.hasMessages(MESSAGE_TAP);
                // This must run before the down and move events and the region flags are replaced
                // below. It compares the previous gesture's down, up and bigger-region state
                // against this new down.
                if(hadTapMessage && isConsideredDoubleTap(mCurrentDownEvent, mCurrentUpEvent, e)) {
                    //We have a double tap
                    mIsDoubleTapping = true;
                    mHandler.removeMessages(MESSAGE_TAP);
                    handled |= mDoubleTapListener.onMultitouchDoubleTap(this, mCurrentDownEvent, mCurrentCenter.x, mCurrentCenter.y, numPointers);
                } else {
                    //TODO this could be considered a confirmed tap at this point, this might need to be changed.
                    //This is the first tap, but we might have another one coming in the next DOUBLE_TAP_TIMEOUT.
                    //It replaces a pending tap, so one tap is never confirmed twice.
                    mHandler.removeMessages(MESSAGE_TAP);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_TAP, DOUBLE_TAP_TIMEOUT);
                }
            }
        
            long downTime = e.getDownTime();
            
            if(mCurrentDownEvent != null)
                mCurrentDownEvent.recycle();
            
            if(mCurrentMoveEvent != null)
                mCurrentMoveEvent.recycle();
            
            //Monitor this event
            mCurrentDownEvent = MotionEvent.obtain(e);
            mCurrentMoveEvent = MotionEvent.obtain(e);

            mAlwaysInTapRegion = true;
            mAlwaysInBiggerTapRegion = true;
            mIsTapping = true;
            mIsReleasing = false;
            mHasShownPress = false;
            mIsConfirmingOnUp = false;
            
            if(mIsLongpressEnabled) {
                mHandler.removeMessages(MESSAGE_LONG_PRESS);
                // MotionEvent times use the same uptime clock as Handler, so an absolute send time
                // lines up with the touch time.
                mHandler.sendEmptyMessageAtTime(MESSAGE_LONG_PRESS, downTime + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
            }
            mHandler.sendEmptyMessageAtTime(MESSAGE_SHOW_PRESS, downTime + TAP_TIMEOUT);
            
            handled |= mListener.onMultitouchFirstFingerPressed(this, e, x, y);
            handled |= mListener.onMultitouchFingerPressed(this, e, mCurrentCenter.x, mCurrentCenter.y, numPointers);
            
            break;
        case MotionEvent.ACTION_MOVE: //Fingers moved
            int nTrackedPointers = mCurrentDownEvent.getPointerCount();
            // During a long press, moves neither update the center nor replace the stored move
            // event.
            if(mIsPressingLong) {
                //We are already pressing long, do nothing
            } else {
                //Once we have left the tap region (or are double tapping) there is no need to test the radius limits again
                if(!mIsDoubleTapping && mAlwaysInTapRegion) {
                    //For each id and position, compute the distance the finger has travelled and test radius limits
                    for(int downPtrIndex = 0; downPtrIndex < numPointers; downPtrIndex++) {
                        int id = e.getPointerId(downPtrIndex);
                        for(int downTrackIndex = 0; downTrackIndex < nTrackedPointers; downTrackIndex++) {
                            if(mCurrentDownEvent.getPointerId(downTrackIndex) == id) {
                                // The deltas are truncated to int before squaring, so sub-pixel
                                // travel never counts toward leaving the tap region.
                                int deltaX = (int) (e.getX(downPtrIndex) - mCurrentDownEvent.getX(downTrackIndex));
                                int deltaY = (int) (e.getY(downPtrIndex) - mCurrentDownEvent.getY(downTrackIndex));
                                int dist = (deltaX * deltaX) + (deltaY * deltaY);
                                
                                if(dist > mTouchSlopSquare) {
                                    //A finger has left the tap region, cancel the pending tap, show press and long press
                                    mAlwaysInTapRegion = false;
                                    // Leaving the smaller region cancels the pending confirmed
                                    // tap, show press and long press. Leaving only the bigger
                                    // region just blocks a later double tap.
                                    mHandler.removeMessages(MESSAGE_TAP);
                                    mHandler.removeMessages(MESSAGE_SHOW_PRESS);
                                    mHandler.removeMessages(MESSAGE_LONG_PRESS);
                                }
                                
                                if(dist > mBiggerTouchSlopSquare) {
                                    mAlwaysInBiggerTapRegion = false;
                                }
                            }
                        }
                    }
                }
                
                Point lastCenter = mCurrentCenter;
                mCurrentCenter = getCenter(e);
                
                //If we have a valid last location, notify the listener of our change
                if((mMoveListener != null) && (lastCenter != null)) {
                    float dx = mCurrentCenter.x - lastCenter.x;
                    float dy = mCurrentCenter.y - lastCenter.y;
                    
                    //Are we a rotate event
                    if(numPointers > 1) {
                        int mrnPtrs = mCurrentMoveEvent.getPointerCount();
                        int nAcntdRot = 0;
                        double rot = 0;
                        
                        //For every pointer, match it up against a tracked pointer and record rotation based on vector cross angles
                        for(int mrptrIndex = 0; mrptrIndex < numPointers; mrptrIndex++) {
                            int id = e.getPointerId(mrptrIndex);
                            // Pointer indices can shift between events, so pointers are matched by
                            // id. A pointer missing from the stored move event adds no rotation.
                            for(int trptrIndex = 0; trptrIndex < mrnPtrs; trptrIndex++) {
                                if(mCurrentMoveEvent.getPointerId(trptrIndex) == id) {
                                    //Same pointer, but a different position
                                    //Compute position vectors (relative to the centroid)
                                    
                                    float crx = e.getX(mrptrIndex) - mCurrentCenter.x;
                                    float cry = e.getY(mrptrIndex) - mCurrentCenter.y;
                                    
                                    float csm = (crx * crx) + (cry * cry);
                                    
                                    // The limit is compared against a squared length, so vectors
                                    // shorter than about 2.24 px (the square root of 5) are
                                    // skipped. Their angle would be dominated by jitter.
                                    if(csm < ROTATION_VECTOR_MAGNITUDE_LIMIT)
                                        continue; //Vector is too small
                                    
                                    // The previous vector is taken relative to the previous
                                    // center, so a pure translation of all fingers gives no
                                    // rotation.
                                    float prx = mCurrentMoveEvent.getX(trptrIndex) - lastCenter.x;
                                    float pry = mCurrentMoveEvent.getY(trptrIndex) - lastCenter.y;
                                    
                                    float psm = (prx * prx) + (pry * pry);
                                    
                                    if(psm < ROTATION_VECTOR_MAGNITUDE_LIMIT)
                                        continue; //Vector is too small
                                    
                                    //We have a data point, perform rotation calculation
                                    
                                    //Get the cross product (only z component matters)
                                    double zCross = (prx * cry) - (crx * pry); //If > 0 we rotate ccw, otherwise, cw
                                    
                                    //Clockwise or counter clockwise rotation, no rotation is not counted
                                    int direction;
                                    if(zCross > 0)
                                        direction = 1;
                                    else if(zCross < 0)
                                        direction = -1;
                                    else
                                        continue;
                                    
                                    //Compute the angle of rotation (within pi / 2)
                                    
                                    double rotSq = (2 * zCross * zCross) / (csm * psm);
                                    
                                    // The term inside acos is 1 - 2sin²θ, which equals cos 2θ, so
                                    // halving the arc cosine gives θ in [0, π/2]. For example, at
                                    // 30 degrees sin²θ is 0.25, rotSq is 0.5, acos(0.5) is π/3,
                                    // and half of that is π/6.
                                    rot += (direction * 0.5) * Math.acos(1 - rotSq);
                                    
                                    nAcntdRot++;
                                }
                            }
                        }
                        
                        // The reported rotation is the mean over the pointers that counted.
                        // Pointers skipped for short vectors or zero cross product do not dilute
                        // it.
                        if(nAcntdRot > 0) {
                            //Notify the listener of our rotation
                            rot /= nAcntdRot;
                            
                            handled |= mMoveListener.onMultitouchRotate(this, e, mCurrentCenter.x, mCurrentCenter.y, (float) rot, numPointers);
                        }
                    }
                    
                    // Moves under one pixel on both axes are dropped, not carried over, since the
                    // center is updated either way.
                    if((Math.abs(dx) >= 1) || (Math.abs(dy) >= 1)) {
                        handled |= mMoveListener.onMultitouchMove(this, e, mCurrentCenter.x, mCurrentCenter.y, dx, dy, numPointers);
                    }
                }
                
                //Add a new record for this move motion event
                mCurrentMoveEvent.recycle();
                mCurrentMoveEvent = MotionEvent.obtain(e);
            }
            
            break;
        case MotionEvent.ACTION_POINTER_UP: //Finger up in a multi fingered gesture
            
            //Remember the release while tapping, a following finger down ends the tap
            if(mIsTapping) {
                mIsReleasing = true;
            }
            
            //Remove the pointer that was released and recompute center
            mCurrentCenter = getCenter(e, true);
            
            // Changing the finger set cancels any pending show press and long press. A fired long
            // press stays in effect until ACTION_UP.
            mHandler.removeMessages(MESSAGE_SHOW_PRESS);
            mHandler.removeMessages(MESSAGE_LONG_PRESS);
            
            handled |= mListener.onMultitouchFingerReleased(this, e, x, y, e.getPointerId(pIndex));
            
            break;
        case MotionEvent.ACTION_UP: //Last finger up, we are done
            
            // After a long press no tap, fling or confirmed single tap is reported for this
            // gesture.
            if(mIsPressingLong) {
                mHandler.removeMessages(MESSAGE_TAP); //We don't need or want to notify double taps if we have pressed long at some point
            } else if(mIsTapping) { //We have not pressed long and we are tapping
                if(mAlwaysInTapRegion) {
                    handled |= mListener.onMultitouchSingleTapUp(this, e, mTapCenter.x, mTapCenter.y, mCurrentDownEvent.getPointerCount());
                    if(mIsConfirmingOnUp && mDoubleTapListener != null) {
                        handled |= mDoubleTapListener.onMultitouchSingleTapConfirmed(this, mCurrentDownEvent, mTapCenter.x, mTapCenter.y, mCurrentDownEvent.getPointerCount());
                    }
                } else {
                    //Check for a fling
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // The unit of 1000 gives pixels per second, and each axis is clamped to the
                    // configured maximum fling velocity.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                    float velocityY = velocityTracker.getYVelocity();
                    float velocityX = velocityTracker.getXVelocity();
                    
                    // Either axis alone exceeding the minimum is enough for a fling.
                    if((Math.abs(velocityY) > mMinimumFlingVelocity) || (Math.abs(velocityX) > mMinimumFlingVelocity)){
                        handled = mListener.onMultitouchFling(this, mCurrentDownEvent, e, velocityX, velocityY, numPointers);
                    }
                }
            }
            
            handled |= mListener.onMultitouchFingerReleased(this, e, x, y, e.getPointerId(pIndex));
            handled |= mListener.onMultitouchLastFingerReleased(this, e, x, y);
            
            // This makes the center getters return -1 until the next down.
            mCurrentCenter = null; //Set to null, we should not be able to get movement delta atm
            
            //Record the up event for further double tap events (if needed)
            if(mCurrentUpEvent != null)
                mCurrentUpEvent.recycle();
            mCurrentUpEvent = MotionEvent.obtain(e);

            //Reset all gesture flags
            mIsTapping = mIsDoubleTapping = mIsPressingLong = mIsReleasing = false;
            
            //Remove all remaining tapping events to be scheduled
            mHandler.removeMessages(MESSAGE_SHOW_PRESS);
            mHandler.removeMessages(MESSAGE_LONG_PRESS);
            
            break;
        case MotionEvent.ACTION_CANCEL: //A parent took the gesture, nothing pending may fire
            
            mCurrentCenter = null;
            mIsTapping = mIsDoubleTapping = mIsPressingLong = mIsReleasing = false;
            mHandler.removeMessages(MESSAGE_TAP);
            mHandler.removeMessages(MESSAGE_SHOW_PRESS);
            mHandler.removeMessages(MESSAGE_LONG_PRESS);
            
            break;
        }
        
        //Pass the event update back to the caller so the caller knows how well the event was handled
        return handled;
    }
    
    /**
     * Finds the center point of all fingers on the screen.
     * @param e The event to look at.
     * @return The point making up the center track point.
     */
    private Point getCenter(MotionEvent e) {
        return getCenter(e, false);
    }
    
    /**
     * Finds the center point of all fingers on the screen.
     * @param e The event to look at.
     * @param excludeActionPointer If true, do not take the
     * pointer delivered with the action message into account,
     * only use it as indicator of what to exclude.
     * @return The point making up the center track point.
     */
    private Point getCenter(MotionEvent e, boolean excludeActionPointer) {
        int nPtrs = e.getPointerCount();
        // An index of -1 matches no pointer, so every pointer is counted.
        int skipIndex = excludeActionPointer ? e.getActionIndex() : -1;
        int nCounted = 0;
        Point center = new Point(0,0);
        for(int index = 0; index < nPtrs; index++) {
            if(index == skipIndex)
                continue;
            center.x += e.getX(index);
            center.y += e.getY(index);
            nCounted++;
        }
        // With all pointers excluded this would divide by zero. POINTER_UP always has at least two
        // pointers, so at least one is counted. For example, pointers at (0,0), (10,0) and
        // (20,30), with index 2 lifting, give (5,0).
        center.x /= nCounted;
        center.y /= nCounted;
        return center;
    }
    
    /**
     * Determines the validity of the pointers that make up a single or double tap.
     * @param e1 The first of two successive down movement events.
     * @param e1Up The up event that ended the first tap.
     * @param e2 The second of two successive down movement events.
     * @return True if the pointers consist of two valid taps, false otherwise.
     */
    private boolean isConsideredDoubleTap(MotionEvent e1, MotionEvent e1Up, MotionEvent e2) {
        // This flag still holds the previous gesture's value, because ACTION_DOWN calls this
        // before resetting it.
        if (!mAlwaysInBiggerTapRegion) {
            return false; //Fingers moved too far during the first tap
        } else if(e1.getPointerCount() != e2.getPointerCount()) {
            return false; //Pointer count not matching while tapping
        } else if (e2.getEventTime() - e1Up.getEventTime() > DOUBLE_TAP_TIMEOUT) {
            return false; //Tapped too slowly
        }
        
        //Compute e1 and e2 center
        Point p1 = getCenter(e1);
        Point p2 = getCenter(e2);

        // Each center is truncated to whole pixels before subtracting. For example, 10.9 and 10.1
        // both become 10 and give a delta of 0.
        int deltaX = (int) p1.x - (int) p2.x;
        int deltaY = (int) p1.y - (int) p2.y;
        //Check distance
        return (deltaX * deltaX + deltaY * deltaY < mDoubleTapSlopSquare);
    }
}
