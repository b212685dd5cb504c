/*
 * Picks black or white for drawing on a given color: the red, green and blue weights give a
 * luminance from 0 to 1, so #FFEB3B gives (76.2 + 137.9 + 6.7) / 255, about 0.87, and that is
 * black.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {

	/**
	 * White on a dark color, black on a light one, by the color's perceived luminance.
	 */
	public static int getContrastColor(int color) {
		double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return luminance > 0.5 ? Color.BLACK : Color.WHITE;
	}
}
