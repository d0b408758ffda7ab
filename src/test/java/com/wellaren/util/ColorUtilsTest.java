/*
 * Checks that ColorUtils.getForegroundColor gives white for the first sample color and black for
 * the second, both parsed from hex strings.
 */
package com.wellaren.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;

public class ColorUtilsTest {
	@Test
	public void whiteOnDarkBlackOnLight() {
		assertEquals(Color.WHITE, ColorUtils.getForegroundColor(Color.parseColor("#1976D2")));
		assertEquals(Color.BLACK, ColorUtils.getForegroundColor(Color.parseColor("#FFEB3B")));
	}
}
