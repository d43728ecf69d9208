/*
 * Sets up a portrait, full-screen, title-less window with the battle view, builds a TapBattleGame
 * around that view, and forwards pause, resume and back presses to it. The window feature is
 * requested before setContentView, as Android requires.
 */
package jjn.android.tapbattle;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class TapBattleActivity extends Activity {
  private TapBattleView mGameView;
  private TapBattleGame mGame;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // The volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    // Hide the window title.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Go fullscreen
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.activity_tap_battle);

    mGameView = findViewById(R.id.battle);
    // The game is created only after setContentView, so the battle view already exists.
    mGame = new TapBattleGame(this, mGameView);
  }

  @Override
  protected void onPause() {
    super.onPause();
    mGame.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    mGame.onResume();
  }

  @Override
  public void onBackPressed() {
    // Only a back press the game does not handle reaches the default handling, which finishes the
    // activity.
    if (!mGame.onBackPressed())
      super.onBackPressed();
  }
}
