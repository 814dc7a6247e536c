/*
 * String checks that treat null the same as an empty string.
 */
package com.brametix.util;

public class Utils {

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
