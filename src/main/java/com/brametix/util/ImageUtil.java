/*
 * Parses a size written as width x height, with either letter case, into an SWT point.
 */
package com.brametix.util;

import org.eclipse.swt.graphics.Point;

public class ImageUtil {

	/**
	 * "220x195" gives Point(220, 195).
	 */
	public static Point extractImageSize(String size) {
		String[] xy = size.toLowerCase().split("x");
		return new Point(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
	}
}
