/*
 * Draws a frame onto a canvas at the size last passed to setSize.
 */
package jjn.android.games;

import android.graphics.Canvas;

public interface Renderer {
    void setSize(int width, int height);
    void render(Canvas canvas);
}
