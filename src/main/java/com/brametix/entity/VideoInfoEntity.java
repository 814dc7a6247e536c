/*
 * Holds a single id string, filled from a movie row's DOC_ID.
 */
package com.brametix.entity;

public class VideoInfoEntity {

	private String fileUUID;

	public VideoInfoEntity(String fileUUID) {
		this.fileUUID = fileUUID;
	}

	public String getFileUUID() {
		return fileUUID;
	}
}
