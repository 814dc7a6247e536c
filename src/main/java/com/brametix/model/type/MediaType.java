/*
 * Kinds of media library, passed to licence checks and folder syncing.
 */
package com.brametix.model.type;

public enum MediaType {
	Movie, Adult, TV
}
