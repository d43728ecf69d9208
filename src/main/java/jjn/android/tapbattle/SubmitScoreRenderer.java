/*
 * Draws the score-submission background as two colour fields split by the separator path, with
 * nothing drawn per player. render rotates the canvas by mRotation and fills player 1's colour. It
 * then fills player 2's colour inside a clip whose bottom edge moves with mTransitionProgress, and
 * shifts the separator by the same amount.
 */
package jjn.android.tapbattle;

import android.content.Context;
import android.graphics.Canvas;

public class SubmitScoreRenderer extends BaseRenderer<Result> {

  public SubmitScoreRenderer(Context context, Result model) {
    super(context, model);
  }

  @Override
  public void render(Canvas canvas) {
    canvas.save(Canvas.MATRIX_SAVE_FLAG);
    canvas.rotate(mRotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
    
    // When player 1 won, the split moves up. For example, a halfHeight of 400 and a progress of
    // 0.5 give a clip bottom at 200.
    float multiplier = mModel.getResult() == Result.WINNER_PLAYER_1 ? -1 : 1;
    float halfHeight = mScreenHeight / 2;
    
    canvas.drawColor(mModel.getPlayer1().getColor());
    canvas.save(Canvas.CLIP_SAVE_FLAG);
    canvas.clipRect(0, 0, mScreenWidth, halfHeight + mTransitionProgress * halfHeight * multiplier);
    
    canvas.drawColor(mModel.getPlayer2().getColor());
    
    canvas.restore();
    
    canvas.translate(0, mTransitionProgress * halfHeight * multiplier);
    synchronized (mSeparatorPath) {
      canvas.drawPath(mSeparatorPath, mPlainPaint);
    }
  }

  @Override
  protected void renderPlayer(Canvas canvas, Player player) {
    // do nothing
  }
}
