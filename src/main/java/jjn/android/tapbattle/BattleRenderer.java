/*
 * Draws each player's half of the battle and a pie-shaped clock over it. The constructor gives
 * each player the tap and explosion frame arrays from the opposing player's theme. setSize places
 * the clock bounds, and render draws a wedge from 0 to getProgress() × 360 degrees over them.
 * renderPlayer reads the player's tap list while holding its lock, the same lock BattleScreen
 * holds when it advances and removes taps. It draws a shrinking number with a marker during the
 * first half of each tap's life and an explosion frame in the middle of it. Last it draws a score
 * badge that swells with the player's excitation.
 */
package jjn.android.tapbattle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.List;

import jjn.android.utils.Drawables;

public class BattleRenderer extends BaseRenderer<Battle>
{
	private RectF mClockBounds = new RectF();

	private final Paint mInnerClockPaint = new Paint();
	private final Paint mScorePaint = new Paint();
	private final Paint mTapTextPaint = new Paint();
	private final Rect mRectTmp = new Rect();
	private final RectF mRectFTmp = new RectF();
	/**
	 * Tension 5 makes the interpolated value dip below 0 early on before it climbs to 1, so 1
	 * minus it first goes above 1: the tap number grows a little, then shrinks to nothing.
	 */
	private final Interpolator mTapAnimationInterpolator = new AnticipateInterpolator(1.0f * 5.0f); // anticipation
	private final Interpolator mScoreAnimationInterpolator = new DecelerateInterpolator();

	private float mTapTextSize = 32 * mScreenDensity;
	private float mScoreTextSize = 32 * mScreenDensity;
	private float mScoreTextPadding = 5 * mScreenDensity;
	private float mScoreTextRounding = 10 * mScreenDensity;

	/**
	 * Field initializers run after the base constructor returns, so this uses the base radius and
	 * thickness as they stand then; later changes to either are not picked up.
	 */
	private float mClockInnerRadius = mClockRadius - mSeparatorThickness;

	public BattleRenderer(Context context, Battle model)
	{
		super(context, model);

		// initialize paints
		mTapTextPaint.setAntiAlias(true);
		mTapTextPaint.setTextAlign(Paint.Align.CENTER);

		mScorePaint.setAntiAlias(true);
		mScorePaint.setTextSize(mScoreTextSize);
		mScorePaint.setTextAlign(Paint.Align.CENTER);
		mScorePaint.setTypeface(Typeface.DEFAULT_BOLD);

		mInnerClockPaint.setAntiAlias(true);
		// The clock wedge always uses player 1's colour.
		mInnerClockPaint.setColor(mModel.getPlayer1().getColor());

		mTransitionProgress = 1.0f;

		Player p1 = mModel.getPlayer1();
		Player p2 = mModel.getPlayer2();

		// The exchange is deliberate in the sense of the code: a player's taps are drawn with
		// frames from the other player's theme.
		p1.setTapDrawable(Drawables.getDrawableFrames(context,
				p2.getTheme().getOtherPlayerTapDrawable()));
		p1.setExplosionDrawable(Drawables.getDrawableFrames(context,
				p2.getTheme().getOtherPlayerExplosionDrawable()));

		p2.setTapDrawable(Drawables.getDrawableFrames(context,
				p1.getTheme().getOtherPlayerTapDrawable()));
		p2.setExplosionDrawable(Drawables.getDrawableFrames(context,
				p1.getTheme().getOtherPlayerExplosionDrawable()));
	}

	@Override
	public void render(Canvas canvas)
	{
		super.render(canvas);
		canvas.drawArc(mClockBounds, 0, mModel.getProgress() * 360f,
				true, mInnerClockPaint);
	}

	@Override
	protected void renderPlayer(Canvas canvas, Player player)
	{
		List<Tap> taps = player.getTaps();
		Drawable[] tapDrawables = player.getTapDrawable();
		Drawable[] explosionDrawables = player.getExplosionDrawable();

		mTapTextPaint.setColor(player.getColor());

		// render logic
		synchronized (taps)
		{
			for (Tap tap : taps)
			{
				String tapValue = String.valueOf(tap.value);

                // render tap stuff, from progress 0.0 ~ 0.5
				if (tap.progress < 0.5)
				{
                    // Maps progress 0 to 0.5 onto 0 to 1 to pick a frame; with 9 frames and
                    // progress 0.25, p is 0.5 and the frame is round(8 × 0.5) = 4.
                    float p = 2.0f * tap.progress;
                    int tapFrame = Math.round((tapDrawables.length - 1) * p);
                    Drawable tapDrawable = tapDrawables[tapFrame];
                    int dHalfWidth = tapDrawable.getIntrinsicWidth() / 2;
                    int dBottom = tapDrawable.getIntrinsicHeight();

                    // p is reused as a text scale: 1 at progress 0, falling to 0 as progress nears
                    // 0.5.
                    p = 1.0f - mTapAnimationInterpolator.getInterpolation(2.0f * tap.progress);

                    // text size animation
                    mTapTextPaint.setTextSize(mTapTextSize * p);

                    // calculate progressed text size
                    mTapTextPaint.getTextBounds(tapValue, 0, tapValue.length(), mRectTmp);
                    int twc = mRectTmp.width();
                    int thc = mRectTmp.height();

                    // get min radius for circle wrapping text
                    int minWrappingCircleRadius = (int) (Math.sqrt(twc * twc + thc * thc) / 2.0 + mTapTextSize / 8.0f);

                    // position tap graphic to surround the text
                    tapDrawable.setBounds(
                            tap.x - dHalfWidth,
                            tap.y - dBottom - minWrappingCircleRadius,
                            tap.x + dHalfWidth,
                            tap.y - minWrappingCircleRadius);

                    tapDrawable.draw(canvas);

                    // draw background for text
                    canvas.drawCircle(tap.x, tap.y, minWrappingCircleRadius,
                            mPlainPaint);

                    // Horizontal centring comes from the CENTER alignment; adding half the text
                    // height to the baseline centres the digits vertically on the tap point.
                    canvas.drawText(tapValue, tap.x, tap.y + thc / 2,
                            mTapTextPaint);
                }

                // do the explosion, from progress 0.2 ~ 0.7
                if (tap.progress >= 0.2 && tap.progress <= 0.7)
                {
                    // Maps progress 0.2 to 0.7 onto 0 to 1; at 0.45 p is 0.5, and at 0.7 it is
                    // exactly 1, the last frame.
                    float p = 2.0f * (tap.progress - 0.2f);
                    int explosionFrame = Math.round((explosionDrawables.length - 1) * p);

                    Drawable explosionDrawable = explosionDrawables[explosionFrame];
                    int dHalfWidth = explosionDrawable.getIntrinsicWidth() / 2;
                    int dBottom = explosionDrawable.getIntrinsicHeight();

                    // The explosion hangs from the top edge of the canvas, centred on the tap's x,
                    // not at the tap point.
                    explosionDrawable.setBounds(tap.x - dHalfWidth, 0, tap.x + dHalfWidth, dBottom);
                    explosionDrawable.draw(canvas);
                }
			}
		}

		// render score
		String score = String.valueOf(player.getScore());

		// The score is measured as an equally long run of zeros, so the badge width depends only
		// on the digit count and does not change as individual digits change.
		StringBuilder tmp = new StringBuilder();
		for (int i = 0, n = score.length(); i < n; i++)
		{
			tmp.append("0");
		}

		String wrapperString = tmp.toString();

		// animate score
		float p = 1.0f + mScoreAnimationInterpolator.getInterpolation(player.getExcitacion());
		mScorePaint.setTextSize(mScoreTextSize * p);

		mScorePaint.setColor(player.getColor());
		mScorePaint.getTextBounds(wrapperString, 0, score.length(), mRectTmp);

		int tw = mRectTmp.width() / 2;
		int th = mRectTmp.height();

		mRectFTmp.left = mPlayerScreenWidth / 2 - tw - mScoreTextPadding;
		mRectFTmp.right = mPlayerScreenWidth / 2 + tw + mScoreTextPadding;
		mRectFTmp.top = mPlayerScreenHeight - th - mScoreTextPadding * 2;
		// The bottom is pushed below the screen edge by the corner radius, so only the top corners
		// of the badge appear rounded.
		mRectFTmp.bottom = mPlayerScreenHeight + mScoreTextRounding;

		canvas.drawRoundRect(mRectFTmp, mScoreTextRounding, mScoreTextRounding,
				mPlainPaint);
		canvas.drawText(score, mPlayerScreenWidth / 2,
				mPlayerScreenHeight - mScoreTextPadding, mScorePaint);
	}

	@Override
	public void setSize(int width, int height)
	{
		super.setSize(width, height);

		// The clock is centred at the bottom middle of the player area, the same point the score
		// badge is centred on horizontally.
		mClockBounds.left = mPlayerScreenWidth / 2 - mClockInnerRadius;
		mClockBounds.right = mPlayerScreenWidth / 2 + mClockInnerRadius;
		mClockBounds.top = mPlayerScreenHeight - mClockInnerRadius;
		mClockBounds.bottom = mPlayerScreenHeight + mClockInnerRadius;
	}
}
