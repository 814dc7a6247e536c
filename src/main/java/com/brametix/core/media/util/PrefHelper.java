package com.brametix.core.media.util;

import java.util.List;

public class PrefHelper {

	/**
	 * The thumbnail sizes offered, as "WxH".
	 */
	public static List<String> getThumbSizeSet() {
		return List.of("160x140", "220x195", "280x245", "360x310");
	}
}
