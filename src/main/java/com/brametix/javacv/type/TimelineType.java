/*
 * Whether a timeline entry was made automatically or set by the user.
 */
package com.brametix.javacv.type;

public enum TimelineType {
	Auto, User
}
