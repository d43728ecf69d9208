/*
 * Base for screens that pair a model with a renderer. While attached, the screen is the game's
 * input processor. Each frame advances the model through update(dt) and then draws it, and
 * onResize gives each player a matrix and bounds for its half before sizing the renderer.
 * Subclasses must set mModel and mRenderer before the screen is resized or rendered.
 */
package jjn.android.tapbattle;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;

import jjn.android.games.Game;
import jjn.android.games.InputProcessor;
import jjn.android.games.Screen;

public abstract class BaseScreen<M extends BaseModel> implements Screen, InputProcessor {
    protected final static String TAG = "BaseScreen";

    public final static int STATE_IDLE = 0;
    public final static int STATE_FINISHED = 1;
    public final static int STATE_FINISHING = 2;
    public final static int STATE_RUNNING = 4;

    protected int mState;
    protected M mModel;
    protected TapBattleGame mGame;
    protected BaseRenderer<M> mRenderer;

    @Override
    public void onAttached(Game game) {
        // The cast means this screen can be attached only to a TapBattleGame.
        mGame = (TapBattleGame) game;
        mGame.setInputProcessor(this);
    }

    @Override
    public void onDetached(Game game) {
        // Clearing the processor stops input from reaching a screen that is no longer shown.
        mGame.setInputProcessor(null);
    }

    protected abstract void update(long dt);

    @Override
    public void render(Canvas canvas, long dt) {
        update(dt);
        mRenderer.render(canvas);
    }

    @Override
    public void onResize(int width, int height) {
        // Integer division: a height of 801 gives h2 400, so player 1's half is one row taller.
        int h2 = height / 2;

        // player 1 owns the lower half of the screen
        Player player = mModel.getPlayer1();
        Matrix m = new Matrix();

        // Height 800 gives h2 400. Player 1 is shifted down 400 and owns rows 400 to 800. Player 2
        // is turned 180° about (width/2, 400), then shifted up 400, and owns rows 0 to 400.
        m.postTranslate(0f, h2);
        player.setGlobalToLocalMatrix(m);

        // The player's Rect is changed in place, and left is never set here, so it keeps its
        // earlier value.
        Rect bounds = player.getBounds();
        bounds.top = h2;
        bounds.bottom = height;
        bounds.right = width;

        // player 2 owns the upper half, rotated to face the opposite side
        player = mModel.getPlayer2();
        m = new Matrix();
        m.postRotate(180f, width / 2, h2);
        m.postTranslate(0f, -h2);
        player.setGlobalToLocalMatrix(m);

        bounds = player.getBounds();
        bounds.top = 0;
        bounds.bottom = h2;
        bounds.right = width;

        // The renderer is sized after both matrices are set, and it builds the separator at h2.
        mRenderer.setSize(width, height);
    }

    @Override
    public void onPause(Game game) {

    }

    @Override
    public void onResume(Game game) {

    }

    @Override
    public void saveState(Bundle out) {

    }

    @Override
    public void restoreState(Bundle in) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The default touch handlers consume every event and do nothing.
        return true;
    }

    @Override
    public boolean onTouchUp(int x, int y, int pointerIndex, MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchDown(int x, int y, int pointerIndex, MotionEvent event) {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back key unconsumed.
        return false;
    }

}
