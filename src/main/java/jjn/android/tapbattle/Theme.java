/*
 * Five player themes, each tying a colour resource to a lightning tap drawable and an explosion
 * drawable. TapBattleGame looks a theme up with valueOf on a string resource, so that text must
 * match a constant name exactly. Each value holds only resource ids, which callers resolve through
 * a Context.
 */
package jjn.android.tapbattle;

public enum Theme {
	Blue(R.color.game_blue, R.drawable.tap_lightning_blue, R.drawable.tap_explosion_blue),
	Green(R.color.game_green, R.drawable.tap_lightning_green, R.drawable.tap_explosion_green),
	Orange(R.color.game_orange, R.drawable.tap_lightning_orange, R.drawable.tap_explosion_orange),
	Red(R.color.game_red, R.drawable.tap_lightning_red, R.drawable.tap_explosion_red),
	Yellow(R.color.game_yellow, R.drawable.tap_lightning_yellow, R.drawable.tap_explosion_yellow);

	private final int mColor;
	private final int mOtherPlayerTapDrawable;
	private final int mOtherPlayerExplosionDrawable;
	
	private Theme (int color, int tapDrawable, int explosionDrawable) {
		mColor = color;
		mOtherPlayerTapDrawable = tapDrawable;
		mOtherPlayerExplosionDrawable = explosionDrawable;
	}
	
	public int getColorResid() {
		return mColor;
	}
	
	public int getOtherPlayerTapDrawable() {
		return mOtherPlayerTapDrawable;
	}

	public int getOtherPlayerExplosionDrawable() {
		return mOtherPlayerExplosionDrawable;
	}

}
