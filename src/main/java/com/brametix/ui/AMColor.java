/*
 * Builds SWT colours from red, green and blue parts, including one fixed preset.
 */
package com.brametix.ui;

import org.eclipse.swt.graphics.Color;

public class AMColor {

	public static Color getColor(int r, int g, int b) {
		return new Color(r, g, b);
	}

	public static Color getDark_FontColor_192_192_255() {
		return getColor(192, 192, 255);
	}
}
