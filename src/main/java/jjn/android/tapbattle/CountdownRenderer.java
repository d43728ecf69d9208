/*
 * Draws, in each player's area, the centred countdown text and a small tip line at the bottom. The
 * text is the start prompt before the countdown runs, the step number while it counts, and the tap
 * prompt at step 0. It is shrunk to fit the width and swells with the player's excitation.
 */
package jjn.android.tapbattle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;

public class CountdownRenderer extends BaseRenderer<Countdown> {
    private static final String TAG = "TapBattleRenderer";

    private final Rect mTmpRect = new Rect();
    private final Paint mTipTextPaint = new Paint();
    private final Interpolator mScoreAnimationInterpolator
            = new AnticipateInterpolator();
    private final String mTapToStartString, mTapString, mTipString;

    private float mCountdownTextSize = 48 * mScreenDensity;

    public CountdownRenderer(Context context, Countdown model) {
        super(context, model);

        mTapToStartString = context.getResources().getString(R.string.tap_to_start);
        mTapString = context.getResources().getString(R.string.tap);
        mTipString = context.getResources().getString(R.string.change_theme_tip);

        mPlainPaint.setTextSize(mCountdownTextSize);

        mTipTextPaint.setAntiAlias(true);
        mTipTextPaint.setTextSize(9.0f * mScreenDensity);
        mTipTextPaint.setTextAlign(Paint.Align.CENTER);
        mTipTextPaint.setColor(Color.WHITE);
        mTipTextPaint.setShadowLayer(1.0f, 0.0f, 0.0f, 0x22550055);
    }

    @Override
    protected void renderPlayer(Canvas canvas, Player player) {
        // The default anticipate curve dips slightly below 0 at low excitation, so as excitation
        // decays from 1 the text falls from double size to just under normal before settling at
        // normal.
        float p = 1.0f + mScoreAnimationInterpolator.getInterpolation(player.getExcitacion());

        boolean running = mModel.isRunning();
        boolean zeroStep = mModel.getCurrentStep() == 0;

        String currentString = running ? (zeroStep ? mTapString : String.valueOf(mModel.getCurrentStep())) : mTapToStartString;

        // Measured at the base size so the fit factor ignores the excitation scale; a 520-pixel
        // text in 300 pixels with 20-pixel padding gets a factor of 260/520 = 0.5.
        mPlainPaint.setTextSize(mCountdownTextSize);
        mPlainPaint.getTextBounds(currentString, 0, currentString.length(), mTmpRect);

        mPlainPaint.setTextSize(mCountdownTextSize * p *
                Math.min(1.0f, (mPlayerScreenWidth - 2.0f * mScreenPadding) / mTmpRect.width()));

        // Placing the baseline at the middle plus half the text size roughly centres the glyphs
        // vertically.
        canvas.drawText(currentString, mPlayerScreenWidth / 2,
                (mPlayerScreenHeight + mPlainPaint.getTextSize()) / 2.0f, mPlainPaint);

        canvas.drawText(mTipString, mPlayerScreenWidth / 2, mPlayerScreenHeight - mScreenPadding,
                mTipTextPaint);
    }
}
