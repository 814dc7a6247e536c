/*
 * How media are shown: as a gallery or as the timeline web view.
 */
package com.brametix.model.type;

public enum MediaDisplayType {
	Gallery, Timeline
}
