/*
 * View for the tap battle game; each constructor passes its arguments unchanged to the matching
 * GameView constructor.
 */
package jjn.android.tapbattle;

import android.content.Context;
import android.util.AttributeSet;

import jjn.android.games.GameView;

public class TapBattleView extends GameView
{
	public TapBattleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TapBattleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TapBattleView(Context context) {
		super(context);
	}
}
