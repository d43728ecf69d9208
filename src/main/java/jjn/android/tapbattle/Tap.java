package jjn.android.tapbattle;

/**
 * One scoring tap in its player's coordinates. Progress runs from 0 when made to 1, when it is
 * dropped.
 */
public class Tap {
    public final int x;
    public final int y;
    public final int value;
    public float progress;

    public Tap(int x, int y, int value) {
        this.x = x;
        this.y = y;
        this.value = value;
    }
}
