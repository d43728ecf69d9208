package jjn.android.games;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * The surface a Game draws on. Touch events go to the InputProcessor that the Game hands it (the
 * attached screen), or are left unhandled while there is none.
 */
public class GameView extends SurfaceView {
    private volatile InputProcessor mInputProcessor;

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context) {
        super(context);
    }

    public InputProcessor getInputProcessor() {
        return mInputProcessor;
    }

    public void setInputProcessor(InputProcessor inputProcessor) {
        mInputProcessor = inputProcessor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputProcessor processor = mInputProcessor;
        if (processor == null) {
            return false;
        }

        boolean handled = processor.onTouchEvent(event);

        // The pointer that went down or up, so each finger of a multitouch gesture is reported.
        int pointerIndex = event.getActionIndex();
        int x = (int) event.getX(pointerIndex);
        int y = (int) event.getY(pointerIndex);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                handled |= processor.onTouchDown(x, y, pointerIndex, event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                handled |= processor.onTouchUp(x, y, pointerIndex, event);
                break;
        }

        return handled;
    }
}
