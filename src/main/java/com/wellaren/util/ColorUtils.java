/*
 * Chooses a readable foreground color, black or white, for a given background color.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {

	private ColorUtils() {
	}

	/**
	 * Returns white for a dark color and black for a light one, by the color's perceived brightness.
	 */
	public static int getContrastColor(int color) {
		// The weights sum to 1, so brightness runs from 0 to 1; for example, #FFEB3B gives
		// (0.299·255 + 0.587·235 + 0.114·59)/255 ≈ 0.87, which selects black.
		double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return brightness < 0.5 ? Color.WHITE : Color.BLACK;
	}
}
