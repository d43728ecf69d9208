/*
 * Model for the rating prompt, holding both players through BaseModel.
 */
package jjn.android.tapbattle;

public class Rating extends BaseModel
{
    public Rating(Player player1, Player player2)
    {
        super(player1, player2);
    }
}
