/*
 * Shows the match result and chooses the next screen. It starts in STATE_FROZEN, and update adds
 * up dt to unfreeze it. A tap in STATE_IDLE either opens the leaderboards, or sets STATE_FINISHED
 * and starts the exit transition, with mSubmitScore recording whether the submit button was hit.
 * Once that transition ends, update replaces this screen with score submission, then with the
 * rating offer if the game asks for it, and otherwise with a countdown.
 */
package jjn.android.tapbattle;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import jjn.android.games.Game;

public class ResultsScreen extends BaseScreen<Result> implements GestureDetector.OnGestureListener {
  /**
   * onSingleTapUp acts only in STATE_IDLE, so taps are ignored while frozen. After FROZEN_TIME ms
   * (2 s) of accumulated update time, STATE_FROZEN turns into STATE_IDLE.
   */
  public static final int STATE_FROZEN = 10;
  private static final long FROZEN_TIME = 2000;
  
  private long mTime;
  private GestureDetector mGestureDetector;
  /**
   * Set only by the submit-score button. update reads it to pick the next screen.
   */
  private boolean mSubmitScore;
  
  public ResultsScreen(Context context, Player player1, Player player2) {
    mGestureDetector = new GestureDetector(context, this, new Handler(context.getMainLooper()));
    mGestureDetector.setIsLongpressEnabled(false);
    mModel = new Result(player1, player2);
    mRenderer = new ResultsRenderer(context, mModel);
    mState = STATE_FROZEN;
  }
  
  @Override
  public void onAttached(Game game) {
    super.onAttached(game);
    
    mRenderer.transitionIn();
  }

  @Override
  protected void update(long dt) {
    // mTime keeps growing after the unfreeze, but it is compared only while frozen.
    mTime += dt;
    
    if (mState == STATE_FROZEN && mTime >= FROZEN_TIME)
      mState = STATE_IDLE;
    
    if (mState == STATE_FINISHED) {
      // STATE_FINISHED alone does not switch screens. The exit animation has to end first.
      if (!mRenderer.isTransitionRunning()) {
        Player player1 = mModel.getPlayer1();
        Player player2 = mModel.getPlayer2();
        
        if (mSubmitScore) {
          // Score submission takes priority over the rating offer.
          mGame.setScreen(new SubmitScoreScreen(mGame.getActivity(), player1, player2));
        } else if (mGame.shouldDisplayRateNotification()) {
          mGame.setScreen(new RatingScreen(mGame.getActivity(), player1, player2));
        } else {
          mGame.setScreen(new CountdownScreen(mGame.getActivity(), player1, player2, true));
        }
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    mGestureDetector.onTouchEvent(event);
    // Always reports the event as handled, whatever the detector does with it.
    return true;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    return true;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
      float velocityY) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    boolean consumed = true;

    switch (mState) {
    case STATE_IDLE:
      int x = (int) e.getX(e.getActionIndex());
      int y = (int) e.getY(e.getActionIndex());
      ResultsRenderer renderer = (ResultsRenderer) mRenderer;
      if (renderer.hitsShowLeaderboardsButton(x, y)) {
        // Showing leaderboards keeps STATE_IDLE, so the results stay up and the buttons stay
        // tappable.
        mGame.showLeaderboards();
      } else if (renderer.hitsSubmitScoreButton(x, y)) {
        // The flag is set before the transition starts, so update reads it once the transition is
        // over.
        mSubmitScore = true;
        mState = STATE_FINISHED;
        mRenderer.transitionOut();
      } else {
        mState = STATE_FINISHED;
        mRenderer.transitionOut();
      }
    break;
    default:
      // Taps in any state other than STATE_IDLE are reported as not consumed.
      consumed = false;
    }

    return consumed;
  }
}
