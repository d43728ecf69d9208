/*
 * Drawable helpers. One loads a resource as an array of frames. The other centres a drawable in a
 * box, shrinking it to fit without distortion but never enlarging it.
 */
package jjn.android.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

public final class Drawables {
	
	public static Drawable[] getDrawableFrames(Context context, int resid) {
		Drawable drawable = context.getResources().getDrawable(resid);
		Drawable[] frames;
		// A null drawable gives null; a non-animated drawable becomes a one-element array.
		if (drawable == null) {
			frames = null;
		}
		else if (drawable instanceof AnimationDrawable) {
			AnimationDrawable aDrawable = (AnimationDrawable) drawable;
			int n = aDrawable.getNumberOfFrames();
			frames =  new Drawable[n];
			for (int i = 0; i < n; i++) {
				frames[i] = aDrawable.getFrame(i);
			}
		} else {
			frames = new Drawable[] {drawable};
		}
		return frames;
	}
	
	public static void scaleToFit(Drawable drawable, int desiredWidth, int desiredHeight) {
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		scaleToFit(drawable, desiredWidth, desiredHeight, dw, dh);
	}
	
	public static void scaleToFit(Drawable drawable, int desiredWidth, int desiredHeight, int drawableWidth, int drawableHeight) {
		// scale the image to fit on screen without distorting its aspect ratio
		float scale = Math.min(1, Math.min(((float)desiredWidth)/drawableWidth, ((float)desiredHeight)/drawableHeight));
		int targetWidth = (int)(drawableWidth * scale);
		int targetHeight = (int)(drawableHeight * scale);
		int targetX = (desiredWidth - targetWidth)/2;
		int targetY = (desiredHeight - targetHeight)/2;
		// Bounds are relative to the box's top-left corner at (0, 0).
		drawable.setBounds(targetX, targetY, targetX + targetWidth, targetY + targetHeight);
	}
	
}
