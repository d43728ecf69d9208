/*
 * Turns acceleration events into shake gestures. Each event yields a linear acceleration vector,
 * either directly or by removing a filtered gravity estimate, and its squared length is compared
 * with the squared threshold. The first reading above it opens a run of peaks, and a later reading
 * pointing against the last peak counts as the next one and is reported through onShake. Every
 * peak reschedules a discard message, so a run ends only after mMaxPeakInterval milliseconds pass
 * with no new peak; the handler then resets the counters and calls onShakeStop for runs of two or
 * more peaks.
 */
package jjn.android.sensors.spatial;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ShakeGestureDetector {
        public static final String TAG = "ShakeGestureDetector";
        private static final boolean DEBUG = false;

        public static final int DEFAULT_PEAK_INTERVAL = 400;
        public static final int DEFAULT_THRESHOLD = 10;

        private static final int MESSAGE_DISCARD_PEAK = 1;

        public interface ShakeGestureListener {
                void onShake(ShakeGestureDetector detector, int numPeaks, float magnitude);
                void onShakeStop(ShakeGestureDetector detector, int numPeaks);
        }

        private float mThreshold = DEFAULT_THRESHOLD;

        private long mLastPeakTime;
        private long mFirstPeakTime;
        private long mPeakInterval;
        private int mNumPeaks;
        private float mGravityHighPassConstant = 0.8f;
        /**
         * Gravity starts at zero, so early readings count mostly as motion until the estimate
         * settles.
         */
        private final float[] mGravity = new float[3];
        private final float[] mAcceleration = new float[3];
        /**
         * Direction of the last counted peak, or null while no run is open.
         */
        private float[] mLastPeak;
        private int mMaxPeakInterval = DEFAULT_PEAK_INTERVAL;

        private ShakeGestureListener mListener;
        private Handler mHandler;

        /**
         * Create a new instance whose peak timeout is handled on the given
         * handler's thread, or on the current thread if <code>handler</code>
         * is null.
         */
        public ShakeGestureDetector(ShakeGestureListener listener, Handler handler) {
                mListener = listener;
                if (handler == null) {
                        // Handler() binds to the calling thread's Looper, so with a null handler
                        // the detector must be built on a thread that has one.
                        mHandler = new ShakeHandler(this);
                } else {
                        mHandler = new ShakeHandler(this, handler);
                }
        }

        /**
         * Only accelerometer and linear acceleration events are accepted, and any other type
         * throws; filter and peak state carry over between calls.
         */
        public void onSensorEvent(SensorEvent event) {
                switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                        // low (high) pass filter to estimate gravity
                        mGravity[0] = (mGravityHighPassConstant * mGravity[0]) + ((1f - mGravityHighPassConstant) * event.values[0]);
                        mGravity[1] = (mGravityHighPassConstant * mGravity[1]) + ((1f - mGravityHighPassConstant) * event.values[1]);
                        mGravity[2] = (mGravityHighPassConstant * mGravity[2]) + ((1f - mGravityHighPassConstant) * event.values[2]);

                        // linear acceleration is the current acceleration reading minus the gravity
                        mAcceleration[0] = event.values[0] - mGravity[0];
                        mAcceleration[1] = event.values[1] - mGravity[1];
                        mAcceleration[2] = event.values[2] - mGravity[2];
                        break;

                case Sensor.TYPE_LINEAR_ACCELERATION:
                        // This sensor already excludes gravity, so the gravity estimate is neither
                        // used nor updated.
                        System.arraycopy(event.values, 0, mAcceleration, 0, 3);
                        break;

                default:
                        throw new IllegalArgumentException("Invalid sensor event type " + event.sensor.getType());

                }

                // Squared length, so no square root is needed; onShake receives this squared value
                // as its magnitude.
                final float mag = mAcceleration[0] * mAcceleration[0] +
                        mAcceleration[1] * mAcceleration[1] +
                        mAcceleration[2] * mAcceleration[2];

                final float threshold = mThreshold * mThreshold;
                // A reading equal to the squared threshold does not count: with threshold 10, (6,
                // 8, 0) gives 100 and is ignored, while (7, 8, 0) gives 113.
                if (mag > threshold) {
                        if (mLastPeak != null) {   // peak logic
                        /* if the dot product is negative, we have peaked.  That is,
                                 * we've gone too high, and are now going down.  We have to do this
                                 * because we are probably going through all peaks
                                 */
                                float product = mAcceleration[0] * mLastPeak[0] +
                                        mAcceleration[1] * mLastPeak[1] +
                                        mAcceleration[2] * mLastPeak[2];
                                // The product must be strongly negative: last peak (11, 0, 0) and
                                // reading (-10, -1, 0) give -110, under -100, so this is a new
                                // peak. Strong readings in the same direction leave mLastPeak
                                // unchanged.
                                if (product < -threshold) {  // dot product is negative
                                        logVector(mAcceleration, "Another peak");
                                        mNumPeaks++;
                                        // remember this peak
                                        mLastPeak = mAcceleration.clone();
                                        // Sensor timestamps are nanoseconds, so dividing by
                                        // 1,000,000 gives milliseconds; a peak at 1,650 ms after
                                        // one at 1,300 ms sets the interval to 350.
                                        mPeakInterval = event.timestamp / 1000000 - mLastPeakTime;
                                        mLastPeakTime = event.timestamp / 1000000;
                                        // Replacing the pending discard moves the end of the run
                                        // to mMaxPeakInterval ms after this peak.
                                        mHandler.removeMessages(MESSAGE_DISCARD_PEAK);
                                        mHandler.sendEmptyMessageDelayed(MESSAGE_DISCARD_PEAK, mMaxPeakInterval);
                                        // Only the second and later peaks reach onShake.
                                        mListener.onShake(this, mNumPeaks, mag);
                                }
                        } else { // acceleration is above threshold but we haven't
                                // mAcceleration is overwritten by every event, so the peak is kept
                                // as a clone.
                                logVector(mAcceleration, "New peak");
                                // seen a peak yet, so this is the first one
                                // remember this as the peak
                                mLastPeak = mAcceleration.clone();
                                // mPeakInterval is not set here, so a one-peak run still reports
                                // -1 from the last reset, or 0 if no run has ended.
                                mFirstPeakTime = mLastPeakTime = event.timestamp / 1000000;
                                mNumPeaks = 1;
                                mHandler.removeMessages(MESSAGE_DISCARD_PEAK);
                                mHandler.sendEmptyMessageDelayed(MESSAGE_DISCARD_PEAK, mMaxPeakInterval);
                        }
                }
        }

        private void logVector(float[] values, String prefix) {
        }

        private static class ShakeHandler extends Handler {
                /**
                 * Weak, so a pending message does not keep the detector reachable; once it is
                 * collected, the message does nothing.
                 */
                WeakReference<ShakeGestureDetector> mDetector;

                ShakeHandler(ShakeGestureDetector sgd) {
                        mDetector = new WeakReference<ShakeGestureDetector>(sgd);
                }

                ShakeHandler(ShakeGestureDetector detector, Handler handler) {
                        super(handler.getLooper());
                        mDetector = new WeakReference<ShakeGestureDetector>(detector);
                }

                @Override
                public void handleMessage(Message msg) {
                        switch (msg.what) {
                        case MESSAGE_DISCARD_PEAK:
                                ShakeGestureDetector sgd = mDetector.get();
                                if (sgd == null) {
                                        break;
                                }
                                // A run that never got a second peak ends without onShakeStop.
                                if (sgd.mNumPeaks > 1) {
                                        sgd.mListener.onShakeStop(sgd, sgd.mNumPeaks);
                                }
                                sgd.mLastPeak = null;
                                sgd.mNumPeaks = 0;
                                // -1 marks that no run is open until the next peak.
                                sgd.mLastPeakTime = -1;
                                sgd.mFirstPeakTime = -1;
                                sgd.mPeakInterval = -1;
                                break;

                        default:
                                throw new RuntimeException("Unknown message " + msg);
                        }
                }
        }

        public long getFirstPeakTime() {
                return mFirstPeakTime;
        }

        public long getLastPeakTime() {
                return mLastPeakTime;
        }

        public long getPeakInterval() {
                return mPeakInterval;
        }

        public int getNumPeaks() {
                return mNumPeaks;
        }

        public float getThreshold() {
                return mThreshold;
        }

        /**
         * The value is squared before use, so a negative threshold would act like its positive.
         */
        public void setThreshold(float value) {
                if (value <= 0.0f) {
                        throw new IllegalArgumentException("Threshold must be greater than zero");
                }

                mThreshold = value;
        }

        public int getMaxPeakInterval() {
                return mMaxPeakInterval;
        }

        /**
         * With zero, the discard message is due at once, so a run ends at the handler's next turn
         * unless another peak comes first.
         */
        public void setMaxPeakInterval(int value) {
                if (value < 0) {
                        throw new IllegalArgumentException("Maximal inter-peak interval must be greater " +
                                "than or equal to zero");
                }

                mMaxPeakInterval = value;
        }

}
