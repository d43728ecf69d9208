/*
 * Draws the rating prompt as a horizontal band across the screen middle: one line of text in
 * player 1's color and three buttons filled with player 2's color. setSize measures the texts,
 * shrinks them to fit, and lays out the band and three equal buttons. render opens the band in
 * proportion to mTransitionProgress while a transition runs, draws the base scene, then draws the
 * prompt clipped to the opened part. The hit tests accept taps only once the transition has
 * stopped. Until setSize runs, every rect is empty.
 */
package jjn.android.tapbattle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class RatingRenderer extends BaseRenderer<Rating>
{
    private static final String TAG = "RateRenderer";
    
    private final String mPleaseRateText;
    private final String mRateNowText;
    private final String mNeverRateText;
    private final String mRateLaterText;
    
    private float mCountdownTextSize;
    private final float mPleaseRateTextSize;
    private final float mRateButtonsTextSize;
    
    private final Paint mPleaseRateTextPaint = new Paint();
    private final Paint mRateButtonsTextPaint = new Paint();
    private final Paint mRateButtonsPaint = new Paint();
    
    private final Rect mTmpRect = new Rect();
    private final Rect mRateAreaRect = new Rect();
    /**
     * Clip rect for the prompt. It is only recomputed while a transition runs, so afterwards it
     * keeps its last value.
     */
    private final Rect mReducedRateAreaRect = new Rect();
    private final Rect mRateNowButtonRect = new Rect();
    private final Rect mRateLaterButtonRect = new Rect();
    private final Rect mNeverRateButtonRect = new Rect();
    
    public RatingRenderer(Context context, Rating model)
    {
        super(context, model);
        
        mPleaseRateText = context.getString(R.string.please_rate);
        mRateNowText = context.getString(R.string.rate_now);
        mNeverRateText = context.getString(R.string.never_rate);
        mRateLaterText = context.getString(R.string.rate_later);
        
        // Sizes scale with screen density; at density 2 they are 96, 48 and 32 px.
        mCountdownTextSize = 48 * mScreenDensity;
        mPleaseRateTextSize = 24 * mScreenDensity;
        mRateButtonsTextSize = 16 * mScreenDensity;
        
        mPlainPaint.setTextSize(mCountdownTextSize);
        mPleaseRateTextPaint.setTextAlign(Paint.Align.LEFT);
        mPleaseRateTextPaint.setColor(model.getPlayer1().getColor());
        mPleaseRateTextPaint.setAntiAlias(true);
        mRateButtonsTextPaint.setColor(mPlainPaint.getColor());
        mRateButtonsTextPaint.setTextAlign(Paint.Align.CENTER);
        mRateButtonsTextPaint.setAntiAlias(true);
        mRateButtonsPaint.setColor(model.getPlayer2().getColor());
    }
    
    @Override
    public void render(Canvas canvas)
    {
        // Half of the band's current height. With progress 0.5 and a 200 px band this gives 50.
        int rateAreaHeightHalf = (int)(mTransitionProgress * mRateAreaRect.height() / 2);
        
        // The separator path is shared with the base renderer and is rebuilt under its lock.
        synchronized(mSeparatorPath)
        {
            if(mTransitionRunning)
            {
                mReducedRateAreaRect.set(mRateAreaRect);
                // The clamps keep top at or above the middle line and bottom at or below it. With
                // padding 16 and a half-height of 10, both become mPlayerScreenHeight and the clip
                // is empty.
                mReducedRateAreaRect.top = Math.min(mPlayerScreenHeight - rateAreaHeightHalf + (int)mScreenPadding, mPlayerScreenHeight);
                mReducedRateAreaRect.bottom = Math.max(mPlayerScreenHeight + rateAreaHeightHalf - (int)mScreenPadding, mPlayerScreenHeight);
                
                mSeparatorPath.reset();
                // The band spans the full width around mPlayerScreenHeight, with a circle of
                // mClockRadius on each edge at the horizontal center of a player area.
                mSeparatorPath.addRect(
                    0,
                    mPlayerScreenHeight - rateAreaHeightHalf,
                    mScreenWidth,
                    mPlayerScreenHeight + rateAreaHeightHalf,
                    Path.Direction.CW);
                mSeparatorPath.addCircle(mPlayerScreenWidth / 2, mPlayerScreenHeight - rateAreaHeightHalf, mClockRadius, Path.Direction.CW);
                mSeparatorPath.addCircle(mPlayerScreenWidth / 2, mPlayerScreenHeight + rateAreaHeightHalf, mClockRadius, Path.Direction.CW);
            }
        }
        
        super.render(canvas);
        // Saves the clip so the restore at the end removes it before anything else is drawn.
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(mReducedRateAreaRect);
        
        // Top of the full band plus padding; the prompt baseline sits one text size below it.
        float y = mPlayerScreenHeight - mRateAreaRect.height() / 2 + mScreenPadding;
        
        float availableWidth = mScreenWidth - mScreenPadding;
        float rateNowTextPaddedWidth = availableWidth / 3 - mScreenPadding;
        
        canvas.drawText(
            mPleaseRateText,
            mScreenPadding,
            y + mPleaseRateTextPaint.getTextSize(), 
            mPleaseRateTextPaint);
        mTmpRect.left = (int)mScreenPadding;
        mTmpRect.top = (int)(y + mPleaseRateTextPaint.getTextSize() + mScreenPadding);
        mTmpRect.right = (int)(mScreenPadding + rateNowTextPaddedWidth);
        mTmpRect.bottom = (int)(mTmpRect.top + mScreenPadding * 2 + mRateButtonsTextPaint.getTextSize());
        
        // Button rects come from setSize. Each label is centered horizontally with its baseline
        // one padding above the button bottom.
        canvas.drawRect(mRateNowButtonRect, mRateButtonsPaint);
        canvas.drawText(
            mRateNowText,
            mRateNowButtonRect.centerX(),
            mRateNowButtonRect.bottom - (int)mScreenPadding, 
            mRateButtonsTextPaint);
        
        canvas.drawRect(mRateLaterButtonRect, mRateButtonsPaint);
        canvas.drawText(
            mRateLaterText,
            mRateLaterButtonRect.centerX(),
            mRateLaterButtonRect.bottom - (int)mScreenPadding, 
            mRateButtonsTextPaint);
        canvas.drawRect(mNeverRateButtonRect, mRateButtonsPaint);
        canvas.drawText(
            mNeverRateText,
            mNeverRateButtonRect.centerX(),
            mNeverRateButtonRect.bottom - (int)mScreenPadding, 
            mRateButtonsTextPaint);
        
        canvas.restore();
    }
    
    /**
     * The rating screen draws nothing per player.
     */
    @Override
    protected void renderPlayer(Canvas canvas, Player player)
    {
        // nothing to do
    }
    
    @Override
    public void setSize(int screenWidth, int screenHeight)
    {
        super.setSize(screenWidth, screenHeight);
        
        // Starts from the base size before measuring, so repeated setSize calls do not compound
        // the shrinking.
        mPleaseRateTextPaint.setTextSize(mPleaseRateTextSize);
        mPleaseRateTextPaint.getTextBounds(mPleaseRateText, 0, mPleaseRateText.length(), mTmpRect);
        // The factor is capped at 1, so text only shrinks. For a 400 px player width, 10 px
        // padding and 500 px of text, the factor is 380/500 = 0.76.
        mPleaseRateTextPaint.setTextSize(
            mPleaseRateTextSize * Math.min((mPlayerScreenWidth - 2 * mScreenPadding) / mTmpRect.width(), 1));
        
        // rate buttons text size, shrunk so that every button text fits
        mRateButtonsTextPaint.setTextSize(mRateButtonsTextSize);
        // Starts at the maximum so the first text sets it. The smallest result wins, so all three
        // labels share one size that fits each of them.
        float newRateButtonTextSize = Float.MAX_VALUE;
        // With width 480 and padding 10, this is 470/3 - 30 ≈ 126.7 px.
        float rateTextsolidWidth = (screenWidth - mScreenPadding) / 3 - mScreenPadding * 3;
        for(String rateText : new String[] {mRateNowText, mRateLaterText, mNeverRateText})
        {
            mRateButtonsTextPaint.getTextBounds(rateText, 0, rateText.length(), mTmpRect);
            float size = mRateButtonsTextSize * Math.min(rateTextsolidWidth / mTmpRect.width(), 1);
            if(size < newRateButtonTextSize)
            {
                newRateButtonTextSize = size;
            }
        }
        mRateButtonsTextPaint.setTextSize(newRateButtonTextSize);
        
        // Five paddings cover the space above the prompt, the gap before the buttons, the two
        // inside each button, and one below.
        float areaWithPadding = mScreenPadding * 5 + mPleaseRateTextPaint.getTextSize() + mRateButtonsTextPaint.getTextSize();
        
        mRateAreaRect.left = 0;
        mRateAreaRect.right = screenWidth;
        // The cast happens before the halving, so integer division centers the band. Height 800
        // with a 100 px band gives 350 to 450.
        mRateAreaRect.top = (int)(screenHeight - areaWithPadding) / 2;
        mRateAreaRect.bottom = (int)(screenHeight + areaWithPadding) / 2;
        
        int padding = (int)mScreenPadding;
        
        // Three buttons with a padding before each end one padding short of the right edge. With
        // width 480 and padding 10, the width is 146 and the buttons span 10–156, 166–312 and
        // 322–468.
        int buttonWidth = (int)((screenWidth - mScreenPadding) / 3 - mScreenPadding);
        
        mRateNowButtonRect.left = padding;
        mRateNowButtonRect.right = mRateNowButtonRect.left + buttonWidth;
        mRateNowButtonRect.top = mRateAreaRect.top + padding * 2 + (int)mPleaseRateTextPaint.getTextSize();
        mRateNowButtonRect.bottom = mRateNowButtonRect.top + padding * 2 + (int)mRateButtonsTextPaint.getTextSize();
        
        mRateLaterButtonRect.set(mRateNowButtonRect);
        mRateLaterButtonRect.left += padding + buttonWidth;
        mRateLaterButtonRect.right += padding + buttonWidth;
        
        mNeverRateButtonRect.set(mRateLaterButtonRect);
        mNeverRateButtonRect.left += padding + buttonWidth;
        mNeverRateButtonRect.right += padding + buttonWidth;
    }
    
    public boolean hitsRateNowButton(int x, int y)
    {
        // Taps are ignored while the band is animating. x and y are in the same screen coordinates
        // as the button rects.
        return !mTransitionRunning && mRateNowButtonRect.contains(x, y);
    }
    
    public boolean hitsRateLaterButton(int x, int y)
    {
        return !mTransitionRunning && mRateLaterButtonRect.contains(x, y);
    }
    
    public boolean hitsNeverRateButton(int x, int y)
    {
        return !mTransitionRunning && mNeverRateButtonRect.contains(x, y);
    }
}
