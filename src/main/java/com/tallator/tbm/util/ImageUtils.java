package com.tallator.tbm.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Round placeholders shown while a player's photo loads or when it has none.
 */
public class ImageUtils {

	private static final int PLACEHOLDER_SIZE = 96;

	public static Drawable createUserImageDrawableCircleWhite() {
		return createCircle(Color.WHITE);
	}

	public static Drawable createUserImageDrawableCircleBlack() {
		return createCircle(Color.BLACK);
	}

	private static Drawable createCircle(int color) {
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(color);
		circle.setSize(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE);
		return circle;
	}
}
