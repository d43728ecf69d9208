/*
 * Compares the two players' scores once, in the constructor, and stores the winner, the loser and
 * a WINNER_* code that the getters only read back. On equal scores the code is WINNER_NO_ONE, and
 * mWinner and mLoser stay null.
 */
package jjn.android.tapbattle;

public class Result extends BaseModel {
  public static final int WINNER_NO_ONE = 0;
  public static final int WINNER_PLAYER_1 = 1;
  public static final int WINNER_PLAYER_2 = 2;
  
  private Player mWinner;
  private Player mLoser;
  private int mResult;
  
  public Result(Player player1, Player player2) {
    super(player1, player2);
    
    int score1 = player1.getScore();
    int score2 = player2.getScore();
    
    if (score1 > score2) {
      mWinner = player1;
      mLoser = player2;
      mResult = WINNER_PLAYER_1;
    } else if (score2 > score1) {
      mWinner = player2;
      mLoser = player1;
      mResult = WINNER_PLAYER_2;
    } else {
      mResult = WINNER_NO_ONE;
    }
  }

  public int getResult() {
    return mResult;
  }

  public Player getWinner() {
    return mWinner;
  }

  public Player getLoser() {
    return mLoser;
  }
}
