/*
 * Draws the two-player split screen. setSize records the size and rebuilds the separator, a bar
 * along the midline with a circle at its centre; render needs that size for its clips. For each
 * player, render applies that player's matrix, clips to a half-screen, fills it with the player's
 * colour and lets the subclass draw through renderPlayer, sliding the content by the transition
 * progress. The transition animator drives that progress through onAnimationUpdate and flags
 * whether it is running through the start and end callbacks.
 */
package jjn.android.tapbattle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import jjn.android.animation.Animator;
import jjn.android.animation.AnticipateOvershootTimeInterpolator;
import jjn.android.animation.FloatPropertyValues;
import jjn.android.animation.ValueAnimator;
import jjn.android.games.Renderer;

abstract public class BaseRenderer<M extends BaseModel> implements Renderer, Animator.AnimatorListener {

    protected final Paint mPlainPaint = new Paint();
    protected final float mScreenDensity;
    protected final float mScreenPadding;
    protected int mPlayerScreenHeight;
    protected int mPlayerScreenWidth;
    protected int mScreenHeight;
    protected int mScreenWidth;
    protected float mSeparatorThickness;
    protected float mClockRadius;
    protected final Path mSeparatorPath = new Path();
    protected M mModel;
    protected ValueAnimator mTransitionAnimator;
    protected float mTransitionProgress;
    protected boolean mTransitionRunning = false;
    protected float mRotation = 0f;

    public BaseRenderer(Context context, M model) {
        mModel = model;

        // Lengths are given in density-independent units and scaled to pixels: at density 2 the
        // padding is 24 px, the separator 12 px and the clock radius 72 px.
        mScreenDensity = context.getResources().getDisplayMetrics().density;
        mScreenPadding = 12f * mScreenDensity;
        mSeparatorThickness = 6f * mScreenDensity;
        mClockRadius = 36f * mScreenDensity;

        mPlainPaint.setAntiAlias(true);
        mPlainPaint.setTextAlign(Paint.Align.CENTER);
        mPlainPaint.setColor(Color.WHITE);
        mPlainPaint.setShadowLayer(5, 0, 0, 0x22550055);
        mPlainPaint.setTypeface(Typeface.DEFAULT_BOLD);

        mTransitionAnimator = new ValueAnimator();
        mTransitionAnimator.setTimeInterpolator(new AnticipateOvershootTimeInterpolator(1));
        mTransitionAnimator.addListener(this);
        mTransitionAnimator.setDuration(500);
    }

    @Override
    public void render(Canvas canvas) {
        // The outer save holds the whole-screen rotation about the centre, and the restore after
        // player 2 undoes it.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.rotate(mRotation, canvas.getWidth() / 2, canvas.getHeight() / 2);

        Player player = mModel.getPlayer1();
        canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG);
        canvas.concat(player.getGlobalToLocalMatrix());
        // The clip is in the player's own frame, so each player draws as if it owned the top half.
        canvas.clipRect(0, 0, mScreenWidth, mScreenHeight / 2);
        canvas.drawColor(player.getColor());
        // Progress 0 pushes the content a full half down, out of the clip, and progress 1 leaves
        // it in place: with a half height of 400 and progress 0.25, the shift is 300 px. Progress
        // starts at 0, so nothing shows until transitionIn runs.
        canvas.translate(0, (int) ((1 - mTransitionProgress) * mPlayerScreenHeight));
        renderPlayer(canvas, player);
        canvas.restore();

        player = mModel.getPlayer2();
        canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG);
        canvas.concat(player.getLocalToGlobalMatrix());
        canvas.clipRect(0, 0, mScreenWidth, mScreenHeight / 2);
        canvas.drawColor(player.getColor());
        canvas.translate(0, (int) ((1 - mTransitionProgress) * mPlayerScreenHeight));

        renderPlayer(canvas, player);
        canvas.restore();
        canvas.restore();

        // The separator is drawn after the rotation is undone, so it ignores mRotation; the lock
        // keeps it from drawing a path that setSize is rebuilding.
        synchronized (mSeparatorPath) {
            canvas.drawPath(mSeparatorPath, mPlainPaint);
        }
    }

    @Override
    public void setSize(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
        mPlayerScreenWidth = width;
        mPlayerScreenHeight = height / 2;

        synchronized (mSeparatorPath) {
            mSeparatorPath.reset();
            // With a height of 800 and a thickness of 12, the bar covers rows 394 to 406 across
            // the full width.
            mSeparatorPath.addRect(0f, mPlayerScreenHeight - mSeparatorThickness / 2,
                    mScreenWidth, mPlayerScreenHeight + mSeparatorThickness / 2, Path.Direction.CW);
            mSeparatorPath.addCircle(mPlayerScreenWidth / 2, mPlayerScreenHeight,
                    mClockRadius, Path.Direction.CW);
        }
    }

    protected abstract void renderPlayer(Canvas canvas, Player player);

    public void transitionIn() {
        // Both transitions reuse one animator, so starting one replaces the values of the other.
        mTransitionAnimator.setPropertyValues(new FloatPropertyValues[]{
                new FloatPropertyValues("transitionIn", 0, 1)});
        mTransitionAnimator.start();
    }

    public void transitionOut() {
        mTransitionAnimator.setPropertyValues(new FloatPropertyValues[]{
                new FloatPropertyValues("transitionOut", 1, 0)});
        mTransitionAnimator.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        mTransitionRunning = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mTransitionRunning = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(Animator animation, long timeDelta, long playTime) {
        // The value is read as a Float, so the animator's properties must stay float values.
        mTransitionProgress = (Float) mTransitionAnimator.getValue();
    }

    public boolean isTransitionRunning() {
        return mTransitionRunning;
    }

    public void setScreenRotation(final float degrees) {
        mRotation = degrees;
    }
}
