package jjn.android.tapbattle;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import jjn.android.games.Game;

/**
 * Screen offering to rate the game. State 0 takes taps, state 2 waits for the exit transition, and
 * state 1 replaces this screen with a new countdown.
 */
public class RatingScreen extends BaseScreen<Rating> implements GestureDetector.OnGestureListener {
  private GestureDetector mGestureDetector;

  public RatingScreen(Context context, Player player1, Player player2) {
    mGestureDetector = new GestureDetector(context, this, new Handler(context.getMainLooper()));
    mGestureDetector.setIsLongpressEnabled(false);
    // Excitement and scores are reset here, so the countdown that follows starts both players from
    // zero.
    player1.setExcitacion(0);
    player2.setExcitacion(0);
    player1.setScore(0);
    player2.setScore(0);
    mModel = new Rating(player1, player2);
    mRenderer = new RatingRenderer(context, mModel);
  }
  
  @Override
  public void onAttached(Game game) {
    super.onAttached(game);
    mRenderer.transitionIn();
  }

  @Override
  protected void update(long dt) {
    // State 2 becomes 1 only after the exit transition ends, so the countdown screen never cuts
    // the animation short.
    if (mState == 2) {
      if (!mRenderer.isTransitionRunning())
        mState = 1;
    }
    
    if (mState == 1) {
      CountdownScreen newScreen = new CountdownScreen(mGame.getActivity(), mModel.getPlayer1(), mModel.getPlayer2());
      mGame.setScreen(newScreen);
    }
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    mGestureDetector.onTouchEvent(event);
    return true;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    // Returning true from onDown keeps the GestureDetector tracking the gesture; otherwise
    // onSingleTapUp is never delivered.
    return true;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return true;
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    boolean consumed = false;
    
    switch (mState) {
    case 0:
      int x = (int) e.getX(e.getActionIndex());
      int y = (int) e.getY(e.getActionIndex());
      RatingRenderer renderer = (RatingRenderer) mRenderer;
      // Rate now and never rate leave the state at 0, so this screen stays up. Only rate later or
      // a tap elsewhere starts the exit.
      if (renderer.hitsRateNowButton(x, y)) {
        mGame.rateNow();
      } else if (renderer.hitsRateLaterButton(x, y)) {
        mGame.rateLater();
        mState = 2;
        mRenderer.transitionOut();
      } else if (renderer.hitsNeverRateButton(x, y)) {
        mGame.neverRate();
      } else {
        mState = 2;
        mRenderer.transitionOut();
      }
      consumed = true;
      break;
    }
    
    return consumed;
  }
}
