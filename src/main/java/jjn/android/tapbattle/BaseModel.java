package jjn.android.tapbattle;

/**
 * The two players that every screen's model shows.
 */
public class BaseModel {
    protected final Player mPlayer1;
    protected final Player mPlayer2;

    public BaseModel(Player player1, Player player2) {
        mPlayer1 = player1;
        mPlayer2 = player2;
    }

    public Player getPlayer1() {
        return mPlayer1;
    }

    public Player getPlayer2() {
        return mPlayer2;
    }
}
