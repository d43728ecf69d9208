/*
 * Draws each player's half of the results screen and lays out the winner drawable, the score text,
 * the tip text and two buttons. The constructor picks the texts and paints from the Result code.
 * setSize then fits the text sizes to the player area, places the two button rects along the
 * bottom and scales and positions the drawable, all of which renderPlayer uses. The hit tests map
 * a touch through the winner's local-to-global matrix into that same layout, and they answer false
 * on a tie or while a transition runs.
 */
package jjn.android.tapbattle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import jjn.android.utils.Drawables;

public class ResultsRenderer extends BaseRenderer<Result> {
  
  private final String mWinnerString;
  private final String mLoserString;
  private final String mTipText;
  private final String mSubmitScoreText;
  private final String mShowLeaderboardsString;
  private final Rect mTmpRect = new Rect();
  private final Paint mTipTextPaint;
  private final Rect mShowLeaderboardsRect = new Rect();
  private final Rect mSubmitScoreRect = new Rect();
  private final Paint mButtonsTextPaint = new Paint();
  private final Paint mButtonsPaint = new Paint();
  /**
   * Shared scratch point for both hit tests, which overwrite it in place on each call.
   */
  private final float[] mTmp = new float[2];
  
  private Drawable mWinnerDrawable;
  
  /**
   * Base score size before setSize shrinks it to fit. The tip text is a quarter of this, so 36 dp
   * gives 9 dp.
   */
  private float mScoreTextSize = 36 * mScreenDensity;
  private float mButtonsTextSize = 24 * mScreenDensity;
  private int mWinnerDrawableWidth, mWinnerDrawableHeight;
  
  public ResultsRenderer(Context context, Result model) {
    super(context, model);
    
    mShowLeaderboardsString = context.getString(R.string.show_leaderboards);
    mSubmitScoreText = context.getString(R.string.submit_score);
    mTipText = context.getResources().getString(R.string.tap_to_start_over);
    mTipTextPaint = new Paint();
    mTipTextPaint.setAntiAlias(true);
    mTipTextPaint.setTextSize(mScoreTextSize / 4);
    mTipTextPaint.setTextAlign(Paint.Align.CENTER);
    mTipTextPaint.setColor(Color.WHITE);
    mTipTextPaint.setShadowLayer(1, 0, 0, 0x22550055);

    // Only a decided result sets up the button paints. On a tie the buttons are never hit, and
    // both strings share one text.
    switch (model.getResult()) {
    case Result.WINNER_PLAYER_1:
    case Result.WINNER_PLAYER_2:
      mWinnerString = context.getResources().getString(R.string.winner, mModel.getWinner().getScore());
      mLoserString = context.getResources().getString(R.string.loser, mModel.getLoser().getScore());
      mButtonsTextPaint.setTextAlign(Paint.Align.CENTER);
      mButtonsTextPaint.setAntiAlias(true);
      mButtonsTextPaint.setColor(model.getWinner().getColor());
      // Button fills take the plain paint's colour, while the button labels take the winner's
      // colour.
      mButtonsPaint.setColor(mPlainPaint.getColor());
      break;
 
    default: // tie
      // The tie text shows player 1's score, which on a tie equals player 2's.
      mWinnerString = mLoserString = context.getResources().getString(R.string.tie, mModel.getPlayer1().getScore());
      break;
    }
    
    mWinnerDrawable = context.getResources().getDrawable(R.drawable.winner);

    mPlainPaint.setTextSize(mScoreTextSize);
  }
  
  @Override
  protected void renderPlayer(Canvas canvas, Player player) {
    // The winner's half gets the drawable, the score, the buttons and the tip. Any other half gets
    // its string and the tip, centred.
    boolean isWinner = player.equals(mModel.getWinner()); 
    String text = isWinner ? mWinnerString : mLoserString;

    if (isWinner) {
      mWinnerDrawable.draw(canvas);
      // The baseline sits one padding plus the full base text size below the drawable's bottom,
      // even when setSize has scaled the paint down.
      canvas.drawText(mWinnerString, mPlayerScreenWidth / 2, mWinnerDrawable.getBounds().bottom + mScreenPadding + mScoreTextSize, mPlainPaint);

      // show leaderboards
      canvas.drawRect(mShowLeaderboardsRect, mButtonsPaint);
      // Each label is centred in its rect, with its baseline one padding above the rect's bottom.
      canvas.drawText(mShowLeaderboardsString, mShowLeaderboardsRect.centerX(), mShowLeaderboardsRect.bottom - mScreenPadding, mButtonsTextPaint);

      // submit score
      canvas.drawRect(mSubmitScoreRect, mButtonsPaint);
      canvas.drawText(mSubmitScoreText, mSubmitScoreRect.centerX(), mSubmitScoreRect.bottom - mScreenPadding, mButtonsTextPaint);
      // The tip sits below the score line, one more padding plus the tip size further down.
      canvas.drawText(mTipText, mPlayerScreenWidth / 2, mWinnerDrawable.getBounds().bottom + mScreenPadding * 2 + mScoreTextSize + mTipTextPaint.getTextSize(), mTipTextPaint);
    } else {
      // A baseline at (height + textSize) / 2 roughly centres the text vertically. For example, a
      // height of 800 and a size of 36 give 418.
      canvas.drawText(text, mPlayerScreenWidth / 2, (mPlayerScreenHeight + mPlainPaint.getTextSize()) / 2, mPlainPaint);
      canvas.drawText(mTipText, mPlayerScreenWidth / 2, (mPlayerScreenHeight + mPlainPaint.getTextSize()) / 2 + mTipTextPaint.getTextSize() + mScreenPadding, mTipTextPaint);
    }
  }
  
  @Override
  public void setSize(int width, int height) {
    super.setSize(width, height);
    
    // The intrinsic pixel size is divided by density, so 300 px at density 2 gives 150. These
    // sizes go to Drawables.scaleToFit with the available space.
    mWinnerDrawableWidth = (int) (mWinnerDrawable.getIntrinsicWidth() / mScreenDensity);
    mWinnerDrawableHeight = (int) (mWinnerDrawable.getIntrinsicHeight() / mScreenDensity);
    
    mPlainPaint.setTextSize(mScoreTextSize);
    mPlainPaint.getTextBounds(mWinnerString, 0, mWinnerString.length(), mTmpRect);
    float width1 = mTmpRect.width();
    mPlainPaint.getTextBounds(mLoserString, 0, mLoserString.length(), mTmpRect);
    float width2 = mTmpRect.width();
    float maxTextWidth = width1 > width2 ? width1 : width2;
    // The score text is shrunk so the wider of the two strings fits between the paddings, and it
    // is never enlarged. For example, a width of 480, a padding of 16 and a text width of 560 give
    // 448 / 560 = 0.8.
    float scoreTextScaleFactor = Math.min(((mPlayerScreenWidth - 2 * mScreenPadding)) / maxTextWidth, 1);
    mPlainPaint.setTextSize(mScoreTextSize * scoreTextScaleFactor);
    
    float buttonsHeight = 0;
    
    if (mModel.getResult() != Result.WINNER_NO_ONE) {
      // Starting at Float.MAX_VALUE lets the smaller factor of the two labels win, so both share
      // one size. This factor can exceed 1 and enlarge the text.
      float maxButtonsTextScaleFactor = Float.MAX_VALUE;
      // Each label is sized to half the passed width, using integer division, minus two paddings.
      // A width of 480 gives 239 - 2 * padding.
      float targetWidth = ((width - 1) / 2) - 2 * mScreenPadding;
      
      for (String string : new String[] {mShowLeaderboardsString, mSubmitScoreText}) {
        mButtonsTextPaint.setTextSize(mButtonsTextSize);
        mButtonsTextPaint.getTextBounds(string, 0, string.length(), mTmpRect);
        float buttonsTextScaleFactor = targetWidth / mTmpRect.width();
        if (buttonsTextScaleFactor < maxButtonsTextScaleFactor)
          maxButtonsTextScaleFactor = buttonsTextScaleFactor;
      }
      
      mButtonsTextPaint.setTextSize(mButtonsTextSize * maxButtonsTextScaleFactor);
  
      // The two buttons share one row at the bottom of the player area, and each row is the text
      // height plus two paddings tall.
      mShowLeaderboardsRect.left = 0;
      mShowLeaderboardsRect.top = mPlayerScreenHeight - (int) (mButtonsTextPaint.getTextSize() + 2 * mScreenPadding);
      mShowLeaderboardsRect.bottom = mPlayerScreenHeight;
      mShowLeaderboardsRect.right = (width - 1) / 2;
      
      // The rects split the width at its middle. A width of 480 gives a left rect ending at 239
      // and a right one starting at 240, and a width of 481 gives 240 and 241.
      mSubmitScoreRect.left = (width + 1) / 2;
      mSubmitScoreRect.top = mShowLeaderboardsRect.top;
      mSubmitScoreRect.bottom = mShowLeaderboardsRect.bottom;
      mSubmitScoreRect.right = mPlayerScreenWidth;
      
      // The vertical space reserved for the buttons, which stays 0 on a tie.
      buttonsHeight = mButtonsTextPaint.getTextSize() + 3 * mScreenPadding;
    }
    
    // The drawable gets what remains after the clock radius, four paddings, the base score size,
    // the tip and the buttons.
    int availableSpaceHeight = (int) (mPlayerScreenHeight - mClockRadius - 4 * mScreenPadding - mScoreTextSize - mTipTextPaint.getTextSize() - buttonsHeight);
    int availableSpaceWidht = (int) (mPlayerScreenWidth - 2 * mScreenPadding);
    Drawables.scaleToFit(mWinnerDrawable, availableSpaceWidht, availableSpaceHeight, mWinnerDrawableWidth, mWinnerDrawableHeight);
    Rect bounds = mWinnerDrawable.getBounds();
    // Subtracting bounds.top cancels the current top, so the new top is (height + clockRadius -
    // drawableHeight - 3 * padding - scaledScoreSize - buttonsHeight) / 2. Horizontally, the
    // drawable moves right by one padding.
    bounds.offset((int) mScreenPadding, - bounds.top + (int) (mPlayerScreenHeight + mClockRadius - bounds.height() - 3 * mScreenPadding - mScoreTextSize * scoreTextScaleFactor - buttonsHeight) / 2);
  }
  
  public boolean hitsShowLeaderboardsButton(int x, int y) {
    if (mModel.getResult() == Result.WINNER_NO_ONE)
      return false;

    mTmp[0] = x;
    mTmp[1] = y;
    // The touch point is turned into the coordinates of the winner's half, where the rects were
    // laid out.
    mModel.getWinner().getLocalToGlobalMatrix().mapPoints(mTmp);
    // Touches never hit a button while a transition runs.
    return !mTransitionRunning && mShowLeaderboardsRect.contains((int) mTmp[0], (int) mTmp[1]);
  }

  public boolean hitsSubmitScoreButton(int x, int y) {
    if (mModel.getResult() == Result.WINNER_NO_ONE)
      return false;

    mTmp[0] = x;
    mTmp[1] = y;
    mModel.getWinner().getLocalToGlobalMatrix().mapPoints(mTmp);
    return !mTransitionRunning && mSubmitScoreRect.contains((int) mTmp[0], (int) mTmp[1]);
  }
}
