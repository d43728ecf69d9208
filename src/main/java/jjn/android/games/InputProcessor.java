/*
 * Receives touch and back-key input; BaseScreen implements it, and Game.onBackPressed forwards to
 * the view's current processor.
 */
package jjn.android.games;

import android.view.MotionEvent;

public interface InputProcessor {
    boolean onTouchEvent(MotionEvent event);
    boolean onTouchUp(int x, int y, int pointerIndex, MotionEvent event);
    boolean onTouchDown(int x, int y, int pointerIndex, MotionEvent event);
    boolean onBackPressed();
}
