package jjn.android.tapbattle;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import jjn.android.games.Game;

/**
 * Screen offering to rate the game. STATE_IDLE takes taps, STATE_FINISHING waits for the exit
 * transition, and STATE_FINISHED replaces this screen with a new countdown.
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
    // STATE_FINISHING becomes STATE_FINISHED only after the exit transition ends, so the countdown
    // screen never cuts the animation short.
    if (mState == STATE_FINISHING) {
      if (!mRenderer.isTransitionRunning())
        mState = STATE_FINISHED;
    }
    
    if (mState == STATE_FINISHED) {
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
    case STATE_IDLE:
      int x = (int) e.getX(e.getActionIndex());
      int y = (int) e.getY(e.getActionIndex());
      RatingRenderer renderer = (RatingRenderer) mRenderer;
      // Rate now and never rate leave the state at STATE_IDLE, so this screen stays up. Only rate
      // later or a tap elsewhere starts the exit.
      if (renderer.hitsRateNowButton(x, y)) {
        mGame.rateNow();
      } else if (renderer.hitsRateLaterButton(x, y)) {
        mGame.rateLater();
        mState = STATE_FINISHING;
        mRenderer.transitionOut();
      } else if (renderer.hitsNeverRateButton(x, y)) {
        mGame.neverRate();
      } else {
        mState = STATE_FINISHING;
        mRenderer.transitionOut();
      }
      consumed = true;
      break;
    }
    
    return consumed;
  }
}
