/*
 * One game state, which Game attaches, resizes, renders each frame with the milliseconds elapsed,
 * pauses, resumes and detaches.
 */
package jjn.android.games;

import android.graphics.Canvas;
import android.os.Bundle;

public interface Screen {
    void onAttached(Game game);
    void onDetached(Game game);
    void render(Canvas canvas, long dt);
    void onResize(int width, int height);
    void onPause(Game game);
    void onResume(Game game);
    void saveState(Bundle out);
    void restoreState(Bundle in);
}
