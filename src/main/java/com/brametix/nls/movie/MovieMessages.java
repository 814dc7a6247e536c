/*
 * Holds UI text as mutable static fields, here the grouping label.
 */
package com.brametix.nls.movie;

public class MovieMessages {

	public static String Grouping = "그룹핑";
}
