package com.brametix.model.persist;

import java.util.UUID;

/**
 * File ids. The program gives every file a random UUID; ids in any other form come from the old
 * file system and are old.
 */
public class FileIDHelper {

	public static String newId() {
		return UUID.randomUUID().toString();
	}

	public static boolean isOldId(String id) {
		try {
			return !UUID.fromString(id).toString().equals(id);
		} catch (RuntimeException e) {
			return true;
		}
	}
}
