/*
 * Hides or shows the system UI by toggling the window's fullscreen flag and the action bar
 * together. mVisible starts true and records only the last hide or show call, not the window's
 * actual state.
 */
package jjn.android.utils;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class SystemUiHider {

	protected boolean mVisible = true;
	protected Activity mActivity;
	private final boolean mIsHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	public SystemUiHider(Activity activity) {
		mActivity = activity;
	}
	
	public boolean isVisible() {
		return mVisible;
	}
	
	public void hide() {
        hideActionBar();
        // Passing the flag as both value and mask sets only the fullscreen bit and leaves other
        // window flags as they are.
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mVisible = false;
	}
	
	public void show() {
        showActionBar();
        // A value of 0 under the fullscreen mask clears just that bit.
        mActivity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mVisible = true;
	}
	
    // Hides the action bar on API 11+.
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hideActionBar() {
		// The version check keeps getActionBar from running before API 11. An activity without an
		// action bar is skipped.
		if (mIsHoneycomb) {
			ActionBar actionBar = mActivity.getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}
	}

    // Shows the action bar on API 11+.
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showActionBar() {
		if (mIsHoneycomb) {
			ActionBar actionBar = mActivity.getActionBar();
			if (actionBar != null) {
				actionBar.show();
			}
		}
	}
	

}
