package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
	private ColorUtils() {
	}

	/** The text or icon colour that reads on the given background: white on dark, else black. */
	public static int getForegroundColor(int background) {
		double luma = 0.299 * Color.red(background) + 0.587 * Color.green(background)
				+ 0.114 * Color.blue(background);
		return luma < 128 ? Color.WHITE : Color.BLACK;
	}
}
