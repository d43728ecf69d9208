/*
 * Reads the system brightness setting once, rescaled from 0–255 to 0–1, or 1 if the setting is
 * missing. get and set work on the window's own brightness attribute, not on the system setting.
 */
package jjn.android.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

public class Brightness {
	private final Window mWindow;
	private float mOriginalBrightness;
	
	public Brightness(Activity activity, Window window) {
		mWindow = window;

		ContentResolver contentResolver = activity.getContentResolver();
		try {
			mOriginalBrightness = Settings.System.getFloat(contentResolver,
					Settings.System.SCREEN_BRIGHTNESS) / 255;
		} catch (Settings.SettingNotFoundException e) {
			mOriginalBrightness = 1f;
		}
	}

	public float get() {
		return mWindow.getAttributes().screenBrightness;
	}
	
	public float getOriginal() {
		return mOriginalBrightness;
	}

	public void set(float brightness) {
		// Clamps to [0, 1]: 1.3 becomes 1 and -0.2 becomes 0.
		brightness = Math.max(0f, Math.min(brightness, 1f));
		WindowManager.LayoutParams attributes = mWindow.getAttributes();
		attributes.screenBrightness = brightness;
		mWindow.setAttributes(attributes);
	}

}
